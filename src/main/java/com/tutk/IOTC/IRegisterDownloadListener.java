/*
 * Listener with two callbacks: one gets a file id, the other a flag.
 */
package com.tutk.IOTC;

public interface IRegisterDownloadListener {
    void download(int fileId);
    void downloadFlag(int flag);
}
