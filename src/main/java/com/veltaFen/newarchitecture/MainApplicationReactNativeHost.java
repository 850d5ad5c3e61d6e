package com.veltaFen.newarchitecture;

import android.app.Application;

import com.facebook.react.PackageList;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.List;

/**
 * The host for the new architecture; MainApplication keeps it beside its own host.
 */
public class MainApplicationReactNativeHost extends ReactNativeHost {

    /**
     * Hosts the new-architecture React Native instance beside MainApplication's own host.
     */
    public MainApplicationReactNativeHost(Application application) {
        super(application);
    }

    /**
     * Developer support is off, so this host never uses the dev menu or loads JS from a packager.
     */
    @Override
    public boolean getUseDeveloperSupport() {
        return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        return new PackageList(this).getPackages();
    }

    @Override
    protected String getJSMainModuleName() {
        return "index";
    }
}
