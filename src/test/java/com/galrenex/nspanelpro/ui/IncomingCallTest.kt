/*
 * Runs a doorbell call end to end on the JVM. Robolectric shadows answer for the WebRTC classes
 * that need native code, and KvsServer serves both the cloud's channel lookup and the KVS
 * signalling websocket. The shadows record what happens at the WebRTC boundary: ShadowPeer keeps
 * the last peer-connection observer and whether close was called, ShadowDataChannel collects every
 * message sent, and ShadowEgl lists the EGL objects created and released. That state lives in
 * companion objects and so spans tests, which is why ShadowPeer.closed is reset before the test
 * that reads it.
 */
package com.galrenex.nspanelpro.ui

import android.opengl.EGLContext
import android.view.View
import android.widget.TextView
import com.galrenex.common.webrtc.CallingRecorder
import com.galrenex.common.webrtc.WebRtcCompatibleListener
import com.galrenex.nspanelpro.ui.details.camera.CallingCompatibleMasterActivity
import com.galrenex.nspanelpro.ui.details.camera.CallingMasterActivity
import com.galrenex.nspanelpro.ui.manager.WebRtcUIDelegate
import com.galrenex.nspanelpro.ui.manager.ui_delegate.UIDelegateManager
import com.galrenex.websocket.handler.UpdateHandler
import com.veltaFen.R
import java.net.InetAddress
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.runBlocking
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.DataChannel
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.IceCandidate
import org.webrtc.MediaSource
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RendererCommon
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SoftwareVideoDecoderFactory
import org.webrtc.SoftwareVideoEncoderFactory
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoCodecInfo

/*
 * Stand-ins for the native-backed part of WebRTC (its .so cannot load on this JVM): EGL, the
 * factory and its objects, and the peer connection, whose SDP steps succeed at once and whose
 * data channel notes what is sent. Everything above them is the program's own code.
 */
private fun <T> native(type: Class<T>): T = type.getDeclaredConstructor(Long::class.javaPrimitiveType).apply { isAccessible = true }.newInstance(1L)

/**
 * EglBase14Impl is bound by class name. The constructor shadow records the real object instead of
 * making a native EGL context, and release records it again, so a test can check that a context it
 * saw created was released.
 */
@Implements(className = "org.webrtc.EglBase14Impl", isInAndroidSdk = false)
class ShadowEgl {
    companion object {
        /**
         * Companion lists are shared by every instance and every test, and they are never cleared
         * here.
         */
        val created = CopyOnWriteArrayList<Any>()
        val released = CopyOnWriteArrayList<Any>()
    }
    @RealObject private lateinit var egl: Any
    @Implementation fun __constructor__(shared: EGLContext?, attributes: IntArray?) { created += egl }
    // Returns a Context that wraps a null EGLContext, built reflectively through the nested
    // class's constructor.
    @Implementation fun getEglBaseContext(): EglBase.Context =
        Class.forName("org.webrtc.EglBase14Impl\$Context").getConstructor(EGLContext::class.java).apply { isAccessible = true }.newInstance(null) as EglBase.Context
    @Implementation fun release() { released += egl }
}

/**
 * init does nothing, so the renderer never touches EGL; everything else behaves as in
 * Robolectric's SurfaceView shadow.
 */
@Implements(SurfaceViewRenderer::class, isInAndroidSdk = false)
class ShadowRenderer : org.robolectric.shadows.ShadowSurfaceView() {
    @Implementation fun init(context: EglBase.Context?, events: RendererCommon.RendererEvents?) {}
}

/**
 * Reports no supported codecs, so any codec list built from the factory is empty.
 */
@Implements(SoftwareVideoDecoderFactory::class, isInAndroidSdk = false)
class ShadowSwDecoders { @Implementation fun getSupportedCodecs(): Array<VideoCodecInfo> = emptyArray() }

@Implements(SoftwareVideoEncoderFactory::class, isInAndroidSdk = false)
class ShadowSwEncoders { @Implementation fun getSupportedCodecs(): Array<VideoCodecInfo> = emptyArray() }

/**
 * initialize and its check do nothing, so the factory is usable without the native library. Every
 * object it makes is built through native(), the class's private long-handle constructor with
 * handle 1.
 */
