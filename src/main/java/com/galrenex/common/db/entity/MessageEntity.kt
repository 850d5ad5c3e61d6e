/*
 * Maps a message between its in-memory MessageInfo form and a flat form. The flat form stores
 * level and notification type as their string values and the payload as a JSON string built with
 * Gson. The factory methods leave id at its default of 0, and toMessageInfo rebuilds the payload
 * from its id alone. equals and hashCode cover all nine fields, id included.
 */
package com.galrenex.common.db.entity

import com.galrenex.common.repository.message_center.MessageInfo
import com.galrenex.common.repository.message_center.MessagePayload
import com.galrenex.common.repository.message_center.MessageLevel
import com.galrenex.common.repository.message_center.NotificationType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

data class MessageEntity(
    val id: Long = 0,

    val title: String,

    val description: String?,

    val trigTime: Long?,

    val leftIconKey: String?,

    val rightIconKey: String?,

    val levelValue: String,

    val notificationType: String,

    val payload: String
) {
    companion object {
        fun fromMessageInfo(messageInfo: MessageInfo): MessageEntity {
            // A null payload is written as the JSON of an empty map, {}, so the stored payload
            // string is never null.
            return MessageEntity(
                title = messageInfo.title,
                description = messageInfo.description,
                trigTime = messageInfo.trigTime,
                leftIconKey = messageInfo.leftIconKey,
                rightIconKey = messageInfo.rightIconKey,
                levelValue = messageInfo.level.value,
                notificationType = messageInfo.type.value,
                payload = Gson().toJson(messageInfo.payload ?: emptyMap<String, Any>())
            )
        }

        fun fromMessageInfoList(messageInfoList: List<MessageInfo>): List<MessageEntity> {
            // Order is kept, and every resulting entity carries id 0.
            return messageInfoList.map { fromMessageInfo(it) }
        }
    }

    fun toMessageInfo(): MessageInfo {
        // The anonymous TypeToken subclass keeps the generic Map type, so Gson builds a map rather
        // than an untyped object.
        val typeToken = object : TypeToken<Map<String, Any>>() {}.type
        // With this map type, Gson turns JSON numbers into Double, so a stored numeric id of 7
        // comes back as the string 7.0.
        val payloadMap = Gson().fromJson<Any>(this.payload, typeToken) as Map<String, Any>
        // The level lookup via first throws NoSuchElementException when no MessageLevel value
        // matches levelValue. A missing id key yields the string null, because toString on a null
        // value returns it.
        return MessageInfo(
            title = this.title,
            description = this.description,
            trigTime = this.trigTime,
            leftIconKey = this.leftIconKey,
            rightIconKey = this.rightIconKey,
            level = MessageLevel.entries.first { it.value == this.levelValue },
            type = NotificationType.fromValue(this.notificationType),
            payload = MessagePayload(
                id = payloadMap["id"].toString(),
            )
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageEntity) return false
        if (id != other.id) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (trigTime != other.trigTime) return false
        if (leftIconKey != other.leftIconKey) return false
        if (rightIconKey != other.rightIconKey) return false
        if (levelValue != other.levelValue) return false
        if (notificationType != other.notificationType) return false
        if (payload != other.payload) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (trigTime?.hashCode() ?: 0)
        result = 31 * result + (leftIconKey?.hashCode() ?: 0)
        result = 31 * result + (rightIconKey?.hashCode() ?: 0)
        result = 31 * result + levelValue.hashCode()
        result = 31 * result + notificationType.hashCode()
        result = 31 * result + payload.hashCode()
        return result
    }
}
