// Stands in for the Crowdin over-the-air translation SDK: no distribution can be downloaded, so the app's own resource strings stay in use.
package com.lorrorex.platform

import android.content.Context

object Crowdin {
    @JvmStatic
    fun init(context: Context, config: CrowdinConfig, loadingStateListener: LoadingStateListener) {
    }

    @JvmStatic
    fun wrapContext(context: Context): Context = context

    @JvmStatic
    fun forceUpdate(context: Context, onFinished: () -> Unit) {
        // Calls back at once; Crowdin downloads first.
        onFinished()
    }

    @JvmStatic
    fun onConfigurationChanged() {
    }
}
