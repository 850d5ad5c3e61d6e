package com.galrenex.common.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.galrenex.common.repository.ble_remote.BleRemoteDeviceRepository

/**
 * 跨进程按 deviceId 查询 BLE 遥控器设备信息（数据在主进程的 BleRemoteDeviceRepository 中）
 */
class BleDeviceProvider : ContentProvider() {

    companion object {
        private const val AUTHORITY = "com.veltaFen.bleDeviceProvider"
        val CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY")
        /**
         * query never looks at the uri, so any path under the authority answers the same.
         */
        val CONTENT_URI_BY_DEVICE_ID: Uri = Uri.withAppendedPath(CONTENT_URI, "deviceid")
    }

    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor {
        // A cursor with these three columns always comes back; it is empty when the device is
        // unknown.
        val cursor = MatrixCursor(arrayOf("uiid", "deviceid", "addr"))
        // Only the first selection arg is read, as the device id; projection, selection and sort
        // order are ignored.
        val deviceId = selectionArgs?.firstOrNull() ?: return cursor
        BleRemoteDeviceRepository.getBleRemoteDeviceInfoByDeviceId(deviceId)?.let {
            cursor.addRow(arrayOf<Any>(it.uiid, it.deviceid, it.addr))
        }
        return cursor
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
