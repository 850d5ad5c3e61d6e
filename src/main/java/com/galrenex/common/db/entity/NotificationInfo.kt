/*
 * Carries the display settings of a notification, each with a default, so an instance can be built
 * from any subset of its fields. isEqual treats two instances as the same when their text matches,
 * while equals and hashCode compare a wider set of fields.
 */
package com.galrenex.common.db.entity

import com.galrenex.common.repository.message_center.NotifyInfo

data class NotificationInfo(

    val type: String = "default",

    val text: String? = null,

    val desc: String? = null,

    val notifyInfo: NotifyInfo? = null,

    val stopMusicWhenClose: Boolean = false,

    val screenAlwaysOn: Boolean = false,
    val isTrigger: Boolean = false
) {
    // Only the text is compared.
    fun isEqual(other: NotificationInfo?): Boolean {
        // A null argument is never equal, even when this instance's text is null.
        if (other == null) return false
        if (this.text != other.text) return false
        return true
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NotificationInfo) return false
        if (type != other.type) return false
        if (text != other.text) return false
        if (desc != other.desc) return false
        if (notifyInfo != other.notifyInfo) return false
        if (stopMusicWhenClose != other.stopMusicWhenClose) return false
        if (screenAlwaysOn != other.screenAlwaysOn) return false
        return true
    }

    override fun hashCode(): Int {
        // Uses the same six fields as equals, so instances that compare equal also hash equal.
        var result = type.hashCode()
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (desc?.hashCode() ?: 0)
        result = 31 * result + (notifyInfo?.hashCode() ?: 0)
        result = 31 * result + stopMusicWhenClose.hashCode()
        result = 31 * result + screenAlwaysOn.hashCode()
        return result
    }
}
