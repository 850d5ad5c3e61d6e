/*
 * Provides settings helpers: turns an auto-lock duration into a localized label, hides and then
 * re-shows the system navigation bar through broadcasts when a root property says it is shown,
 * runs the post-login home-page and theme requests in order, and opens the login screen on its own
 * unless the user is logged in or opted out. The methods share no state, and the two suspend ones
 * must be called from a coroutine.
 */
package com.galrenex.nspanelpro.utils

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.data.DisplayAutoLockTime
import com.galrenex.common.utils.CommandUtils
import com.galrenex.nspanelpro.ui.activity.LoginActivity
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.veltaFen.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SettingUtil {
    private const val TAG = "SettingUtil"
    /**
     * 通过不同的lockTime来判断返回的文案
     */
    fun getAutoLockDescByAutoLockTime(context: Context, autoLockTime: Int): String {
        // Each branch matches one DisplayAutoLockTime value; for SECOND_FIFTEEN the SECONDS
        // template has "%number" replaced by "15", so a template "%number seconds" gives "15
        // seconds".
        if (autoLockTime == DisplayAutoLockTime.SECOND_FIFTEEN.value) {
            val secondDesc = context.getString(R.string.SECONDS)
            return secondDesc.replace("%number", "15")
        }

        if (autoLockTime == DisplayAutoLockTime.SECOND_THIRTY.value) {
            val secondDesc = context.getString(R.string.SECONDS)
            return secondDesc.replace("%number", "30")
        }

        if (autoLockTime == DisplayAutoLockTime.MINUTE_ONE.value) {
            return context.getString(R.string.ONE_MINUTE)
        }

        if (autoLockTime == DisplayAutoLockTime.MINUTE_TWO.value) {
            val minuteDesc = context.getString(R.string.MINUTES)
            return minuteDesc.replace("%number", "2")
        }

        if (autoLockTime == DisplayAutoLockTime.MINUTE_FIVE.value) {
            val minuteDesc = context.getString(R.string.MINUTES)
            return minuteDesc.replace("%number", "5")
        }

        if (autoLockTime == DisplayAutoLockTime.MINUTE_TEN.value) {
            val minuteDesc = context.getString(R.string.MINUTES)
            return minuteDesc.replace("%number", "10")
        }

        // HOUR_HALF reuses the MINUTES template with 30 instead of an hours string.
        if (autoLockTime == DisplayAutoLockTime.HOUR_HALF.value) {
            val minuteDesc = context.getString(R.string.MINUTES)
            return minuteDesc.replace("%number", "30")
        }

        if (autoLockTime == DisplayAutoLockTime.NEVER.value) {
            return context.getString(R.string.AUTO_LOCK_NEVER)
        }

        // A value that matches none of the constants returns an empty string, not an error.
        return ""
    }

    suspend fun resetSystemNavLayout(context: Context, useLoading: Boolean = true) {
        try {
            // Reads the navigation-bar property as root; if the output lacks "true", the bar is
            // treated as hidden, so nothing is toggled and no loading dialog appears.
            val currentShow = CommandUtils.execRootCommand("getprop persist.smatek.show.navigationbar")
            if (!currentShow.contains("true")) {
                return
            }
            // Shown before switching to Main and dismissed only inside the delayed callback below.
            if (useLoading) GlobalLoading.show(context)
            withContext(Dispatchers.Main) {
                // 先隐藏导航栏，1秒后再重新显示
                Intent("com.smatek.show.navigationbar").apply {
                    putExtra("show_navigationbar", false)
                    context.sendBroadcast(this)
                }
                // The re-show broadcast and the dismissal run one second later on the main looper,
                // after this suspend function has already returned.
                Handler(Looper.getMainLooper()).postDelayed({
                    Intent("com.smatek.show.navigationbar").apply {
                        putExtra("show_navigationbar", true)
                        context.sendBroadcast(this)
                    }
                    if (useLoading) GlobalLoading.dismiss()
                }, 1000)
            }
        } catch (e: Exception) {
            // Exceptions from the root command or the broadcasts are logged at debug level and not
            // rethrown.
            Logger.d(TAG, "updateDisplayInfoAndBaseView: 切换失败 $e")
        }
    }

    suspend fun onNSPProLoginSuccess(context: Context, region: String) {
        // The home-page request finishes before theme initialisation starts, because both run one
        // after the other in this suspend call.
        HomePageRequestUtils.request(context, 3, region)
        //  执行theme相关的请求逻辑
        ThemeRepository.initLoggedInDefaultTheme(context)
    }

    fun handleLoginNotify(context: Context) {
        if (UserRepository.getInstance(context).isLoggedIn()) {
            return
        }
        // Checked only for logged-out users; a true flag stops the automatic jump to login.
        val isDontRemind = SecureConfigManager.getBoolean("IS_DONT_REMIND_LOGIN")
        if (isDontRemind) {
            Logger.d("LoginNotifyManager", "用户已勾选不再提醒，跳过自动跳转登录页")
            return
        }
        // Reached only when the user is logged out and the opt-out flag is false.
        LoginActivity.actionStart(context, isAutoJump = true)
    }
}
