package com.galrenex.localweb.web.modules.screen.protocol

/** 设置分屏配置请求中的分屏配置（由 [toSetScreenConfigRequest] 解析）。 */
data class ScreenConfigRequest(
    val showablePannels: List<String>?,
    val unLockTypes: Map<String, String>,
    val unLockPinCodes: Map<String, String>,
    val screenLists: Map<String, List<String>>,
    val screenNames: Map<String, String?>,
    val multiChannelDevices: Map<String, List<String>>?,
    val screenSortList: Map<String, List<String>>?,
)
