/*
 * Shows a login button in a grid cell only while no user is logged in, and opens LoginActivity
 * when it is tapped. The init block finds the button and starts a Main-thread collection of the
 * user info flow. That collection lasts until cleanup, since unbind leaves it running; bind only
 * attaches the click handler.
 */
package com.galrenex.nspanelpro.ui.viewholder.main

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import com.galrenex.common.log.Logger
import com.galrenex.common.model.Payload
import com.galrenex.common.repository.UserRepository
import com.galrenex.nspanelpro.ui.activity.LoginActivity
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class LoginViewHolder(context: Context, container: View) : BaseGridViewHolder(context, container) {

    companion object {
        private const val TAG = "LoginViewHolder"
    }

    var btnLogin: View? = null
    private var job: Job? = null

    init {
        try {
            btnLogin = container.findViewById(R.id.btnLogin)
            bindLoginStatus()
        } catch (e: Exception) {
            Log.e(TAG, "初始化登录按钮节点失败", e)
        }
    }

    fun bindLoginStatus() {
        // Cancelling any earlier job first keeps a single collector when this is called again.
        // collectLatest drops an update still being handled once newer user info arrives. A blank
        // apikey, empty or whitespace only, counts as logged out.
        job?.cancel()
        job = CoroutineScope(Dispatchers.Main).launch {
            UserRepository.getInstance(context).getUserInfoFlow().collectLatest {
                Logger.d(TAG, "登录状态变化 $it")
                // 根据登录状态设置按钮可见性
                btnLogin?.visibility = if (it.apikey.isBlank()) View.VISIBLE else View.GONE
            }
        }
    }

    override suspend fun bind(payload: Payload?, options: Options) {
        super.bind(payload, options)
        btnLogin?.setOnClickListener {
            // 打开登录界面
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun unbind() {
    }

    override fun cleanup() {
        job?.cancel()
        // 清除登录按钮点击事件
        btnLogin?.setOnClickListener(null)
    }
}
