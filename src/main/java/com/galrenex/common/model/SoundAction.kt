/*
 * Ties a voice to a related id as a notification action whose form is fixed to SOUND by the class
 * itself.
 */
package com.galrenex.common.model

import com.galrenex.common.db.entity.VoiceInfo

data class SoundAction (
    val relatedId: String,
    val voiceInfo: VoiceInfo,
    val forceExecute: Boolean
) : NotifyFormAction {
    override val form: NotifyForm = NotifyForm.SOUND
}
