// Stands in for the JitPack-only mjpeg-view library's view: plays an MJPEG stream frame by frame on a SurfaceView.
package com.github.niqdev.mjpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class MjpegSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "MjpegSurfaceView";

    private final Paint fpsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile MjpegInputStream source;
    private volatile int displayMode = DisplayMode.BEST_FIT;
    private volatile boolean showFps;
    private volatile boolean surfaceReady;
    private volatile boolean streaming;
    private Thread playThread;

    public MjpegSurfaceView(Context context) {
        this(context, null);
    }

    public MjpegSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fpsPaint.setColor(Color.WHITE);
        fpsPaint.setTextSize(24);
        getHolder().addCallback(this);
    }

    public synchronized void setSource(MjpegInputStream stream) {
        stopPlayback();
        source = stream;
        startPlayback();
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public void showFps(boolean show) {
        showFps = show;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public synchronized void stopPlayback() {
        streaming = false;
        Thread thread = playThread;
        playThread = null;
        MjpegInputStream stream = source;
        source = null;
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.w(TAG, "close: " + e);
            }
        }
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private synchronized void startPlayback() {
        if (source == null || !surfaceReady || playThread != null) {
            return;
        }
        final MjpegInputStream stream = source;
        streaming = true;
        playThread = new Thread(() -> play(stream), TAG);
        playThread.start();
    }

    private void play(MjpegInputStream stream) {
        long second = System.currentTimeMillis();
        int frames = 0;
        String fps = "";
        try {
            while (streaming) {
                Bitmap frame = stream.readFrame();
                if (frame == null) {
                    break;
                }
                frames++;
                long now = System.currentTimeMillis();
                if (now - second >= 1000) {
                    fps = frames + " fps";
                    frames = 0;
                    second = now;
                }
                draw(frame, fps);
            }
        } catch (IOException e) {
            if (streaming) {
                Log.w(TAG, "stream ended: " + e);
            }
        } finally {
            streaming = false;
        }
    }

    private void draw(Bitmap frame, String fps) {
        SurfaceHolder holder = getHolder();
        if (!surfaceReady) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(frame, null, destination(frame, canvas.getWidth(), canvas.getHeight()), null);
            if (showFps) {
                canvas.drawText(fps, 8, fpsPaint.getTextSize() + 8, fpsPaint);
            }
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    private Rect destination(Bitmap frame, int width, int height) {
        if (displayMode != DisplayMode.BEST_FIT) {
            return new Rect(0, 0, width, height);
        }
        float scale = Math.min((float) width / frame.getWidth(), (float) height / frame.getHeight());
        int w = Math.round(frame.getWidth() * scale);
        int h = Math.round(frame.getHeight() * scale);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPlayback();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