@Implements(PeerConnectionFactory::class, isInAndroidSdk = false)
class ShadowFactory {
    companion object {
        @JvmStatic @Implementation fun initialize(options: PeerConnectionFactory.InitializationOptions) {}
        @JvmStatic @Implementation fun checkInitializeHasBeenCalled() {}
    }
    @Implementation fun createPeerConnection(conf: PeerConnection.RTCConfiguration, observer: PeerConnection.Observer): PeerConnection {
        // The observer is handed to ShadowPeer, which lets the test drive the ICE state later.
        ShadowPeer.observer = observer
        return native(PeerConnection::class.java)
    }
    @Implementation fun createAudioSource(constraints: MediaConstraints): AudioSource = native(AudioSource::class.java)
    @Implementation fun createAudioTrack(id: String, source: AudioSource): AudioTrack = native(AudioTrack::class.java)
    @Implementation fun createLocalMediaStream(label: String): MediaStream = native(MediaStream::class.java)
    @Implementation fun dispose() {}
}

@Implements(PeerConnectionFactory.Builder::class, isInAndroidSdk = false)
class ShadowFactoryBuilder {
    /**
     * The builder returns a factory made the same way, with handle 1.
     */
    @Implementation fun createPeerConnectionFactory(): PeerConnectionFactory = native(PeerConnectionFactory::class.java)
}

/**
 * SDP steps complete at once on the caller's thread: offers and answers carry fixed text, and
 * setting a description reports success straight away. "v=0 panel answer" is what the first test
 * looks for in the KVS reply.
 */
@Implements(PeerConnection::class, isInAndroidSdk = false)
class ShadowPeer {
    companion object {
        /**
         * Volatile, because these fields are written on the program's threads and read by the test
         * thread in its waits.
         */
        @Volatile var observer: PeerConnection.Observer? = null
        @Volatile var closed = false
    }
    @Implementation fun createDataChannel(label: String, init: DataChannel.Init): DataChannel = native(DataChannel::class.java)
    @Implementation fun createOffer(observer: SdpObserver, constraints: MediaConstraints) =
        observer.onCreateSuccess(SessionDescription(SessionDescription.Type.OFFER, "v=0 panel offer"))
    @Implementation fun setRemoteDescription(observer: SdpObserver, sdp: SessionDescription) = observer.onSetSuccess()
    @Implementation fun createAnswer(observer: SdpObserver, constraints: MediaConstraints) =
        observer.onCreateSuccess(SessionDescription(SessionDescription.Type.ANSWER, "v=0 panel answer"))
    @Implementation fun setLocalDescription(observer: SdpObserver, sdp: SessionDescription) = observer.onSetSuccess()
    @Implementation fun addIceCandidate(candidate: IceCandidate): Boolean = true
    /**
     * close only sets the flag, which the second test waits for.
     */
    @Implementation fun close() { closed = true }
    @Implementation fun dispose() {}
}

@Implements(MediaSource::class, isInAndroidSdk = false)
class ShadowSource { @Implementation fun dispose() {} }

@Implements(MediaStreamTrack::class, isInAndroidSdk = false)
class ShadowTrack {
    /**
     * Each track keeps its own enabled flag, starting true, so a toggle reads back what was set.
     */
    private var on = true
    @Implementation fun setEnabled(enable: Boolean): Boolean { on = enable; return true }
    @Implementation fun enabled(): Boolean = on
    @Implementation fun dispose() {}
}

@Implements(MediaStream::class, isInAndroidSdk = false)
class ShadowStream { @Implementation fun addTrack(track: AudioTrack): Boolean = false }

@Implements(DataChannel::class, isInAndroidSdk = false)
class ShadowDataChannel {
    companion object { val sent = CopyOnWriteArrayList<String>() }
    /**
     * The remaining bytes are copied from a duplicate of the buffer, so the original position is
     * untouched, and decoded with the default charset. The test matches whole messages such as
     * AnswerCall.
     */
    @Implementation fun send(buffer: DataChannel.Buffer): Boolean {
        val bytes = ByteArray(buffer.data.remaining()).also { buffer.data.duplicate().get(it) }
        sent += String(bytes)
        return true
    }
    @Implementation fun registerObserver(observer: DataChannel.Observer) {}
    @Implementation fun close() {}
    @Implementation fun dispose() {}
}

