/*
 * Renders the alarm card and opens the alarm screen on tap. bind sets the icon, title and a click
 * listener. Each click starts a background fetch of all alarms into the alarm manager's cache on
 * an IO scope, then launches the activity without waiting. unbind clears the listener and cancels
 * the latest fetch; cleanup cancels the whole scope.
 */
package com.galrenex.nspanelpro.ui.viewholder.main

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import com.galrenex.common.manager.alarm.AlarmManager
import com.galrenex.common.model.Payload
import com.galrenex.nspanelpro.ui.toplayer.alarm.AlarmActivity
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * AlarmViewHolder：负责渲染“闹钟”类型卡片
 */
class AlarmViewHolder(context: Context, container: View) :
    BaseGridViewHolder(context, container) {
    companion object {
        private const val TAG = "AlarmViewHolder"
    }

    /**
     * Holds only the most recent preload; each click overwrites it, so unbind cancels just that
     * one.
     */
    private var job: Job? = null

    /**
     * Built once, on the first click, and reused for every launch.
     */
    private val intent by lazy {
        Intent(context, AlarmActivity::class.java).apply {
            putExtra("type", 0)
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
    }

    /**
     * SupervisorJob keeps a failed fetch from cancelling the scope; once cleanup cancels the
     * scope, later launches never run.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override suspend fun bind(payload: Payload?, options: Options) {
        super.bind(payload, options)
        centerIcon?.setImageResource(R.drawable.main_alarm)
        titleText?.text = context.getString(R.string.ALARM_CLOCK)
        container.setOnClickListener {
            // 点击卡片时启动闹钟Activity
            onItemClick(payload)
        }
    }

    /**
     * 预加载闹钟列表
     */
    fun preloadAlarmList() {
        val alarmManager = AlarmManager.getInstance(context)
        job = scope.launch {
            val alist = alarmManager.getAllAlarms()
            Log.d(TAG, "预加载闹钟列表 $alist")
            alarmManager.cacheAlarmList = alist
        }
    }

    /**
     * 处理卡片点击
     */
    fun onItemClick(payload: Payload?) {
        // 预加载
        preloadAlarmList()
        // The fetch is not awaited, so the activity may start before the cache is updated.
        context.startActivity(intent)
    }

    override fun unbind() {
        container.setOnClickListener(null)
        // 取消预加载任务
        job?.cancel()
        job = null
    }

    /**
     * 清理ViewHolder资源
     */
    override fun cleanup() {
        // 取消所有协程
        Log.d(TAG, "清理ViewHolder资源")
        scope.cancel()
    }
}
