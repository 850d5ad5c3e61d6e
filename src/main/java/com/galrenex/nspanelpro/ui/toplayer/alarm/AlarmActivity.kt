/*
 * Hosts the alarm screen, a menu with an alarm item and a timer item, each of which opens its
 * fragment into a container that is shown while fragments are open. An intent extra "type" can
 * open one fragment straight away, and in that case closing the fragment ends the whole activity
 * instead of returning to the menu. closeFragment pops one back-stack entry and hides the
 * container when the last entry goes. The alarm item's count is set from the view model and then
 * kept current by collecting its state flow.
 */
package com.galrenex.nspanelpro.ui.toplayer.alarm

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.alarm.AlarmViewModel
import com.veltaFen.R
import kotlinx.coroutines.launch

class AlarmActivity : BaseActivity() {

    private lateinit var navBar: CustomNavBar

    private lateinit var alarmItem: CKTouchableItem
    private lateinit var timerItem: CKTouchableItem
    lateinit var viewModel: AlarmViewModel

    private var isDirectFragment = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(AlarmViewModel::class.java)

        setContentView(R.layout.activity_alarm)

        // Must run before the setup calls and the collector, since they all use the lateinit views
        // it assigns.
        initView()

        val type = intent.getIntExtra("type", -1)
        // Any value other than -1 counts as direct, so an unknown type such as 5 opens no fragment
        // yet still makes closeFragment finish the activity.
        isDirectFragment = type != -1

        val fragment: Fragment? = when (type) {
            ALARM_LIST_FRAGMENT_TYPE -> AlarmListFragment()
            COUNTDOWN_FRAGMENT_TYPE -> CountdownFragment()
            else -> null
        }
        if (fragment != null) {
            openFragment(fragment)
        }

        startDataCollection()
        setupNavigationBar()
        setupAlarmItem()
        setupTimerItem()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initView() {
        navBar = findViewById(R.id.navBar)
        alarmItem = findViewById(R.id.alarmItem)
        timerItem = findViewById(R.id.timerItem)
    }

    private fun startDataCollection() {
        lifecycleScope.launch {
            launch {
                // Each emitted count replaces the alarm item's right-hand text, and collection
                // ends when lifecycleScope is cancelled at destroy.
                viewModel.enabledAlarmsCountStateFlow.collect { count ->
                    Log.d(TAG, "开启闹钟数量变化 $count")
                    alarmItem.apply {
                        setRightDesc(count.toString()) // 更新闹钟item的描述
                    }
                }
            }
        }
    }

    private fun setupAlarmItem() {
        alarmItem.apply {
            // Shows the current count right away, without waiting for the launched collector to
            // receive its first value.
            setRightDesc(viewModel.enabledAlarmsCount.toString())
            setOnClickListener {
                openFragment(AlarmListFragment()) // 打开闹钟列表Fragment
            }
        }
    }

    private fun setupTimerItem() {
        timerItem.apply {
            setOnClickListener {
                openFragment(CountdownFragment()) // 打开倒计时Fragment
            }
        }
    }

    private fun setupNavigationBar() {
        navBar.apply {
            setOnLeftButtonClickListener {
                finish() // 关闭当前活动
            }
        }
    }

    fun openFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainer, fragment)
        // Back-stack entries are what closeFragment counts to decide whether the menu should
        // reappear.
        transaction.addToBackStack(null) // 添加回退栈
        transaction.commit()

        // 打开Fragment时设置fragmentContainer可见
        val fragmentContainer = findViewById<FrameLayout>(R.id.fragmentContainer)
        fragmentContainer.visibility = View.VISIBLE
    }

    fun closeFragment() {
        if (isDirectFragment) {
            finish()
            return
        }
        val count = supportFragmentManager.backStackEntryCount
        // With one entry left, the pop returns to the menu, so the container is hidden as well;
        // otherwise the pop only reveals the previous fragment.
        if (count == 1) {
            // 关闭Fragment时设置fragmentContainer不可见
            val fragmentContainer = findViewById<FrameLayout>(R.id.fragmentContainer)
            fragmentContainer.visibility = View.GONE
            supportFragmentManager.popBackStack() // 弹出回退栈
        } else {
            supportFragmentManager.popBackStack() // 弹出回退栈
        }
    }

    companion object {
        private const val TAG = "AlarmActivity"

        /**
         * Values of the "type" intent extra read in onCreate.
         */
        const val ALARM_LIST_FRAGMENT_TYPE = 0
        const val COUNTDOWN_FRAGMENT_TYPE = 1
    }
}
