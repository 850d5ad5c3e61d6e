package com.galrenex.localscene.models

import android.content.Context
import com.galrenex.common.db.entity.Action
import com.galrenex.common.db.entity.ActionType
import com.galrenex.common.db.entity.SceneType
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.model.LocalSceneTrigger
import com.galrenex.localscene.models.action_executors.acceptDataHandleAction
import com.galrenex.localscene.models.action_executors.acceptDelayAction
import com.galrenex.localscene.models.action_executors.acceptDeviceAction
import com.galrenex.localscene.models.action_executors.acceptDeviceDetailAction
import com.galrenex.localscene.models.action_executors.acceptDeviceDurationTimerAction
import com.galrenex.localscene.models.action_executors.acceptScreenBackLightAction
import com.galrenex.localscene.models.action_executors.acceptSecurityAction
import com.galrenex.localscene.models.action_executors.acceptTempControlAction
import com.galrenex.localscene.models.action_executors.acceptVoiceAction
import com.galrenex.localscene.models.action_executors.handleNotificationAction

/**
 * Runs one scene action through the executor of its type and returns its OperationExecuteResultCode value.
 */
suspend fun executeLocalSceneAction(
    context: Context,
    relatedId: String,
    sceneType: SceneType,
    triggerSource: TriggerSource,
    action: Action
): Int = when (action.type) {
    // The when over ActionType has no else, so a new action type needs an executor here before
    // this compiles.
    ActionType.Voice -> acceptVoiceAction(context, relatedId, sceneType, action)
    // Notification gets only the action's notificationInfo, along with the trigger source.
    ActionType.Notification -> handleNotificationAction(context, relatedId, sceneType, triggerSource, action.notificationInfo)
    // Device actions see only the timer type of the trigger source; fromName receives null when
    // there is no timer info.
    ActionType.Device -> acceptDeviceAction(context, action, LocalSceneTrigger.fromName(triggerSource.timerInfo?.type))
    // Only TimerDuration, Notification and DataHandle receive the trigger source itself.
    ActionType.TimerDuration -> acceptDeviceDurationTimerAction(context, relatedId, triggerSource, action)
    ActionType.Security -> acceptSecurityAction(context, action)
    ActionType.TempControl -> acceptTempControlAction(context, action)
    ActionType.ScreenBlackLight -> acceptScreenBackLightAction(action)
    // Delay and the screen backlight executor take no context.
    ActionType.Delay -> acceptDelayAction(action)
    ActionType.DataHandle -> acceptDataHandleAction(context, action, triggerSource)
    ActionType.DeviceDetail -> acceptDeviceDetailAction(context, action)
}
