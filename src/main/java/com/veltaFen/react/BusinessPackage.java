/*
 * Registers the app's native modules and native view managers with React Native. When the
 * framework asks, each list is filled with fresh instances built on the given context. Modules in
 * this list can find each other through the context: CKLicenseInfo looks up SmatekNativeImp by
 * class, so both must be registered here. Constructing LogUtilModule also hands it to LogUtil,
 * which gives native code its log channel to JavaScript.
 */
package com.veltaFen.react;

import com.veltaFen.react.ui.RnLauncherGif.RnLauncherGifManager;
import com.veltaFen.react.ui.mjpegView.MjpegViewManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.raltazo.ihomecare.CustomCameraModule;
import com.raltazo.ihomecare.viewManager.CustomCameraManager;
import com.raltazo.ihomecare.viewManager.RecordViewManager;
import com.brimevel.MatterModule;
import com.belvezo.bluetooth.galrenex.BLEPairModule;
import com.dradelia.RNReactNativeCkMdnsModule;
import com.belvezo.bluetooth.opulinks.BLEReactModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BusinessPackage implements ReactPackage {

    /**
     * Returns a new list of fifteen modules, each built on the same context, so the framework owns
     * each instance.
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new SmatekNativeImp(reactContext));
        modules.add(new ReactAlarmManager(reactContext));
        // Its constructor calls LogUtil.setLogModule, so native log forwarding is wired as soon as
        // this list is built.
        modules.add(new LogUtilModule(reactContext));
        modules.add(new CustomCameraModule(reactContext));
        modules.add(new AndroidReactModule(reactContext));
        modules.add(new NoticePushModule(reactContext));
        modules.add(new MusicMediaModule(reactContext));
        modules.add(new MQTTModule(reactContext));
        modules.add(new CKLicenseInfo(reactContext));
        modules.add(new MdnsServerModule(reactContext));
        modules.add(new BLEReactModule(reactContext));
        modules.add(new SystemInfoModule(reactContext));
        modules.add(new MatterModule(reactContext));
        modules.add(new BLEPairModule(reactContext));
        modules.add(new RNReactNativeCkMdnsModule(reactContext));
        return modules;
    }

    /**
     * Four view managers are returned in a fixed-size list. Only RnLauncherGifManager receives the
     * context.
     */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(
                new CustomCameraManager(),
                new RecordViewManager(),
                new MjpegViewManager(),
                new RnLauncherGifManager(reactContext)

        );
    }

}
