package com.galrenex.nspanelpro.ui

import android.app.Activity
import android.media.AudioManager
import com.galrenex.nspanelpro.ui.details.camera.CallingViewerActivity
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
        val kvs = KvsServer("bell1")
        try {
            // a page of the panel places the call, as the doorbell's page does
            val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
            CallingViewerActivity.startOutgoingCall(caller, "Front door", "bell1")
            val screen = Robolectric.buildActivity(CallingViewerActivity::class.java, shadowOf(caller).nextStartedActivity).setup()
            waitUntil("peer connection") { ShadowPeer.observer != null }
            // the panel's offer goes out over the signalling channel
            waitUntil("offer signalled") { kvs.frames.any { "SDP_OFFER" in it } }

            // the user leaves with back while the call is connecting: the peer connection closes and the audio mode is given back
            screen.get().onBackPressedDispatcher.onBackPressed()
            screen.pause().stop().destroy()
            waitUntil("peer connection closed") { ShadowPeer.closed }
            assertEquals(AudioManager.MODE_NORMAL, audio.mode)
        } finally {
            kvs.stop()
        }
    }
}
