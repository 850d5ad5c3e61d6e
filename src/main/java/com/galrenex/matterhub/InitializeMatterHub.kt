/*
 * Starts the Matter hub after clearing earlier state. If the user is logged in, it initializes at
 * once; otherwise it waits on user info until an apikey appears. Errors are logged, and initStatus
 * is then set to INIT.
 */
package com.galrenex.matterhub

import android.content.Context
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.UserRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest

internal suspend fun initializeMatterHub(context: Context, scope: CoroutineScope) {
    try {
        MatterHubManager.release()
        if (UserRepository.getInstance(context).isLoggedIn()) {
            MatterHubManager.initializeWhenLogin(context)
        } else {
            UserRepository.getInstance(context).getUserInfoFlow().collectLatest {
                Log.d("MatterHubManager", "userInfo： $it")
                if (it.apikey.isNotEmpty()) {
                    MatterHubManager.initializeWhenLogin(context)
                    // Cancelling the caller's scope stops further collection, so initialization
                    // happens once.
                    scope.cancel()
                }
            }
        }
    } catch (e: Exception) {
        Logger.e("MATTER_HUB", "MatterHubManager [initialize] 初始化异常 e:" + e.message)
    }
    MatterHubManager.initStatus = MatterHubManager.InitStatus.INIT
}
