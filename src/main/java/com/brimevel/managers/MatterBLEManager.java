package com.brimevel.managers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.Collections;

/**
 * Finds the commissionable Matter device whose BLE advertisement (service 0xFFF6) carries the
 * discriminator of the setup code. The callback gets code 0 and the device, or a non-zero code.
 */
public class MatterBLEManager {
    private static final String TAG = "MatterBLEManager";
    public static final ParcelUuid MATTER_SERVICE = ParcelUuid.fromString("0000FFF6-0000-1000-8000-00805F9B34FB");
    /**
     * Result codes of the callback; onScanFailed passes the platform's error code through instead.
     */
    public static final int CODE_TIMEOUT = 1;
    public static final int CODE_NO_BLUETOOTH = 2;
    /**
     * 30 s; the timeout is posted on the main looper.
     */
    private static final long SCAN_TIMEOUT_MS = 30000;

    public interface GetBluetoothDeviceCallBack {
        void onReceiveBleDevice(int code, BluetoothDevice bluetoothDevice);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ScanCallback mScanCallback;

    public synchronized void getBluetoothDevice(Context context, final int discriminator, final boolean isShortDiscriminator,
                                                final GetBluetoothDeviceCallBack callBack) {
        // A scan started earlier is stopped together with its timeout, and its callback gets no
        // answer.
        stopScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A disabled adapter is reported the same way as a missing one.
        final BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            callBack.onReceiveBleDevice(CODE_NO_BLUETOOTH, null);
            return;
        }
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ScanRecord record = result.getScanRecord();
                byte[] data = record == null ? null : record.getServiceData(MATTER_SERVICE);
                // At least three bytes are needed: the opcode and two discriminator bytes.
                if (data == null || data.length < 3) {
                    return;
                }
                // Service data: opcode, then 12 bits of discriminator and 4 bits of version (little endian).
                int advertised = ((data[1] & 0xFF) | ((data[2] & 0xFF) << 8)) & 0x0FFF;
                // Example: data[1]=0x34, data[2]=0x1F gives 0x1F34 & 0x0FFF = 0xF34 (3892). A
                // short discriminator matches on the top 4 bits, 0xF34 >> 8 = 15.
                boolean match = isShortDiscriminator ? (advertised >> 8) == (discriminator & 0x0F) : advertised == discriminator;
                if (!match) {
                    return;
                }
                Log.i(TAG, "found " + result.getDevice().getAddress() + " discriminator " + advertised);
                // Stopped before the callback so a later advertisement from the same device is not
                // reported again.
                stopScan();
                callBack.onReceiveBleDevice(0, result.getDevice());
            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.e(TAG, "onScanFailed " + errorCode);
                stopScan();
                callBack.onReceiveBleDevice(errorCode, null);
            }
        };
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(MATTER_SERVICE).build();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(Collections.singletonList(filter), settings, mScanCallback);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null callback means a match, a failure or stopScan has already ended the scan.
                if (mScanCallback != null) {
                    stopScan();
                    callBack.onReceiveBleDevice(CODE_TIMEOUT, null);
                }
            }
        }, SCAN_TIMEOUT_MS);
    }

    public synchronized void stopScan() {
        // The timeout is removed even when no scan is running.
        mHandler.removeCallbacksAndMessages(null);
        if (mScanCallback == null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getBluetoothLeScanner returns null when Bluetooth is off; then only the callback field
        // is cleared.
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
        mScanCallback = null;
    }
}
