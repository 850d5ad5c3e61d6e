/*
 * Exposes CameraViewContainer to React Native under the name "CameraView". Each new container is
 * registered with CustomCameraModule so that native module can reach it, the "p2pInfo" prop is
 * forwarded to the inner CameraView, and when React drops the view its GL resources are released
 * after the base cleanup.
 */
package com.raltazo.ihomecare.viewManager;

import com.veltaFen.utils.LogUtil;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.raltazo.ihomecare.CustomCameraModule;
import com.raltazo.ihomecare.view.CameraViewContainer;

public class CustomCameraManager extends SimpleViewManager<CameraViewContainer> {
    private static final String TAG = "CustomCameraManager";
    @Override
    protected CameraViewContainer createViewInstance(ThemedReactContext reactContext) {
        LogUtil.i(TAG,"createViewInstance");
        CameraViewContainer cameraView = new CameraViewContainer(reactContext);
        // Each new instance replaces the one the module holds, so the most recently created view
        // is the one it controls.
        reactContext.getNativeModule(CustomCameraModule.class).setCameraView(cameraView);
        return cameraView;
    }

    /**
     * Runs whenever the JS side sets or changes p2pInfo; the map is passed on unchanged.
     */
    @ReactProp(name = "p2pInfo")
    public void p2pInfo(CameraViewContainer cameraView, ReadableMap p2pInfo) {
        LogUtil.i(TAG,"p2pInfo:"+p2pInfo);
        cameraView.setCameraViewP2pInfo(p2pInfo);
    }

    @Override
    public void onDropViewInstance(CameraViewContainer view) {
        LogUtil.i(TAG,"onDropViewInstance");
        super.onDropViewInstance(view);
        // The inner view is set in the container constructor; the check only guards the releaseGl
        // call.
        if(view.getCameraView()!=null) {
            view.getCameraView().releaseGl();
        }
    }

    @Override
    public String getName() {
        return "CameraView";
    }

}
