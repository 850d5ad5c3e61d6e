/*
 * Calls GlobalLoading.dismiss, the counterpart of the show call in showTalkLoading.
 */
package com.galrenex.nspanelpro.ui.details.camera

import com.galrenex.nspanelpro.ui.common.GlobalLoading

internal suspend fun dismissTalkLoading() {
    GlobalLoading.dismiss()
}
