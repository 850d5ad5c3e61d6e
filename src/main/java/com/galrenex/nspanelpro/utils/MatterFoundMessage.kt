/*
 * Saves a message-center entry announcing a found Matter device, with a localized title and the
 * given trigger time.
 */
package com.galrenex.nspanelpro.utils

import android.content.Context
import com.galrenex.common.repository.message_center.MessageInfo
import com.galrenex.common.repository.message_center.NotificationType
import com.veltaFen.R
import com.galrenex.common.repository.MessageRepository

internal suspend fun saveMatterFoundMessage(context: Context, trigTime: Long) {
    val titleStr = context.getString(R.string.MATTER_FOUND_NOTIFY)
    // trigTime is passed by name, so the other MessageInfo parameters keep their defaults.
    val messageInfo = MessageInfo(titleStr, NotificationType.FOUND_MATTER, trigTime = trigTime)
    MessageRepository(context).saveMessage(messageInfo)
}
