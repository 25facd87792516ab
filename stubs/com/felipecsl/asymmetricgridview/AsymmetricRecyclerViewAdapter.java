/*
 * Replacement for com.felipecsl.asymmetricgridview.AsymmetricRecyclerViewAdapter of the
 * AsymmetricGridView library, on the support RecyclerView. Written from the app's callers only.
 */
package com.felipecsl.asymmetricgridview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * The adapter set on an AsymmetricRecyclerView: it hands views and bindings to the app's adapter and
 * gives the grid's layout the item spans of each position.
 */
public class AsymmetricRecyclerViewAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private final AGVRecyclerViewAdapter<T> wrapped;

    public AsymmetricRecyclerViewAdapter(Context context, AsymmetricRecyclerView recyclerView,
            AGVRecyclerViewAdapter<T> wrapped) {
        // Ignores context and view, and relays no change notices, unlike the library's adapter.
        this.wrapped = wrapped;
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        wrapped.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    public AsymmetricItem getItem(int position) {
        return wrapped.getItem(position);
    }
}
