/*
 * Callback through which the file grid reports how many files are selected.
 */
package com.tutk.P2PCam264.DELUX.playback;

public interface IUpdateSelectFile {
    public void selectedFileCount(int count);
}
