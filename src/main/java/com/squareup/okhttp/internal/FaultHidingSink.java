package com.squareup.okhttp.internal;

import java.io.EOFException;
import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

/**
 * Once any write, flush or close fails, this sink swallows every later call.
 */
class FaultHidingSink extends ForwardingSink {
    /**
     * Creates a new fault hiding sink. After the first fault, further writes are discarded
     * and faults are reported through {@link #onError(IOException)} instead of being thrown.
     *
     * @param delegate the sink to delegate to before a fault is detected.
     */
    public FaultHidingSink(Sink delegate) {
        super(delegate);
    }

    private boolean failed;

    /**
     * After a fault the bytes are still consumed from source, so the caller's buffer keeps
     * draining as if the write succeeded.
     */
    @Override public void write(Buffer source, long byteCount) throws EOFException {
        if (failed) {
            source.skip(byteCount);
            return;
        }
        try {
            super.write(source, byteCount);
        } catch (IOException e) {
            failed = true;
            onError(e);
        }
    }

    /**
     * A flush failure also marks the sink failed, so close is skipped afterwards.
     */
    @Override public void flush() {
        if (failed) return;
        try {
            super.flush();
        } catch (IOException e) {
            failed = true;
            onError(e);
        }
    }

    @Override public void close() {
        if (failed) return;
        try {
            super.close();
        } catch (IOException e) {
            failed = true;
            onError(e);
        }
    }

    /** Notifies this sink that it hit a fault. The default implementation does nothing. */
    protected void onError(IOException e) {
    }
}
