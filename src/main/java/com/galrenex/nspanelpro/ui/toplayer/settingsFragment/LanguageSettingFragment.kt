/*
 * Shows a selectable list of the languages in languageList, ticks the stored one, and applies a
 * new choice when the user taps a different entry. The fromWelcome flag decides the path: when it
 * is set, a new choice is applied at once and the user moves on to RegionSelectFragment. When it
 * is not set, a confirm dialog comes first, and confirming stores the language and relaunches the
 * process through AlarmManager. onCreateView must run before onViewCreated, because it fills
 * rootView, localLanguageInfo and languageInfoList, which the later steps read. fromWelcome is
 * written into the saved-state bundle and read back on recreation.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.LocalLanguageManager
import com.galrenex.common.setting_config.data.LocalLanguageInfo
import com.galrenex.common.setting_config.language.languageList
import com.galrenex.nspanelpro.ui.adapter.settings.SettingLanguageAdapter
import com.galrenex.nspanelpro.ui.adapter.settings.data.SettingLanguageInfo
import com.galrenex.nspanelpro.ui.base.BaseFragment
import com.galrenex.nspanelpro.ui.base.MainApplication
import com.galrenex.nspanelpro.ui.common.GlobalDialog
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.fragment.init.RegionSelectFragment
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.utils.updateLocale
import com.veltaFen.R
import kotlinx.coroutines.launch

class LanguageSettingFragment(var fromWelcome:Boolean=false) : BaseFragment() {

    companion object {
        /**
         * Bundle key for fromWelcome; onSaveInstanceState writes it and onCreateView reads it
         * back.
         */
        private val KEY_FROM_WELCOME = "key_from_welcome"
        private val TAG = "LanguageSettingFragment"
    }

    private lateinit var rootView: View
    /**
     * Built once in onCreateView from languageList; handleLanguageChange copies it to rebuild
     * updateLanguageInfoList.
     */
    private lateinit var languageInfoList: MutableList<SettingLanguageInfo>
    private var updateLanguageInfoList: MutableList<SettingLanguageInfo> = mutableListOf()
    /**
     * Stored language read in onCreateView; its id picks the initially ticked row, and
     * handleLanguageChange overwrites its fields in place.
     */
    private lateinit var localLanguageInfo: LocalLanguageInfo
    private lateinit var settingLanguageAdapter: SettingLanguageAdapter

    /**
     * Runs after onCreateView, so rootView is already inflated when updateLanguageContext looks up
     * the nav bar.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 恢复UI状态（包括语言标题）
        updateLanguageContext()
    }

    // 保存关键状态
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_FROM_WELCOME, fromWelcome)
    }


    private fun updateLanguageListUI() {
        // The adapter receives a new list, so later reassignments of updateLanguageInfoList do not
        // reach it without another call.
        settingLanguageAdapter.updateData(updateLanguageInfoList.toMutableList())
    }

        private fun updateLanguageContext() {
            Log.d(TAG, "updateLanguageContext 执行")
            // updateLocale gets the stored language tag, and the title is read from the context it
            // returns rather than from the fragment's own resources.
            var updateNewContext = requireContext().updateLocale(LocalLanguageManager.getMyLocalLanguageInfo(requireContext()).tag)
            val navBar = rootView.findViewById<CustomNavBar>(R.id.pageHeaderWrapper)
            // findViewById returns null when the layout has no such view, and the safe call then
            // skips the title.
            navBar?.setTitle(updateNewContext.getString(R.string.Language))
        }



    private val onItemClickListener = object : SettingLanguageAdapter.ItemClickListener {
        override fun onItemClick(info: SettingLanguageInfo) {
            val id = info.id
            val tag = info.tag
            val cnName = info.cnName
            val showWords = info.showWords
            // Argument order here is id, tag, showWords, cnName, which differs from the order the
            // fields are read above.
            val newLocalLanguageInfo = LocalLanguageInfo(id, tag, showWords, cnName)
            val checkSameLanguage = LocalLanguageManager.isSameLanguage(newLocalLanguageInfo)
            Log.d(
                TAG,
                "checkSameLanguage=${checkSameLanguage}, newLocalLanguageInfo.tag=${newLocalLanguageInfo.tag}"
            )

            // Tapping the current language stores nothing and never restarts; only the welcome
            // flow still advances.
            if (checkSameLanguage) {
                if (fromWelcome) {
                    // fromWelcome为true时，切换到RegionSelectFragment
                    replaceFragment(RegionSelectFragment())
                }
                return
            }

            // 显示重启对话框
            val data = GlobalDialog.NormalDialogConfigInfo(
                getString(R.string.REBOOT_TO_APPLY_LANGUAGE),
                R.drawable.dialog_warn_origin,
                confirmText = getString(R.string.REBOOT_NOW),
                cancelText = getString(R.string.CANCEL)
            )

            // Cancel does nothing; only confirm applies the change.
            val dialogEvent = GlobalDialog.NormalDialogEvent(
                cancelEventListener = {},
                confirmEventListener = {
                    handleLanguageChange(info, newLocalLanguageInfo)
                }
            )

            // fromWelcome为true时不弹窗直接触发
            if (fromWelcome) {
                // In the welcome flow the dialog is skipped and the choice is applied immediately.
                handleLanguageChange(info, newLocalLanguageInfo)
            } else {
                GlobalDialog.NormalDialogFragment(data, dialogEvent).show(
                    requireActivity().supportFragmentManager,
                    null
                )
            }
        }
    }

    // 抽取语言切换逻辑为独立方法
    private fun handleLanguageChange(info: SettingLanguageInfo, newLocalLanguageInfo: LocalLanguageInfo) {
      // Runs in the fragment's lifecycleScope. Steps go in this order: store the language, apply
      // the locale, hide the loading view, then navigate or restart.
      lifecycleScope.launch {
          GlobalLoading.show(requireContext())
          val mainApplication = requireActivity().application as MainApplication

            // 先设置语言
            LocalLanguageManager.setLocalLanguageInfoWithoutCheck(newLocalLanguageInfo)

            // 更新语言环境
            requireContext().updateLocale(info.tag)

            Logger.d(TAG, "语言设置完成，开始执行切换: $info")

            // 执行重启
            GlobalLoading.dismiss()

            // The welcome path stays in this process and moves on to region selection; the other
            // path schedules a relaunch and ends the process.
            if (fromWelcome) {
                replaceFragment(RegionSelectFragment())
            } else {
                this@LanguageSettingFragment.restartAppByPendingIntent(requireContext())
            }

            // 更新本地UI状态
            localLanguageInfo.id = info.id
            // Updates the shared localLanguageInfo object in place instead of replacing the
            // reference.
            localLanguageInfo.tag = info.tag
            localLanguageInfo.cnName = info.cnName
            localLanguageInfo.showWords = info.showWords

            // 重建列表（保持响应式更新）
            updateLanguageInfoList = languageInfoList.map { item ->
                item.copy().apply {
                    // Only the chosen id is ticked. For example, with ids 1, 2, 3 and id 2 chosen,
                    // the ticks are false, true, false.
                    isTicked = item.id == info.id
                }
            }.toMutableList()


        }
    }

    /**
     * 重启整个应用
     *
     * @param context 上下文对象（建议传入 ApplicationContext 或 Activity）
     */
    fun restartApp(context: Context) {
        // Relaunches through the package's launch intent, closes the task when given an Activity,
        // then exits the JVM.
        val packageManager = context.packageManager
        val intent = packageManager.getLaunchIntentForPackage(context.packageName)

        // NEW_TASK lets the start work from a non-Activity context; CLEAR_TOP removes activities
        // above an existing instance.
        intent?.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or         // 关键flag：在新任务栈启动
                    Intent.FLAG_ACTIVITY_CLEAR_TOP)          // 关键flag：清除其上的Activity

        context.startActivity(intent)

        if (context is Activity) {
            // finishAffinity exists only on Activity, so other contexts skip it.
            context.finishAffinity()                        // 仅当传入Activity时关闭任务栈
        }
        Runtime.getRuntime().exit(0)                       // 终止进程
    }
    /**
     * 重启应用（通过 PendingIntent 和 AlarmManager 延迟执行）
     * @param context 上下文对象
     */
    fun restartAppByPendingIntent(context: Context) {
        // 获取应用启动 Intent
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // 创建 PendingIntent
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // 使用 AlarmManager 设置 500ms 后触发启动
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC uses wall-clock time and does not wake the device. On newer Android versions set()
        // is inexact, so the system may deliver it later than 500 ms.
        alarmManager.set(
            AlarmManager.RTC,
            System.currentTimeMillis() + 500, // 延迟 500ms
            pendingIntent
        )

        // 终止当前进程
        Log.d(TAG, "杀掉进程冷启动")
        // The alarm is already registered with the system, so it still fires after this process is
        // gone.
        Process.killProcess(Process.myPid())
        System.exit(0)

        Log.d(TAG, "杀掉进程冷启动 后")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 优先从保存状态中恢复关键参数
        savedInstanceState?.let {
            // A saved value wins over the constructor argument on recreation.
            if (it.containsKey(KEY_FROM_WELCOME)) {
                val savedFromWelcome = it.getBoolean(KEY_FROM_WELCOME)
                // 如果保存的值与当前值不一致，使用保存的值
                if (savedFromWelcome != fromWelcome) {
                    Log.w(TAG, "fromWelcome 状态不一致，使用保存的值: $savedFromWelcome")
                    fromWelcome = savedFromWelcome
                }
            }
        }
        // Must come before initLanguageInfoList, which compares each id with localLanguageInfo.id.
        localLanguageInfo = LocalLanguageManager.getMyLocalLanguageInfo(requireContext())
        languageInfoList = initLanguageInfoList().toMutableList()
        rootView = inflater.inflate(R.layout.setting_language_fragment, container, false)
        // Needs rootView and languageInfoList, which are set just above.
        initBaseView()
        return rootView
    }


    private fun initBaseView() {
        // The welcome header and the nav bar's title and back handler are set up only in the
        // welcome flow.
        if (fromWelcome) {
            rootView.findViewById<View>(R.id.welcomePageHeader).visibility =
                View.VISIBLE

             val navbar =rootView.findViewById<CustomNavBar>(R.id.pageHeaderWrapper).apply {
                 setTitle(getString(R.string.Language))
                 setOnLeftButtonClickListener(onBackClick)
             }
        }

        // 设置列表
        val linearLayoutManager = LinearLayoutManager(requireContext())
        val listView = rootView.findViewById<RecyclerView>(R.id.settingLanguageList)
        listView.layoutManager = linearLayoutManager
        // The adapter starts with languageInfoList itself, not a copy.
        settingLanguageAdapter = SettingLanguageAdapter(requireContext(), languageInfoList, onItemClickListener)
        listView.adapter = settingLanguageAdapter
    }

    private fun initLanguageInfoList(): MutableList<SettingLanguageInfo> {
        // Keeps languageList's order; no sorting happens here despite the variable name.
        val sortedLanguageList = languageList.map { item ->
            SettingLanguageInfo(
                id = item.id,
                tag = item.tag,
                showWords = item.showWords,
                cnName = item.cnName,
                isTicked = item.id == localLanguageInfo.id // 初始选中状态
            )
        }.toMutableList()

        return sortedLanguageList
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
