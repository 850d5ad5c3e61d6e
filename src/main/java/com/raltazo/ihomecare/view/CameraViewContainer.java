/*
 * A FrameLayout that builds one CameraView filling its whole area and hands p2p settings straight
 * through to it, so the view manager deals with the container instead of the inner view.
 */
package com.raltazo.ihomecare.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReadableMap;

public class CameraViewContainer extends FrameLayout {

    CameraView mCameraView;

    public CameraViewContainer(Context context) {
        super(context);

        // Created once per container, so getCameraView never returns null after construction.
        mCameraView = new CameraView(context);

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mCameraView.setLayoutParams(lp);
        addView(mCameraView);
    }

    public CameraView getCameraView() {
        return mCameraView;
    }

    public void setCameraViewP2pInfo(ReadableMap map){
        mCameraView.setP2pInfo(map);
    }
}
