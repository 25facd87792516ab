/*
 * Describes one cell of an asymmetric grid: its column and row span, its position and a views
 * count, all read through AsymmetricItem getters. It is Parcelable, so writeToParcel and
 * readFromParcel must handle the four ints in the same order for a copy to come back unchanged.
 */
package com.tutk.P2PCam264.DELUX;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.felipecsl.asymmetricgridview.AsymmetricItem;

public class DemoItem implements AsymmetricItem {

    /**
     * Android uses this to rebuild items from a Parcel, via the Parcel constructor, and to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<DemoItem> CREATOR =
            new Parcelable.Creator<DemoItem>() {
                @Override public DemoItem createFromParcel(@NonNull Parcel source) {
                    return parseParcel(source);
                }

                @Override @NonNull public DemoItem[] newArray(int size) {
                    return createArray(size);
                }

                public DemoItem parseParcel(@NonNull Parcel source) {
                    return new DemoItem(source);
                }

                @NonNull public DemoItem[] createArray(int size) {
                    return new DemoItem[size];
                }
            };
    private int columnSpan;
    private int rowSpan;
    private int position;
    private int views;

    public DemoItem() {
        // The default is a 1x1 cell at position 0 with views set to 1.
        this(1, 1, 0 , 1);
    }

    public DemoItem(int colSpan, int rowSpan, int position, int views) {
        columnSpan = colSpan;
        this.rowSpan = rowSpan;
        this.position = position;
        this.views = views;
    }

    public DemoItem(Parcel in) {
        readFromParcel(in);

    }

    @Override
    public int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public int getRowSpan() {
        return rowSpan;
    }

    @Override
    public int getViews() {
        return views;
    }

    public int getPosition() {
        return position;
    }

    @Override public String toString() {
        // Rows come before columns, e.g. position 3 spanning two columns and one row prints 3:
        // 1x2.
        return String.format("%s: %sx%s", position,
                rowSpan,
                columnSpan);
    }


    @Override public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Reads spans, position and views, as writeToParcel writes them.
     */
    private void readFromParcel(Parcel in) {
        columnSpan = in.readInt();
        rowSpan = in.readInt();
        position = in.readInt();
        views = in.readInt();
    }

    @Override public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(columnSpan);
        dest.writeInt(rowSpan);
        dest.writeInt(position);
        dest.writeInt(views);
    }
}
