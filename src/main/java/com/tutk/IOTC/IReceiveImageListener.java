/*
 * Listener receiving image bytes and format bytes for one channel of a Camera.
 */
package com.tutk.IOTC;

public interface IReceiveImageListener {
    void receiveImageData(Camera cam, int avChannel, byte[] imgData, byte[] imgDataFmt);
}
