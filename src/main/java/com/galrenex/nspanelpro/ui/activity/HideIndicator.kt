/*
 * Hides the main activity's page indicator while keeping its layout space.
 */
package com.galrenex.nspanelpro.ui.activity

import android.view.View

internal suspend fun MainActivity.hideIndicator() {
    indicator.visibility = View.INVISIBLE
}
