/*
 * Runs the rn program's alarm, notification and upload modules against an EventContext, whose JS
 * modules are proxies that log every emitted event, so the test can read what JS would receive.
 * Modules come from RnRig bound to that context. Work they do on their own threads is awaited with
 * await, which retries a probe every 20 ms until it gives a value or 30 s pass. The alarm test
 * finds the module's poll thread among the JVM's threads and interrupts it to force a poll. The
 * upload tests stand up a local HTTP server, or leave a required field out, to see both outcomes.
 */
package com.veltaFen

import android.app.Notification
import android.app.NotificationManager
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.sun.net.httpserver.HttpServer
import com.veltaFen.react.AndroidReactModule
import com.veltaFen.react.NoticePushModule
import com.veltaFen.react.ReactAlarmManager
import java.io.File
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.util.Calendar
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Background jobs of the rn program's native modules (alarms, notifications, log upload), with the test as the React Native host. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowJavaOnlyArguments::class, ShadowReactBridge::class, ShadowNativeMap::class, ShadowReadableNativeMap::class,
    ShadowWritableNativeMap::class, ShadowNativeArray::class, ShadowReadableNativeArray::class, ShadowWritableNativeArray::class])
class ServiceJobsTest {
    /** A React context whose JS side records every event emitted to it. */
    class EventContext : ReactApplicationContext(RuntimeEnvironment.getApplication()) {
        /**
         * A thread-safe list, since modules may emit from their own threads while the test reads
         * it; each entry is the event name and its payload.
         */
        val events = CopyOnWriteArrayList<Pair<String, Any?>>()

        /**
         * Every JS module the code asks for is a proxy: an emit call is recorded, and every call,
         * emit included, returns null.
         */
        override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
            jsInterface.cast(Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
                if (method.name == "emit") events += (args[0] as String) to args[1]
                null
            })

