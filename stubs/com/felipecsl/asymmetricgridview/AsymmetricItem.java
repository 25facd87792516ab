/*
 * Replacement for com.felipecsl.asymmetricgridview.AsymmetricItem of the AsymmetricGridView library
 * (the app uses a fork whose items also report getViews()). Written from the app's callers only.
 */
package com.felipecsl.asymmetricgridview;

import android.os.Parcelable;

/**
 * An item of the asymmetric grid: the number of columns and rows its cell covers.
 */
public interface AsymmetricItem extends Parcelable {

    int getColumnSpan();

    int getRowSpan();

    /** Number of views of the layout the item belongs to. */
    int getViews();
}
