/*
 * Shows two setting rows, a 24-hour clock switch and the current time zone name, and keeps them in
 * step with stored time zone data. When the view is created, the stored info is read from
 * TimeZoneUtil and the rows are built from it. Tapping the switch flips the flag and saves the
 * whole object through CommonDataRepository. The icon changes only when the repository's flow
 * emits the info again, which `onViewCreated` collects and passes to `updateUI`. Tapping the time
 * zone row swaps the activity's container to TimeZoneManagerFragment and adds that step to the
 * back stack.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.galrenex.common.log.Logger
import com.galrenex.common.model.LocalTimeZoneInfo
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.setting_config.LocalLanguageManager
import com.galrenex.common.utils.TimeZoneUtil
import com.galrenex.nspanelpro.utils.DensityUtils
import com.galrenex.nspanelpro.utils.setRtlDrawable
import com.veltaFen.R
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * 时区设置碎片。
 * 用于显示和管理设备或用户的时区设置。
 */
class TimeZoneSettingFragment : Fragment() {
    companion object {
        private const val TAG = "TimeZoneSettingFragment"
    }

    /**
     * Set in onCreateView and replaced by each non-null flow emission, so the click listener and
     * updateUI may only run after onCreateView has assigned it.
     */
    private lateinit var localTimeZoneInfo: LocalTimeZoneInfo
    private lateinit var hourSystemSwitchView: View
    private lateinit var timeZoneSettingView: View


    private lateinit var rootView: View

    // 使用惰性初始化创建TimeZoneManagerFragment的实例
    private val timeZoneManagerFragment: TimeZoneManagerFragment by lazy { TimeZoneManagerFragment() }

    /**
     * Changes the flag on the shared object in place and saves it, but never touches the icon. The
     * switch image changes only when the repository flow emits and handleNewLocalTimeZone calls
     * updateUI.
     */
    private val onHourSystemSwitchImageClicked = View.OnClickListener {
        localTimeZoneInfo.use24HourSystem = !(localTimeZoneInfo.use24HourSystem)
        CommonDataRepository.setLocalTimeZoneInfo(localTimeZoneInfo)
    }

    /**
     * Stored info is read again each time a view is created, so returning from the back stack
     * shows the current values rather than stale ones.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 获取本地时区信息
        localTimeZoneInfo = TimeZoneUtil.getLocalTimeZoneInfo()
        // 加载布局
        rootView = inflater.inflate(R.layout.setting_timezone_fragment, container, false)

        // 初始化视图
        initBaseView()

        return rootView
    }

    /**
     * Both rows use the same item layout, so every child lookup is made on the row's wrapper view
     * to keep the shared ids apart. rootView must already be inflated.
     */
    private fun initBaseView() {
        hourSystemSwitchView = rootView.findViewById(R.id.hourSystemItemIncludeWrapper)
        // 设置24小时制切换视图的文本和图标
        hourSystemSwitchView.findViewById<android.widget.TextView>(R.id.settingNormalItemName)
            .text =
            this@TimeZoneSettingFragment.getString(R.string.TWENTY_FOUR_HOUR_SYSTEM)
        hourSystemSwitchView.findViewById<ImageView>(
            R.id.settingNormalEndIcon
        ).apply {
            visibility = View.VISIBLE
            setImageResource(
                if (localTimeZoneInfo.use24HourSystem) {
                    R.drawable.common_switch_on
                } else {
                    R.drawable.common_switch_off
                }
            )
            // 设置图标的宽度和高度，确保显示一致性
            layoutParams = layoutParams.apply {
                // The switch image is 75 by 40 dp, converted to pixels for the current screen
                // density.
                width = DensityUtils.dpToPx(requireContext(),75f)
                height = DensityUtils.dpToPx(requireContext(),40f)
            }
            // 设置点击监听器
            setOnClickListener(onHourSystemSwitchImageClicked)
        }


        timeZoneSettingView = rootView.findViewById(R.id.timeZoneSettingIncludeWrapper)
        // 设置时区设置视图的文本、结束描述和图标
        timeZoneSettingView.findViewById<android.widget.TextView>(R.id.settingNormalItemName)
            .text = this@TimeZoneSettingFragment.getString(R.string.TIME_ZONE_ITEM)
        timeZoneSettingView.findViewById<android.widget.TextView>(R.id.settingNormalItemEndDesc)
            .apply {
                visibility = View.VISIBLE
                // Any language other than Chinese falls back to the English nickname.
                val timeZoneNickname = if (LocalLanguageManager.isChineseLanguage()) {
                    localTimeZoneInfo.timeZoneNickNameCn
                } else {
                    localTimeZoneInfo.timeZoneNickNameEn
                }
                text = timeZoneNickname
            }
        // setRtlDrawable is used for the arrow, and the icon is kept at 20 by 20 dp, smaller than
        // the switch above.
        timeZoneSettingView.findViewById<ImageView>(R.id.settingNormalEndIcon).apply {
            visibility = View.VISIBLE
            setRtlDrawable(R.drawable.common_next_step)
            layoutParams = layoutParams.apply {
                width = DensityUtils.dpToPx(requireContext(),20f)
                height = DensityUtils.dpToPx(requireContext(),20f)
            }
        }
        // 设置点击监听器
        timeZoneSettingView.setOnClickListener {
            // 点击后打开时区管理页面
            launchTimeZoneManagerFragment()
        }
    }

