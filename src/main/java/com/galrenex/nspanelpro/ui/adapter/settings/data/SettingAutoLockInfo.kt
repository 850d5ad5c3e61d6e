/*
 * Holds one auto-lock time option and whether it is the ticked one.
 */
package com.galrenex.nspanelpro.ui.adapter.settings.data

data class SettingAutoLockInfo(
    val lockTime: Int,//设置的锁屏时间
    var isTickedLock: Boolean// 是否选中
)
