package com.galrenex.common.webrtc

import com.galrenex.common.webrtc.signaling.SignalingListener
import com.galrenex.common.webrtc.signaling.model.Event
import com.galrenex.common.webrtc.signaling.model.Message
import com.galrenex.common.webrtc.signaling.okhttp.SignalingServiceWebSocketClient
import com.galrenex.common.webrtc.utils.AwsV4Signer
import java.net.InetAddress
import java.net.URI
import java.util.Base64
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.webrtc.SessionDescription

/** The viewer signs the channel's websocket uri, sends its offer and reads the master's answer, candidates and errors. */
@RunWith(RobolectricTestRunner::class)
class SignalingClientTest {
    /**
     * Payloads travel as base64-encoded JSON inside each frame, so the replies below are built the
     * same way.
     */
    private fun b64(json: String) = Base64.getEncoder().encodeToString(json.toByteArray())

    @Test
    fun signsConnectsOffersAndParsesReplies() {
        val server = MockWebServer()
        val sockets = LinkedBlockingQueue<WebSocket>()
        val frames = LinkedBlockingQueue<String>()
        // The server's end of the socket is kept on open so the test can push frames as the
        // master.
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) { sockets.put(webSocket) }
            override fun onMessage(webSocket: WebSocket, text: String) { frames.put(text) }
        }))
        // Port 0 takes any free port; the channel uri below is built from the one chosen.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val events = LinkedBlockingQueue<Pair<String, Event?>>()
        val listener = object : SignalingListener() {
            override fun onSdpOffer(event: Event?) { events.put("offer" to event) }
            override fun onSdpAnswer(event: Event?) { events.put("answer" to event) }
            override fun onIceCandidate(event: Event?) { events.put("ice" to event) }
            override fun onError(event: Event?) { events.put("error" to event) }
            override fun onException(e: Exception?) { events.put("exception" to null) }
        }
        // The channel ARN is percent-encoded in the query; the server must see it decoded exactly
        // once.
        val channel = "ws://127.0.0.1:${server.port}/?X-Amz-ChannelARN=arn%3Aaws%3Akinesisvideo%3Aus-east-1%3A1%3Achannel%2Fdoor&X-Amz-ClientId=viewer1"
        // A fixed signing time keeps the credential scope checked below stable; the signature is
        // only checked for shape, 64 lowercase hex digits.
        val signed = AwsV4Signer.sign(URI(channel), "AKID", "SECRET", "TOKEN", URI("wss://v-1.kinesisvideo.us-east-1.amazonaws.com"), "us-east-1", 1_700_000_000_000)

        // The constructor opens the connection: the upgrade request is taken right after, with no
        // connect call.
        val client = SignalingServiceWebSocketClient(signed.toString(), listener, Executors.newSingleThreadExecutor())
        val url = server.takeRequest(5, SECONDS)!!.requestUrl!!
        assertEquals("arn:aws:kinesisvideo:us-east-1:1:channel/door", url.queryParameter("X-Amz-ChannelARN"))
        assertEquals("AKID/20231114/us-east-1/kinesisvideo/aws4_request", url.queryParameter("X-Amz-Credential"))
        assertEquals("TOKEN", url.queryParameter("X-Amz-Security-Token"))
        assertTrue(url.queryParameter("X-Amz-Signature")!!.matches(Regex("[0-9a-f]{64}")))
        // Wait for the server side to open before sending, so the offer has a socket to arrive on.
        val master = sockets.poll(5, SECONDS)!!

        // The offer frame carries action SDP_OFFER and the sdp inside a base64 JSON payload.
        client.sendSdpOffer(Message.createOfferMessage(SessionDescription(SessionDescription.Type.OFFER, "v=0 offer"), "viewer1"))
        val offer = JSONObject(frames.poll(5, SECONDS)!!)
        assertEquals("SDP_OFFER", offer.getString("action"))
        assertEquals("v=0 offer", JSONObject(String(Base64.getDecoder().decode(offer.getString("messagePayload")))).getString("sdp"))

        master.send("""{"messageType":"SDP_ANSWER","messagePayload":"${b64("""{"type":"answer","sdp":"v=0 answer"}""")}"}""")
        master.send("""{"messageType":"ICE_CANDIDATE","messagePayload":"${b64("""{"candidate":"candidate:1 1 udp 1 10.0.0.2 5000 typ host","sdpMid":"0","sdpMLineIndex":0}""")}"}""")
        // The events queue is read in send order: a 200 status gives no event, the 400 becomes
        // onError with its description as body, and text that is not JSON ends in onException.
        master.send("""{"messageType":"STATUS_RESPONSE","statusResponse":{"statusCode":"200"}}""")
        master.send("""{"messageType":"STATUS_RESPONSE","statusResponse":{"statusCode":"400","description":"bad offer"}}""")
        master.send("not json")

        val answer = events.poll(5, SECONDS)!!
        assertEquals("answer", answer.first)
        assertEquals("v=0 answer", Event.parseSdpEvent(answer.second!!))
        val ice = events.poll(5, SECONDS)!!
        assertEquals("ice", ice.first)
        assertEquals("candidate:1 1 udp 1 10.0.0.2 5000 typ host", Event.parseIceCandidate(ice.second)!!.sdp)
        val error = events.poll(5, SECONDS)!!
        assertEquals("error" to "bad offer", error.first to error.second?.body)
        assertEquals("exception", events.poll(5, SECONDS)!!.first)
        client.disconnect()
        master.close(1000, null)
        // A failure in shutdown is swallowed; the outcome rests on the assertions above.
        runCatching { server.shutdown() }
    }
}
