/*
 * Shows a music player device as a classic card: it sizes the content text and detail button for
 * the screen, follows the device's playback state while it is online, and sends play or pause on
 * click. updateOnlineUI either greys the card and stops following state when offline, or starts a
 * background collector. That collector stores each state in currentState and renders it on the
 * main thread through updateMusicPlayerStatus. onClickItem reads currentState to choose the
 * action, so a click before any state arrives sends PLAY. statusOverrideFlow publishes true while
 * playing, false when idle or paused, and null when offline or buffering.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.MusicPlayAction
import com.galrenex.common.model.MusicPlaybackState
import com.galrenex.common.protocol.functions.MusicPlayerFunction
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.DeviceCardUtils
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MusicPlayerClassicCardVH(
    itemView: View,
    context: Context,
    private val delegate: MusicPlayerFunction
) : BaseClassicCardVH(itemView, context) {

    private val tvDeviceName = itemView.findViewById<TextView>(R.id.tvDeviceName)

    private val tvContent = itemView.findViewById<TextView>(R.id.tvContent)

    private val ivDetail = itemView.findViewById<MaterialCardView>(R.id.ivClassicDetail)
    private val detailImageView = ivDetail.findViewById<ImageView>(R.id.detailImageView)

    /**
     * Holds the running playback collector so it can be cancelled when the device goes offline or
     * replaced on the next online update.
     */
    private var statusJob: Job? = null
    /**
     * Written from the Dispatchers.Default collector and read in onClickItem; it starts as IDLE,
     * so the first click sends PLAY.
     */
    private var currentState: MusicPlaybackState =
        MusicPlaybackState.PLAYBACK_STATE_IDLE
    /**
     * null means no override; the offline and buffering paths both reset it to null.
     */
    private val _statusOverrideFlow = MutableStateFlow<Boolean?>(null)
    override val statusOverrideFlow: StateFlow<Boolean?>
        get() = _statusOverrideFlow

    /**
     * Per-screen-size styles keyed by view name; if inchHandler returns null, the map is empty and
     * bindOthers applies no size styles.
     */
    private val versionStyles: Map<String, List<VersionViewStyle>> =
        VersionUtils.inchHandler(
            handle4Inch = {
                mapOf(
                    "tvContent" to listOf(VersionViewStyle.TextStyle(16f)),
                    "ivDetail" to listOf(VersionViewStyle.LayoutSizeStyle(60f, 60f))
                )
            },

            handle47Inch = {
                mapOf(
                    "tvContent" to listOf(VersionViewStyle.TextStyle(20f)),
                    "ivDetail" to listOf(VersionViewStyle.LayoutSizeStyle(68f, 68f))
                )
            }
        ) ?: emptyMap()

    /**
     * 绑定其他必要的事件
     */
    override fun bindOthers(item: CardItem) {
        super.bindOthers(item)
        tvContent.visibility = View.VISIBLE

        // The key must match the map's string exactly, otherwise the style is skipped without
        // error.
        versionStyles["tvContent"]?.let {
            ViewStyleApplier.applyStyles(tvContent, it)
        }

        versionStyles["ivDetail"]?.let {
            ViewStyleApplier.applyStyles(ivDetail, it)
        }

        val layoutDirection = itemView.resources.configuration.layoutDirection
        val isRTL = layoutDirection == View.LAYOUT_DIRECTION_RTL
        // In right-to-left layouts the detail button is mirrored horizontally, since a scaleX of
        // -1 flips the icon.
        ivDetail.scaleX = if (isRTL) -1.0f else 1.0f
        ivDetail.visibility = View.VISIBLE
        ivDetail.setOnClickListener {
            // A coroutine is used because shouldCheckBeforeLongClick is awaited first; the detail
            // screen opens only when it returns true.
            CoroutineScope(Dispatchers.Main).launch {
                if (shouldCheckBeforeLongClick()) {
                    handleItemClick(item) { card ->
                        handleGoDetailScreen(card)
                    }
                }
            }
        }
    }

    /**
     * 根据设备的在线状态，更新卡片状态
     */
    override fun updateOnlineUI(onlineStatus: DeviceStatusManager.OnlineStatus, card: CardItem) {
        CoroutineScope(Dispatchers.Main).launch {
            when (onlineStatus) {
                DeviceStatusManager.OnlineStatus.Offline -> {
                    tvDeviceName.setTextColor(mContext.getColor(R.color.classicOffLineText))
                    tvContent.text = mContext.getString(R.string.DEVICE_OFFLINE)
                    tvContent.setTextColor(mContext.getColor(R.color.classicOffLineText))
                    (itemView as? MaterialCardView)?.background = offlineDrawable
                    detailImageView.setImageResource(R.drawable.ic_detail_offline)

                    // Cancelling the collector here stops late playback states from repainting a
                    // card that is shown as offline.
                    _statusOverrideFlow.value = null
                    statusJob?.cancel()
                    statusJob = null
                }

                else -> {
                    tvDeviceName.setTextColor(mContext.getColor(R.color.titleText))
                    // The content stays blank until the new collector delivers its first non-null
                    // state.
                    tvContent.text = ""
                    detailImageView.setImageResource(R.drawable.ic_detail)

                    // The previous statusJob is cancelled here, so only the latest collector
                    // updates this card.
                    statusJob?.cancel()
                    statusJob = CoroutineScope(Dispatchers.Default).launch {
                        // collectLatest drops an unfinished UI update when a newer state arrives,
                        // so the card always ends on the most recent state.
                        // A missing playback state is skipped; the card keeps its last state.
                        delegate.getPlayStatusFlow(onlineStatus, card.id).filterNotNull().collectLatest { state ->
                            currentState = state
                            withContext(Dispatchers.Main) {
                                updateMusicPlayerStatus(state)
                            }
                        }
                    }

                }
            }

        }
    }


    /**
     * 当用户点击这种卡片的时候，卡片要怎么做。
     */
    override suspend fun onClickItem(card: CardItem) {
        // When isPlaying() is true the action is PAUSE, otherwise it is PLAY, so each click
        // toggles against the last state received.
        val targetAction = if (currentState.isPlaying()) {
            MusicPlayAction.PAUSE
        } else {
            MusicPlayAction.PLAY
        }
        // Any exception from the request is logged and dropped, so a failed toggle leaves the card
        // unchanged and does not crash it.
        try {
            DeviceCardUtils.changeDeviceStatusWithErrorHandle(
                mContext,
                card.id,
                delegate.setPlayAction(targetAction)
            )
        } catch (e: Exception) {
            Log.d("SwitchClassicCardVH", "request status change fail : ${e}")
        }
    }

    private fun handleGoDetailScreen(item: CardItem) {
        DeviceCardUtils.lunchDetailActivity(mContext, item)
    }

    /**
     * Touches views, so it must run on the main thread; the collector reaches it through
     * withContext(Dispatchers.Main).
     */
    private fun updateMusicPlayerStatus(status: MusicPlaybackState) {
        when (status) {
            // Idle and paused look the same: online background, pause text, and an override of
            // false.
            MusicPlaybackState.PLAYBACK_STATE_IDLE, MusicPlaybackState.PLAYBACK_STATE_PAUSED -> {
                (itemView as? MaterialCardView)?.background = onlineDrawable
                tvContent.text = mContext.getString(R.string.MUSIC_PLAYER_PAUSE)
                tvContent.setTextColor(mContext.getColor(R.color.descriptionText))
                _statusOverrideFlow.value = false
            }

            MusicPlaybackState.PLAYBACK_STATE_PLAYING -> {
                (itemView as? MaterialCardView)?.background = activeDrawable
                tvContent.text = mContext.getString(R.string.MUSIC_PLAYER_PLAYING)
                tvContent.setTextColor(mContext.getColor(R.color.titleText))
                _statusOverrideFlow.value = true
            }

            // Buffering keeps the online background, blanks the text and clears the override, so
            // the card's own status is not forced either way.
            MusicPlaybackState.PLAYBACK_STATE_BUFFERING -> {
                (itemView as? MaterialCardView)?.background = onlineDrawable
                tvContent.text = ""
                _statusOverrideFlow.value = null
            }
        }
    }

}
