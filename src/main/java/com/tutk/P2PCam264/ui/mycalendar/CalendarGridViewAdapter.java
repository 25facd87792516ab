package com.tutk.P2PCam264.ui.mycalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Day cells of the event calendar grid. A cell shows the day number, grey for days of the
 * neighbouring months, bold for today, and white on orange for days with events. Each cell's tag is
 * its DateEntity.
 */
public class CalendarGridViewAdapter extends BaseAdapter {

    private static final int EVENT_COLOR = 0xFFF57C00;

    private final Context context;
    private final int cellHeight;
    private List<DateEntity> dateList = new ArrayList<DateEntity>();

    public CalendarGridViewAdapter(Context context) {
        this.context = context;
        // 44 dp in pixels, rounded; e.g. density 2.0 gives 88 px.
        cellHeight = Math.round(44 * context.getResources().getDisplayMetrics().density);
    }

    public void setDateList(List<DateEntity> dateList) {
        // The list is kept, not copied; callers call notifyDataSetChanged after setting it.
        this.dateList = dateList;
    }

    @Override
    public int getCount() {
        return dateList.size();
    }

    @Override
    public Object getItem(int position) {
        return dateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are always the TextViews made below, so the cast holds.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
            cell.setGravity(Gravity.CENTER);
        }
        DateEntity entity = dateList.get(position);
        // The middle cell always lies in the month shown, whatever the month.
        int shownMonth = dateList.get(dateList.size() / 2).month;
        cell.setText(String.valueOf(entity.day));
        // Set on every bind because a recycled cell keeps the previous day's style.
        cell.setTypeface(null, entity.isNowDate ? Typeface.BOLD : Typeface.NORMAL);
        // An event day gets the highlight even when it belongs to a neighbouring month.
        if (entity.hasEvent) {
            cell.setTextColor(Color.WHITE);
            cell.setBackgroundColor(EVENT_COLOR);
        } else {
            cell.setTextColor(entity.month == shownMonth ? Color.BLACK : Color.GRAY);
            cell.setBackgroundColor(Color.TRANSPARENT);
        }
        // Replaced on each bind so a recycled cell never carries the old day's entity.
        cell.setTag(entity);
        return cell;
    }
}
