/*
 * Runs classic Bluetooth discovery for the React Native bridge and reports only audio/video
 * devices as peripheral events. The constructor registers a broadcast receiver for device-found
 * and discovery-finished intents. scan starts adapter discovery and stopScan cancels it, and each
 * invokes its callback at once rather than waiting for results. Found devices are looked up in or
 * added to bleManager's peripheral store with a fresh RSSI, then emitted. The end of discovery
 * emits a stop-scan event with status 100.
 */
package it.evrevo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

public class ClassicScanManager extends ScanManager {

  /**
   * Handles both actions added in registerReceiver and reports every outcome to JavaScript through
   * bleManager.sendEvent.
   */
  private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      Log.d("ReactNativeBleManager", "onReceive action: " + action);

      if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
        WritableMap map = Arguments.createMap();
        map.putInt("status", 100);
        bleManager.sendEvent("BleManagerStopScan", map);
      } else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
        // API 33 and later use the typed getParcelableExtra overload, and earlier versions fall
        // back to the untyped one. The same split is used for the class extra below.
        final BluetoothDevice bluetoothDevice = Build.VERSION.SDK_INT >= 33
            ? intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class)
            : intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // With no device extra there is nothing to report, so it returns before any dereference.
        if (bluetoothDevice == null)
          return;
        boolean supportsAudioSink = UUIDHelper.supportAudioSink(bluetoothDevice);
        final BluetoothClass bluetoothClass = Build.VERSION.SDK_INT >= 33
            ? intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS, BluetoothClass.class)
            : intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
        Log.d("ReactNativeBleManager", "ACTION_FOUND bluetoothDevice name: " + bluetoothDevice.getName() + ", address: "
            + bluetoothDevice.getAddress() + " MajorDeviceClass: " + bluetoothClass.getMajorDeviceClass() + " supportAudioSink: " + supportsAudioSink);
        if (bluetoothClass.getMajorDeviceClass() != 1024) // 0x0400 = BluetoothClass.Device.Major.AUDIO_VIDEO
          return;
        // An already stored peripheral is reused, so repeated sightings of one device update a
        // single entry. A new Peripheral is built only when none is stored.
        Peripheral peripheral = bleManager.getPeripheral(bluetoothDevice);
        if (peripheral == null) {
          peripheral = new Peripheral(bluetoothDevice, reactContext);
        }
        // A missing RSSI extra is recorded as 0.
        peripheral.updateRssi(intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0));
        bleManager.savePeripheral(peripheral);
        WritableMap map = peripheral.asWritableMap();
        bleManager.sendEvent("BleManagerDiscoverPeripheral", map);
      }
    }
  };

  public ClassicScanManager(ReactApplicationContext reactContext, BleManager bleManager) {
    super(reactContext, bleManager);
    
    registerReceiver();
  }

  private void registerReceiver() {
    IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    filter.addAction(BluetoothDevice.ACTION_FOUND);
    context.registerReceiver(mReceiver, filter);
  }

  @Override
  public void stopScan(Callback callback) {
    BluetoothAdapter adapter = getBluetoothAdapter();
    // Cancelling discovery also leads Android to broadcast ACTION_DISCOVERY_FINISHED, so the
    // receiver emits BleManagerStopScan.
    adapter.cancelDiscovery();
 
    callback.invoke();
  }


  // Service filters are ignored; classic discovery always covers all devices
  @Override
  public void scan(ReadableArray serviceUUIDs, final int scanSeconds, ReadableMap options, Callback callback) {
    if (serviceUUIDs.size() > 0) {
      Log.d("ReactNativeBleManager", "Traditional Bluetooth does not support filters");
    }

    final BluetoothAdapter adapter = getBluetoothAdapter();
    // Results arrive later through mReceiver, so the callback only signals that discovery was
    // requested.
    adapter.startDiscovery();
 
    callback.invoke();
  }

  
}
