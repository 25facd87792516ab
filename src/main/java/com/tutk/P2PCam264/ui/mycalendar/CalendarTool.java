package com.tutk.P2PCam264.ui.mycalendar;

import android.content.Context;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Builds the cells of a month for the event calendar: six weeks from Sunday to Saturday, the
 * month's days with the days of the neighbouring months around them. It remembers the month last
 * built (at first the current month) and the first and last day of its cells.
 */
public class CalendarTool {

    /** Weekday labels from Sunday (Calendar.SUNDAY = 1) to Saturday. */
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Six rows of seven days fit any month: a 1st on Saturday sits at index 6, and its 31st
     * reaches index 36.
     */
    private static final int CELLS = 42;

    private int year;
    private int month;
    private int startDay;
    private int endDay;

    public CalendarTool(Context context) {
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based; the stored month runs 1 to 12.
        month = today.get(Calendar.MONTH) + 1;
    }

    /** x = year, y = month (1 to 12) of the month last built. */
    public Point getNowCalendar() {
        return new Point(year, month);
    }

    /** A new list of the cells of that month (month 1 to 12), in ascending date order. */
    public List<DateEntity> getDateEntityList(int year, int month) {
        // Remembered so that getNowCalendar returns this month afterwards.
        this.year = year;
        this.month = month;
        Calendar today = Calendar.getInstance();
        int todayDate = dateOf(today);
        Calendar day = Calendar.getInstance();
        // clear() drops the time of day, so only the date counts.
        day.clear();
        day.set(year, month - 1, 1);
        // Moves back to the Sunday on or before the 1st; e.g. a 1st on Wednesday (4) moves back 3
        // days.
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));

        List<DateEntity> list = new ArrayList<DateEntity>();
        for (int i = 0; i < CELLS; i++) {
            DateEntity entity = new DateEntity();
            entity.setYear(day.get(Calendar.YEAR));
            entity.setMonth(day.get(Calendar.MONTH) + 1);
            entity.setDay(day.get(Calendar.DAY_OF_MONTH));
            entity.setDate(dateOf(day));
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the index runs 0 to 6.
            entity.weekDay = WEEK_DAYS[day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
            entity.isNowDate = entity.date == todayDate;
            list.add(entity);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The first and last cells may lie in the neighbouring months.
        startDay = list.get(0).date;
        endDay = list.get(CELLS - 1).date;
        return list;
    }

    /** First day of the cells last built, as yyyyMMdd. */
    public int getStartDay() {
        return startDay;
    }

    /** Last day of the cells last built, as yyyyMMdd. */
    public int getEndDay() {
        return endDay;
    }

    private static int dateOf(Calendar day) {
        // E.g. 7 March 2015 gives 20150307; numeric order equals date order.
        return day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH);
    }
}
