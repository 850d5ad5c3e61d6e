/*
 * Gives one-call triggers for xCrash's test crashes and for an endless block of the calling
 * thread. Some triggers call xCrash test methods directly or from a new thread. Others start an
 * activity or service with a "type" extra of "native" or "java" and leave the crash to that
 * component.
 */
package com.galrenex.common.manager.crash

import android.app.Activity
import android.app.Service
import android.content.Intent
import xcrash.XCrash

class XCrashTester {

    companion object {

        fun testNativeCrashInMainThreadOnClick() {
            XCrash.testNativeCrash(false)
        }

        fun testNativeCrashInAnotherJavaThreadOnClick() {
            // The native test crash is raised from a new Java thread rather than the caller's
            // thread.
            val t = Thread({ XCrash.testNativeCrash(false) }, "java_thread_with_a_very_long_name")
            t.start()
        }

        fun testNativeCrashInAnotherNativeThreadOnClick() {
            // Only the true argument sets this apart from the main-thread variant above.
            XCrash.testNativeCrash(true)
        }

        /**
         * Only the class of nextActivity is used to build the intent; the instance itself is not
         * touched.
         */
        fun testNativeCrashInAnotherActivityOnClick(activity: Activity, nextActivity: Activity) {
            val intent = Intent(activity, nextActivity.javaClass).putExtra("type", "native")
            activity.startActivity(intent)
        }

        /**
         * The service is started by its class with the "native" type; the crash then depends on
         * how that service reads the extra.
         */
        fun testNativeCrashInAnotherProcessOnClick(activity: Activity, service: Service) {
            activity.startService(
                Intent(
                    activity,
                    service.javaClass
                ).putExtra("type", "native")
            )
        }

        fun testJavaCrashInMainThreadOnClick() {
            XCrash.testJavaCrash(false)
        }

        fun testJavaCrashInAnotherThreadOnClick() {
            XCrash.testJavaCrash(true)
        }

        fun testJavaCrashInAnotherActivityOnClick(activity: Activity, nextActivity: Activity) {
            val intent = Intent(activity, nextActivity.javaClass).putExtra("type", "java")
            activity.startActivity(intent)
        }

        fun testJavaCrashInAnotherProcessOnClick(activity: Activity, service: Service) {
            activity.startService(
                Intent(
                    activity,
                    service.javaClass
                ).putExtra("type", "java")
            )
        }

        fun testAnrInputOnClick() {
            // Never returns: it sleeps in one-second steps forever, and the empty catch swallows
            // any interrupt so the loop keeps going. On the main thread this blocks all input
            // handling.
            while (true) {
                try {
                    Thread.sleep(1000)
                } catch (e: Exception) {
                }
            }
        }

    }


}
