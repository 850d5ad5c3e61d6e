/*
 * Shows the apps returned by FDroidUtils in a grid sorted by label, and opens the tapped app or,
 * failing that, its system settings page. onCreate binds the views, wires the nav bar and the grid
 * adapter, then applies layout styles that VersionUtils.getAdapterKey resolves from StyleAdapter.
 * Loading is posted to the main thread. It shows GlobalLoading, builds AppInfo records in
 * lifecycleScope, and either fills the adapter or swaps in the empty-state view. The grid's column
 * count and item decoration both come from StyleAdapter, so the grid must exist before the styles
 * are applied.
 */
package com.galrenex.nspanelpro.ui.toplayer.app_list

import com.galrenex.nspanelpro.utils.UICoverUtils
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.common.utils.FDroidUtils
import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.adapter.AppListAdapter
import com.galrenex.nspanelpro.ui.adapter.EdgePaddingItemDecoration
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.layout.Empty
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R
import kotlinx.coroutines.launch

class AppListActivity : BaseActivity() {

    private lateinit var navBar: CustomNavBar
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyStateLayout: Empty
    private lateinit var listContainer: FrameLayout

    private lateinit var adapter: AppListAdapter
    private val fDroidApps = mutableListOf<AppInfo>() // 存放 F-Droid 应用

    // 版本适配相关
    private var currentDecoration: EdgePaddingItemDecoration? = null
    /**
     * Three maps of style keys for VersionUtils.getAdapterKey to pick from. An entry is either a
     * constant (spanCount 4 and 2 in the last two maps) or a lambda that reads
     * ThemeRepository.theme. In all three maps, themes other than "classic" and "classic1" get
     * zero container side margins and a per-item margin. Those two themes get 14dp side margins
     * and a null item margin, which leaves the grid with no EdgePaddingItemDecoration.
     */
    private val StyleAdapter = UIAdapterMap(
        mapOf(
            "spanCount" to {
                // With theme "classic" or "classic1" this map yields 2 columns; any other theme
                // name yields 3.
                val theme = ThemeRepository.theme
                if (theme != "classic" && theme != "classic1") 3 else 2
            },
            // 列表容器边距适配：内容区域整体与边缘的间距
            "listContainerMargin" to {
                val theme = ThemeRepository.theme
                if (theme != "classic" && theme != "classic1") {
                    VersionViewStyle.MarginStyle(leftDp = 0, rightDp = 0)
                } else {
                    VersionViewStyle.MarginStyle(leftDp = 14, rightDp = 14)
                }
            },
            "listItemMargin" to {
                val theme = ThemeRepository.theme
                if (theme != "classic" && theme != "classic1") {
                    // Item margins in this map are smaller than in the other two maps (1/1/2 dp
                    // versus 3/3/6 dp).
                    VersionViewStyle.MarginStyle(leftDp = 1, rightDp = 1, bottomDp = 2)
                } else {
                    null  // 不设置，保持当前间距
                }
            },
        ),
        mapOf(
            "spanCount" to 4,
            "listContainerMargin" to {
                val theme = ThemeRepository.theme
                if (theme != "classic" && theme != "classic1") {
                    VersionViewStyle.MarginStyle(leftDp = 0, rightDp = 0)
                } else {
                    VersionViewStyle.MarginStyle(leftDp = 14, rightDp = 14)
                }
            },
            "listItemMargin" to {
                val theme = ThemeRepository.theme
                if (theme != "classic" && theme != "classic1") {
                    VersionViewStyle.MarginStyle(leftDp = 3, rightDp = 3, bottomDp = 6)
                } else {
                    null  // 不设置，保持当前间距
                }
            },
        ),
        mapOf(
            "spanCount" to 2,
            "listContainerMargin" to {
                val theme = ThemeRepository.theme
                if (theme != "classic" && theme != "classic1") {
                    VersionViewStyle.MarginStyle(leftDp = 0, rightDp = 0)
                } else {
                    VersionViewStyle.MarginStyle(leftDp = 14, rightDp = 14)
                }
            },
            "listItemMargin" to {
                val theme = ThemeRepository.theme
                if (theme != "classic" && theme != "classic1") {
                    VersionViewStyle.MarginStyle(leftDp = 3, rightDp = 3, bottomDp = 6)
                } else {
                    null  // 不设置，保持当前间距
                }
            },
        )
    )

