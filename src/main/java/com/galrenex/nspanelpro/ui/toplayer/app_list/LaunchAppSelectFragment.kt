/*
 * Lets the user choose which installed non-system app opens as the home app, and toggles an
 * accessibility back button from the same screen. The chosen package is stored under the secure
 * config key "LAUNCHABLE_HOME_APP", and the companion reads it back to launch that app, falling
 * back to this app's own launch intent. When the view is created, the views are bound, the nav bar
 * is wired, a list is built from PackageManager, version styles are applied, and a flow observer
 * keeps the switch in sync. Choosing a row that is not current opens a confirm dialog; confirming
 * saves the package, marks that row current, refreshes the list and launches the app.
 */
package com.galrenex.nspanelpro.ui.toplayer.app_list

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.manager.back_btn_service.BackButtonServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.activity.CommonFragmentLoaderActivity
import com.galrenex.nspanelpro.ui.base.MainApplication
import com.galrenex.nspanelpro.ui.common.GlobalDialog
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LaunchAppSelectFragment : Fragment() {

    companion object {
        const val TAG = "LaunchAppSelectFragment"

        /**
         * The loader activity is given this fragment's class name in the "FRAGMENT_CLASS" extra
         * and TAG as the intent action, so the fragment is shown through that generic host rather
         * than through its own activity.
         */
        fun start(context: Context) {
            val intent = Intent(context, CommonFragmentLoaderActivity::class.java).apply {
                action = TAG
                putExtra(
                    "FRAGMENT_CLASS",
                    LaunchAppSelectFragment::class.java.name
                )
            }
            context.startActivity(intent)
        }

        fun checkLaunchAppSet(context: Context, scope: CoroutineScope) {
            // The flag is set before launching, so after the first call later calls do nothing,
            // even if that first launch did not start anything.
            if (!MainApplication.hasJumpSetAppLaunched) {
                MainApplication.hasJumpSetAppLaunched = true
                launchAppSet(context, scope, true)
            }
        }

        fun launchAppSet(context: Context, scope: CoroutineScope, useDelay: Boolean = false) {
            scope.launch {
                if (useDelay) {
                    // The 100 ms wait applies only when useDelay is true, which is what
                    // checkLaunchAppSet passes; direct callers default to launching at once.
                    delay(100)
                }
                enableLaunchApp(context = context)
            }
        }

        /**
         * 启动设置的首页应用（未安装时启动本应用）
         */
        fun enableLaunchApp(context: Context) {
            val launchPackage = SecureConfigManager.getString("LAUNCHABLE_HOME_APP", context.packageName)
            // The key defaults to this app's package. If the stored package has no launch intent,
            // for example because it was uninstalled, this app's own launch intent is used
            // instead; if that is also null, nothing is started.
            val intent = context.packageManager.getLaunchIntentForPackage(launchPackage)
                ?: context.packageManager.getLaunchIntentForPackage(context.packageName)
            Log.d(TAG, "enableLaunchApp: $launchPackage $intent")
            // NEW_TASK is added because the given context may be a non-Activity context, which
            // cannot start an activity without it.
            intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent?.let { context.startActivity(it) }
        }
    }

    /**
     * The adapter receives this same list, so handleItemClick changes isCurrent on these objects
     * in place and then notifies the adapter.
     */
    private val appList = mutableListOf<LaunchAppItemData>()
    /**
     * Stays null until the first confirmed selection; loadLaunchableApps uses its own local value
     * rather than this field.
     */
    private var currentLaunchPackage: String? = null

    // UI Components
    private lateinit var recyclerView: RecyclerView
    private lateinit var navBar: CustomNavBar
    private lateinit var tvApp: TextView
    /**
     * Despite its name, this item's switch controls the accessibility button through
     * BackButtonServiceManager, not the home app.
     */
    lateinit var currentLaunchApp: CKTouchableItem

    private lateinit var adapter: LaunchAppItemAdapter

    // Version styles
    private val versionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler(
        {
            // VersionUtils.inchHandler receives two maps that differ only in their padding and
            // icon sizes; a null result leaves versionStyles empty, so no styles are applied.
            mapOf(
                "container" to listOf(
                    VersionViewStyle.PaddingStyle(12f, 18f, 0f, 18f)
                ),
                "switchIcon" to listOf(
                    VersionViewStyle.IconStyle(66f, 35f)
                )
            )
        },
        {
            mapOf(
                "container" to listOf(
                    VersionViewStyle.PaddingStyle(12f, 15f, 0f, 15f)
                ),
                "switchIcon" to listOf(
                    VersionViewStyle.IconStyle(65f, 34f)
                )
            )
        }
    ) ?: emptyMap()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_launch_app_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView must run first because every later step uses its lateinit views, and
        // loadLaunchableApps creates the adapter that handleItemClick later notifies.
        initView(view)
        setupNavBar()
        loadLaunchableApps()
        applyVersionStyle()
        initEnableAccessibilityButtonObserver()
    }

    private fun initView(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        navBar = view.findViewById(R.id.navBar)
        currentLaunchApp = view.findViewById(R.id.currentLaunchApp)
        tvApp = view.findViewById(R.id.tvApp)

        // 设置切换监听器
        currentLaunchApp.setOnSwitchClickListener {
            changeItemSwitch()
        }
        // The switch starts from the manager's current value;
        // initEnableAccessibilityButtonObserver keeps it updated after that.
        currentLaunchApp.setSwitchStatus(BackButtonServiceManager.getEnableAccessibilityButton())

    }

    private fun changeItemSwitch() {
        // The new state is the negation of the manager's stored value, not of what the switch
        // shows. For example, stored true becomes false, is saved, and then shown; the report runs
        // in the view's lifecycle scope.
        val isEnable = !BackButtonServiceManager.getEnableAccessibilityButton()
        BackButtonServiceManager.setAccessibilityButton(isEnable)

        Log.d(TAG, "changeItemSwitch: $isEnable")

        currentLaunchApp.setSwitchStatus(isEnable)
        viewLifecycleOwner.lifecycleScope.launch {
            BackButtonServiceManager.reportEnableAccessibilityButton()
        }
    }

    private fun applyVersionStyle() {

        // A key that is missing from versionStyles is skipped, so an empty map leaves both views
        // unchanged.
        versionStyles["container"]?.let { styles ->
            ViewStyleApplier.applyStyles(currentLaunchApp.containerView, styles)
        }

        versionStyles["switchIcon"]?.let { styles ->
            ViewStyleApplier.applyStyles(currentLaunchApp.getSwitchIcon(), styles)
        }

    }

    private fun setupNavBar() {
        navBar.setOnLeftButtonClickListener {
            // The back button closes the whole host activity instead of popping this fragment.
            requireActivity().finish()
        }
    }

    private fun initEnableAccessibilityButtonObserver() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is tied to the view lifecycle and stops when the view is destroyed; each
            // emitted value overwrites the switch state.
            BackButtonServiceManager.enableAccessibilityButtonFlow.collect { isEnable ->
                Log.d(TAG, "getEnableAccessibilityButtonFlow: $isEnable")
                currentLaunchApp.setSwitchStatus(isEnable)
            }
        }
    }

    private fun loadLaunchableApps() {
        var launchPackage = SecureConfigManager.getString(
            "LAUNCHABLE_HOME_APP",
            requireContext().packageName
        )
        // If the stored package is no longer installed, this app's own package is treated as
        // current, so its row gets the mark even though the stored value is unchanged.
        if (!isAppInstalled(launchPackage)) {
            launchPackage = requireContext().packageName
        }

        Log.d(TAG, "loadLaunchableApps currentLaunchPackage: $launchPackage")

        val packageManager = requireContext().packageManager
        val packages = packageManager.getInstalledPackages(0)

        // 用户安装的应用
        val userApps = packages
            .filter { packageInfo ->
                val applicationInfo = packageInfo.applicationInfo
                // Packages with null applicationInfo are dropped, and only packages without
                // FLAG_SYSTEM remain; the result is sorted by visible label.
                if (applicationInfo != null) {
                    (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0
                } else false
            }
            .sortedBy { it.applicationInfo?.loadLabel(packageManager).toString() }
            .toMutableList()

        // 前置app
        addPreApp(packageManager, requireContext(), userApps)

        Log.d(TAG, "loadDownloadedApps: $userApps")

        // The list is cleared so that rebuilding it does not add duplicate rows.
        appList.clear()
        userApps.forEach { packageInfo ->
            val appName = packageInfo.applicationInfo?.loadLabel(packageManager).toString()
            val pkgName = packageInfo.packageName
            // At most one row is marked current, because each package name appears once and
            // addPreApp never inserts a duplicate.
            val isCurrent = pkgName == launchPackage
            val appLogo: Drawable = packageManager.getApplicationIcon(pkgName)

            val launchAppItemData = LaunchAppItemData(
                appLogo = appLogo,
                titleText = appName,
                packageName = pkgName,
                isCurrent = isCurrent,
            )
            appList.add(launchAppItemData)

            Log.d(TAG, "loadDownloadedApps pkgName: $pkgName")
        }

        // Each call builds a new adapter over the shared appList.
        setupRecyclerView()
    }

    /**
     * 添加前置app
     */
    private fun addPreApp(
        pm: PackageManager,
        context: Context,
        userApps: MutableList<PackageInfo>
    ) {
        // This app is put at the top only if it is not already in the list, for example when its
        // system flag caused it to be filtered out; otherwise it keeps its sorted place. A lookup
        // failure is logged and leaves the list unchanged.
        try {
            val packageName = context.packageName
            val packageInfo = pm.getPackageInfo(packageName, 0)
            if (!userApps.any { it.packageName == packageName }) {
                userApps.add(0, packageInfo)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Current app info load failed")
        }
    }

    private fun setupRecyclerView() {
        // The click callback ignores the position and passes only the item, and the same style map
        // is given to the rows.
        adapter = LaunchAppItemAdapter(
            items = appList,
            onItemClick = { _, item ->
                onSelectLaunchAppClick(item)
            },
            versionStyles = versionStyles
        )

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
    }


    /**
     * 处理item的点击事件，设置对应的可启动app
     * */
    private fun handleItemClick(item: LaunchAppItemData) {

        // 设置首页启动应用
        SecureConfigManager.putString(
            "LAUNCHABLE_HOME_APP",
            item.packageName
        )

        // 记录当前packageName
        currentLaunchPackage = item.packageName

        // 更新当前app
        appList.forEach { it ->
            it.isCurrent = it.packageName == currentLaunchPackage
        }

        // 刷新列表
        adapter.notifyDataSetChanged()

        // 设置启动app
        enableLaunchApp(requireContext())
    }

    /**
     * This is the entry point for row taps. Confirming the dialog runs handleItemClick, which
     * saves the package to config, sets currentLaunchPackage, marks only the matching row current,
     * refreshes the adapter and launches the chosen app.
     */
    private fun onSelectLaunchAppClick(
        item: LaunchAppItemData,
    ) {
        Log.d(TAG, "onSelectLaunchAppClick: $item $currentLaunchPackage")

        // 检查是否为当前项
        if (item.isCurrent) {
            // Tapping the row that is already current does nothing and shows no dialog.
            return
        }

        // 弹窗，是否确认设置
        val tips = getString(R.string.LAUNCH_APP_SET_CONFIRM)
            .replace("%str", item.titleText)
        val confirmStr = getString(R.string.CONFIRM)
        val cancelStr = getString(R.string.CANCEL)

        // 创建对话框配置
        val configInfo = GlobalDialog.NormalDialogConfigInfo(
            title = tips,
            confirmText = confirmStr,
            cancelText = cancelStr,
            headerImageId = R.drawable.dialog_warn_origin
        )

        // 创建事件监听器
        val event = GlobalDialog.NormalDialogEvent(
            confirmEventListener = { handleItemClick(item)}
        )

        // 创建并显示对话框
        val dialog = GlobalDialog.NormalDialogFragment(configInfo, event)
        dialog.show(requireActivity().supportFragmentManager, "")
    }

    /**
     * Returns true whenever getPackageInfo succeeds with the given flags and false only on
     * NameNotFoundException; any other exception is passed up to the caller.
     */
    private fun isAppInstalled(packageName: String): Boolean {
        return try {
            requireContext().packageManager.getPackageInfo(packageName, 131072)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
