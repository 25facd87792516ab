/*
 * Turns touches on a grid of fixed-size cells into cell-index callbacks while
 * ScheduleActivity.mBoolEdit is set, so a drag selects cells one after another. dispatchTouchEvent
 * maps each event's coordinates to a column and row. It reports the cell on the first touch and
 * again each time a move enters a new cell. It also stops the parent from intercepting until the
 * finger lifts. Every event still goes on to normal dispatch afterwards.
 */
package com.tutk.P2PCam264.DELUX.recording;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.wwm.nightowlx.R;

public class CustomLayout extends LinearLayout {

	private Context context;
	private int cellWidth = 0;
	private int cellHeight = 0;
	private int row;
	private int column;
	private int cellIndex;
	private int lastCellIndex;
	
	private boolean sizeInitialized = false;
    private OnCellSelectListener selectListener;
    
	public CustomLayout(Context context) {
		this(context, null);
		this.context = context;
	}

	public CustomLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public CustomLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	/**
	 * Cell size is read on the first touch. The index is column*24 + row, so with 50x30 px cells a
	 * touch at (120, 95) gives column 2, row 3 and index 51.
	 */
	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		
		if(!sizeInitialized) {
			cellWidth = context.getResources().getDimensionPixelSize(R.dimen.dimen_custom_child_width);
			cellHeight = context.getResources().getDimensionPixelSize(R.dimen.dimen_custom_child_height);
			sizeInitialized = true;
		}
		
		if (ScheduleActivity.mBoolEdit){
			column = (int) ev.getX()/cellWidth;
			row = (int) ev.getY()/cellHeight;
			cellIndex = column*24 + row;
			
			switch(ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Stops a scrolling parent from taking the drag as a scroll so that moves keep
					// arriving here; ACTION_UP lifts the block.
					this.getParent().requestDisallowInterceptTouchEvent(true);
					lastCellIndex = cellIndex;
					if(selectListener != null) {
						selectListener.onCellSelected(cellIndex);
						Log.i("Position", "action down at:" + String.valueOf(cellIndex));
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Fires only on a change of cell, so a drag inside one cell reports that cell
					// once.
					if(cellIndex != lastCellIndex) {
						if(selectListener != null) {
							selectListener.onCellSelected(cellIndex);
							Log.i("Position", "action move at:" + String.valueOf(cellIndex));
						}
						lastCellIndex = cellIndex;
					}
					break;
				case MotionEvent.ACTION_UP:
					this.getParent().requestDisallowInterceptTouchEvent(false);
					Log.i("Position", "action up at:" + String.valueOf(cellIndex));
					break;
			}
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	interface OnCellSelectListener {
		void onCellSelected(int position);
	}
	
	public void setOnCellSelectListener(OnCellSelectListener listener) {
		selectListener = listener;
	}
}
