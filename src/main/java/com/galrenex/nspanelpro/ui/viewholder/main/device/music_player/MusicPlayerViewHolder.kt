/*
 * Shows a music player device as a grid card and turns taps into playback commands. After
 * initThingData stores the device protocol as a MusicPlayerFunction, handleOnlineStatusChange
 * starts one coroutine per device flow: track info, playback state, play mode, shuffle and the
 * button enable flags. Each collector writes its value into a field and the matching views. Click
 * handlers read those fields to pick a command, and the icons change only when the flows report
 * back. A 1x1 card acts as a play/pause switch and larger cards open the device detail on tap;
 * unbind stops the collectors and cleanup cancels the whole scope.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.music_player

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieAnimationView
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.MusicInfo
import com.galrenex.common.model.MusicPlayAction
import com.galrenex.common.model.MusicPlayMode
import com.galrenex.common.model.MusicPlaybackState
import com.galrenex.common.model.Payload
import com.galrenex.common.protocol.functions.MusicPlayerFunction
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.config.GridConfig
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.BaseThingGridViewHolder
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * 音乐播放器卡片 ViewHolder
 * 
 * 基于 BaseThingGridViewHolder 构建，专门处理音乐播放器设备
 * 支持两种卡片样式：开关样式（1x1）和完整控制样式
 */
