/*
 * Replacement for com.felipecsl.asymmetricgridview.AGVRecyclerViewAdapter of the AsymmetricGridView
 * library, on the support RecyclerView. Written from the app's callers only.
 */
package com.felipecsl.asymmetricgridview;

import android.support.v7.widget.RecyclerView;

/**
 * The app's adapter for an AsymmetricRecyclerView: a RecyclerView adapter that also gives the
 * AsymmetricItem (the spans) at each position.
 */
public abstract class AGVRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract AsymmetricItem getItem(int position);
}
