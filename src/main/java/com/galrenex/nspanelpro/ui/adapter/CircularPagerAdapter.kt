/*
 * Serves the pages of a ViewPager2, one page per string key in showableList. The list starts as
 * the constructor's list and is then replaced by each repository emission, keeping only keys that
 * contain a supported tag. A key picks its view type by substring match, the type picks its layout
 * and holder class, and binding starts that holder's own data collection. The last bound holder of
 * each type is kept so that cleanup can release it. Call cleanup when the adapter is no longer
 * used, so the repository collection stops.
 */
package com.galrenex.nspanelpro.ui.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.viewholder.BrowserViewHolder
import com.galrenex.nspanelpro.ui.viewholder.CardListViewHolder
import com.galrenex.nspanelpro.ui.viewholder.EnergyViewHolder
import com.galrenex.nspanelpro.ui.viewholder.MainViewHolder
import com.galrenex.nspanelpro.ui.viewholder.WebShortcutViewHolder
import com.galrenex.nspanelpro.ui.viewholder.models.thermostat.ThermostatViewHolder
import com.galrenex.nspanelpro.ui.viewholder.thermostat_system.ThermostatSystemViewHolder
import com.veltaFen.R
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

/**
 * 基于ViewPager2的循环页面适配器
 */
class CircularPagerAdapter(
    private val context: Context,
    private val viewPager: ViewPager2, // ViewPager引用
    initShowList: List<String>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keys are matched against these tags with contains, not equality, so a key like "thingList"
     * followed by a suffix still counts as a card list page.
     */
    companion object {
        private const val TAG = "CircularPagerAdapter"

        /**
         * 设备列表 tag，可带后缀（按包含关系匹配）
         */
        const val THING_LIST_TAG = "thingList"
        const val SCENE_LIST_TAG = "sceneList"
        const val MAIN_TAG = "main" // 自定义的主页面 tag
        const val THERMOSTAT_TAG = "tcList" // 温控页面
        const val ENERGY_TAG = "energyPannel"
        const val BROWSER_TAG = "webScreen"
        const val WEB_SHORTCUT_TAG = "custom_webShortcut_"
        const val THERMOSTAT_SYSTEM_TAG = "thermostatSystem"

        // 视图类型
        const val VIEW_TYPE_CARD_LIST = 0
        /**
         * The numbers only need to differ from each other. VIEW_TYPE_WEATHER is never returned by
         * getItemViewType.
         */
        const val VIEW_TYPE_MAIN = 1
        const val VIEW_TYPE_THERMOSTAT = 2
        const val VIEW_TYPE_WEATHER = 3
        const val VIEW_TYPE_ENERGY = 4
        const val VIEW_TYPE_BROWSER = 5
        const val VIEW_TYPE_WEB_SHORTCUT = 6
        const val VIEW_TYPE_THERMOSTAT_SYSTEM = 7
    }

    // 支持的视图类型列表
    private val supportedTag = listOf(THING_LIST_TAG, SCENE_LIST_TAG, MAIN_TAG, THERMOSTAT_TAG,
        ENERGY_TAG, BROWSER_TAG, WEB_SHORTCUT_TAG, THERMOSTAT_SYSTEM_TAG)

    // 引用管理
    private var cardListViewHolder: CardListViewHolder? = null
    /**
     * Each field holds only the most recently bound holder of its type, since onBindViewHolder
     * overwrites it. Earlier holders of the same type are not reached by cleanup.
     */
    private var mainViewHolder: MainViewHolder? = null
    private var thermostatViewHolder: ThermostatViewHolder? = null
    private var energyViewHolder: EnergyViewHolder? = null
    private var browserViewHolder: BrowserViewHolder? = null
    private var webShortcutViewHolder: WebShortcutViewHolder? = null
    private var thermostatSystemViewHolder: ThermostatSystemViewHolder? = null

    // 管理多页面模式下所有CardListViewHolder的弱引用
    private val cardListHolders = ArrayList<WeakReference<CardListViewHolder>>()

    /**
     * Main dispatcher plus SupervisorJob, so a failing child does not cancel the others. cleanup
     * cancels the scope, which ends the repository collection started in init.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // 默认屏幕名称
    private val defaultScreenName = context.getString(R.string.EXTEBNDED_SCREEN)

    // 显示的视图列表，直接作为数据源
    internal var showableList = initShowList

    /**
     * 页面数量变化监听器
     */
    interface OnPageCountChangeListener {
        /**
         * 当页面数量变化时调用
         * @param newCount 新的页面数量
         */
        fun onPageCountChanged(newCount: Int)
    }

    // 页面数量变化监听器
    private var pageCountChangeListener: OnPageCountChangeListener? = null

    /**
     * Stable IDs rely on getItemId, which derives each page's ID from its key string.
     */
    init {
        // 启用稳定ID
        setHasStableIds(true)
        // 设置页面数量变化监听
        setupPageCountListener()
    }

    /**
     * 设置页面数量变化监听器
     */
    fun setOnPageCountChangeListener(listener: OnPageCountChangeListener) {
        // Read at each emission, so only list changes that arrive after this call are reported.
        pageCountChangeListener = listener
    }

    /**
     * 设置页面数量变化监听
     */
    private fun setupPageCountListener() {
        coroutineScope.launch {
            // collectLatest drops a pending handler when a newer list arrives. The comparison
            // below is structural, so re-emitting the same keys in the same order triggers no
            // refresh.
            PannelsRepository.getShowablePannelsFlow().collectLatest { tempList ->
                // 只接收支持展示的名字
                val targetList = tempList.filter { isSupportView(it) }
                Log.d(TAG, "最终页面列表 $targetList")

                // 只有当列表发生变化时才更新
                if (targetList != showableList) {
                    showableList = targetList
                    // Every page is rebound and every position is refreshed, because the whole key
                    // list may have been reordered, added to or shortened.
                    notifyDataSetChanged()

                    // 通知页面数量变化监听器
                    pageCountChangeListener?.onPageCountChanged(showableList.size)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return showableList.size
    }

    override fun getItemViewType(position: Int): Int {
        // getItemCount equals the list size, so RecyclerView only asks for existing positions and
        // the list is not empty here. The modulo keeps the index in range, for example position 4
        // with three keys reads index 1.
        val actualPosition = position % showableList.size
        val item = showableList[actualPosition]

        // 优先匹配带后缀的类名
        return when {
            // Order decides ties. A key containing both "main" and "tcList" maps to
            // VIEW_TYPE_MAIN, because the main check comes before the thermostat one. A key
            // containing none of the tags also falls back to the main page.
            item.contains(THING_LIST_TAG) || item.contains(SCENE_LIST_TAG)-> VIEW_TYPE_CARD_LIST
            item.contains(MAIN_TAG) -> VIEW_TYPE_MAIN
            item.contains(THERMOSTAT_TAG) -> VIEW_TYPE_THERMOSTAT
            item.contains(ENERGY_TAG) -> VIEW_TYPE_ENERGY
            item.contains(BROWSER_TAG) -> VIEW_TYPE_BROWSER
            item.contains(WEB_SHORTCUT_TAG) -> VIEW_TYPE_WEB_SHORTCUT
            item.contains(THERMOSTAT_SYSTEM_TAG) -> VIEW_TYPE_THERMOSTAT_SYSTEM
            else -> VIEW_TYPE_MAIN
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflateMain = {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.page_main, parent, false)
            MainViewHolder(view, context)
        }
        // The view type alone picks the layout, because the key is not available here.
        // Key-specific work happens later in the bind methods.
        val viewHolder = when (viewType) {
            VIEW_TYPE_CARD_LIST -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.page_card_list, parent, false)
                val cardListHolder = CardListViewHolder(view, context)
                // Also tracked weakly, so orientation changes can reach every card list holder
                // still alive without keeping recycled ones in memory.
                cardListHolders.add(WeakReference(cardListHolder))
                cardListHolder
            }
            VIEW_TYPE_MAIN -> inflateMain()
            VIEW_TYPE_THERMOSTAT -> {
                // The horizontal thermostat layout is used only when both checks hold. The choice
                // is made when the holder is created, not when it is rebound.
                val layoutId = if(SystemSettingManager.isLandscapeScreen() && VersionUtils.is228()){
                    R.layout.page_thermostat_horizontal
                }else{
                    R.layout.page_thermostat
                }
                val view = LayoutInflater.from(parent.context)
                    .inflate(layoutId, parent, false)
                ThermostatViewHolder(view,context)
            }
            VIEW_TYPE_ENERGY -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.page_energy, parent, false)
                EnergyViewHolder(view, context)
            }
            VIEW_TYPE_BROWSER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.page_browser, parent, false)
                BrowserViewHolder(view, context)
            }
            VIEW_TYPE_WEB_SHORTCUT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.page_web_shortcut, parent, false)
                WebShortcutViewHolder(view, context)
            }
            VIEW_TYPE_THERMOSTAT_SYSTEM -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.page_thermostat_system, parent, false)
                ThermostatSystemViewHolder(view, context)
            }
            else -> inflateMain()
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val actualPosition = position % showableList.size
        Log.d(TAG, "onBindViewHolder position $position")

        // Only the page at the pager's current position updates the repository's current panel.
        // Binding off-screen neighbours leaves it unchanged.
        if (position == viewPager.currentItem) {
            Log.d(TAG, " Holder 为展当前绑定的示的视图，更新 currentPanel | position=$position")
            PannelsRepository.setCurrentPanel(position)
        }

        when (holder) {
            is CardListViewHolder -> {
                // Stores the holder for cleanup and then runs the bind method for its type. A
                // holder of any other class is neither stored nor bound.
                cardListViewHolder = holder
                bindCardListPage(holder, actualPosition)
            }
            is MainViewHolder -> {
                mainViewHolder = holder
                bindMainPage(holder, actualPosition)
            }
            is ThermostatViewHolder -> {
                thermostatViewHolder = holder
                bindThermostatPage(holder, actualPosition)
            }
            is EnergyViewHolder -> {
                energyViewHolder = holder
                bindEnergyPage(holder, actualPosition)
            }
            is BrowserViewHolder -> {
                browserViewHolder = holder
                bindBrowserPage(holder, actualPosition)
            }
            is WebShortcutViewHolder -> {
                webShortcutViewHolder = holder
                bindWebShortcutPage(holder, actualPosition)
            }
            is ThermostatSystemViewHolder -> {
                thermostatSystemViewHolder = holder
                bindThermostatSystemPage(holder, actualPosition)
            }
        }
    }

    fun notifyScreenOrientationChanged() {
        // References whose holder was already collected return null and are skipped.
        cardListHolders.forEach { holder ->
            holder.get()?.updateSpanCount()
        }
        // Only pages whose key contains one of these three tags are refreshed. For example,
        // ["main","tcList","webScreen"] yields notifyItemChanged for indices 1 and 2.
        val headerWebPageList = listOf(THERMOSTAT_TAG, ENERGY_TAG, BROWSER_TAG)
        showableList.indices.filter {
            val itemString = showableList[it]
            headerWebPageList.any { itemString.contains(it) }
        }.forEach {
            notifyItemChanged(it)
        }
    }

    /**
     * 绑定温控系统页面，需要 Context 为 LifecycleOwner
     */
    private fun bindThermostatSystemPage(holder: ThermostatSystemViewHolder, position: Int) {
        Log.d(TAG, "bindThermostatSystemPage: position=$position")
        // The holder needs a lifecycle to bind to. If the context is not a LifecycleOwner, the
        // page stays unbound and only an error is logged.
        val lifecycleOwner = context as? LifecycleOwner
        if (lifecycleOwner != null) {
            holder.bind(lifecycleOwner)
            Log.d(TAG, "ThermostatSystemViewHolder.bind() 已调用")
        } else {
            Log.e(TAG, "Context is not a LifecycleOwner, cannot bind ThermostatSystemViewHolder")
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // Web shortcut holders release their page when recycled, not only in cleanup. Other types
        // keep their resources until cleanup.
        if (holder is WebShortcutViewHolder) {
            holder.cleanup()
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Any holder implementing SplitScreenPageLifecycle is told its page is hidden whenever it
        // leaves the window.
        if (holder is SplitScreenPageLifecycle) {
            holder.onPageHide()
        }
    }

    override fun getItemId(position: Int): Long {
        // 防止空列表时取模0导致除零异常
        if (showableList.size == 0) return -1L
        val actualPosition = position % showableList.size
        val item = showableList[actualPosition]

        // 以页面标识生成稳定ID
        return "$item#0".hashCode().toLong()
    }

    // 判断输入的名字是否支持展示
    private fun isSupportView(tag: String): Boolean {
        // True when the tag contains any supported tag, so suffixed names such as "thingList" plus
        // a suffix pass.
        return supportedTag.findLast { tag.contains(it) } != null
    }

    private fun bindCardListPage(holder: CardListViewHolder, actualPosition: Int) {
        // The full key, suffix included, selects this page's entries in both repository maps.
        val key = showableList[actualPosition]

        // 从仓库获取该页面对应的列表与名称
        val listFlow = PannelsRepository.screenListMap[key]
        val nameFlow = PannelsRepository.screenNameMap[key]

        // If the key has no name or list entry, that collection is skipped. The current-cards
        // collection starts regardless.
        nameFlow?.let {
            holder.startScreenNameCollection(it)
        }
        listFlow?.let {
            holder.startScreenListCollection(it)
        }
        holder.startCurrentCardsCollection()
    }

    private fun bindMainPage(holder: MainViewHolder, actualPosition: Int) {
        // Runs in a new Main scope rather than coroutineScope, so the cancel in cleanup does not
        // stop this launch.
        CoroutineScope(Dispatchers.Main).launch {  holder.bind() }
    }

    private fun bindThermostatPage(holder: ThermostatViewHolder, actualPosition: Int) {
    }

    private fun bindEnergyPage(holder: EnergyViewHolder, actualPosition: Int) {
    }

    private fun bindBrowserPage(holder: BrowserViewHolder, actualPosition: Int) {
    }

    private fun bindWebShortcutPage(holder: WebShortcutViewHolder, actualPosition: Int) {
        // Drops the tag's length from the front of the key, so "custom_webShortcut_news" loads
        // "news". This assumes the key starts with the tag, although the view type was chosen by
        // contains.
        val name = showableList[actualPosition].substring(WEB_SHORTCUT_TAG.length)
        holder.loadPage(name)
    }

    /**
     * 清理ViewHolder资源
     */
    fun cleanup() {
        // Cancelled first, so no late emission rebinds holders while they are being released.
        coroutineScope.cancel("adapter is cleanup")
        Log.d(TAG, "清理CircularPagerAdapter资源")
        cardListViewHolder?.cleanup()
        mainViewHolder?.cleanup()
        thermostatViewHolder?.cleanup()
        energyViewHolder?.cleanup()
        browserViewHolder?.cleanup()
        webShortcutViewHolder?.cleanup()
        thermostatSystemViewHolder?.cleanup()

        // Clearing the fields stops the adapter from holding released holders. The weak list of
        // card list holders is not cleared here.
        cardListViewHolder = null
        mainViewHolder = null
        thermostatViewHolder = null
        energyViewHolder = null
        browserViewHolder = null
        webShortcutViewHolder = null
        thermostatSystemViewHolder = null
    }

    /**
     * 根据页面标识符获取对应的ViewPager位置
     * @param pageKey 页面标识符
     * @return ViewPager中的位置，-1表示未找到
     */
    fun getPagePosition(pageKey: String): Int {
        // Exact match only. A suffixed key must be given in full. The index equals the pager
        // position because getItemCount equals the list size.
        return showableList.indexOfFirst { it == pageKey }
    }

    /**
     * 获取当前显示的页面列表
     * @return 当前显示的页面列表
     */
    fun getCurrentShowableList(): List<String> {
        // Returns the list the adapter currently uses, which the next repository emission may
        // replace.
        return showableList
    }
}
