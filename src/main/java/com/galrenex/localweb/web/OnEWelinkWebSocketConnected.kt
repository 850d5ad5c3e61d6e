package com.galrenex.localweb.web

import com.galrenex.localweb.user.checkUserAtAndRt

/**
 * eWeLink WS onConnect 回调。
 * 检查本地 AT/RT。
 */
suspend fun onEWelinkWebSocketConnected() {
    // This only checks the locally stored access and refresh tokens. Nothing is returned.
    checkUserAtAndRt()
}
