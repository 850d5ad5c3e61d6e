package com.veltaFen

import android.os.Looper
import com.facebook.react.bridge.PromiseImpl
import com.gardalor.WebRTCModule.CkFetchRecorder
import com.gardalor.WebRTCModule.DataChannelSender
import com.gardalor.WebRTCModule.SnashopManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.webrtc.DataChannel

/** The camera's media over the WebRTC data channel: record downloads with their progress, snapshot requests, and files sent to the peer. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowReactBridge::class, ShadowNativeMap::class, ShadowReadableNativeMap::class, ShadowWritableNativeMap::class,
    ShadowNativeArray::class, ShadowReadableNativeArray::class, ShadowWritableNativeArray::class])
class CameraMediaJobsTest {
    private fun promise(): Pair<PromiseImpl, CompletableFuture<Any?>> {
        val result = CompletableFuture<Any?>()
        return PromiseImpl({ result.complete(it.getOrNull(0)) }, { result.completeExceptionally(AssertionError("rejected")) }) to result
    }

    /** An MP4 record downloads while its progress is reported to JS: the last report, when the download ends, says it is complete. */
    @Test
    fun finishedMp4DownloadReportsComplete() {
        val js = JsHost()
        val recorder = CkFetchRecorder()
        val (promise, done) = promise()
        recorder.recordFetch("7", "clip.mp4", true, js, promise)
        // the start piece carries the total size, the content pieces the size of each piece
        val start = ByteArray(11).also { ByteBuffer.wrap(it).putInt(7, 4096) }.reversedArray()
        recorder.getRecord("7").setTotalSize(start)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(0, 4096), js.event("TimeLapseVideoDownLoadData").let { listOf(it["recordProgress"], it["recordTotal"]) }.map { (it as Number).toInt() })
        recorder.getRecord("7").setProgressSize(ByteArray(11).also { ByteBuffer.wrap(it).putInt(7, 1024) })

        recorder.finishFetch("7")
        val last = js.event("TimeLapseVideoDownLoadData")
        assertEquals(listOf(4096, 4096), listOf(last["recordProgress"], last["recordTotal"]).map { (it as Number).toInt() })
        assertEquals(1, done.get(10, TimeUnit.SECONDS))
    }

    /** JS asks for a second snapshot before the first is saved: the first one's save leaves the second request open, whose own save resolves it with 1. */
    @Test
    fun replacedSnapshotRequestWaitsForItsOwnSave() {
        val snapshots = SnashopManager()
        snapshots.startSnaShop("snap-1", promise().first)
        val (second, saved) = promise()
        snapshots.startSnaShop("snap-2", second)

        snapshots.saveSnashopSuccess("snap-1")
        assertFalse(saved.isDone)
        snapshots.saveSnashopSuccess("snap-2")
        assertEquals(1, saved.get(10, TimeUnit.SECONDS))
    }

    /** A data channel whose send buffer holds at most 16 MB, as WebRTC's: a frame that does not fit is refused. */
    private class SlowDataChannel : DataChannel(0) {
        private var buffered = 0L
        private val queued = ArrayList<ByteArray>()
        val delivered = ArrayList<ByteArray>()

        @Synchronized
        override fun send(buffer: Buffer): Boolean {
            if (buffered + buffer.data.remaining() > 16 * 1024 * 1024) return false
            queued += ByteArray(buffer.data.remaining()).also { buffer.data.get(it) }
            buffered += queued.last().size
            return true
        }

        @Synchronized
        override fun bufferedAmount() = buffered

        override fun state() = State.OPEN

        /** The network takes every frame buffered so far to the peer. */
        @Synchronized
        fun deliver() {
            delivered += queued
            queued.clear()
            buffered = 0
        }
    }

    /**
     * A record file larger than the data channel's send buffer goes to the peer while the network is slower than the
     * sender (it takes the buffered frames only while the sender pauses): the peer puts the whole file together.
     */
    @Test
    fun fileLargerThanTheChannelBufferArrivesWhole() {
        val content = Random(7).nextBytes(17 * 1024 * 1024 + 100)
        val file = File.createTempFile("record", ".mp4").apply { deleteOnExit(); writeBytes(content) }
        val channel = SlowDataChannel()
        // nothing in the app sends a file yet; the test calls the sender as its caller would, on a worker thread
        val sendFile = DataChannelSender::class.java
            .getDeclaredMethod("sendFile", DataChannel::class.java, String::class.java, String::class.java).apply { isAccessible = true }
        val sender = thread { sendFile.invoke(DataChannelSender(), channel, file.path, "7") }
        while (sender.isAlive) {
            if (sender.state == Thread.State.TIMED_WAITING) channel.deliver() else Thread.onSpinWait()
        }
        channel.deliver()

        // each frame: type, direction, index, 4-byte request id, then the total length (first frame) or a piece of the file
        val frames = channel.delivered
        assertEquals(content.size, ByteBuffer.wrap(frames.first(), 7, 4).int)
        val received = ByteArrayOutputStream().apply { frames.drop(1).forEach { write(it, 7, it.size - 7) } }.toByteArray()
        assertArrayEquals(content, received)
    }
}
