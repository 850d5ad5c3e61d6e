package com.facebook.react;

import android.app.Application;

import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The autolinking list of the app's React Native packages.
 */
public class PackageList {
  private final Application application;

  /**
   * Uses the host's application.
   */
  public PackageList(ReactNativeHost reactNativeHost) {
    this(reactNativeHost.getApplication());
  }

  public PackageList(Application application) {
    this.application = application;
  }

  /**
   * A new modifiable list on every call, so callers may add their own packages.
   */
  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage()
    ));
  }
}