    /**
     * Collection is bound to viewLifecycleOwner, so it is cancelled when the view is destroyed,
     * for example when this fragment is replaced and moved onto the back stack.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 使用 lifecycleScope 来启动一个协程，在当前 Fragment 的生命周期中收集 UI 状态
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle 会在 Fragment 至少处于 Lifecycle.State.CREATED 状态时启动 block
            // 当 Fragment 进入这个状态时，block 会启动，当离开时会自动取消
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                Log.i(TAG, "repeatOnLifecycle")
                // 监听 UI 状态变化，并根据变化更新 UI
                // 使用 catch 操作符捕获在 collect 过程中的异常
                // 使用 collect 收集并处理 UI 状态
                CommonDataRepository.getLocalTimeZoneInfoFlow()
                    .catch { e ->
                        Log.e(TAG, "处理时区信息流异常", e)
                    }
                    .collect { newTimeZoneInfoStr ->
                        handleNewLocalTimeZone(newTimeZoneInfoStr)
                    }
            }
        }
    }

    /**
     * A null emission is ignored, so the last known info and the current UI stay as they are. An
     * exception from updateUI is logged and not rethrown, so collection keeps going.
     */
    private fun handleNewLocalTimeZone(newTimeZoneInfoStr: LocalTimeZoneInfo?) {
        try {
            Log.d(TAG, "[handleNewLocalTimeZone]监听到了新的 newTimeZoneInfoStr: ${newTimeZoneInfoStr}")
            newTimeZoneInfoStr?.let {
                try {
                    localTimeZoneInfo = newTimeZoneInfoStr
                    Log.d(
                        TAG,
                        "[handleNewLocalTimeZone] 从存储中获取到了新的 localTimeZoneInfo: $newTimeZoneInfoStr"
                    )
                    updateUI()
                } catch (e: Exception) {
                    Logger.d(TAG, "[handleNewLocalTimeZone] catch error: ${e.message}")
                }
            }
        } catch (e: Exception) {
            // 捕获并处理任何异常
            Log.e(TAG, "UI状态收集异常", e)
        }
    }

    /**
     * Only the switch image and the nickname text are refreshed. Visibility and icon sizes are
     * left as initBaseView set them, so initBaseView must run first.
     */
    private fun updateUI() {
        // 根据最新的时区信息刷新 24 小时制开关和时区名称
        rootView.apply {
            hourSystemSwitchView.findViewById<ImageView>(R.id.settingNormalEndIcon)
                .setImageResource(
                    if (localTimeZoneInfo.use24HourSystem) {
                        R.drawable.common_switch_on
                    } else {
                        R.drawable.common_switch_off
                    }
                )
            timeZoneSettingView.findViewById<android.widget.TextView>(R.id.settingNormalItemEndDesc)
                .apply {
                    val timeZoneNickname = if (LocalLanguageManager.isChineseLanguage()) {
                        localTimeZoneInfo.timeZoneNickNameCn
                    } else {
                        localTimeZoneInfo.timeZoneNickNameEn
                    }
                    text = timeZoneNickname
                }
        }
    }

    /**
     * Replaces whatever fragment is in fragmentContainer in the activity's manager. Because the
     * step goes onto the back stack, pressing Back brings this fragment back with a newly created
     * view.
     */
    private fun replaceFragment(fragment: androidx.fragment.app.Fragment) {
        val fragmentManager = requireActivity().supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainer, fragment)
        // 将事务添加到返回栈，使用户能够通过返回按钮返回到上一个Fragment
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * The lazily created instance is tried first. If that transaction throws, one new instance is
     * tried, and an exception from this second attempt reaches the click handler.
     */
    private fun launchTimeZoneManagerFragment() {
        try {
            // 优先复用缓存的实例，失败时新建实例
            replaceFragment(timeZoneManagerFragment)
        } catch (e: Exception) {
            Log.e(TAG, "优化启动失败，使用常规方式", e)
            replaceFragment(TimeZoneManagerFragment())
        }
    }


}
