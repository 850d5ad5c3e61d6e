package com.belvezo.bluetooth.opulinks.controller;

/**
 * Answer of the system's "turn Bluetooth on" request: the activity's result code.
 */
public interface OpenBluetoothCallback {
    /**
     * resultCode is the activity result, such as RESULT_OK or RESULT_CANCELED.
     */
    void onResult(int resultCode);
}
