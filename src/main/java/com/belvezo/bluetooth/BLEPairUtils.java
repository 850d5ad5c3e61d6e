package com.belvezo.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import com.belvezo.bluetooth.opulinks.controller.BLEController;
import com.veltaFen.utils.LogUtil;

/**
 * Listens to BLE advertisements for a while and hands each one's raw bytes to the listener.
 */
public class BLEPairUtils {
    private static final String TAG = "BLEPairUtils";

    /**
     * One scan state for the whole app. getInstance is synchronized so that racing first callers
     * get the same object.
     */
    private static BLEPairUtils instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ScanCallback mScanCallback;

    public static synchronized BLEPairUtils getInstance() {
        if (instance == null) {
            instance = new BLEPairUtils();
        }
        return instance;
    }

    /**
     * Scans for scanAdvTime ms (0: until stopScanAdv); a scan that cannot start reports
     * ScanCallback.SCAN_FAILED_INTERNAL_ERROR.
     */
    public synchronized void startListener(int scanAdvTime, final BLEController.AdvListenCallBack callBack) {
        // Only one scan runs at a time. An earlier scan and its pending timeout are cancelled
        // first.
        stopScanAdv();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing or disabled adapter is reported through the callback, not a return value, so
        // callers handle failure in one place.
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            callBack.onReceiveScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ScanRecord record = result.getScanRecord();
                if (record != null && record.getBytes() != null) {
                    callBack.onReceiveAdvertising(record.getBytes());
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                LogUtil.e(TAG, "onScanFailed:" + errorCode);
                callBack.onReceiveScanFailed(errorCode);
            }
        };
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // Null filters let every nearby advertisement through. Each record's raw bytes go to the
        // listener unparsed.
        scanner.startScan(null, settings, mScanCallback);
        if (scanAdvTime > 0) {
            // The timeout runs on the main looper. Calling stopScanAdv earlier removes it.
            mHandler.postDelayed(this::stopScanAdv, scanAdvTime);
        }
    }

    public synchronized void stopScanAdv() {
        // Clears every message on mHandler, which only ever holds the scan timeout.
        mHandler.removeCallbacksAndMessages(null);
        if (mScanCallback == null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No isEnabled check here. mScanCallback is dropped even when no scanner is available to
        // stop it.
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
        mScanCallback = null;
    }
}
