/*
 * Checks the MjpegView widget end to end. A local server thread plays a camera that serves an
 * endless multipart JPEG stream, and the view is created through the app package's view manager
 * with that server's URL as sourceUrl. MjpegStream sets both up: the server accepts one
 * connection, hands its request line to the test through a queue, writes a frame every 100 ms and
 * reports through a second queue when the thread ends. Tests wait on those queues and on the
 * view's streaming flag, each for up to 30 s, and close the server themselves.
 */
package com.veltaFen

import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.veltaFen.react.BusinessPackage
import com.veltaFen.react.ui.mjpegView.MjpegContainer
import com.veltaFen.react.ui.mjpegView.MjpegViewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlin.concurrent.thread

/** The UI widgets that JS places (RnLauncherGif needs a native GIF decoder and gif/ assets that this build lacks). */
@RunWith(RobolectricTestRunner::class)
class WidgetJobsTest {
    /** JS places an MjpegView with sourceUrl: the view created by the app package's manager (MainReactPackage's own managers need Fresco, absent here) opens the camera's multipart-JPEG stream and plays it. */
    @Test
    fun mjpegViewStreamsItsSourceUrl() {
        val stream = MjpegStream()
        try {
            // The view asks for the path from sourceUrl as an HTTP/1.1 GET.
            assertEquals("GET /video HTTP/1.1", stream.requests.poll(30, TimeUnit.SECONDS))
            assertTrue(stream.awaitStreaming())
        } finally {
            // Playback is stopped and the server closed even on failure.
            stream.view.cameraView.stopPlayback()
            stream.server.close()
        }
    }

    /** JS unmounts a playing MjpegView: its playback stops and the camera's connection closes. */
    @Test
    fun unmountedMjpegViewClosesItsStream() {
        val stream = MjpegStream()
        try {
            assertTrue(stream.awaitStreaming())
            // Dropping the view through the manager is what a JS unmount does; streaming must
            // already be off when the call returns.
            stream.manager.onDropViewInstance(stream.view)
            assertFalse(stream.view.cameraView.isStreaming)
            // "closed" is posted once the server thread's loop ends, which here means a frame
            // write failed because the view closed its connection.
            assertEquals("closed", stream.ended.poll(30, TimeUnit.SECONDS))
        } finally {
            stream.server.close()
        }
    }

    /** A camera serving frames every 100 ms, and the MjpegView that JS places with its URL. */
    private class MjpegStream {
        /**
         * Port 0 on loopback picks a free port, with a backlog of one because only the view
         * connects.
         */
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        /**
         * One-slot queues: the single request line and the single end marker each fit without
         * blocking.
         */
        val requests = ArrayBlockingQueue<String>(1)
        val ended = ArrayBlockingQueue<String>(1)
        val manager = RnRig.packages().filterIsInstance<BusinessPackage>().single().createViewManagers(RnRig.context).single { it.name == "MjpegView" } as MjpegViewManager
        val view: MjpegContainer

        init {
            // A black 8x8 JPEG is enough as a frame; its size is sent as each part's
            // Content-Length.
            val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
            thread(isDaemon = true) {
                // runCatching swallows whatever ends the block, a failed write or an accept on a
                // closed server, so the end marker is posted in every case.
                runCatching {
                    server.accept().use { socket ->
                        requests.put(socket.getInputStream().bufferedReader().readLine())
                        val out = socket.getOutputStream()
                        // HTTP/1.0 without a length, so the body runs until the connection closes;
                        // each part is opened by --frame.
                        out.write("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n\r\n".toByteArray())
                        while (true) {
                            out.write("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: ${jpeg.size}\r\n\r\n".toByteArray())
                            out.write(jpeg)
                            out.write("\r\n".toByteArray())
                            out.flush()
                            Thread.sleep(100)
                        }
                    }
                }
                ended.put("closed")
            }
            val themed = ThemedReactContext(RnRig.context, RuntimeEnvironment.getApplication())
            val props = ReactStylesDiffMap(JavaOnlyMap.of("sourceUrl", "http://127.0.0.1:${server.localPort}/video"))
            // View tag 1 and no initial state; the props carry only sourceUrl.
            view = manager.createView(1, themed, props, null, JSResponderHandler()) as MjpegContainer
            // the window gives the view its surface
            val holder = shadowOf(view.cameraView).fakeSurfaceHolder
            // A copy of the callback list is iterated, so a callback that changes the list does
            // not disturb the loop.
            holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        }

        /**
         * Polls the flag every 50 ms for up to 30 s and returns its last value, so false means
         * streaming never started.
         */
        fun awaitStreaming(): Boolean {
            val deadline = System.currentTimeMillis() + 30_000
            while (!view.cameraView.isStreaming && System.currentTimeMillis() < deadline) Thread.sleep(50)
            return view.cameraView.isStreaming
        }
    }
}
