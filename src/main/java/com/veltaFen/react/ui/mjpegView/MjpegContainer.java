/*
 * Hosts one MJPEG surface view that fills this frame, and exposes it so the view manager can
 * attach a stream and stop playback.
 */
package com.veltaFen.react.ui.mjpegView;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.niqdev.mjpeg.MjpegSurfaceView;

public class MjpegContainer extends FrameLayout {
    private static final String TAG = "MjpegContainer";
    MjpegSurfaceView mCameraView;

    public MjpegContainer(Context context) {
        super(context);
        // Created once per container and kept for the container's whole life.
        mCameraView = new MjpegSurfaceView(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCameraView.setLayoutParams(params);
        addView(mCameraView);
    }

    public MjpegSurfaceView getCameraView() {
        return mCameraView;
    }
}
