/*
 * Adds a fixed gap, in pixels, below every RecyclerView item, leaving the other sides unchanged.
 */
package com.tutk.P2PCam264.DELUX;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last item gets the gap too.
        outRect.bottom = space;

    }
}