/** One local server plays the cloud's channel API and the KVS signalling channel of [deviceId]; the cloud's address points at it until [stop]. */
class KvsServer(deviceId: String) {
    /**
     * Each websocket that connects is queued, so the test can take the panel's signalling
     * connection and send frames as the caller.
     */
    val callers = LinkedBlockingQueue<WebSocket>()
    /**
     * Text frames the panel sent over that websocket, in arrival order.
     */
    val frames = LinkedBlockingQueue<String>()
    private val server = MockWebServer()
    /**
     * lateinit because the channel needs the server's port, known only after start; the dispatcher
     * reads it on each request.
     */
    lateinit var channel: JSONObject

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.startsWith("/v2/d/kvs-channel"))
                    MockResponse().setBody(JSONObject().put("error", 0).put("data", JSONObject().put("channels", JSONArray().put(channel))).toString())
                else MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) { callers.put(webSocket) }
                    override fun onMessage(webSocket: WebSocket, text: String) { frames.put(text) }
                })
        }
        // Port 0 lets the system pick a free port, read back through server.port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        channel = JSONObject("""{"deviceid":"$deviceId","arn":"arn:aws:kinesisvideo:us-east-1:1:channel/$deviceId","region":"us-east-1",
            "endpoints":[{"Protocol":"WSS","ResourceEndpoint":"ws://127.0.0.1:${server.port}"},{"Protocol":"HTTPS","ResourceEndpoint":"http://127.0.0.1:9"}],
            "credential":{"key":"AKID","secret":"SECRET","token":"TOKEN","expire":0},"nonce":null}""")
        // The app's cloud address now points at this server until stop clears it.
        System.setProperty("panel.cloud", "http://127.0.0.1:${server.port}")
    }

    fun stop() {
        System.clearProperty("panel.cloud")
        // Shutdown failures are swallowed, so cleanup in finally cannot hide the test's own
        // failure.
        runCatching<Unit> { server.shutdown() }
    }
}

/** A call from a doorbell, delivered as the cloud websocket delivers it, rings on the call screen; answering and hanging up tell the caller and leave a record; leaving the screen ends the call. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowEgl::class, ShadowRenderer::class, ShadowSwDecoders::class, ShadowSwEncoders::class, ShadowFactory::class,
    ShadowFactoryBuilder::class, ShadowPeer::class, ShadowSource::class, ShadowTrack::class, ShadowStream::class, ShadowDataChannel::class])
class IncomingCallTest : BehindGate() {
    /**
     * Base64 of the string's UTF-8 bytes, as the KVS payloads and the offer's call-request field
     * carry them.
     */
    private fun b64(json: String) = Base64.getEncoder().encodeToString(json.toByteArray())

    @Test
    fun callRingsIsAnsweredAndHungUp() {
        val app = RuntimeEnvironment.getApplication()
        UIDelegateManager.initialize(app)
        // The channel's deviceid "panel" matches the deviceid on the cloud messages below.
        val kvs = KvsServer("panel")
        try {
            // the cloud announces the call, then hands over the signalling channel
            val message = JSONObject().put("sequence", "1").put("apikey", "user").put("deviceid", "panel")
            val videoReq = JSONObject().put("clientId", "viewer1").put("from", "doorbell").put("deviceName", "Front door")
            // put changes message in place, so relationRec bell1 is still on it when setupMedia is
            // handled; bell1 is also the id the call record is looked up under.
            val reply = JSONObject(runBlocking { UpdateHandler.handleParams(app, JSONObject().put("videoReq", videoReq), message.put("relationRec", "bell1")) }!!)
            assertEquals(0, reply.getInt("error"))
            // setupMedia carries the whole channel JSON as a string, which sends the panel to the
            // server's websocket endpoint.
            runBlocking { UpdateHandler.handleParams(app, JSONObject().put("setupMedia", kvs.channel.toString()), message) }

            // the caller's offer arrives over KVS; the panel answers it there
            val caller = kvs.callers.poll(30, SECONDS)!!
            // The offer's ck-options line carries b64("doorbell") as the call request.
            val offer = "v=0\r\na=ck-options:call-request=${b64("doorbell")}\r\n"
            // KVS frames wrap a Base64 JSON {type, sdp} payload, and the sender is viewer1, the
            // same clientId as in videoReq.
            caller.send("""{"messageType":"SDP_OFFER","senderClientId":"viewer1","messagePayload":"${b64(JSONObject().put("type", "offer").put("sdp", offer).toString())}"}""")
            // poll returns null after 30 seconds with no frame, which fails at !!.
            val answer = JSONObject(kvs.frames.poll(30, SECONDS)!!)
            assertEquals("SDP_ANSWER", answer.getString("action"))
            // "v=0 panel answer" comes from ShadowPeer.createAnswer, so finding it shows the
            // answer went through the program's SDP path and back over KVS.
            assertTrue(String(Base64.getDecoder().decode(answer.getString("messagePayload"))).contains("v=0 panel answer"))

            // the media connects: the call screen opens, ringing, with the caller's name
            waitUntil("peer connection") { ShadowPeer.observer != null }
            // The observer is called directly on the test thread; reaching CONNECTED is what is
            // expected to start the call screen.
            ShadowPeer.observer!!.onIceConnectionChange(PeerConnection.IceConnectionState.CONNECTED)
            var started: android.content.Intent? = null
            // nextStartedActivity consumes each recorded start, so the wait loops until one
            // appears.
            waitUntil("call screen started") { started = shadowOf(app).nextStartedActivity; started != null }
            assertEquals(CallingCompatibleMasterActivity::class.java.name, started!!.component!!.className)
            val screen = Robolectric.buildActivity(CallingCompatibleMasterActivity::class.java, started).setup().get()
            waitUntil("ringing shown") { screen.findViewById<TextView>(R.id.tvStatus).text.startsWith(screen.getString(R.string.INVITES_YOU_TO_A_VOICE_CALL)) }
            assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnAnswerContain).visibility)
            assertEquals("Front door", screen.findViewById<TextView>(R.id.tvDeviceName).text.toString())

            // answering tells the caller over the data channel; hanging up ends the call there and records it
            screen.findViewById<View>(R.id.btnAnswer).performClick()
            // Answering must both send AnswerCall over the data channel and relabel the cancel
            // button HANG_UP.
            waitUntil("answered") { "AnswerCall" in ShadowDataChannel.sent && screen.findViewById<TextView>(R.id.cancelBtnText).text.toString() == screen.getString(R.string.HANG_UP) }
            screen.findViewById<View>(R.id.btnHangup).performClick()
            waitUntil("hung up") { "CancelCall" in ShadowDataChannel.sent && screen.isFinishing }
            // After hanging up, the listener holds no session.
            assertEquals(null, WebRtcCompatibleListener.session)
            waitUntil("call recorded") { runBlocking { CallingRecorder.getRecordList(app, "bell1", 10, 0) }.any { it.type == "CallingSuccess" } }
        } finally {
            kvs.stop()
        }
    }

    @Test
    fun leavingTheRingingScreenEndsTheCallAndLetsGoOfItsVideo() {
        val app = RuntimeEnvironment.getApplication()
        // closed is shared across tests, so it is reset before this test waits on it.
        ShadowPeer.closed = false
        // a doorbell's offer has come in over the signalling channel: the call screen opens, ringing
        val offer = "v=0\r\na=ck-options:call-request=${b64("Front door")}\r\n"
        // The screen is launched directly through the delegate, skipping the cloud messages and
        // KVS.
        WebRtcUIDelegate.launchMasterActivity(app, "Front door", "viewer1", offer, emptyList())
        // The controller is kept rather than the activity, so the test can later drive pause, stop
        // and destroy.
        val screen = Robolectric.buildActivity(CallingMasterActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        waitUntil("ringing shown") { screen.get().findViewById<TextView>(R.id.tvStatus).text.startsWith(screen.get().getString(R.string.INVITES_YOU_TO_A_VOICE_CALL)) }
        // created accumulates across tests, so last() is the context made for this screen.
        val video = ShadowEgl.created.last()

        // the user leaves with back: the peer connection closes, the listener lets go of the call and the video context is released
        screen.get().onBackPressedDispatcher.onBackPressed()
        // Back alone does not destroy the activity under Robolectric; the controller runs the
        // remaining lifecycle so the teardown code executes.
        screen.pause().stop().destroy()
        waitUntil("call ended") { ShadowPeer.closed && video in ShadowEgl.released }
    }
}
