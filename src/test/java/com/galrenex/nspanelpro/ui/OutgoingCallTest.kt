package com.galrenex.nspanelpro.ui

import android.app.Activity
import android.media.AudioManager
import com.galrenex.nspanelpro.ui.details.camera.CallingViewerActivity
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The panel calls a doorbell: the call screen asks the cloud for the doorbell's channel and sets up the call over it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowEgl::class, ShadowRenderer::class, ShadowSwDecoders::class, ShadowSwEncoders::class, ShadowFactory::class,
    ShadowFactoryBuilder::class, ShadowPeer::class, ShadowSource::class, ShadowTrack::class, ShadowStream::class, ShadowDataChannel::class])
class OutgoingCallTest : BehindGate() {
    @Test
    fun leavingTheCallScreenEndsTheCall() {
        val app = RuntimeEnvironment.getApplication()
        val audio = app.getSystemService(AudioManager::class.java)
        audio.mode = AudioManager.MODE_NORMAL
        ShadowPeer.observer = null
        ShadowPeer.closed = false
        // one local server plays the cloud's channel API and the KVS signalling channel
        val kvs = MockWebServer()
        lateinit var channel: JSONObject
        val signalled = java.util.concurrent.CopyOnWriteArrayList<String>()
        kvs.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.startsWith("/v2/d/kvs-channel"))
                    MockResponse().setBody(JSONObject().put("error", 0).put("data", JSONObject().put("channels", JSONArray().put(channel))).toString())
                else MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onMessage(webSocket: WebSocket, text: String) { signalled += text }
                })
        }
        kvs.start(InetAddress.getByName("127.0.0.1"), 0)
        channel = JSONObject("""{"deviceid":"bell1","arn":"arn:aws:kinesisvideo:us-east-1:1:channel/bell1","region":"us-east-1",
            "endpoints":[{"Protocol":"WSS","ResourceEndpoint":"ws://127.0.0.1:${kvs.port}"},{"Protocol":"HTTPS","ResourceEndpoint":"http://127.0.0.1:9"}],
            "credential":{"key":"AKID","secret":"SECRET","token":"TOKEN","expire":0},"nonce":null}""")
        System.setProperty("panel.cloud", "http://127.0.0.1:${kvs.port}")
        try {
            // a page of the panel places the call, as the doorbell's page does
            val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
            CallingViewerActivity.startOutgoingCall(caller, "Front door", "bell1")
            val screen = Robolectric.buildActivity(CallingViewerActivity::class.java, shadowOf(caller).nextStartedActivity).setup()
            waitUntil("peer connection") { ShadowPeer.observer != null }
            // the panel's offer goes out over the signalling channel
            waitUntil("offer signalled") { signalled.any { "SDP_OFFER" in it } }

            // the user leaves with back while the call is connecting: the peer connection closes and the audio mode is given back
            screen.get().onBackPressedDispatcher.onBackPressed()
            screen.pause().stop().destroy()
            waitUntil("peer connection closed") { ShadowPeer.closed }
            assertEquals(AudioManager.MODE_NORMAL, audio.mode)
        } finally {
            System.clearProperty("panel.cloud")
            runCatching<Unit> { kvs.shutdown() }
        }
    }
}
