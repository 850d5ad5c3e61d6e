/*
 * Shows the detail screen for a music player device and sends the user's playback commands to it.
 * onCreate picks a layout by screen size, binds the views, and starts collecting the device's
 * online status in the lifecycle scope. Button and slider listeners turn taps and drags into
 * protocol requests for shuffle, skip, play or pause, repeat mode, volume and seek. Each request
 * is awaited in a lifecycle coroutine, and any failure is only logged. The current* fields hold
 * cached state that the listeners read to build the next request, while the update* methods redraw
 * views from the values passed to them.
 */
package com.galrenex.nspanelpro.ui.details.music_player

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.music_player.PlaybackProgressManager
import com.galrenex.common.model.MusicInfo
import com.galrenex.common.model.MusicPlayAction
import com.galrenex.common.model.MusicPlayMode
import com.galrenex.common.model.MusicPlaybackState
import com.galrenex.common.protocol.functions.MusicPlayerFunction
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.VersionUtils
import com.galrenex.common.utils.toMmSs
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.CommonSlider
import com.galrenex.nspanelpro.ui.layout.CommonSliderWithIndicator
import com.veltaFen.R
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class MusicPlayerActivity : BaseDetailActivity() {
    internal val TAG = "MusicPlayerActivity"
    /**
     * Created in onCreate from the uiId extra. Every handle* method builds its request from it, so
     * it must be set before any listener can fire; onCreate ensures this by calling setupListener
     * last.
     */
    internal lateinit var protocol: MusicPlayerFunction

    internal lateinit var ivShuffle: ImageView
    internal lateinit var ivPrevious: ImageView
    internal lateinit var ivNext: ImageView
    internal lateinit var ivPlay: ImageView
    internal lateinit var ivRepeat: ImageView
    private lateinit var ivVolumeReduction: ImageView
    private lateinit var ivVolumeIncrease: ImageView
    private lateinit var ivMusicPlayer: ImageView

    private lateinit var lottieView: LottieAnimationView
    private lateinit var lavPlayLoading: LottieAnimationView
    private lateinit var tvMusicName: TextView
    private lateinit var tvArtist: TextView
    private lateinit var tvDuration: TextView
    private lateinit var tvPosition: TextView
    internal lateinit var csVolume: CommonSliderWithIndicator
    internal lateinit var csProgress: CommonSliderWithIndicator

    /**
     * Stepped by one per volume button press and sent as the new level: with 40 cached, one press
     * of ivVolumeIncrease sends 41 and keeps 41 here.
     */
    internal var currentVolume = 0
    /**
     * Track length used to convert between milliseconds and the slider's 0–100 scale, both when
     * seeking and when showing progress.
     */
    internal var currentDurationMillis = 0L
    internal var currentPlayMode: MusicPlayMode = MusicPlayMode.PLAY_MODE_DEFAULT
    internal var currentPlayState: MusicPlaybackState = MusicPlaybackState.PLAYBACK_STATE_IDLE
    internal var currentShuffle = false
    /**
     * True from the moment a play/pause request starts until the request fails or
     * updateMusicPlayerUI next runs. While it is true, the loading animation replaces the play
     * button.
     */
    private var changePlayState = false


    /**
     * The window flag and layout are applied before super.onCreate, so the base class's onCreate
     * runs with these views already inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        if (VersionUtils.is4InchScreen()) {
            setContentView(R.layout.activity_music_player)
        } else {
            setContentView(R.layout.activity_music_player_47)
        }

        super.onCreate(savedInstanceState)

        // Defaults to 0 when the extra is missing. The cast below throws ClassCastException if the
        // protocol made for that id is not a MusicPlayerFunction.
        val uiId = intent.getIntExtra("uiId", 0)

        protocol = UIIDCommonConfig.createProtocol(uiId) as MusicPlayerFunction

        // Order matters: setupListener and the update* methods touch lateinit views, and reading
        // any of them before setupView assigns it throws UninitializedPropertyAccessException.
        setupView()
        startCollection()
        setupListener()
    }


    override fun observeDeviceIcon() {
        // A classic theme layout gets the detailed header drawable; any other layout gets the
        // simple one.
        val resId = if (ThemeRepository.isClassicLayout(ThemeRepository.theme)) {
            R.drawable.music_player_detail
        } else {
            R.drawable.music_player_detail_simple
        }
        detailHeader.setIcon(resId)
    }


    private fun setupView() {
        ivShuffle = findViewById(R.id.ivShuffle)
        ivPrevious = findViewById(R.id.ivPrevious)
        ivNext = findViewById(R.id.ivNext)
        ivPlay = findViewById(R.id.ivPlay)
        ivRepeat = findViewById(R.id.ivRepeat)
        ivVolumeReduction = findViewById(R.id.ivVolumeReduction)
        ivVolumeIncrease = findViewById(R.id.ivVolumeIncrease)
        ivMusicPlayer = findViewById(R.id.ivMusicPlayer)
        lottieView = findViewById(R.id.lottieView)
        lavPlayLoading = findViewById(R.id.lavPlayLoading)
        tvMusicName = findViewById(R.id.tvMusicName)
        tvArtist = findViewById(R.id.tvArtist)
        tvDuration = findViewById(R.id.tvDuration)
        tvPosition = findViewById(R.id.tvPosition)
        csVolume = findViewById(R.id.csVolume)
        csProgress = findViewById(R.id.csProgress)

        // Selected, horizontally scrolling views keep long names and artists on one line.
        // Selection is also what a marquee ellipsize needs in order to animate.
        tvMusicName.isSelected = true
        tvMusicName.setHorizontallyScrolling(true)
        tvArtist.isSelected = true
        tvArtist.setHorizontallyScrolling(true)

        // The bubble shows the volume as a whole percent; toInt truncates, so 37.8 shows "37%".
        csVolume.setBubbleFormatter { value -> "${value.toInt()}%" }
    }


    private fun startCollection() {
        // Collection runs in lifecycleScope, so it stops when the activity is destroyed. With
        // collectLatest, a new status cancels the block still running for the previous one.
        lifecycleScope.launch {
            DeviceStatusManager.observeAllOnlineStatus(deviceId).collectLatest {
                // Handle each status in its own scope so the latest one replaces the previous work
                coroutineScope {
                    collectOnlineStatus(this, it)
                }
            }
        }
    }


    private fun setupListener() {
        ivShuffle.setOnClickListener {
            handleShuffle()
        }

        ivPrevious.setOnClickListener {
            handlePlayAction(MusicPlayAction.SKIP_TO_PREVIOUS)
        }

        ivNext.setOnClickListener {
            handlePlayAction(MusicPlayAction.SKIP)
        }

        ivPlay.setOnClickListener {
            // The action comes from the cached state: PAUSE while playing, and PLAY for any other
            // state, idle included.
            if (currentPlayState.isPlaying()) {
                handlePlayPause(MusicPlayAction.PAUSE)
            } else {
                handlePlayPause(MusicPlayAction.PLAY)
            }
        }

        ivRepeat.setOnClickListener {
            // Sends the mode that next() returns for the cached mode; currentPlayMode is not
            // changed here.
            handlePlayMode(currentPlayMode.next())
        }

        ivVolumeReduction.setOnClickListener {
            // The cached value changes before the request is sent, so quick repeated taps keep
            // stepping from the local value without waiting for the device.
            currentVolume--
            handleVolume(currentVolume)
        }

        ivVolumeIncrease.setOnClickListener {
            currentVolume++
            handleVolume(currentVolume)
        }

        csVolume.setOnSliderChangeListener(object : CommonSlider.OnSliderChangeListener {
            // Dragging only moves the slider; the volume is sent once, on release, from the
            // slider's final value.
            override fun onProgressChanged(value: Float, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(slider: CommonSlider) {
                csVolume.setShowThumb(true)
                csVolume.setShowBubble(true)
            }

            override fun onStopTrackingTouch(slider: CommonSlider) {
                csVolume.setShowThumb(false)
                csVolume.setShowBubble(false)
                handleVolume(slider.value.toInt())
            }

        })

        csProgress.setOnSliderChangeListener(object : CommonSlider.OnSliderChangeListener {
            override fun onProgressChanged(value: Float, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(slider: CommonSlider) {
                csProgress.setShowThumb(true)
                csProgress.setShowBubble(true)
            }

            override fun onStopTrackingTouch(slider: CommonSlider) {
                csProgress.setShowThumb(false)
                csProgress.setShowBubble(false)

                PlaybackProgressManager.removeDevice(deviceId)

                // The slider value is a percent of the track: 25 on a 240000 ms track gives 240000
                // × 0.25 = 60000 ms.
                val progress = slider.value
                handlePlayProgress((currentDurationMillis * (progress / 100f)).toLong())
            }

        })
    }


    /**
     * Every handle* method follows one pattern: launch in lifecycleScope, send the protocol
     * request through changeDeviceStatusWithErrorHandle, and log any exception. Only
     * handlePlayPause looks at the result. Here the request carries the negation of the cached
     * shuffle flag.
     */
    private fun handleShuffle() {
        lifecycleScope.launch {
            try {
                changeDeviceStatusWithErrorHandle(this@MusicPlayerActivity, deviceId, protocol.setShuffle(!currentShuffle))
            } catch (e: Exception) {
                Log.d(TAG, "request status change fail : $e")
            }
        }

    }

    private fun handlePlayAction(action: MusicPlayAction) {
        lifecycleScope.launch {
            try {
                changeDeviceStatusWithErrorHandle(this@MusicPlayerActivity, deviceId, protocol.setPlayAction(action))
            } catch (e: Exception) {
                Log.d(TAG, "request status change fail : $e")
            }
        }
    }


    /**
     * The button is swapped for the loading animation before the request is awaited. A non-zero
     * result or an exception restores the button at once. On a result of 0, the animation stays
     * until updateMusicPlayerUI clears it.
     */
    private fun handlePlayPause(action: MusicPlayAction) {
        lifecycleScope.launch {
            try {

                // 更新 UI
                lavPlayLoading.visibility = View.VISIBLE
                ivPlay.visibility = View.GONE
                changePlayState = true

                val result = changeDeviceStatusWithErrorHandle(this@MusicPlayerActivity, deviceId, protocol.setPlayAction(action))
                if (result != 0) {
                    lavPlayLoading.visibility = View.GONE
                    ivPlay.visibility = View.VISIBLE
                    changePlayState = false
                }
            } catch (e: Exception) {
                lavPlayLoading.visibility = View.GONE
                ivPlay.visibility = View.VISIBLE
                changePlayState = false
                Log.d(TAG, "request status change fail : $e")
            }
        }
    }

    private fun handlePlayMode(mode: MusicPlayMode) {
        lifecycleScope.launch {
            try {
                changeDeviceStatusWithErrorHandle(this@MusicPlayerActivity, deviceId, protocol.setPlayMode(mode))
            } catch (e: Exception) {
                Log.d(TAG, "request status change fail : $e")
            }
        }
    }


    private fun handleVolume(volume: Int) {
        lifecycleScope.launch {
            try {
                changeDeviceStatusWithErrorHandle(this@MusicPlayerActivity, deviceId, protocol.setVolume(volume))
            } catch (e: Exception) {
                Log.d(TAG, "request status change fail : $e")
            }
        }
    }


    private fun handlePlayProgress(positionMillis: Long) {
        lifecycleScope.launch {
            try {
                changeDeviceStatusWithErrorHandle(this@MusicPlayerActivity, deviceId, protocol.setPositionMillis(positionMillis))
            } catch (e: Exception) {
                Log.d(TAG, "request status change fail : $e")
            }
        }
    }

    /**
     * Any pending play/pause loading state is cleared first. The playing state then picks the
     * animation or the static image, and the pause or play icon.
     */
    internal fun updateMusicPlayerUI(playState: MusicPlaybackState) {
        if (changePlayState) {
            lavPlayLoading.visibility = View.GONE
            ivPlay.visibility = View.VISIBLE
            changePlayState = false
        }


        if (playState.isPlaying()) {
            lottieView.visibility = View.VISIBLE
            ivMusicPlayer.visibility = View.GONE
            ivPlay.setImageResource(R.drawable.ic_music_player_pause_selector)
        } else {
            lottieView.visibility = View.GONE
            ivMusicPlayer.visibility = View.VISIBLE
            ivPlay.setImageResource(R.drawable.ic_music_player_play_selector)
        }
    }

    internal fun updateMusicInfoUI(musicInfo: MusicInfo?) {
        // Null info or a null field falls back per field: the localized unknown string for the
        // name, "--" for the artist, and "00:00" for the duration, which is otherwise shown as
        // mm:ss.
        val musicName = musicInfo?.musicName ?: getString(R.string.MUSIC_PLAYER_UNKNOWN)
        tvMusicName.text = musicName

        val artist = musicInfo?.artist ?: "--"
        tvArtist.text = artist

        val duration = musicInfo?.run { durationMillis.toMmSs() } ?: "00:00"
        tvDuration.text = duration

    }

    internal fun updateShuffleUI(shuffle: Boolean) {
        if (shuffle)
            ivShuffle.setImageResource(R.drawable.music_shuffle_on)
        else
            ivShuffle.setImageResource(R.drawable.music_shuffle_off)

    }

    internal fun updatePlayModeUI(playMode: MusicPlayMode) {
        // The when is exhaustive over the three modes, so a new enum value will fail to compile
        // here until it is given an icon.
        val resId = when (playMode) {
            MusicPlayMode.PLAY_MODE_DEFAULT -> R.drawable.music_repeat_off
            MusicPlayMode.PLAY_MODE_ORDER -> R.drawable.music_repeat_on
            MusicPlayMode.PLAY_MODE_SINGLE -> R.drawable.music_repeat_one
        }
        ivRepeat.setImageResource(resId)
    }

    internal fun updateMusicProgress(position: Long) {
        tvPosition.setText(position.toMmSs())

        // The position becomes a percent of the cached duration: 30000 ms of 120000 ms gives 25.
        // The clamp pins anything past the end to 100, such as a positive position while the
        // duration is still 0, which divides to Infinity.
        val progress = (position.toFloat() / currentDurationMillis) * 100
        Log.d(TAG, "播放进度： $progress")
        csProgress.setValue(progress.coerceIn(0f, 100f))
    }

    /**
     * Adds nothing to the base class. Coroutines started in lifecycleScope are cancelled by the
     * lifecycle itself.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
