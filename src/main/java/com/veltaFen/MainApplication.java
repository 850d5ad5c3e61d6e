/*
 * Starts the app process. It configures React Native with TurboModules off and developer support
 * off, and serves a host whose packages are the autolinked list plus two added by hand. It keeps a
 * static reference to itself so other code can reach it and its mMainActivity field, installs
 * CrashManager on the main thread, and sets the system property that disables Bluetooth absolute
 * volume when it is not already "true".
 */
package com.veltaFen;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.RNFetchBlob.RNFetchBlobPackage;
import com.veltaFen.newarchitecture.MainApplicationReactNativeHost;
import com.veltaFen.os.SystemProperties;
import com.veltaFen.react.BusinessPackage;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.config.ReactFeatureFlags;
import com.facebook.soloader.SoLoader;
import com.ixrelor.ipcam.lib.control.IpCamManager;

import java.util.List;

public class MainApplication extends Application  implements ReactApplication{
  private static final String TAG = "MainApplication";
  public MainActivity mMainActivity = null;
  /**
   * Null until onCreate runs, so getInstance returns null if it is called before the Application
   * is created.
   */
  private  static MainApplication instance;


  private final ReactNativeHost mNewArchitectureNativeHost =
      new MainApplicationReactNativeHost(this);

  private final ReactNativeHost mReactNativeHost =new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      @SuppressWarnings("UnnecessaryLocalVariable") List<ReactPackage> packages =
              new PackageList(this).getPackages();
      // Packages that cannot be autolinked yet can be added manually here
      packages.add(new BusinessPackage());
      packages.add(new RNFetchBlobPackage());

      return packages;
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }

    @Override
    public boolean getUseDeveloperSupport() {
      // Without developer support the JS bundle is loaded from the packaged assets rather than
      // from a development server.
      return false;
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Set before the React instance manager is first requested on the next lines, so the instance
    // is built with TurboModules off.
    ReactFeatureFlags.useTurboModules = false;
    instance = this;
    // SoLoader must be initialized before React loads its native libraries.
    SoLoader.init(this, /* native exopackage */ false);
    // getReactInstanceManager() creates the React instance manager on first call, even though the
    // Flipper hook it is passed to does nothing.
    initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
    IpCamManager.getInstance();
    IpCamManager.isheadflag = true;
    // onCreate runs on the main thread, so CrashManager's per-thread handler is attached to the
    // main thread.
    CrashManager.getInstance().init(this);
    disableBluetoothAbsoluteVolume();
  }

  public static MainApplication getInstance() {
    return instance;
  }

  /**
   * Sets the system property that disables Bluetooth absolute volume, if it is not already "true".
   */
  private void disableBluetoothAbsoluteVolume() {
    // persist.* system properties keep their value across reboots, so the write below normally
    // happens only once per device.
    String bluetoothAbsoluteVolume = SystemProperties.get("persist.bluetooth.disableabsvol");
    boolean isFlag = "true".equals(bluetoothAbsoluteVolume);
    Log.i(TAG, "disableBluetoothAbsoluteVolume persist.bluetooth.disableabsvol: "
        + bluetoothAbsoluteVolume + ", equalsTrue: " + isFlag);
    if(!isFlag){
      SystemProperties.set("persist.bluetooth.disableabsvol","true");
    }

  }

  public WifiManager getWifiManager() {
    return (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
  }

  // Flipper is not initialized in this build.
  private static void initializeFlipper(
      Context context, ReactInstanceManager reactInstanceManager) {
  }
}
