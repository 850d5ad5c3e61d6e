package com.galrenex.nspanelpro

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galrenex.nspanelpro.ui.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Starts the app as the manifest does (its Application, then the launcher activity) and prints what the first screen shows. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        // Installed first, so the licence gate's start of it resolves to an activity.
        installProductionTestApp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs work the activity posted during setup before the screen is printed.
        ShadowLooper.idleMainLooper()
        println("== ${activity.javaClass.name}")
        // Set only when the licence gate started another activity.
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { println("== licence gate held: started ${it.component}") }
        print(activity.window.decorView, 0)
    }

    private fun print(view: View, depth: Int) {
        // Both INVISIBLE and GONE views are skipped along with their whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Blank text prints nothing after the class name.
        val text = (view as? TextView)?.text?.takeIf { it.isNotBlank() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}
