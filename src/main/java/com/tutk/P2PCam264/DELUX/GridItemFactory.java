/*
 * Builds batches of grid items whose positions continue across calls, with a wider square item at
 * the start of each row unless simple is set.
 */
package com.tutk.P2PCam264.DELUX;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

final class GridItemFactory {

    public static final String TAG = GridItemFactory.class.getSimpleName();

    int offset;

    public List<DemoItem> createItems(int count, int cols, int bigColSpan, boolean simple) {

        List<DemoItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int colSpan = 1;
            if (!simple) {
                // E.g. with cols 3 and bigColSpan 2, items 0 and 3 span 2x2 and items 1 and 2 span
                // 1x1.
                colSpan = (i % cols == 0) ? bigColSpan : 1;
            }
            int rowSpan = colSpan;
            int position = offset + i;
            items.add(new DemoItem(colSpan, rowSpan, position, cols));
            Log.i(TAG, "colSpan = " + colSpan + ", rowSpan = " + rowSpan + ", position = " + position);
        }

        offset += count;
        return items;
    }
}
