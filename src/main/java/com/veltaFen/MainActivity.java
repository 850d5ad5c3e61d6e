/*
 * Hosts the React Native UI and adds device-level checks around it. On create it reads the
 * backlight brightness file to set a screen-light state, requests runtime permissions, and reads a
 * license value through Ioctrl; when that value is empty it launches another installed app instead
 * of showing the splash. onResume repeats the license check. Location, permission and Bluetooth
 * results are passed to callbacks that other code assigns, and each touch release is reported
 * through SmatekNativeImp and swallowed while the backlight is marked off. MainApplication keeps
 * this instance in mMainActivity, and the setters let native modules attach themselves.
 */
package com.veltaFen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.veltaFen.react.MusicMediaModule;
import com.veltaFen.react.SmatekNativeImp;
import com.galrenex.common.static_message.jni.Ioctrl;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.i18nmanager.I18nUtil;
import com.belvezo.bluetooth.opulinks.controller.OpenBluetoothCallback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends ReactActivity {

  private static String TAG = "MainActivity";
  private static final String EVENT_SCREEN_TOUCH = "EVENT_SCREEN_TOUCH";

  /**
   * Set by other code before it starts the location-settings request; it is invoked once with the
   * provider state and then cleared in onActivityResult.
   */
  public Callback mLocationServiceCallback = null;//检测位置信息开关状态
  /**
   * Invoked once with whether the first requested permission was granted, then cleared in
   * onRequestPermissionsResult.
   */
  public Callback mLocationPermissionCallback = null;//定位权限申请结果

  private SmatekNativeImp smatekNative = null;
  private MusicMediaModule musicMediaModule = null;
  /**
   * Only state 1 changes behaviour: dispatchTouchEvent swallows touch releases while it holds, and
   * state 0 (unknown) never blocks touches.
   */
  private int isOpenScreenLCDLight = 0; //当前的屏幕背光状态 0：初始 1：关闭 2：打开

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Passing null instead of the saved state makes the activity start fresh rather than restore
    // saved view state after the process is recreated.
    super.onCreate(null);
    // Publishes this activity so code that only has the Application can reach it through
    // MainApplication.getInstance().
    MainApplication.getInstance().mMainActivity = this;
    try
    {
      // playRunTime returns the last output line, so "0" gives state 1 and "128" gives state 2; if
      // there is no output or the text is not a number, parseInt throws and the state stays 0.
      String brightness = playRunTime("cat /sys/class/backlight/backlight/brightness\n");
      Log.i(TAG, "get brightness is :" + brightness);
      int nFlag = Integer.parseInt(brightness);
      if(nFlag != 0){
        this.isOpenScreenLCDLight = 2;
      }else{
        this.isOpenScreenLCDLight = 1;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Runtime permission requests exist only from API 23 on; below that, the manifest grants them
    // at install time.
    if (Build.VERSION.SDK_INT >= 23) {
      List<String> permissions = new ArrayList<>(Arrays.asList(
              "android.permission.WRITE_EXTERNAL_STORAGE",
              "android.permission.READ_EXTERNAL_STORAGE",
              "android.permission.RECORD_AUDIO",
              "android.permission.ACCESS_FINE_LOCATION",
              "android.permission.ACCESS_COARSE_LOCATION",
              "android.permission.WRITE_SETTINGS"));
      // From API 31 the Bluetooth scan, connect and advertise permissions must also be requested
      // at runtime, so they are added to the same request.
      if (Build.VERSION.SDK_INT >= 31) {
        //Android 12 需要动态申请的蓝牙权限
        permissions.add("android.permission.BLUETOOTH_SCAN");
        permissions.add("android.permission.BLUETOOTH_CONNECT");
        permissions.add("android.permission.BLUETOOTH_ADVERTISE");
      }
      String[] permissionList = permissions.toArray(new String[0]);
      Log.i(TAG,"request permissions: "+ Arrays.toString(permissionList));
      // The answer arrives in onRequestPermissionsResult with code 10004, and that method acts
      // only on REQUEST_LOCATION_PERMISSION.
      requestPermissions(permissionList, REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
    }
    Log.i(TAG, "onCreate");
    // When canWrite returns -1, changeMode is called before the read below.
    if(Ioctrl.INSTANCE.canWrite() == -1){
      Ioctrl.INSTANCE.changeMode();
    }

    final String licenseState = Ioctrl.INSTANCE.read(7);
    Log.i(TAG, "license:" + licenseState);
    // Any non-null, non-empty value counts as activated and the splash screen is shown; null or ""
    // counts as not activated.
    if(licenseState != null && !licenseState.equals("")){
      Log.i(TAG, "已激活");
      SplashScreen.show(this);
    }else {
      Log.i(TAG, "未激活");
      //未激活就跳转到产测
      Intent intent = getPackageManager().getLaunchIntentForPackage("com.eWeLinkNSPro.dev");
      // getLaunchIntentForPackage returns null when the package is not installed or has no
      // launcher activity.
      if (intent != null) {
        // 成功获取 Intent
        // 使用 Intent 进行操作
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
      }else{
        Log.i(TAG, "未激活但是没有安装产测");
        // Without the other app installed, the splash is shown anyway, so the UI still starts when
        // the license is missing.
        SplashScreen.show(this);
      }
    }
    I18nUtil.getInstance().allowRTL(getApplicationContext(), true);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d(TAG,"onResume  ");
    // Repeats the license check on every resume, so returning here while the value is still empty
    // redirects again, but no splash is shown from this path.
    if(Ioctrl.INSTANCE.canWrite() == -1){
      Ioctrl.INSTANCE.changeMode();
    }
    String licenseState = Ioctrl.INSTANCE.read(7);
    Log.i(TAG, "onResume license:" + licenseState);
    if(licenseState != null && !licenseState.equals("")){
      Log.i(TAG, "onResume 已激活");

    }else {
      Log.i(TAG, "onResume 未激活");
      //未激活就跳转到产测
      Intent intent = getPackageManager().getLaunchIntentForPackage("com.eWeLinkNSPro.dev");
      if (intent != null) {
        // 成功获取 Intent
        // 使用 Intent 进行操作
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
      }else{
        Log.i(TAG, "onResume 未激活但是没有安装产测");
      }
    }
  }

  NsdManager.RegistrationListener registrationListener;
  NsdServiceInfo mServiceInfo;
  NsdManager nsdManager;

  /**
   * Advertises a DNS-SD service on port 8081 with a random attribute from 0 to 1000 (Math.round of
   * random times 1000), then asks NSD to resolve that same service info; every listener callback
   * only logs.
   */
  void registerNSDServer() {
    // Create the NsdServiceInfo object, and populate it.
    mServiceInfo = new NsdServiceInfo();
    // The name is subject to change based on conflicts
    // with other services advertised on the same network.
    mServiceInfo.setServiceName("NsdChat");
    mServiceInfo.setServiceType("_ewelink._tcp");
    mServiceInfo.setPort(8081);
    mServiceInfo.setAttribute("aaaa", "" + Math.round(Math.random() * 1000));
    // The manager and listener are kept in fields, and each call replaces them with new objects.
    nsdManager = (NsdManager) this.getSystemService(Context.NSD_SERVICE);
    registrationListener = new NsdManager.RegistrationListener() {
      @Override
      public void onServiceRegistered(NsdServiceInfo nsdServiceInfo) {
        Log.d(TAG,"onServiceRegistered  "+nsdServiceInfo.getServiceName());
      }

      @Override
      public void onRegistrationFailed(NsdServiceInfo nsdServiceInfo, int i) {
        Log.d(TAG,"onRegistrationFailed  "+i);
      }

      @Override
      public void onServiceUnregistered(NsdServiceInfo nsdServiceInfo) {
        Log.d(TAG,"onServiceUnregistered  "+nsdServiceInfo.getServiceName());
      }

      @Override
      public void onUnregistrationFailed(NsdServiceInfo nsdServiceInfo, int i) {
        Log.d(TAG,"onUnregistrationFailed  "+i);
      }
    };
    nsdManager.registerService(
      mServiceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener);
    nsdManager.resolveService(mServiceInfo, new NsdManager.ResolveListener() {
      @Override
      public void onResolveFailed(NsdServiceInfo nsdServiceInfo, int i) {
        Log.d(TAG,"onResolveFailed  "+nsdServiceInfo.toString());
      }

      @Override
      public void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
        String host = nsdServiceInfo.getHost().getHostName();
        Log.d(TAG,"onServiceResolved  "+host);
      }
    });
  }

  private OpenBluetoothCallback openBluetoothCallback = null;

  public void setOpenBluetoothCallback(OpenBluetoothCallback openBluetoothCallback){
    this.openBluetoothCallback = openBluetoothCallback;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.i(TAG, "onActivityResult requestCode:" + requestCode + " ,resultCode:" + resultCode);
    // Reports whether GPS or the network location provider is on, then clears the callback so a
    // later result with the same code does not invoke a used React callback.
    if ((requestCode == REQUEST_LOCATION_SERVICE)) {//开启位置信息结果
      if (mLocationServiceCallback != null) {
        boolean flag = hasLocationService();
        mLocationServiceCallback.invoke(flag);
        mLocationServiceCallback = null;
      }
    }
    // Unlike the location callbacks, this one is not cleared, and it receives the raw resultCode
    // on every matching result.
    if(requestCode == REQUEST_OPEN_BLUETOOTH){
      if (openBluetoothCallback != null) {
        openBluetoothCallback.onResult(resultCode);
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Log.i(TAG, "onRequestPermissionsResult requestCode:" + requestCode);
    if (requestCode == REQUEST_LOCATION_PERMISSION){//定位权限申请结果
      if (mLocationPermissionCallback != null) {
        // Only the first grant result is checked; a null or empty array counts as denied.
        boolean flag = grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        mLocationPermissionCallback.invoke(flag);
        mLocationPermissionCallback = null;
      }
    }
  }

  public void onLCDBlackLightChange(boolean lcdLight){
      // true maps to 2 (on) and false to 1 (off), the same encoding onCreate derives from the
      // brightness file.
      this.isOpenScreenLCDLight = lcdLight ? 2 : 1;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Down and move events pass straight through, so only the release of a gesture reaches the
    // code below.
    if(ev.getAction() != MotionEvent.ACTION_UP){
      return super.dispatchTouchEvent(ev);
    }
    //当前手指移开屏幕才抛一次就行，否则一移动就会多次抛事件进入比较耗资源
    if(ev.getAction() == MotionEvent.ACTION_UP){
        if(this.smatekNative != null){
            // Sends the action code with the event name so the JavaScript side can react to a
            // finished touch.
            this.smatekNative.sendEvent(EVENT_SCREEN_TOUCH, ev.getAction());
        }
        if(this.isOpenScreenLCDLight == 1){ // 关闭屏幕背光后 拦截后面的事件传递，也主要是为了不触发按钮的点击
          // Consuming the release while the backlight is off means child views never get
          // ACTION_UP, so buttons do not register a click; down and move were already dispatched.
          return true;
        }else{
          return super.dispatchTouchEvent(ev);
        }
    }else{
      return super.dispatchTouchEvent(ev);
    }
  }

  private boolean hasLocationService() {
    Log.i(TAG, "hasLocationService()");
    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    if (locationManager == null) {
      Log.i(TAG, "locationManager == null");
      return false;
    }

    boolean gpsIsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    boolean networkIsOpen = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

    // Below API 23 this is always true; otherwise it is true if either the GPS or the network
    // provider is enabled.
    boolean hasLocatinPermision = Build.VERSION.SDK_INT < 23 || (gpsIsOpen || networkIsOpen);
    Log.i(TAG, "has location service:" + hasLocatinPermision);
    return hasLocatinPermision;
  }

  public void setSmatekNative(SmatekNativeImp smatekNative){
    this.smatekNative = smatekNative;
  }

  public void setMusicMediaModuleNative(MusicMediaModule musicMediaModule){
    this.musicMediaModule = musicMediaModule;
  }

  private String playRunTime(String command) throws Exception {
    // Runtime.exec(String) splits the command on whitespace, so the trailing newline only ends the
    // last token and no shell is involved.
    Process process = Runtime.getRuntime().exec(command);
    InputStream inputStream = process.getInputStream();
    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
    String result = null;
    String textline = null;
    // Every line is echoed to stdout and overwrites result, so the method returns the last line,
    // or null when the command printed nothing.
    while ((textline = bufferedReader.readLine()) != null)
    {
      System.out.println(TAG + "  " + textline);
      result = textline;
    }
    // Waiting only after the output is fully read keeps the child from blocking on a full pipe.
    process.waitFor();
    inputStream.close();
    bufferedReader.close();
    process.destroy();
    return result;
  }

  @Override
  protected void onDestroy() {
      super.onDestroy();
      if(this.musicMediaModule != null){
        // Frees the media player held by the module attached through setMusicMediaModuleNative.
        this.musicMediaModule.releaseMediaPlayer();
      }
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    // Must match the component name registered on the JavaScript side, or React has nothing to
    // render.
    return "eWeLinkControlPannel";
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new MainActivityDelegate(this, getMainComponentName());
  }

  public static class MainActivityDelegate extends ReactActivityDelegate {
    public MainActivityDelegate(ReactActivity activity, String mainComponentName) {
      super(activity, mainComponentName);
    }

    @Override
    protected ReactRootView createRootView() {
      ReactRootView reactRootView = new ReactRootView(getContext());
      // Turns off the Fabric renderer so the root view uses the old rendering path, in line with
      // TurboModules being switched off in MainApplication.
      reactRootView.setIsFabric(false);
      return reactRootView;
    }
  }
  /**
   * These codes must stay distinct from one another, because onActivityResult and
   * onRequestPermissionsResult decide what to do based only on them.
   */
  public static final int REQUEST_FLOAT_WINDOWS_SERVICE = 10005;//悬浮窗权限
  public static final int REQUEST_LOCATION_PERMISSION = 10001;//定位权限
  public static final int REQUEST_LOCATION_SERVICE = 10002;//请求位置信息
  public static final int REQUEST_SET_TIME_ZONE_PERMISSION = 10003;//设置时区权限
  public static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 10004;//存储权限
  public static final int REQUEST_OPEN_BLUETOOTH = 10006;//开启蓝牙
}
