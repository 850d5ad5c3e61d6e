package com.galrenex.nspanelpro

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Stands for the device ROM's production-test app (com.eWeLinkNSPro.dev), which the licence gate starts
 * on an unlicensed panel: installed in Robolectric's package manager with a launcher activity.
 */
fun installProductionTestApp(): ComponentName {
    val component = ComponentName("com.eWeLinkNSPro.dev", "com.eWeLinkNSPro.dev.MainActivity")
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    // The package alone does not resolve an intent, so the activity and a MAIN/LAUNCHER filter are
    // added too.
    pm.installPackage(PackageInfo().apply {
        packageName = component.packageName
        applicationInfo = ApplicationInfo().apply { packageName = component.packageName }
    })
    pm.addActivityIfNotPresent(component)
    pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    // Returned so a test can compare it with the component the gate starts.
    return component
}
