// Stands in for the JitPack-only mjpeg-view library's frame stream.
package com.github.niqdev.mjpeg;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class MjpegInputStream extends DataInputStream {
    protected MjpegInputStream(InputStream in) {
        super(in);
    }

    /** The next decoded frame, or null at the end of the stream. */
    public abstract Bitmap readFrame() throws IOException;
}
