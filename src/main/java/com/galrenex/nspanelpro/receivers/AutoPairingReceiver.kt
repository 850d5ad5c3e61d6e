/*
 * Answers Bluetooth pairing requests without user input. It handles the passkey-confirmation
 * variant and variant 3. When BLUETOOTH_CONNECT is granted, it confirms pairing and stops the
 * ordered broadcast from reaching later receivers.
 */
package com.galrenex.nspanelpro.receivers

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.ActivityCompat

private const val TAG = "AutoPairingReceiver"

class AutoPairingReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != BluetoothDevice.ACTION_PAIRING_REQUEST) return

        val device = intent.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE) ?: return
        // -1 is the fallback when the extra is missing; it fails the variant check below, so the
        // request is left to other receivers.
        val variant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, -1)
        Log.d(TAG, "onReceive variant: $variant")
        // 3 是隐藏 API 中的 consent 配对方式
        if (variant != BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION && variant != 3) return

        // Without the permission the method returns before confirming or aborting, so the request
        // still reaches other receivers.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "onReceive: 没有权限 ")
            return
        }
        device.setPairingConfirmation(true)

        // 有序广播 阻断
        abortBroadcast()
    }
}