    /**
     * The view lookups must come before the setup calls, because each lateinit view is first read
     * there. setupRecyclerView must also run before applyVersionStyles, because
     * updateLayoutSpanCount only changes a GridLayoutManager that is already installed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_list)

        navBar = findViewById(R.id.navBar)
        recyclerView = findViewById(R.id.recyclerView)
        emptyStateLayout = findViewById(R.id.emptyStateLayout)
        listContainer = findViewById(R.id.listContainer)
        setupNavBar()
        setupRecyclerView()
        applyVersionStyles()

        // 界面完成布局后再加载应用列表
        window.decorView.post {
            // Runs on the main thread, so GlobalLoading.show and the start of the lifecycleScope
            // coroutine both happen there.
            loadFDroidAppsAsync()
        }
    }

    private fun setupNavBar() {
        // The left button closes this activity; the right button passes this activity to
        // LaunchAppSelectFragment.start.
        navBar.setOnLeftButtonClickListener { finish() }
        navBar.setOnRightButtonClickListener {
            LaunchAppSelectFragment.start(this@AppListActivity)
        }
    }

    // ========== 适配相关方法 ==========

    /**
     * 应用版本适配样式
     */
    private fun applyVersionStyles() {
        // 1. 应用列表容器边距
        val containerMargin = VersionUtils.getAdapterKey<VersionViewStyle.MarginStyle?>(StyleAdapter, "listContainerMargin")
        // A null container margin leaves listContainer's current margins untouched.
        containerMargin?.let { style ->
            ViewStyleApplier.applyMarginStyle(listContainer, style)
        }

        // 2. 先更新 ItemDecoration（会使用最新的 spanCount）
        updateItemDecoration()

        // 3. 再更新布局管理器的 spanCount
        val spanCount = VersionUtils.getAdapterKey<Int?>(StyleAdapter, "spanCount")
        // A null spanCount keeps the grid's existing column count, which is 3 as set by
        // setupRecyclerView.
        spanCount?.let { span ->
            updateLayoutSpanCount(span)
        }
    }

    /**
     * 更新RecyclerView的ItemDecoration（边距）
     */
    private fun updateItemDecoration() {
        // 移除旧的 ItemDecoration
        currentDecoration?.let { recyclerView.removeItemDecoration(it) }

        // 获取新的边距配置
        val itemMargin = VersionUtils.getAdapterKey<VersionViewStyle.MarginStyle?>(StyleAdapter, "listItemMargin")
        // Falls back to 2 columns when the style map gives none. This value is read from
        // StyleAdapter directly, not from the GridLayoutManager's current spanCount.
        val spanCount = VersionUtils.getAdapterKey<Int?>(StyleAdapter, "spanCount")?:2

        // For the classic themes itemMargin is null, so the old decoration is removed and none
        // replaces it, and items get no extra edge padding.
        if (itemMargin != null) {
            // Each side is converted from dp to px with UICoverUtils.dpToPxExt, and a missing side
            // becomes 0 px. For example, MarginStyle(leftDp = 3, rightDp = 3, bottomDp = 6) gives
            // start and end margins of dpToPxExt(3) and a bottom margin of dpToPxExt(6).
            val decoration = EdgePaddingItemDecoration(
                startMargin = itemMargin.leftDp?.let { UICoverUtils.dpToPxExt(it) } ?: 0,
                endMargin = itemMargin.rightDp?.let { UICoverUtils.dpToPxExt(it) } ?: 0,
                bottomMargin = itemMargin.bottomDp?.let { UICoverUtils.dpToPxExt(it) } ?: 0,
                spanCount = spanCount  // 传入 spanCount 用于网格布局的边距计算
            )

            recyclerView.addItemDecoration(decoration)
            // Kept so that the next call removes exactly this instance instead of stacking a
            // second decoration.
            currentDecoration = decoration

            // 触发重新布局，让新的 decoration 生效
            recyclerView.invalidateItemDecorations()
        }
    }

