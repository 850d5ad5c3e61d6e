/*
 * Builds a multi-channel history label from a channel name and the press action. The device is
 * loaded by id, and getChannelName takes its name from the ck_channel_name tag or falls back to a
 * numbered default.
 */
package com.galrenex.nspanelpro.ui.details.sensor.config

import android.content.Context
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.repository.DeviceRepository
import com.veltaFen.R

object MultiChannelDeviceConfig : DeviceHistoryListDescriptionConfig {

    override suspend fun generateDescription(
        context: Context,
        params: Map<*, *>,
        deviceId: String
    ): String {
        // A missing outlet defaults to 0, the first channel.
        val outlet = (params.get("outlet") as? Number) ?: 0
        val key = (params.get("key") as? Number)?.toInt()

        // Load the device
        val deviceRepository = DeviceRepository.getInstance(context)
        val device = deviceRepository.getDeviceById(deviceId) ?: return ""

        // Channel name from the device tags, or a default "Channel N" name
        val channelName = getChannelName(context,device,outlet)

        // Keys 0, 1 and 2 map to click, double click and long press; any other or missing key
        // reads as click.
        val action = when (key) {
            0 -> context.getString(R.string.CLICK)
            1 -> context.getString(R.string.DOUBLE_CLICK)
            2 -> context.getString(R.string.LONG_PRESS)
            else -> context.getString(R.string.CLICK)
        }

        return "$channelName $action"

    }

    private fun getChannelName(context: Context,device: DeviceEntity, outlet: Number): String {
        val channelNames = device.tags?.get("ck_channel_name")
        if (channelNames is Map<*, *>) {
            val name = channelNames[outlet]
            if (name != null) {
                return name.toString()
            }
        }
        // Outlets count from 0, so outlet 0 yields the CHANNEL text followed by 1.
        return "${context.getString(R.string.CHANNEL)}${outlet.toInt()+1}"
    }
}
