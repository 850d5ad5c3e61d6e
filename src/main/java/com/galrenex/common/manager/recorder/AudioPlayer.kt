/*
 * Plays one audio URI at a time through ExoPlayer, making every player call on the main thread
 * while callers may use any thread. start releases the previous player, then posts the creation of
 * a new one. A generation counter, bumped by each release, lets a posted start block discard its
 * player if release or another start happened in the meantime. The public calls update state right
 * away, and player callbacks update it later. The started and finished flags make onStart and
 * onFinished fire at most once per start.
 */
package com.galrenex.common.manager.recorder

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.galrenex.common.log.Logger
import java.util.concurrent.atomic.AtomicBoolean

class AudioPlayer {
    @Volatile
    private var player: ExoPlayer? = null

    @Volatile
    private var state: PlayerState = PlayerState.IDLE

    /**
     * Reset by start; these flags make onStart and onFinished each fire at most once per playback.
     */
    private val started = AtomicBoolean(false)
    private val finished = AtomicBoolean(false)

    /**
     * Incremented under the lock in release. A posted start block keeps its player only if the
     * value still matches the one it captured.
     */
    @Volatile
    private var generation = 0

    fun isIdle(): Boolean = state == PlayerState.IDLE
    fun isPreparing(): Boolean = state == PlayerState.PREPARING
    fun isPlaying(): Boolean = state == PlayerState.PLAYING
    fun isPaused(): Boolean = state == PlayerState.PAUSED

    fun start(
        context: Context,
        uri: String,
        volume: Float = 1f,
        isLooping: Boolean = false,
        listener: PlaybackStateListener? = null,
    ) {
        // release bumps generation, so reading it after this call gives the value that this start
        // owns.
        release()
        val gen = generation
        Logger.d(TAG, "开始播放：$uri")

        started.set(false)
        finished.set(false)
        state = PlayerState.PREPARING

        // 在主线程创建并启动播放器
        Handler(Looper.getMainLooper()).post {
            // Skips building a player if release or a newer start ran before this block.
            if (gen != generation) return@post
            val newPlayer = ExoPlayer.Builder(context).build()
            newPlayer.setVolume(volume)
            newPlayer.repeatMode = if (isLooping) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
            newPlayer.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        // ExoPlayer enters STATE_IDLE after stop(), so a stop is reported as
                        // FinishType.STOPPED.
                        Player.STATE_IDLE -> {
                            Logger.d(TAG, "audio stopped")
                            notifyFinished(listener, FinishType.STOPPED)
                        }

                        Player.STATE_BUFFERING -> {
                            Logger.d(TAG, "audio preparing")
                            state = PlayerState.PREPARING
                        }

                        Player.STATE_READY -> {
                            Logger.d(TAG, "audio ready")
                            notifyReady(listener)
                        }

                        Player.STATE_ENDED -> {
                            Logger.d(TAG, "audio ended")
                            notifyFinished(listener, FinishType.ENDED)
                        }
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    Logger.e(TAG, "player error: $error")
                    Log.e(TAG, "player error: ${error.errorCode}", error)
                    // Error code 2005 is reported as BUFFERING_FAILED and every other code as
                    // UNKNOWN. state goes to IDLE without touching the finished flag.
                    notifyError(
                        listener,
                        if (error.errorCode == 2005)
                            ErrorType.BUFFERING_FAILED
                        else
                            ErrorType.UNKNOWN
                    )
                }
            })

            newPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(uri)))
            newPlayer.prepare()
            newPlayer.playWhenReady = true

            // Checked again under the same lock that release uses. If release ran while this
            // player was being built, the new player is released below instead of being stored.
            synchronized(this) {
                if (gen == generation) {
                    player = newPlayer
                    return@post
                }
            }
            newPlayer.release()
        }
    }

    fun setVolume(volume: Float) {
        Handler(Looper.getMainLooper()).post {
            player?.volume = volume
        }
    }

    fun pause() {
        // state changes at once on the caller's thread, before the posted call reaches the player.
        state = PlayerState.PAUSED
        Handler(Looper.getMainLooper()).post {
            player?.pause()
        }
    }

    fun resume() {
        state = PlayerState.PLAYING
        Handler(Looper.getMainLooper()).post {
            player?.play()
        }
    }

    /**
     * 停止播放（在主线程异步执行，不阻塞调用线程）。
     * 这里不 release Player。
     */
    fun stop() {
        Logger.d(TAG, "try stop")
        // state is IDLE at once; the finish callback comes later, when the player reaches
        // STATE_IDLE.
        state = PlayerState.IDLE
        Handler(Looper.getMainLooper()).post {
            Logger.d(TAG, "stop player")
            player?.let {
                it.playWhenReady = false
                it.stop()
            }
        }
    }

    /**
     * 释放底层 Player 资源。
     */
    fun release() {
        state = PlayerState.IDLE
        // Taken and cleared synchronously so later posts see null; a start() block still
        // pending will not keep the player it creates.
        val toRelease = synchronized(this) {
            generation++
            player.also { player = null }
        }

        Handler(Looper.getMainLooper()).post {
            toRelease?.release()
        }
    }

    // -------- internal helpers --------

    private fun notifyReady(listener: PlaybackStateListener?) {
        // A READY callback after finishing does not move state back to PLAYING, and onStart fires
        // only on the first READY.
        if (!finished.get()) state = PlayerState.PLAYING
        if (started.compareAndSet(false, true)) {
            listener?.onStart()
        }
    }

    private fun notifyFinished(listener: PlaybackStateListener?, code: FinishType) {
        state = PlayerState.IDLE
        if (finished.compareAndSet(false, true)) {
            listener?.onFinished(code)
        }
    }

    private fun notifyError(listener: PlaybackStateListener?, errorType: ErrorType) {
        state = PlayerState.IDLE
        listener?.onError(errorType)
    }

    fun getDuration(): Long? {
        // Returns null when there is no player or while the duration is unknown, which ExoPlayer
        // reports as a negative value.
        val d = player?.duration
        return if (d != null && d > 0) d else null
    }

    fun getCurrentPosition(): Long? {
        return player?.currentPosition
    }

    interface PlaybackStateListener {
        fun onStart()
        fun onFinished(finishType: FinishType)
        fun onError(errorType: ErrorType)
    }

    enum class FinishType { ENDED, STOPPED }
    enum class ErrorType { BUFFERING_FAILED, UNKNOWN }

    enum class PlayerState { IDLE, PREPARING, PLAYING, PAUSED }

    companion object {
        private const val TAG = "AudioPlayer"
    }
}
