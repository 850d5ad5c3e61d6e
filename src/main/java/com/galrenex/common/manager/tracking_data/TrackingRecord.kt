/*
 * Holds a reboot counter and an app-upgrade counter, each stamped with the version it started
 * under.
 */
package com.galrenex.common.manager.tracking_data

data class TrackingRecord(
    // 重启记录
    var rebootRecord: CountRecord? = null,
    // App升级记录
    var appUpgrade: CountRecord? = null,
) {
    data class CountRecord(
        var version: String? = null,
        var count: Int = 0,
    )
}
