package com.tutk.P2PCam264.DELUX.recording;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wwm.nightowlx.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The week grid of ScheduleActivity: 7 day columns (Monday to Sunday) by 24 hour rows on a
 * CustomLayout, one cell per entry of ScheduleActivity.valueNormal (or valueMotion), index
 * column * 24 + hour. A marked cell is a recorded hour. While ScheduleActivity.mBoolEdit is set,
 * tapping or dragging over cells turns them on or off.
 */
@SuppressLint("ValidFragment")
public class ScheduleFragment extends Fragment {

	private static final int MARKED_COLOR = 0xFFF57C00;
	private static final int FREE_COLOR = 0xFFE0E0E0;
	/** Calendar days of the columns; the device keeps the last column (Sunday) first. */
	private static final int[] COLUMN_DAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
			Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

	private ScheduleActivity.RecordMode mode;
	/**
	 * 168 = 7 days × 24 hours, index column × 24 + hour. For example, Wednesday (column 2) at
	 * 13:00 is 61.
	 */
	private final GradientDrawable[] cells = new GradientDrawable[168];

	/**
	 * The system recreates fragments through this constructor. That always gives the normal
	 * schedule.
	 */
	public ScheduleFragment() {
		this(null, ScheduleActivity.RecordMode.NormalMode);
	}

	public ScheduleFragment(Context context, ScheduleActivity.RecordMode mode) {
		this.mode = mode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_schedule, container, false);
		Context context = inflater.getContext();
		int cellWidth = getResources().getDimensionPixelSize(R.dimen.dimen_custom_child_width);
		int cellHeight = getResources().getDimensionPixelSize(R.dimen.dimen_custom_child_height);
		int labelWidth = Math.round(32 * getResources().getDisplayMetrics().density);
		// Cell border of at least 1 px. At density 1.5 it rounds to 2.
		int line = Math.max(1, Math.round(getResources().getDisplayMetrics().density));

		LinearLayout days = (LinearLayout) view.findViewById(R.id.layout_schedule_days);
		// Blank corner so the day labels line up above the grid, past the hour label column.
		days.addView(new View(context), new LinearLayout.LayoutParams(labelWidth, cellHeight));
		// getShortWeekdays is indexed by the Calendar day constants, so dayNames[Calendar.MONDAY]
		// is Monday.
		String[] dayNames = new DateFormatSymbols().getShortWeekdays();
		for (int day : COLUMN_DAYS) {
			days.addView(label(context, dayNames[day]), new LinearLayout.LayoutParams(cellWidth, cellHeight));
		}

		LinearLayout hours = (LinearLayout) view.findViewById(R.id.layout_schedule_hours);
		for (int hour = 0; hour < 24; hour++) {
			hours.addView(label(context, String.valueOf(hour)), new LinearLayout.LayoutParams(labelWidth, cellHeight));
		}

		// The cells are exactly the size CustomLayout divides touch points by, starting at its
		// top left corner.
		CustomLayout grid = (CustomLayout) view.findViewById(R.id.layout_schedule_grid);
		for (int column = 0; column < 7; column++) {
			LinearLayout columnLayout = new LinearLayout(context);
			columnLayout.setOrientation(LinearLayout.VERTICAL);
			for (int hour = 0; hour < 24; hour++) {
				GradientDrawable cell = new GradientDrawable();
				cell.setStroke(line, Color.WHITE);
				cells[column * 24 + hour] = cell;
				View cellView = new View(context);
				// Each view keeps its own drawable, so refreshView recolours cells through
				// setColor alone.
				cellView.setBackgroundDrawable(cell);
				columnLayout.addView(cellView, new LinearLayout.LayoutParams(cellWidth, cellHeight));
			}
			grid.addView(columnLayout, new LinearLayout.LayoutParams(cellWidth, cellHeight * 24));
		}
		// Clickable, so the grid takes the whole gesture and keeps getting the moves of a drag.
		grid.setClickable(true);
		grid.setOnCellSelectListener(new CustomLayout.OnCellSelectListener() {
			@Override
			public void onCellSelected(int position) {
				byte[] values = values();
				// Positions outside the values array are ignored. A hit turns 1 into 0 and any
				// other value into 1.
				if (values != null && position >= 0 && position < values.length) {
					values[position] = (byte) (values[position] == 1 ? 0 : 1);
					refreshView();
				}
			}
		});
		refreshView();
		return view;
	}

	/** Shows the current values of the schedule; does nothing before the view or after the screen is gone. */
	public void refreshView() {
		byte[] values = values();
		// cells[0] stays null until onCreateView has run.
		if (values == null || cells[0] == null) {
			return;
		}
		// values must hold at least 168 entries. Only the value 1 shows as marked.
		for (int i = 0; i < cells.length; i++) {
			cells[i].setColor(values[i] == 1 ? MARKED_COLOR : FREE_COLOR);
		}
	}

	private byte[] values() {
		// Any mode other than MotionMode, null included, uses valueNormal.
		return mode == ScheduleActivity.RecordMode.MotionMode ? ScheduleActivity.valueMotion : ScheduleActivity.valueNormal;
	}

	private TextView label(Context context, String text) {
		TextView label = new TextView(context);
		label.setText(text);
		label.setTextSize(11);
		label.setGravity(Gravity.CENTER);
		return label;
	}
}
