/*
 * Restyles a status card for the device's online state, then refreshes its values and, while the
 * device is online, starts following live updates. Text colours and icon alphas are set first, and
 * each card type recolours only the views it uses. The card's cached initial status then goes to
 * updateStatus with the same generation value. After the card background is tinted, an offline
 * device gets resetCardToOffline and the function returns. Any other state launches
 * updateOnlineUIFlowBody in the given scope, so this function does not wait for live updates.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple

import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.setting_config.UIIDCommonConfig.StatusCardType
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun StatusSimpleCardVH.updateOnlineUIBody(
    scope: CoroutineScope,
    onlineStatus: OnlineStatus?,
    card: CardItem,
    currentGeneration: Long
) {
    // Only an explicit Offline counts as offline, so a null status is styled as online: null gives
    // isOnline true, white text and full alpha.
    val isOnline = onlineStatus != OnlineStatus.Offline
    // The status handlers get the same reading: a missing status is passed on as Online.
    val shownStatus = onlineStatus ?: OnlineStatus.Online
    // Stored on the view holder rather than in a local, so the colour chosen here outlives this
    // call.
    defaultTextColor =
        mContext.getColor(if (isOnline) R.color.white else R.color.offLineText)
    tvContent.setTextColor(defaultTextColor)
    tvName.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))
    // Offline icons are dimmed to 0.4 alpha rather than hidden, so the layout keeps its shape.
    topIcon.alpha = if (isOnline) 1.0f else 0.4f
    bottomIcon.alpha = if (isOnline) 1.0f else 0.4f

    // Each branch recolours only the views its card type shows, then loads the card's initial
    // status from the delegate; if that status is missing or is not a Map, the branch skips
    // updateStatus.
    when (mStatusType) {
        StatusCardType.ENVIRONMENTAL,
        StatusCardType.TEMPERATURE_AND_HUMIDITY -> {
            topText.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))
            topTextTopDesc.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))
            topTextBottomDesc.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))
            bottomText.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))
            bottomTextTopDesc.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))

            val status = mDelegate.getCardInitShowInfo(mContext, card.id) as? Map<String, Any>
            status?.apply {
                updateStatus(status, card, shownStatus, currentGeneration)
            }
        }

        StatusCardType.THERMOSTAT -> {
            bottomText.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))
            bottomTextTopDesc.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))

            val status = mDelegate.getCardInitShowInfo(card.id) as? Map<String, Any>
            status?.apply {
                updateStatus(status, card, shownStatus, currentGeneration)
            }
        }

        StatusCardType.ILLUMINATION -> {
            bottomText.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))
            bottomTextTopDesc.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))

            val status = mDelegate.getCardInitShowInfo(card.id) as? Map<String, Any>
            status?.apply {
                updateStatus(status, card, shownStatus, currentGeneration)
            }
        }

        StatusCardType.AIR_QUALITY -> {
            // Air-quality cards also dim their two inline status images and recolour the texts
            // beside them.
            insertStatusStartImage.alpha = if (isOnline) 1.0f else 0.4f
            insertStatusEndImage.alpha = if (isOnline) 1.0f else 0.4f
            topText.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))
            topTextTopDesc.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))
            topTextBottomDesc.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))
            bottomText.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))
            bottomTextTopDesc.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))
            insertStatusStartText.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))
            insertStatusEndText.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))
            // Offline readings are shown as "--" placeholders, set before the cached status is
            // passed to updateStatus.
            if (onlineStatus == OnlineStatus.Offline) {
                topText.text = "--"
                bottomText.text = "--"
                insertStatusStartText.text = "--"
                insertStatusEndText.text = "--"
            }

            val status = mDelegate.getCardInitShowInfo(card.id) as? Map<String, Any>
            status?.apply {
                updateStatus(status, card, shownStatus, currentGeneration)
            }

        }

        StatusCardType.WEATHER_STATION -> {
            insertStatusStartImage.alpha = if (isOnline) 1.0f else 0.4f
            insertStatusEndImage.alpha = if (isOnline) 1.0f else 0.4f
            topText.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))
            topTextTopDesc.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))
            topTextBottomDesc.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))
            bottomText.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))
            bottomTextTopDesc.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))
            insertStatusStartText.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))
            insertStatusEndText.setTextColor(mContext.getColor(if (isOnline) R.color.white else R.color.offLineText))
            // Weather-station cards set both inline images on every call, whatever the online
            // state.
            insertStatusStartImage.setImageResource(R.drawable.ic_pressure_white)
            insertStatusEndImage.setImageResource(R.drawable.ic_illumination_white)
            if (onlineStatus == OnlineStatus.Offline) {
                topText.text = "--"
                bottomText.text = "--"
                insertStatusStartText.text = "--"
                insertStatusEndText.text = "--"
            }

            val status = mDelegate.getCardInitShowInfo(card.id) as? Map<String, Any>
            status?.apply {
                updateStatus(status, card, shownStatus, currentGeneration)
            }
        }

        // This type changes no colours here; it only re-applies the cached status.
        StatusCardType.BOTTOM_LINE_DESC -> {
            val status = mDelegate.getCardInitShowInfo(card.id) as? Map<String, Any>
            status?.apply {
                updateStatus(status, card, shownStatus, currentGeneration)
            }
        }

        StatusCardType.UNKNOWN -> {
            // nothing to update for unknown cards
        }
    }

    (itemView as? MaterialCardView)?.setCardBackgroundColor(
        mContext.getColor(
            if (onlineStatus == OnlineStatus.Offline) R.color.offline else R.color.online
        )
    )

    // An offline card is reset and no flow collection starts, so no live updates arrive until this
    // function runs again with another state.
    if (onlineStatus == OnlineStatus.Offline) {
        resetCardToOffline(card, mStatusType)
        return
    }
    // keep following live status updates while the device is online
    scope.launch {
        // Runs in the given scope, so the caller is not suspended while the collection lasts; it
        // stops when that scope is cancelled or the flow ends.
        updateOnlineUIFlowBody(shownStatus, card, currentGeneration)
    }
}
