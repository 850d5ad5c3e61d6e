package com.belvezo.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;

import com.belvezo.bluetooth.opulinks.controller.OpenBluetoothCallback;
import com.veltaFen.MainActivity;
import com.veltaFen.MainApplication;
import com.veltaFen.utils.LogUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * BLE advertising of raw manufacturer data, and of broadcast commands (ZXCastProtocol). One
 * advertisement runs at a time: a new one replaces the one before.
 */
public class BleBroadCast {
    private static final String TAG = "BleBroadCast";
    /** Company id of the command broadcasts: the Bluetooth SIG's id for no assigned company. */
    private static final int CAST_COMPANY_ID = 0xFFFF;
    /**
     * The longest time startAdvertising blocks waiting for the start result.
     */
    private static final int START_WAIT_MS = 3000;

    private final Context mContext;
    /**
     * Callback of the advertisement now running, or null when none is. It is set only after a
     * confirmed start.
     */
    private AdvertiseCallback mCallback;

    public interface CheckPermissionCallBack {
        void onResult(boolean isOpen);
    }

    public BleBroadCast(Context context) {
        mContext = context;
    }

    /**
     * Answers true when Bluetooth is on; otherwise asks the user through the activity to turn it
     * on and answers with the outcome.
     */
    public void checkPermission(final CheckPermissionCallBack callBack) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            callBack.onResult(false);
            return;
        }
        if (adapter.isEnabled()) {
            callBack.onResult(true);
            return;
        }
        MainApplication application = MainApplication.getInstance();
        // The enable prompt needs a live activity. Without one the answer is false and no prompt
        // is shown.
        MainActivity activity = application == null ? null : application.mMainActivity;
        if (activity == null) {
            callBack.onResult(false);
            return;
        }
        // The activity holds this callback and passes it the request's result code. Only RESULT_OK
        // counts as Bluetooth on.
        activity.setOpenBluetoothCallback(new OpenBluetoothCallback() {
            @Override
            public void onResult(int resultCode) {
                callBack.onResult(resultCode == Activity.RESULT_OK);
            }
        });
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), MainActivity.REQUEST_OPEN_BLUETOOTH);
    }

    /**
     * Advertises data as manufacturer data of companyId for timeout ms; false when Bluetooth is
     * off or the advertisement does not start.
     */
    public boolean advertisingWithData(byte[] data, Integer companyId, int timeout) {
        // companyId is unboxed, so a null throws NullPointerException.
        return startAdvertising(companyId, data, timeout);
    }

    /**
     * Advertises the command as address, command byte and parameters, until the next one.
     */
    public boolean advertising(ZXCastProtocol protocol) {
        byte[] address = protocol.address == null ? new byte[0] : protocol.address;
        byte[] params = protocol.params == null ? new byte[0] : protocol.params;
        // Layout is address bytes, then commod, then params. A 6-byte address with 2 params gives
        // 9 bytes, with commod at index 6. A null address or null params count as empty.
        byte[] data = new byte[address.length + 1 + params.length];
        System.arraycopy(address, 0, data, 0, address.length);
        data[address.length] = protocol.commod;
        System.arraycopy(params, 0, data, address.length + 1, params.length);
        // A timeout of 0 means no limit. The command stays on air until the next startAdvertising
        // replaces it.
        return startAdvertising(CAST_COMPANY_ID, data, 0);
    }

    /**
     * synchronized so two calls cannot interleave the stop-then-start of the single advertisement.
     * It blocks up to START_WAIT_MS for a result that Android delivers on the main thread. Called
     * from the main thread, it would wait the full time and return false.
     */
    private synchronized boolean startAdvertising(int companyId, byte[] data, int timeout) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();
        if (advertiser == null) {
            return false;
        }
        // The previous advertisement stops before the new one starts, so at most one runs.
        if (mCallback != null) {
            advertiser.stopAdvertising(mCallback);
            mCallback = null;
        }
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(false)
                .setTimeout(Math.max(0, Math.min(timeout, 180000)))
                .build();
        AdvertiseData advertiseData = new AdvertiseData.Builder()
                .addManufacturerData(companyId, data)
                .build();
        final CountDownLatch started = new CountDownLatch(1);
        // A one-element array lets the callback set the result. countDown and await order that
        // write before the read below.
        final boolean[] success = {false};
        AdvertiseCallback callback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                success[0] = true;
                started.countDown();
            }

            @Override
            public void onStartFailure(int errorCode) {
                LogUtil.e(TAG, "advertising failed:" + errorCode);
                started.countDown();
            }
        };
        advertiser.startAdvertising(settings, advertiseData, callback);
        try {
            started.await(START_WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // After a timeout success[0] is still false, and the callback is not kept.
        if (success[0]) {
            mCallback = callback;
        }
        return success[0];
    }
}
