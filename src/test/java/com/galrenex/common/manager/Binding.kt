package com.galrenex.common.manager

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Lets bindService reach the real service's binder, as the system would, while [connect] waits for it. */
fun <T> bindTo(serviceClass: Class<out Service>, connect: suspend () -> T): T {
    val app = RuntimeEnvironment.getApplication()
    // Robolectric creates the real service, and its onBind binder is what bindService hands to the
    // caller.
    val binder = Robolectric.buildService(serviceClass).create().get().onBind(Intent(app, serviceClass))
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, serviceClass), binder)
    // connect runs on IO so this thread can keep idling the main looper, where bind callbacks are
    // delivered. Waiting on the main thread instead would never see them.
    val result = CoroutineScope(Dispatchers.IO).async { connect() }
    while (!result.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    // The result has already completed; this only unwraps its value or rethrows its exception.
    return runBlocking { result.await() }
}

/** Polls [check] until it holds (work queued on the service's own threads). */
fun eventually(check: () -> Boolean) {
    // The limit is 10 s, after which an AssertionError is thrown; the main looper is idled each
    // round so that posted work can run.
    val end = System.currentTimeMillis() + 10_000
    while (!check()) {
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
