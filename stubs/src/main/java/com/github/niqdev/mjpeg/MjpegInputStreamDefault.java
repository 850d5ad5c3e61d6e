// Stands in for the JitPack-only mjpeg-view library's reader of an HTTP multipart (multipart/x-mixed-replace) JPEG stream.
package com.github.niqdev.mjpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MjpegInputStreamDefault extends MjpegInputStream {
    private static final int MAX_HEADER_LENGTH = 64 * 1024;
    private static final Pattern CONTENT_LENGTH = Pattern.compile("content-length:\\s*(\\d+)");

    public MjpegInputStreamDefault(InputStream in) {
        super(new BufferedInputStream(in, 64 * 1024));
    }

    @Override
    public Bitmap readFrame() throws IOException {
        byte[] jpeg = readJpeg();
        if (jpeg == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private byte[] readJpeg() throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        int prev = -1;
        int b;
        while ((b = read()) != -1) {
            if (prev == 0xFF && b == 0xD8) {
                break;
            }
            header.write(b);
            if (header.size() > MAX_HEADER_LENGTH) {
                throw new IOException("no JPEG start marker in the stream");
            }
            prev = b;
        }
        if (b == -1) {
            return null;
        }
        Matcher m = CONTENT_LENGTH.matcher(header.toString("ISO-8859-1").toLowerCase(Locale.ROOT));
        if (m.find()) {
            byte[] frame = new byte[Integer.parseInt(m.group(1))];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xD8;
            readFully(frame, 2, frame.length - 2);
            return frame;
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0xFF);
        frame.write(0xD8);
        prev = -1;
        while ((b = read()) != -1) {
            frame.write(b);
            if (prev == 0xFF && b == 0xD9) {
                return frame.toByteArray();
            }
            prev = b;
        }
        return null;
    }
}