        fun named(name: String) = events.filter { it.first == name }.map { it.second }
    }

    /**
     * JUnit makes a fresh test instance per test, so each test starts with its own empty event
     * log.
     */
    private val context = EventContext()
    private fun modules() = RnRig.bridgedModules(context).values

    /**
     * A null from the probe means not yet; the probe is not called again once the deadline has
     * passed.
     */
    private fun <T : Any> await(timeoutMs: Long = 30_000, probe: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            probe()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** An alarm registered for this minute is reported by the poll with its tag; clearAlarm removes it. */
    @Test
    fun alarmAtThisMinuteTriggersWithItsTagUntilCleared() {
        // Threads alive before the module exists, so that the poll thread can be told apart as a
        // new one.
        val before = Thread.getAllStackTraces().keys
        // The module is created here; its poll thread is then the single new thread sleeping with
        // a ReactAlarmManager frame, where the prefix match also takes in nested and lambda
        // classes.
        val alarms = modules().filterIsInstance<ReactAlarmManager>().single()
        // the module's poll thread; an interrupt wakes it from its one-minute sleep to poll at once
        val poll = await {
            (Thread.getAllStackTraces().keys - before).singleOrNull { t ->
                t.state == Thread.State.TIMED_WAITING && t.stackTrace.any { it.className.startsWith(ReactAlarmManager::class.java.name) }
            }
        }
        // Waiting for a second below 50 leaves at least 10 s for the register, interrupt and poll
        // below to fall in the same minute as now.
        await { Calendar.getInstance().takeIf { it.get(Calendar.SECOND) < 50 } } // not at a minute's end
        val now = Calendar.getInstance()

        // The alarm is set for the current hour and minute, so the poll that follows the interrupt
        // must find it due.
        alarms.registAlarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), "wake")
        poll.interrupt()
        val event = await { context.named("ALARM_TRIGGER_EVENT").firstOrNull() } as ReadableMap
        assertEquals(listOf("wake"), event.getArray("tags")!!.toArrayList())

        alarms.clearAlarm()
        // Events are cleared so that only a poll after clearAlarm can put an alarm event in the
        // log.
        context.events.clear()
        poll.interrupt()
        // Sleep clears the interrupt flag when it throws, so a thread that is sleeping again with
        // the flag down has woken and run another poll; checking the state alone could pass before
        // it woke.
        await { poll.takeIf { !it.isInterrupted && it.state == Thread.State.TIMED_WAITING } } // polled again
        assertEquals(emptyList<Any?>(), context.named("ALARM_TRIGGER_EVENT"))
    }

    /** A push from JS is posted as a notification on the "important" channel. */
    @Test
    fun createNoticePushPostsOnTheImportantChannel() {
        modules().filterIsInstance<NoticePushModule>().single().createNoticePush("Door", "Front door opened")

        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // single() also asserts that the push posted exactly one notification.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("important", notification.channelId)
        assertEquals("Door", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Front door opened", notification.extras.getString(Notification.EXTRA_TEXT))
        // The channel must exist with high importance, not only be named on the notification.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("important").importance)
    }

    /** A second push from JS is posted beside the first, not in its place. */
    @Test
    fun secondNoticePushKeepsTheFirst() {
        val push = modules().filterIsInstance<NoticePushModule>().single()
        push.createNoticePush("Door", "Front door opened")
        push.createNoticePush("Window", "Kitchen window opened")

        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // Two distinct titles can only be read if the second notification did not replace the
        // first.
        assertEquals(setOf("Door", "Window"), shadowOf(manager).allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }.toSet())
    }

    /** A log file is posted as a presigned multipart form; progress goes to JS and the reply resolves. */
    @Test
    fun uploadFileToS3PostsTheFileWithItsFieldsAndReportsProgress() {
        val log = File(RuntimeEnvironment.getApplication().filesDir, "log/panel.log").apply {
            parentFile!!.mkdirs()
            writeBytes(ByteArray(5000) { ('a' + it % 26).code.toByte() })
        }
        // ISO-8859-1 maps every byte to one char, so the multipart body can be searched as text
        // whatever bytes it holds.
        val posted = AtomicReference("")
        // Port 0 picks a free port; the handler keeps the raw body and answers 204, where -1 means
        // no response body.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/bucket") { exchange ->
                posted.set(String(exchange.requestBody.readBytes(), Charsets.ISO_8859_1))
                exchange.sendResponseHeaders(204, -1)
                exchange.close()
            }
            start()
        }
        try {
            val names = listOf("key", "bucket", "X-Amz-Algorithm", "X-Amz-Credential", "X-Amz-Date", "X-Amz-Security-Token", "Policy", "X-Amz-Signature")
            // Each of the eight presigned fields gets the value <name>-value, so both its part
            // header and its value can be found in the body.
            val fields = JavaOnlyMap().apply { names.forEach { putString(it, "$it-value") } }
            val reply = AtomicReference<ReadableMap>()
            val promise = PromiseImpl({ reply.set(it[0] as ReadableMap) }, { throw AssertionError("rejected") })
            modules().filterIsInstance<AndroidReactModule>().single().uploadFileToS3(
                JavaOnlyMap.of("fileUrl", log.path, "uploadUrl", "http://127.0.0.1:${server.address.port}/bucket", "fields", fields), promise)

            val response = await { reply.get() }
            assertEquals(204, response.getInt("code"))
            assertTrue(names.all { posted.get().contains("form-data; name=\"$it\"") && posted.get().contains("$it-value") })
            // The file goes as its own part named file, with the file's base name and its full
            // contents.
            assertTrue(posted.get().contains("name=\"file\"; filename=\"panel.log\"") && posted.get().contains(log.readText()))
            // Progress is reported as strings of bytes sent so far: two steps of 2048 reach 4096,
            // and the last 904 bytes reach 5000.
            assertEquals(listOf("2048", "4096", "5000"), context.named("EVENT_UPLOAD_PROGRESS"))
        } finally {
            server.stop(0)
        }
    }

    /** JS uploads with a field missing from "fields": the promise is rejected ("-100000") instead of the upload thread dying. */
    @Test
    fun uploadWithAFieldMissingIsRejected() {
        val log = File(RuntimeEnvironment.getApplication().filesDir, "log/panel.log").apply {
            parentFile!!.mkdirs()
            writeText("log")
        }
        val code = AtomicReference<String>()
        val promise = PromiseImpl({ throw AssertionError("resolved") }, { code.set((it[0] as ReadableMap).getString("code")) })
        // fields holds only key and leaves out the seven other fields that the full upload above
        // sends.
        modules().filterIsInstance<AndroidReactModule>().single().uploadFileToS3(
            JavaOnlyMap.of("fileUrl", log.path, "uploadUrl", "http://127.0.0.1:9/bucket", "fields", JavaOnlyMap.of("key", "panel.log")), promise)

        // The rejection's payload map carries code "-100000"; any resolve fails the test.
        assertEquals("-100000", await { code.get() })
    }
}