    /**
     * 动态更新布局管理器的列数
     */
    private fun updateLayoutSpanCount(spanCount: Int) {
        Log.d(TAG, "updateLayoutSpanCount: $spanCount")
        // The safe cast means the column count stays unchanged when the layout manager is missing
        // or is not a grid.
        val layoutManager = recyclerView.layoutManager as? GridLayoutManager
        layoutManager?.spanCount = spanCount

        // 触发重新布局，让 decoration 重新应用
        recyclerView.invalidateItemDecorations()
    }

    private fun setupRecyclerView() {
        // Tapping an item passes its packageName to launchApp; the adapter also receives
        // packageManager.
        adapter = AppListAdapter(packageManager) { app ->
            launchApp(app.packageName)
        }
        // 初始列数为3，随后由版本适配更新
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = adapter
    }

    private fun loadFDroidAppsAsync() {
        // The loading overlay stays up until the coroutine reaches GlobalLoading.dismiss at its
        // end.
        GlobalLoading.show(this)

        lifecycleScope.launch {
            // Runs inside lifecycleScope, so the work is cancelled if the activity is destroyed
            // before it finishes.
            val packageInfos = FDroidUtils.getPackagesFromFDroid(this@AppListActivity)

            // createAppInfoFromPackage returns null for entries without applicationInfo, and
            // mapNotNull drops them. sortedBy uses String ordering, which is case-sensitive, so
            // "Zeta" sorts before "alpha".
            val list = packageInfos
                .mapNotNull { info -> createAppInfoFromPackage(info!!) }
                .sortedBy { it.name } // 按名称排序

            // An empty result only toggles the views; fDroidApps and the adapter keep whatever
            // data they held before.
            if (list.isEmpty()) {
                showEmptyView()
            } else {
                hideEmptyView()
                // fDroidApps is cleared before the new list is added, so a repeated load never
                // duplicates entries.
                fDroidApps.clear()
                fDroidApps.addAll(list)
                adapter.setData(list)
            }

            GlobalLoading.dismiss()
        }
    }

    private fun createAppInfoFromPackage(packageInfo: PackageInfo): AppInfo? {
        val appInfo = packageInfo.applicationInfo
        if (appInfo == null) {
            Log.d(TAG, "获取不到:applicationInfo packageInfo=$packageInfo")
            return null
        }
        // The label comes from PackageManager, so it is the name the system shows for the app
        // rather than its package name.
        val appName = appInfo.let { packageManager.getApplicationLabel(it).toString() }
        val packageName = packageInfo.packageName
        // This icon is a resource id in the listed app's own package, not in this one, and it is 0
        // when the app declares no icon.
        val iconRes = appInfo.let { it.icon } // 这里直接返回内置应用图标

        return AppInfo(packageName, appName, iconRes)
    }

    /**
     * Opens the app's launch entry point. It falls back to the app's system settings page when
     * there is no launch intent or when startActivity throws, for example with
     * ActivityNotFoundException.
     */
    private fun launchApp(packageName: String) {
        try {
            val intent = packageManager.getLaunchIntentForPackage(packageName)
            if (intent != null) {
                startActivity(intent)
            } else {
                openAppDetails(packageName)
            }
        } catch (e: Exception) {
            openAppDetails(packageName)
        }
    }

    private fun openAppDetails(packageName: String) {
        // The "package:" URI tells the settings screen which app's details to show.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:$packageName")
        startActivity(intent)
    }

    private fun showEmptyView() {
        // The empty view and the grid are shown one at a time; hideEmptyView reverses this.
        emptyStateLayout.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun hideEmptyView() {
        emptyStateLayout.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Log tag for this activity's debug messages.
         */
        private const val TAG = "AppListActivity"
    }
}
