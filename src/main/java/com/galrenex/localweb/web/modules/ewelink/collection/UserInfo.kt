/*
 * Starts an IO-dispatcher coroutine that follows the user repository's user-info flow and sends a
 * login-status notification for each new value. The caller keeps the returned Job to stop it.
 */
package com.galrenex.localweb.web.modules.ewelink.collection

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.UserRepository
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.modules.ewelink.notifier.loginStatusNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged

private const val TAG = "SysModule.startRingtoneInfoCollection"

internal fun CoroutineScope.startUserInfoCollection() : Job {
  return launch (Dispatchers.IO) {
    try {
      Logger.d(TAG, "监听用户信息")
      // distinctUntilChanged drops a value equal to the one before it, so re-emitting unchanged
      // user info sends no second notification.
      UserRepository.getInstance(LocalWebModule.requireContext()).getUserInfoFlow()
        .distinctUntilChanged().collect { userInfo ->
          Logger.d(TAG, "用户信息更新: $userInfo")
          loginStatusNotify(null, userInfo)
        }
    }catch (ex:Exception) {
      // Any failure is logged and not rethrown, which ends the watch.
      Logger.e(TAG, "监听用户信息失败: $ex")
    }
  }
}
