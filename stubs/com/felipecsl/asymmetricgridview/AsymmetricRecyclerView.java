/*
 * Replacement for com.felipecsl.asymmetricgridview.AsymmetricRecyclerView of the AsymmetricGridView
 * library (not on Maven Central in a version that has it), on the support RecyclerView, with the
 * members the app calls. Written from the app's callers only.
 */
package com.felipecsl.asymmetricgridview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView that lays its items out in a grid of the requested column count, each item covering
 * the columns and rows its AsymmetricItem asks for (placed in the first free cells, row by row).
 * The rows share the view's height; when the height is not known the cells are square. Each item
 * is one child, in adapter order, and the layout manager is a LinearLayoutManager, as the app
 * expects.
 */
public class AsymmetricRecyclerView extends RecyclerView {

    private static final String TAG = "AsymmetricRecyclerView";

    private int columnCount = 1;
    private int horizontalSpacing;
    private boolean debugging;

    public AsymmetricRecyclerView(Context context) {
        this(context, null);
    }

    public AsymmetricRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new SpanLayoutManager(context));
    }

    public void setRequestedColumnCount(int count) {
        columnCount = Math.max(1, count);
        requestLayout();
    }

    public void setRequestedHorizontalSpacing(int spacing) {
        horizontalSpacing = spacing;
        requestLayout();
    }

    /** When on, the place of each item is logged at every layout. */
    public void setDebugging(boolean debugging) {
        this.debugging = debugging;
    }

    private AsymmetricItem itemAt(int position) {
        Adapter adapter = getAdapter();
        if (adapter instanceof AsymmetricRecyclerViewAdapter) {
            return ((AsymmetricRecyclerViewAdapter) adapter).getItem(position);
        }
        return null;
    }

    /**
     * Places every item at once in its grid cells; the grid does not scroll.
     */
    private class SpanLayoutManager extends LinearLayoutManager {

        SpanLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        @Override
        public boolean canScrollVertically() {
            // Never scrolls, unlike the library's view, which scrolls its rows like any vertical
            // list.
            return false;
        }

        @Override
        public void onLayoutChildren(Recycler recycler, State state) {
            detachAndScrapAttachedViews(recycler);
            int count = state.getItemCount();
            if (count == 0) {
                return;
            }
            int cols = columnCount;
            int[] col = new int[count];
            int[] row = new int[count];
            int[] colSpan = new int[count];
            int[] rowSpan = new int[count];
            List<boolean[]> taken = new ArrayList<boolean[]>();
            int rows = 0;
            for (int i = 0; i < count; i++) {
                AsymmetricItem item = itemAt(i);
                colSpan[i] = item == null ? 1 : Math.min(cols, Math.max(1, item.getColumnSpan()));
                rowSpan[i] = item == null ? 1 : Math.max(1, item.getRowSpan());
                place(taken, cols, i, col, row, colSpan[i], rowSpan[i]);
                rows = Math.max(rows, row[i] + rowSpan[i]);
            }

            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            int cellWidth = Math.max(0, (width - horizontalSpacing * (cols - 1)) / cols);
            int cellHeight = height > 0 ? height / rows : cellWidth;
            Rect insets = new Rect();
            for (int i = 0; i < count; i++) {
                View child = recycler.getViewForPosition(i);
                addView(child);
                int left = getPaddingLeft() + col[i] * (cellWidth + horizontalSpacing);
                int top = getPaddingTop() + row[i] * cellHeight;
                int w = colSpan[i] * cellWidth + (colSpan[i] - 1) * horizontalSpacing;
                int h = rowSpan[i] * cellHeight;
                calculateItemDecorationsForChild(child, insets);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                int childWidth = w - insets.left - insets.right - lp.leftMargin - lp.rightMargin;
                int childHeight = h - insets.top - insets.bottom - lp.topMargin - lp.bottomMargin;
                child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), View.MeasureSpec.EXACTLY));
                layoutDecoratedWithMargins(child, left, top, left + w, top + h);
                if (debugging) {
                    Log.d(TAG, "item " + i + " at column " + col[i] + ", row " + row[i] + ", "
                            + colSpan[i] + "x" + rowSpan[i] + " cells, " + w + "x" + h + " px");
                }
            }
        }

        /** Finds the first free cells, row by row, for item i and marks them taken. */
        private void place(List<boolean[]> taken, int cols, int i, int[] col, int[] row, int colSpan, int rowSpan) {
            for (int r = 0; ; r++) {
                for (int c = 0; c + colSpan <= cols; c++) {
                    if (isFree(taken, r, c, colSpan, rowSpan)) {
                        for (int y = r; y < r + rowSpan; y++) {
                            while (taken.size() <= y) {
                                taken.add(new boolean[cols]);
                            }
                            for (int x = c; x < c + colSpan; x++) {
                                taken.get(y)[x] = true;
                            }
                        }
                        col[i] = c;
                        row[i] = r;
                        return;
                    }
                }
            }
        }

        private boolean isFree(List<boolean[]> taken, int r, int c, int colSpan, int rowSpan) {
            for (int y = r; y < r + rowSpan && y < taken.size(); y++) {
                for (int x = c; x < c + colSpan; x++) {
                    if (taken.get(y)[x]) {
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
