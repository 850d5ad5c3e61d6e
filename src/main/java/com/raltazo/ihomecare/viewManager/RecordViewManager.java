/*
 * Exposes RecordViewContainer to React Native under the name "RecordView". Every created container
 * is handed to CustomCameraModule through setRecordView, the "p2pInfo" prop goes straight to the
 * inner RecordView, and dropping a view first clears its OpenGL camera interface and then releases
 * its GL resources.
 */
package com.raltazo.ihomecare.viewManager;

import com.veltaFen.utils.LogUtil;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.raltazo.ihomecare.CustomCameraModule;
import com.raltazo.ihomecare.view.CameraViewContainer;
import com.raltazo.ihomecare.view.RecordViewContainer;

public class RecordViewManager extends SimpleViewManager<RecordViewContainer> {
    private static final String TAG = "RecordViewManager";
    @Override
    protected RecordViewContainer createViewInstance(ThemedReactContext reactContext) {
        LogUtil.log(TAG,"createViewInstance");
        RecordViewContainer recordView = new RecordViewContainer(reactContext);
        // The module keeps only the latest container passed here, so a second RecordView takes
        // over from the first.
        reactContext.getNativeModule(CustomCameraModule.class).setRecordView(recordView);
        return recordView;
    }

    @ReactProp(name = "p2pInfo")
    public void p2pInfo(RecordViewContainer recordView, ReadableMap p2pInfo) {
        LogUtil.i(TAG,"p2pInfo:"+p2pInfo);
        recordView.getRecordView().setP2pInfo(p2pInfo);
    }

    @Override
    public void onDropViewInstance(RecordViewContainer view) {
        LogUtil.i("camdev", "onDropViewInstance");
        super.onDropViewInstance(view);
        // Clears the interface before releaseGl, so nothing holds the view through it once its GL
        // resources are freed.
        view.getRecordView().setOpenGLCameraInterface(null);
        view.getRecordView().releaseGl();
    }


    @Override
    public String getName() {
        return "RecordView";
    }

}