class MusicPlayerViewHolder(
    context: Context,
    container: View
) : BaseThingGridViewHolder(context, container) {
    
    /**
     * Assigned in initThingData; loadDeviceData and the click handlers read it, so reaching them
     * before that assignment throws UninitializedPropertyAccessException.
     */
    internal lateinit var musicPlayerDelegate: MusicPlayerFunction


    // 单独开关状态
    internal var singleSwitchState: Boolean = false

    // 协程管理
    private val coroutineJobs = mutableListOf<Job>()
    /**
     * SupervisorJob keeps one failed collector or command from cancelling its siblings, and
     * Dispatchers.Main lets the collectors touch views directly. unbind only cancels the jobs in
     * coroutineJobs, while cleanup cancels this scope for good.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * When true, the next playback state handled by updateMusicPlayerUI resets it and swaps the
     * loading animation back for the play button.
     */
    internal var changePlayState = false
    /**
     * Last mode reported by getPlayModeFlow; the repeat button requests the mode that follows it.
     */
    internal var currentPlayMode = MusicPlayMode.PLAY_MODE_DEFAULT
    /**
     * Last non-null playback state; both ivPlay and the 1x1 container click use it to choose
     * between PAUSE and PLAY.
     */
    internal var currentPlayState = MusicPlaybackState.PLAYBACK_STATE_IDLE
    /**
     * Last value from getShuffleFlow; the shuffle button sends its negation.
     */
    internal var currentShuffle = false
    
    // === 完整样式组件 ===
    private var ivMusicPlayer: ImageView? = null
    /**
     * Animated icon shown while playing, in place of ivMusicPlayer.
     */
    private var lottieView: LottieAnimationView? = null
    private var tvMusicName: TextView? = null
    private var tvArtist: TextView? = null

    /**
     * These stay null on layouts without the matching ids, so every use goes through a safe call.
     */
    internal var ivShuffle: ImageView? = null
    internal var ivPrevious: ImageView? = null
    internal var ivPlay: ImageView? = null
    internal var lavPlayLoading: LottieAnimationView? = null
    internal var ivNext: ImageView? = null
    internal var ivRepeat: ImageView? = null
    
    // 布局映射配置
    companion object {
        private const val TAG = "MusicPlayerViewHolder"
        /**
         * For each screen type, three lists of three layout resources for this card; a null entry
         * means no layout exists for that cell.
         */
        val screenLayoutMap: Map<GridConfig.ScreenType, List<List<Int?>>> = mapOf(
            GridConfig.ScreenType.NsPanelPro120Vertical to listOf(
                listOf(
                    R.layout.main_thing_common,
                    R.layout.main_simple_grid_music_player_item_8,
                    R.layout.main_simple_grid_music_player_item_9
                ),
                listOf(
                    R.layout.main_simple_grid_music_player_item_1,
                    R.layout.main_simple_grid_music_player_item_3,
                    R.layout.main_simple_grid_music_player_item_2
                ),
                listOf(
                    R.layout.main_simple_grid_music_player_item_7,
                    null,
                    null
                )
            ),
            GridConfig.ScreenType.NsPanelPro120Landscape to listOf(
                listOf(
                    R.layout.main_thing_common,
                    R.layout.main_simple_grid_music_player_item_5,
                    R.layout.main_simple_grid_music_player_item_6
                ),
                listOf(
                    R.layout.main_simple_grid_music_player_item_1,
                    R.layout.main_simple_grid_music_player_item_2,
                    R.layout.main_simple_grid_music_player_item_2
                ),
                listOf(
                    R.layout.main_simple_grid_music_player_item_3,
                    null,
                    null
                )
            ),
            GridConfig.ScreenType.NsPanelPro195 to listOf(
                listOf(
                    R.layout.main_thing_common,
                    R.layout.main_simple_grid_music_player_item_4,
                    R.layout.main_simple_grid_music_player_item_5
                ),
                listOf(
                    R.layout.main_simple_grid_music_player_item_1,
                    R.layout.main_simple_grid_music_player_item_3,
                    R.layout.main_simple_grid_music_player_item_2
                ),
                listOf(
                    R.layout.main_simple_grid_music_player_item_1,
                    null,
                    null
                )
            )
        )
        
        // 定义寸英模式下的样式配置
        private val versionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler(
            {
                // First builder passed to VersionUtils.inchHandler sets 60×60 for the control
                // buttons and 80×80 for the now-playing icon. If inchHandler returns null, the
                // elvis below leaves an empty map.
                mapOf(
                    "buttonIcon" to listOf(
                        VersionViewStyle.LayoutSizeStyle(60f, 60f)
                    ),
                    "musicPlayIcon" to listOf(
                        VersionViewStyle.LayoutSizeStyle(80f, 80f)
                    )
                )
            },
            {
                // Second builder uses the same keys with larger sizes: 68×68 for buttons and
                // 100×100 for the now-playing icon.
                mapOf(
                    "buttonIcon" to listOf(
                        VersionViewStyle.LayoutSizeStyle(68f, 68f)
                    ),
                    "musicPlayIcon" to listOf(
                        VersionViewStyle.LayoutSizeStyle(100f, 100f)
                    )
                )
            }
        ) ?: emptyMap()
    }
    
    init {
        // 初始化音乐播放器特有组件
        try {
            // findViewById returns null for an id missing from the inflated layout, which is why
            // every view field is nullable. The try/catch logs any failure, and fields assigned
            // before the failure keep their values.
            ivMusicPlayer = container.findViewById(R.id.ivMusicPlayer)
            lottieView = container.findViewById(R.id.lottieView)
            tvMusicName = container.findViewById(R.id.tvMusicName)
            tvArtist = container.findViewById(R.id.tvArtist)
            ivShuffle = container.findViewById(R.id.ivShuffle)
            ivPrevious = container.findViewById(R.id.ivPrevious)
            ivPrevious = container.findViewById(R.id.ivPrevious)
            ivPlay = container.findViewById(R.id.ivPlay)
            lavPlayLoading = container.findViewById(R.id.lavPlayLoading)
            ivNext = container.findViewById(R.id.ivNext)
            ivRepeat = container.findViewById(R.id.ivRepeat)
            tvMusicName?.run {
                // A TextView marquee scrolls only while the view is selected, so long titles and
                // artist names can scroll without focus, provided the layout enables marquee
                // ellipsizing.
                isSelected = true
                setHorizontallyScrolling(true)
            }

            tvArtist?.run {
                isSelected = true
                setHorizontallyScrolling(true)
            }

            
        } catch (e: Exception) {
            Log.e(TAG, "初始化音乐播放器卡片失败", e)
        }
    }
    
    override suspend fun initThingData(deviceId: String, payload: Payload?, options: BaseGridViewHolder.Options) {
        super.initThingData(deviceId, payload, options)
        // The cast throws ClassCastException if the resolved protocol does not implement
        // MusicPlayerFunction. It must run before any flow collection or command.
        musicPlayerDelegate = protocol as MusicPlayerFunction
    }
    
    override fun setupViews(payload: Payload?, options: BaseGridViewHolder.Options) {
        super.setupViews(payload, options)
        // Listeners attach only to views present in this layout. Each handler sends a command and
        // leaves the icons for the flows to update.
        ivShuffle?.setOnClickListener { handleShuffle() }
        ivPrevious?.setOnClickListener { handlePlayAction(MusicPlayAction.SKIP_TO_PREVIOUS) }
        ivNext?.setOnClickListener { handlePlayAction(MusicPlayAction.SKIP) }
        ivPlay?.setOnClickListener {
            // Chooses from the last reported state: PAUSE while playing, otherwise PLAY. This path
            // goes through handlePlayPause and requestPlayPause rather than a plain play action.
            if (currentPlayState.isPlaying()) {
                handlePlayPause(MusicPlayAction.PAUSE)
            } else {
                handlePlayPause(MusicPlayAction.PLAY)
            }
        }
        ivRepeat?.setOnClickListener {
            // currentPlayMode itself changes only when getPlayModeFlow emits, not here.
            handlePlayMode(currentPlayMode.next())
        }
        Log.d(TAG, "配置： $options")
        // Only a 1x1 span counts as switch style. For example, rowSpan 1 and columnSpan 2 gives
        // false, hides detailIcon and makes a container tap open the detail page.
        singleSwitchState = options.rowSpan == 1 && options.columnSpan == 1
        detailIcon?.isVisible = singleSwitchState
    }
    
    /**
     * When versionStyles is empty, both lookups below find nothing and no sizes are applied.
     */
    override fun adaptViewToScreen(options: BaseGridViewHolder.Options) {
        super.adaptViewToScreen(options)
        
        // 应用后续的版本适配样式
        versionStyles["buttonIcon"]?.let {
            // All five transport buttons and the loading animation that stands in for ivPlay get
            // the same button size.
            ivShuffle?.let { iv ->
                ViewStyleApplier.applyStyles(iv, it)
            }
            ivPrevious?.let { iv ->
                ViewStyleApplier.applyStyles(iv, it)
            }
            ivPlay?.let { iv ->
                ViewStyleApplier.applyStyles(iv, it)
            }
            ivNext?.let { iv ->
                ViewStyleApplier.applyStyles(iv, it)
            }
            ivRepeat?.let { iv ->
                ViewStyleApplier.applyStyles(iv, it)
            }
            lavPlayLoading?.let { iv ->
                ViewStyleApplier.applyStyles(iv, it)
            }
        }

        // The animated and static now-playing icons alternate in updateMusicPlayerUI, so both get
        // the same size.
        versionStyles["musicPlayIcon"]?.let {
            lottieView?.let { iv ->
                ViewStyleApplier.applyStyles(iv, it)
            }
            ivMusicPlayer?.let { iv ->
                ViewStyleApplier.applyStyles(iv, it)
            }
        }
    }
    
    override fun handleOnlineStatusChange(payload: Payload?, options: BaseGridViewHolder.Options) {
        super.handleOnlineStatusChange(payload, options)
        // Each online status change rebuilds all collectors, because every flow getter takes the
        // status as an argument.
        loadDeviceData(onlineStatus)
    }
    
    override fun handleContainerClick(payload: Payload?, options: BaseGridViewHolder.Options) {
        // A 1x1 card toggles playback directly through handlePlayAction, not through
        // requestPlayPause as the ivPlay button does.
        if (singleSwitchState) {
            val action = if (currentPlayState.isPlaying()) {
                MusicPlayAction.PAUSE
            } else {
                MusicPlayAction.PLAY
            }
            handlePlayAction(action)
        } else {
            navigateToDeviceDetail()
        }
    }
    
    /**
     * 加载设备数据，使用 MusicPlayerFunction 接口
     */
    private fun loadDeviceData(onlineStatus: DeviceStatusManager.OnlineStatus) {
        // 取消之前的数据收集任务
        coroutineJobs.forEach { it.cancel() }
        // Cancelling and clearing first stops repeated status changes from stacking collectors
        // that would write the same views from stale flows.
        coroutineJobs.clear()
        
        val deviceId = deviceEntity.deviceId
        
        // 获取协议层数据流
        val currentMusicInfoFlow = musicPlayerDelegate.getCurrentMusicInfoFlow(onlineStatus, deviceId)
        val playStatusFlow = musicPlayerDelegate.getPlayStatusFlow(onlineStatus, deviceId)

        // 直接从Protocol监听多个独立数据流
        coroutineJobs += scope.launch {
            // collectLatest cancels an unfinished handler when a new value arrives. These handlers
            // do not suspend, so each value is applied in turn. A null MusicInfo is passed through
            // and shown as the unknown-track placeholder.
            currentMusicInfoFlow.collectLatest { musicInfo ->
                updateMusicInfoUI(musicInfo)
            }
        }
        coroutineJobs += scope.launch {
            // A missing playback state is skipped; the card keeps its last state.
            playStatusFlow.filterNotNull().collectLatest { playState ->
                currentPlayState = playState
                // The field is assigned before the views update, so a tap handled afterwards sees
                // the same state the card shows. The two calls cover the full-style controls and
                // the 1x1 switch look.
                updateMusicPlayerUI(playState)
                updateSingleSwitchStateUI(playState)
            }
        }
        coroutineJobs += scope.launch {
            musicPlayerDelegate.getPlayModeFlow(onlineStatus, deviceId).collectLatest { playMode ->
                currentPlayMode = playMode
                updatePlayModeUI(playMode)
            }
        }
        coroutineJobs += scope.launch {
            musicPlayerDelegate.getShuffleFlow(onlineStatus, deviceId).collectLatest { shuffle ->
                currentShuffle = shuffle
                updateShuffleUI(shuffle)
            }
        }
        // Each capability flow toggles isEnabled on its button, and a disabled view does not
        // deliver clicks to its listener.
        coroutineJobs += scope.launch {
            musicPlayerDelegate.getCanSkipToPreviousFlow(onlineStatus, deviceId).collectLatest { canSkipToPrevious ->
                ivPrevious?.isEnabled = canSkipToPrevious
            }
        }
        coroutineJobs += scope.launch {
            musicPlayerDelegate.getCanSkipFlow(onlineStatus, deviceId).collectLatest { canSkip ->
                ivNext?.isEnabled = canSkip
            }
        }
        coroutineJobs += scope.launch {
            musicPlayerDelegate.getCanRepeatFlow(onlineStatus, deviceId).collectLatest { canRepeat ->
                ivRepeat?.isEnabled = canRepeat
            }
        }
        // The repeat-one capability is only logged; no view reads it.
        coroutineJobs += scope.launch {
            musicPlayerDelegate.getCanRepeatOneFlow(onlineStatus, deviceId).collectLatest { canRepeatOne ->
                Log.d(TAG, "canRepeatOne: $canRepeatOne")
            }
        }
        coroutineJobs += scope.launch {
            musicPlayerDelegate.getCanShuffleFlow(onlineStatus, deviceId).collectLatest { canShuffle ->
                ivShuffle?.isEnabled = canShuffle
            }
        }
    }
    
    /**
     * 处理混洗按钮点击
     */
    private fun handleShuffle() {
        // The command is sent on the main scope inside ifThingOnline, and
        // changeDeviceStatusWithErrorHandle handles the outcome. For example, currentShuffle false
        // sends setShuffle(true).
        ifThingOnline {
            val deviceId = deviceEntity.deviceId
            scope.launch {
                changeDeviceStatusWithErrorHandle(deviceId, musicPlayerDelegate.setShuffle(!currentShuffle))
            }
        }
    }
    
    /**
     * Used for skip, previous and the 1x1 play/pause. deviceId is read at tap time, before the
     * coroutine starts.
     */
    private fun handlePlayAction(action: MusicPlayAction) {
        ifThingOnline {
            val deviceId = deviceEntity.deviceId
            scope.launch {
                changeDeviceStatusWithErrorHandle(deviceId, musicPlayerDelegate.setPlayAction(action))
            }
        }
    }
    
    /**
     * Passes this holder itself to requestPlayPause, instead of sending a built command through
     * changeDeviceStatusWithErrorHandle as the other handlers do.
     */
    private fun handlePlayPause(action: MusicPlayAction) {
        ifThingOnline {
            val deviceId = deviceEntity.deviceId
            scope.launch {
                // 等待播放状态回调前显示加载动画
                requestPlayPause(this@MusicPlayerViewHolder, deviceId, action)
            }
        }
    }
    
    /**
     * 处理播放模式按钮点击
     */
    private fun handlePlayMode(mode: MusicPlayMode) {
        ifThingOnline {
            val deviceId = deviceEntity.deviceId
            scope.launch {
                changeDeviceStatusWithErrorHandle(deviceId, musicPlayerDelegate.setPlayMode(mode))
            }
        }
    }
    
    /**
     * 更新音乐信息 UI
     */
    internal fun updateMusicInfoUI(musicInfo: MusicInfo?) {
        // A null MusicInfo or a null name falls back to the localized unknown-track text; a
        // missing artist shows "--".
        tvMusicName?.text = musicInfo?.musicName ?: context.getString(R.string.MUSIC_PLAYER_UNKNOWN)
        tvArtist?.text = musicInfo?.artist ?: "--"
    }
    
    /**
     * 更新播放器 UI
     */
    internal fun updateMusicPlayerUI(playState: MusicPlaybackState) {
        // The pending flag is cleared on the first state report after it was set, whatever that
        // state is. This hides lavPlayLoading and restores ivPlay.
        if (changePlayState) {
            changePlayState = false
            lavPlayLoading?.isVisible = false
            ivPlay?.isVisible = true
        }
        // Playing shows the animated icon and a pause glyph on the button. Any other state shows
        // the static icon and a play glyph.
        if (playState.isPlaying()) {
            lottieView?.isVisible = true
            ivMusicPlayer?.isVisible = false
            ivPlay?.setImageResource(R.drawable.ic_music_player_pause_selector)
        } else {
            lottieView?.isVisible = false
            ivMusicPlayer?.isVisible = true
            ivPlay?.setImageResource(R.drawable.ic_music_player_play_selector)
        }
    }
    
    /**
     * 更新单独开关状态 UI
     */
    internal fun updateSingleSwitchStateUI(playState: MusicPlaybackState) {
        val isPlaying = playState.isPlaying()
        
        // The active card color needs both conditions. For example, an offline device whose last
        // state was playing gets the inactive color.
        val backgroundColor = getCardBackgroundColorInt(isPlaying && this.isOnline)
                
        (container as MaterialCardView).setCardBackgroundColor(backgroundColor)
        
        // 更新状态文本
        contentText?.run {
            // Offline is checked first, so it overrides the playback text. Online and playing
            // gives MUSIC_PLAYER_PLAYING, and any other online state gives the pause text.
            text = when {
                !this@MusicPlayerViewHolder.isOnline -> this@MusicPlayerViewHolder.context.getString(R.string.DEVICE_OFFLINE)
                !isPlaying -> this@MusicPlayerViewHolder.context.getString(R.string.MUSIC_PLAYER_PAUSE)
                else -> this@MusicPlayerViewHolder.context.getString(R.string.MUSIC_PLAYER_PLAYING)
            }
            setTextColor(
                when {
                    // The title color is used only when online and playing; offline and paused
                    // share the description color.
                    !this@MusicPlayerViewHolder.isOnline -> this@MusicPlayerViewHolder.context.getColor(R.color.descriptionText)
                    isPlaying -> this@MusicPlayerViewHolder.context.getColor(R.color.titleText)
                    else -> this@MusicPlayerViewHolder.context.getColor(R.color.descriptionText)
                }
            )
        }
        
        // The icon is picked from the device's uiId and id, plus the same online and playing
        // values used above.
        centerIcon?.setImageResource(ImageResProvider.getSimpleDeviceIconResId(
            deviceEntity.uiId,
            deviceEntity.deviceId,
            this@MusicPlayerViewHolder.isOnline, 
            isPlaying
        ))
    }
    
    /**
     * 更新混洗 UI
     */
    internal fun updateShuffleUI(shuffle: Boolean) {
        if (shuffle) {
            ivShuffle?.setImageResource(R.drawable.music_shuffle_on)
        } else {
            ivShuffle?.setImageResource(R.drawable.music_shuffle_off)
        }
    }
    
    /**
     * 更新播放模式 UI
     */
    internal fun updatePlayModeUI(playMode: MusicPlayMode) {
        // when is used as an expression here, so every MusicPlayMode value needs a branch: single
        // maps to repeat-one, order to repeat-on and default to repeat-off.
        val resourceId = when (playMode) {
            MusicPlayMode.PLAY_MODE_SINGLE -> R.drawable.music_repeat_one
            MusicPlayMode.PLAY_MODE_ORDER -> R.drawable.music_repeat_on
            MusicPlayMode.PLAY_MODE_DEFAULT -> R.drawable.music_repeat_off
        }
        ivRepeat?.setImageResource(resourceId)
    }
    
    /**
     * 清理资源
     */
    override fun unbind() {
        // The scope survives unbind, so a later handleOnlineStatusChange can launch collectors
        // again. The container click listener is removed here as well.
        super.unbind()
        // 取消所有协程任务
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()
        
        // 清理点击事件
        container.setOnClickListener(null)
    }
    
    /**
     * 清理 ViewHolder
     */
    override fun cleanup() {
        super.cleanup()
        // The scope is cancelled after the base cleanup. Coroutines launched on it afterwards
        // start cancelled, so no collector or command runs from this holder again.
        scope.cancel()
    }
}
