/*
 * Waits 10 * 1000 ms, which is ten seconds, then sends one more home-page request.
 */
package com.galrenex.nspanelpro.utils

import com.galrenex.common.log.Logger
import kotlinx.coroutines.delay

suspend fun AppLauncher.requestHomePageAfterDelay() {
    delay(10 * 1000)
    Logger.d(TAG, "额外首页接口请求")
    HomePageRequestUtils.request(mContext)

}
