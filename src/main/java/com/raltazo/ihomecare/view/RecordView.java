package com.raltazo.ihomecare.view;

import android.content.Context;

import com.facebook.react.bridge.ReadableMap;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;

/**
 * The picture of a camera's SD-card record being played back; the p2pInfo prop names the camera (did).
 */
public class RecordView extends OpenGLCameraView {

    public RecordView(Context context) {
        super(context);
    }

    public void setP2pInfo(ReadableMap map) {
        // A null map, or one without a did, keeps the view on its current camera.
        if (map != null && map.hasKey("did")) {
            refreshDid(map.getString("did"));
        }
    }
}
