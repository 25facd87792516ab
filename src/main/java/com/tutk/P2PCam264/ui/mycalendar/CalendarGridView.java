package com.tutk.P2PCam264.ui.mycalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of the event calendar: seven columns, Sunday to Saturday, filled by CalendarGridViewAdapter.
 */
public class CalendarGridView extends GridView {

    public CalendarGridView(Context context) {
        this(context, null);
    }

    public CalendarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Seven columns match the seven days per row that CalendarTool builds.
        setNumColumns(7);
        // The columns share the grid's width equally.
        setStretchMode(STRETCH_COLUMN_WIDTH);
    }
}
