/*
 * A test screen that writes a sample line at each log level, prints device values from
 * StaticDataManager and starts two background threads that log once per second. Each thread loops
 * while its own AtomicBoolean stays true; btnStartService clears the first flag, btnStopService
 * clears the second, and onDestroy clears both. addLog appends timestamped text to the on-screen
 * log and scrolls it to the bottom.
 */
package com.galrenex.nspanelpro.ui.activity

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.veltaFen.R
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import kotlinx.coroutines.launch

class TestActivity : BaseActivity() {

    private val TAG = "TestActivity"

    private lateinit var btnStartService: Button
    private lateinit var btnStopService: Button
    private lateinit var tvLastUpdate: TextView
    private lateinit var tvUserData: TextView
    private lateinit var tvLog: TextView
    private lateinit var scrollLog: ScrollView
    private lateinit var btnClearLog: Button

    private var userRepository: UserRepository? = null
    /**
     * AtomicBoolean lets a worker thread see a value set from a click handler on the main thread;
     * a worker checks it once per loop, so it can still log once after being cleared.
     */
    private val isRunning1 = AtomicBoolean(true)
    private val isRunning2 = AtomicBoolean(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)

        Logger.i(TAG, "你好 xlog MainActivity OnCreate")
        Logger.e(TAG, "你好 xlog MainActivity OnCreate")
        Logger.v(TAG, "你好 xlog MainActivity OnCreate")
        Logger.d(TAG, "你好 xlog MainActivity OnCreate")
        Logger.w(TAG, "你好 xlog MainActivity OnCreate")


        // 初始化视图
        btnStartService = findViewById<Button>(R.id.btnStartService)
        btnStopService = findViewById<Button>(R.id.btnStopService)
        tvLastUpdate = findViewById<TextView>(R.id.tvLastUpdate)
        tvUserData = findViewById<TextView>(R.id.tvUserData)
        tvLog = findViewById<TextView>(R.id.tvLog)
        scrollLog = findViewById<ScrollView>(R.id.scrollLog)
        btnClearLog = findViewById<Button>(R.id.btnClearLog)

        // 获取设备信息
        StaticDataManager.initialize(this)
        val deviceKey = StaticDataManager.getDeviceKey()
        val deviceID = StaticDataManager.getDeviceID()
        val romVersion = StaticDataManager.getRomVersion()
        println("deviceKey: $deviceKey")
        println("deviceID: $deviceID")
        println("romVersion: $romVersion")

        setupUI()

        // 开启测试线程，循环输出日志直到被停止
        thread {
            while (isRunning1.get()) {
                Logger.d(TAG, "1 工作中...************************************************" + Date().time)
                // The 1000 ms sleep sets the logging rate and also bounds how long a cleared flag
                // can go unnoticed.
                Thread.sleep(1000)
            }
            println("线程 1 安全退出")
        }
        thread {
            while (isRunning2.get()) {
                Logger.d(TAG, "2 工作中...————————————————————————————————————————————————" + Date().time)
                Thread.sleep(1000)
            }
            println("线程 2 安全退出")
        }
    }

    private fun setupUI() {
        btnStartService.setOnClickListener {
            isRunning1.set(false)
        }

        btnStopService.setOnClickListener {
            isRunning2.set(false)
        }

        btnClearLog.setOnClickListener {
        }
    }

    private fun observeUsers() {
        Log.d(TAG, "开始监听数据库变化")
        addLog("开始监听数据库变化...")

    }

    private fun addLog(message: String) {
        // lifecycleScope runs on the main dispatcher, so the TextView is read and written on the
        // UI thread.
        lifecycleScope.launch {
            val currentLog = tvLog.text.toString()
            val timestamp = java.text.SimpleDateFormat(
                "HH:mm:ss", java.util.Locale.getDefault()
            ).format(java.util.Date())

            // The first entry has no separator; later ones follow a blank line, so "[10:15:02] a"
            // plus message b becomes "[10:15:02] a\n\n[10:15:05] b".
            val newLog = if (currentLog.isEmpty()) {
                "[$timestamp] $message"
            } else {
                "$currentLog\n\n[$timestamp] $message"
            }

            tvLog.text = newLog

            // 自动滚动到底部
            scrollLog.post {
                scrollLog.fullScroll(ScrollView.FOCUS_DOWN)
            }
        }
    }

    override fun onDestroy() {
        Log.d(TAG, "TestActivity销毁")
        // Both flags are cleared, so each thread exits after finishing its current sleep.
        isRunning1.set(false)
        isRunning2.set(false)
        super.onDestroy()
    }
}
