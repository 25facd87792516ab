package com.tutk.P2PCam264.ui.mycalendar;

/**
 * One day cell of the event calendar: the date, its weekday label ("周日" to "周六", as the event
 * search reads them), whether it is today and whether the camera has events on it.
 */
public class DateEntity {

    public int year;
    /** 1 to 12. */
    public int month;
    public int day;
    /** year * 10000 + month * 100 + day, e.g. 20150307. */
    public int date;
    /**
     * False until setHasEvent sets it; only then does the cell get the event colour.
     */
    public boolean hasEvent;
    /**
     * True only for the cell whose date equals today's.
     */
    public boolean isNowDate;
    public String weekDay;

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setHasEvent(boolean hasEvent) {
        this.hasEvent = hasEvent;
    }
}
