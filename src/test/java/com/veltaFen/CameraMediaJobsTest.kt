package com.veltaFen

import android.os.Looper
import com.facebook.react.bridge.PromiseImpl
import com.gardalor.WebRTCModule.CkFetchRecorder
import com.gardalor.WebRTCModule.SnashopManager
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The camera's media over the WebRTC data channel: record downloads with their progress, and snapshot requests. */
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
}
