/*
 * Dispatches a sound event for a scene's voice action and returns the dispatcher's code. When the
 * voice comes from a scene, it also saves a voice alert message.
 */
package com.galrenex.localscene.models.action_executors

import android.content.Context
import com.galrenex.common.db.entity.Action
import com.galrenex.common.db.entity.SceneType
import com.galrenex.common.db.entity.VoiceSource
import com.galrenex.common.manager.notify.NotifyDispatcher
import com.galrenex.common.manager.scene.SceneManager
import com.galrenex.common.model.NotifyActionEvent
import com.galrenex.common.model.SoundAction
import com.galrenex.common.utils.sceneTypeToDndNotifyType

suspend fun acceptVoiceAction(
    context: Context,
    relatedId: String,
    sceneType: SceneType,
    action: Action
): Int {
    // Only local, BLE and security-alarm scenes ask the sound event to save its message. Every
    // other scene type passes false.
    val saveMessage = when (sceneType) {
        SceneType.LOCAL_SCENE, SceneType.BLE_SCENE, SceneType.SECURITY_ALARM -> true
        else -> false
    }
    val type = sceneTypeToDndNotifyType(sceneType)
    // voiceInfo must be non-null. A null value throws here, and this function does not catch it.
    val result = NotifyDispatcher.dispatch(context, NotifyActionEvent(type, SoundAction(relatedId, action.voiceInfo!!, saveMessage)))
    if (action.voiceInfo?.source == VoiceSource.Scene) {
        SceneManager.saveVoiceAlertMessage()
    }
    return result
}
