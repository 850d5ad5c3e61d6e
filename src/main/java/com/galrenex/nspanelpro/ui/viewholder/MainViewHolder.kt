/*
 * Renders one home-screen page as a GridLayout of tiles and keeps it in step with the theme layout
 * and the display settings. Each emission of the combined theme and display flows runs bind. Bind
 * marks all pooled tiles reusable, then renders the classic or simple layout, letting each tile
 * reclaim a matching pooled view and its grid view holders or inflate and bind new ones. Tiles
 * left unclaimed are detached and cleaned up, and unattached ones are added. Once each view's
 * queued work has run, the activity's first-bind signal is completed. Device tiles whose device is
 * not yet stored wait on a device flow and render later, and cleanup tears down views, holders and
 * the coroutine scope.
 */
package com.galrenex.nspanelpro.ui.viewholder

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.dnd_mode.DndRuntime
import com.galrenex.common.model.LayoutItem
import com.galrenex.common.model.Payload
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.config.GridConfig
import com.galrenex.nspanelpro.config.GridConfig.ScreenType
import com.galrenex.nspanelpro.config.UIIDConfig
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.adapter.SplitScreenPageLifecycle
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder
import com.galrenex.nspanelpro.ui.viewmodel.main.ThemeViewModel
import com.veltaFen.R
import com.google.gson.Gson
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

/**
 * The context must be a MainActivity: the factory and the first-bind signal are read from it, and
 * the unchecked cast of context below throws ClassCastException for any other context.
 */
class MainViewHolder(itemView: View, val context: Context) :
    RecyclerView.ViewHolder(itemView), SplitScreenPageLifecycle {
    /**
     * Collector that shows or hides the DND icon; kept so that a repeated setup cancels the
     * previous collector first.
     */
    private var dndModeJob: Job? = null
    /**
     * Pool of rendered tiles, each with its view, grid view holders, position, layout and
     * serialized payload. Iteration runs over a snapshot, so entries a device watcher adds while
     * bind is suspended mid-loop don't disturb that loop.
     */
    private val viewPool = CopyOnWriteArrayList<Cache>()
    /**
     * Runs on the main thread. The SupervisorJob keeps one failing child, such as a device
     * watcher, from cancelling the data and DND collectors. Only cleanup cancels it.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Holds only the device-watching jobs started by renderThing; each bind cancels and clears
     * them before rendering again.
     */
    private val coroutineJobs = mutableListOf<Job>()


    private val mainViewModelFactory = (context as MainActivity).mainViewModelFactory
    private var themeViewModel: ThemeViewModel = mainViewModelFactory.themeViewModel
    /**
     * Turns tile payloads into JSON strings that are stored in the pool and compared during cache
     * matching.
     */
    private val gson = Gson()

    companion object {
        private const val TAG = "MainViewHolder"
        // Each tile gets half of this as margin on every side, so neighbouring tiles end up
        // GRID_GAP pixels apart.
        private const val GRID_GAP = 6
    }

    /**
     * DND模式图标
     */
    val dndModeIcon: ImageView = itemView.findViewById(R.id.iv_dnd)
    /**
     * Host for all tiles; bind, renderWithoutCache and cleanup add and remove views here.
     */
    private val container: GridLayout = itemView.findViewById(R.id.container)

    /**
     * Both collectors launch on scope during construction, so the first render starts as soon as
     * the flows emit.
     */
    init {
        setupDndModeListener()

        startDataCollection()
    }


    /**
     * Records this page's adapter position as the current panel before the default lifecycle
     * handling runs.
     */
    override fun onPageShow() {
        PannelsRepository.setCurrentPanel(absoluteAdapterPosition)
        super.onPageShow()
    }

    /**
     * The emitted pair is ignored because bind re-reads the layout itself. collectLatest cancels a
     * bind still suspended when a newer value arrives, and the next bind starts over by marking
     * every pooled tile reusable.
     */
    private fun startDataCollection() {
        scope.launch {
            combine(
                themeViewModel.themeLayoutInfoStateFlow,
                SystemSettingManager.localDisplayInfoFlow
            ) { themeLayoutInfo, displayInfo -> themeLayoutInfo to displayInfo }
                .collectLatest { bind() }
        }
    }

    /**
     * The classic layout is a single tile at cell 0,0 spanning three rows and three columns. Its
     * renderer type is the theme name itself and its payload is null.
     */
    private suspend fun bindClassic(theme: String, screenType: ScreenType) {
        renderCommon(true, 0, 0, 3, 3, theme, null, screenType)
    }

    /**
     * Places each layout item in the grid slot that has the same index in the theme's grid info; a
     * null layoutInfo renders nothing.
     */
    private suspend fun bindSimple(
        theme: String, layoutInfo: List<LayoutItem>?, screenType: ScreenType
    ) {
        try {
            Logger.d(TAG, "渲染简约模式主页 $theme $layoutInfo")
            // 根据主题名称获取布局数据
            val gridInfoList = GridConfig.GridInfoMap.getGridInfo(theme)
            // Items of type "device" go through renderThing and all others through renderCommon.
            // Both take the same arguments, so a function reference picks one. An exception from
            // any item is caught below, and the items after it are not rendered.
            layoutInfo?.forEachIndexed { index, item ->
                val (row, column, rowSpan, columnSpan) = gridInfoList[index]

                (if (item.type == "device") ::renderThing else ::renderCommon)(
                    false, row, column, rowSpan, columnSpan, item.type, item.payload, screenType
                )
            }
        } catch (exc: Exception) {
            Logger.e(TAG, "渲染简约模式布局异常：$exc")
        }
    }

    /**
     * A 278 screen with no matrix of its own falls back to the 195 entry; any other missing screen
     * type gives null.
     */
    fun getMatrix(
        map: Map<ScreenType, List<List<Int?>>>, screenType: ScreenType
    ) = map[screenType] ?: if (screenType == ScreenType.NsPanelPro278)
        map[ScreenType.NsPanelPro195] else null

    /**
     * Renders a tile whose layout comes from the type's grid renderer config. An unknown type, a
     * missing matrix or a null cell renders nothing.
     */
    internal suspend fun renderCommon(
        isClassic: Boolean,
        row: Int,
        column: Int,
        rowSpan: Int,
        columnSpan: Int,
        type: String,
        payload: Payload?,
        screenType: ScreenType
    ) {
        val typeConfig = GridConfig.getMainGridRenderer(type) ?: return
        val (viewHolderConstructors, screenLayoutMap, extra) = typeConfig.let {
            Triple(
                it.viewHolderConstructors,
                it.screenLayoutMap,
                it.extra
            )
        }
        // The matrix is indexed by span minus one: a tile spanning 2 rows and 1 column reads
        // matrix[1][0]. A span larger than the matrix throws instead of returning.
        val resId = getMatrix(screenLayoutMap, screenType)?.let { matrix ->
            val rowData = matrix[rowSpan - 1]
            rowData?.get(columnSpan - 1)
        } ?: return

        // Tiles that are not devices always go through the cache, so a matching pooled tile can be
        // reused.
        renderWithCache(
            isClassic,
            row,
            column,
            rowSpan,
            columnSpan,
            type,
            payload,
            resId,
            viewHolderConstructors,
            screenType,
            extra
        )
    }

    /**
     * Renders a device tile; a null payload or payload id renders nothing. When the device is
     * found at once, it renders through the cache; otherwise rendering waits for the device to
     * appear in storage.
     */
    internal suspend fun renderThing(
        isClassic: Boolean,
        row: Int,
        column: Int,
        rowSpan: Int,
        columnSpan: Int,
        type: String,
        payload: Payload?,
        screenType: ScreenType
    ) {
        if (payload == null) return
        val deviceId = payload.id ?: return
        //读取设备
        val device = DeviceRepository.getInstance(context = context).getDeviceById(deviceId)
        if (device == null) {
            // 设备不存在，用挂起方式监听设备在数据库中的出现
            Logger.i(TAG, "找不到设备 $deviceId，启动 flow 监听")
            // Watches the device flow until it first emits a non-null device, renders that tile
            // without the cache, then cancels its own coroutine. That self-cancel surfaces from
            // collect as a CancellationException, so the catch below also logs the normal end of
            // watching.
            val flowJob = scope.launch {
                try {
                    DeviceRepository.getInstance(context).getDeviceFlowById(deviceId)
                        .collect { foundDevice ->
                            if (foundDevice != null) {
                                renderThingBlock(
                                    screenType,
                                    rowSpan,
                                    columnSpan,
                                    isClassic,
                                    row,
                                    column,
                                    type,
                                    payload,
                                    foundDevice,
                                    false
                                )
                                // 设备已渲染，停止监听
                                this@launch.cancel()
                            }
                        }
                } catch (e: Exception) {
                    Logger.e(TAG, "设备 flow 监听结束 $deviceId：${e.message}")
                }
            }
            // Tracked so the next bind cancels a watcher that is still waiting, rather than
            // letting it render into a layout that may have changed.
            coroutineJobs.add(flowJob)
        } else {
            // useCache is true here because the device was found during bind itself, so pool
            // matching and bind's later attach pass both apply.
            renderThingBlock(
                screenType,
                rowSpan,
                columnSpan,
                isClassic,
                row,
                column,
                type,
                payload,
                device,
                true
            )
        }
    }

    /**
     * Resolves the device tile's renderer from its uiId and device id, and picks the layout from
     * the size matrix. Renders with or without the cache as useCache says; a missing config or
     * layout cell logs and renders nothing.
     */
    private suspend fun renderThingBlock(
        screenType: ScreenType,
        rowSpan: Int,
        columnSpan: Int,
        isClassic: Boolean,
        row: Int,
        column: Int,
        type: String,
        payload: Payload?,
        device: DeviceEntity,
        useCache: Boolean
    ) {
        val uiId = device.uiId

        val typeConfig = UIIDConfig.getMainThingRenderer(
            uiId, device.deviceId
        )
        if (typeConfig == null) {
            Logger.d(TAG, "找不到渲染配置")
            return // 配置不存在，直接返回
        }
        val (viewHolderConstructors, screenLayoutMap, extra) = typeConfig.let {
            Triple(
                it.viewHolderConstructors,
                it.screenLayoutMap,
                it.extra
            )
        }
        // Same span-minus-one lookup as renderCommon: rowSpan 1 and columnSpan 2 read
        // matrix[0][1].
        val resId = getMatrix(screenLayoutMap, screenType)?.let {
            it[rowSpan - 1][columnSpan - 1]
        }

        if (resId == null) {
            Logger.d(TAG, "找不到渲染布局文件")
            return
        }

        if (useCache) {
            renderWithCache(
                isClassic,
                row,
                column,
                rowSpan,
                columnSpan,
                type,
                payload,
                resId,
                viewHolderConstructors,
                screenType,
                extra
            )
        } else {
            // Used for devices that appear after bind has run. This path attaches its own view,
            // because bind's attach pass may already be over.
            renderWithoutCache(
                isClassic,
                row,
                column,
                rowSpan,
                columnSpan,
                type,
                payload,
                resId,
                viewHolderConstructors,
                screenType,
                extra
            )
        }
    }

    /**
     * Takes the pooled view for the three reuse levels and inflates a new one otherwise. Inflating
     * with container as root, but without attaching, gives the view GridLayout layout params,
     * which prepareLayoutParams then reuses.
     */
    private fun prepareChild(type: String, layout: Int, matchedResult: MatchedResult?): View {
        return when (matchedResult) {
            // 完全匹配或重建 ViewHolder 或重新Bind()，可以复用 View
            is MatchedResult.Complete, is MatchedResult.RecreateHolder, is MatchedResult.Rebind -> {
                // All three reuse levels carry a cache; the cast reaches it.
                matchedResult as MatchedResult.WithCache
                Logger.d(TAG, "$type 匹配类型为 ${matchedResult.level}，复用缓存的View")
                matchedResult.cache.view
            }
            // 没有缓存或重建所有，inflate 新 View
            is MatchedResult.RecreateAll, null -> {
                Logger.d(TAG, "$type 匹配类型为 RecreateAll，无法复用，重新inflate")
                LayoutInflater.from(context).inflate(layout, container, false)
            }
        }
    }

    /**
     * Places the child in the grid. Existing GridLayout params are reused when present, so their
     * other fields are kept.
     */
    private fun prepareLayoutParams(
        isClassic: Boolean, row: Int, column: Int, rowSpan: Int, columnSpan: Int, child: View
    ) {
        // 创建 LayoutParams 实例
        val layoutParams = (child.layoutParams as? GridLayout.LayoutParams) ?: GridLayout.LayoutParams()

        // 动态设置 LayoutParams 属性
        layoutParams.apply {
            // Span doubles as weight, so in the simple layout a tile spanning 2 columns gets twice
            // the spare width of a 1-column tile.
            rowSpec = GridLayout.spec(row, rowSpan, rowSpan.toFloat())
            columnSpec = GridLayout.spec(column, columnSpan, columnSpan.toFloat())
            // Simple tiles take 0 width and height so that their weights alone size them; the
            // single classic tile fills the grid with MATCH_PARENT.
            width = if (isClassic) ViewGroup.LayoutParams.MATCH_PARENT else 0
            height = if (!isClassic) 0 else ViewGroup.LayoutParams.MATCH_PARENT

            // 6 / 2 gives 3 on each side, so adjacent tiles are 6 apart.
            topMargin = GRID_GAP / 2
            leftMargin = GRID_GAP / 2
            rightMargin = GRID_GAP / 2
            bottomMargin = GRID_GAP / 2
        }

        // 应用 LayoutParams 到视图
        child.layoutParams = layoutParams
    }

    /**
     * Returns the tile's grid view holders, to be stored in the pool, according to the match
     * level. Complete only adapts the existing holders to the new options. Rebind unbinds them and
     * binds them again with the new payload. RecreateHolder cleans them up and constructs fresh
     * ones on the reused view. No match or RecreateAll constructs and binds fresh ones, one per
     * constructor.
     */
    private suspend fun prepareViewHolder(
        type: String,
        isClassic: Boolean,
        rowSpan: Int,
        columnSpan: Int,
        payload: Payload?,
        child: View,
        viewHolderConstructors: List<(Context, View) -> BaseGridViewHolder>,
        matchedResult: MatchedResult?,
        layout: Int,
        screenType: ScreenType,
        extra: Map<*, *>?
    ): List<BaseGridViewHolder> {
        val options = BaseGridViewHolder.Options(isClassic, rowSpan, columnSpan, layout, screenType, extra)
        return when (matchedResult) {
            // 完全匹配，复用 ViewHolders
            is MatchedResult.Complete -> {
                Logger.d(TAG, "$type 匹配类型为 Complete，复用 viewHolder")
                matchedResult.cache.viewHolderInstanceList.onEach {
                    it.adaptViewToScreen(options)
                }
            }
            // 重新 Bind()，复用 viewHolder，解绑监听后添加新监听
            is MatchedResult.Rebind -> {
                Logger.d(TAG, "$type 匹配类型为 Rebind，复用 viewHolder，重新执行 bind")
                matchedResult.cache.viewHolderInstanceList.onEach { viewHolder ->
                    viewHolder.unbind()
                    viewHolder.bind(payload, options)
                }
            }
            // 重建 ViewHolder，重新实例化 viewHolder
            is MatchedResult.RecreateHolder -> {
                Logger.d(TAG, "$type 匹配类型为 RecreateHolder，重新实例化 viewHolder")
                matchedResult.cache.viewHolderInstanceList.forEach { it.cleanup() }
                viewHolderConstructors.map { constructor ->
                    constructor(context, child).apply { bind(payload, options) }
                }
            }
            // 没有缓存或重建所有，重新实例化 viewHolder
            is MatchedResult.RecreateAll, null -> {
                Logger.d(TAG, "$type 匹配类型为 RecreateAll，重新实例化 viewHolder")
                viewHolderConstructors.map { constructor ->
                    constructor(context, child).apply { bind(payload, options) }
                }
            }
        }
    }

    /**
     * Renders a tile while reusing the pool: the payload JSON, type, layout and position go to
     * MatchedResult.match. The view, its params and its holders are then prepared by match level,
     * and the pool entry is updated or added. The view is not attached here; bind later attaches
     * every pooled view that has no parent.
     */
    private suspend fun renderWithCache(
        isClassic: Boolean,
        row: Int,
        column: Int,
        rowSpan: Int,
        columnSpan: Int,
        type: String,
        payload: Payload?,
        layout: Int,
        viewHolderConstructors: List<(Context, View) -> BaseGridViewHolder>,
        screenType: ScreenType,
        extra: Map<*, *>?
    ) {
        // Payloads are compared as JSON text; a null payload is serialized too.
        val serializedPayload = gson.toJson(payload)
        // 找到首个能复用的 Cache
        val matchedResult = MatchedResult.match(type, serializedPayload, layout, row, column, rowSpan, columnSpan, viewPool)
        Logger.d(TAG, "视图缓存匹配结果 $type $matchedResult")

        // 准备 view
        val child = prepareChild(type, layout, matchedResult)

        // 准备 View LayoutParams
        prepareLayoutParams(isClassic, row, column, rowSpan, columnSpan, child)

        // 准备 ViewHolders
        val viewHolders = prepareViewHolder(
            type,
            isClassic,
            rowSpan,
            columnSpan,
            payload,
            child,
            viewHolderConstructors,
            matchedResult,
            layout,
            screenType,
            extra
        )

        //更新视图缓存
        when (matchedResult) {
            is MatchedResult.Complete, is MatchedResult.Rebind, is MatchedResult.RecreateHolder -> {
                // Reused entries are overwritten in place and marked unavailable, so bind's
                // removal pass keeps them.
                val cache =
                    (matchedResult as MatchedResult.WithCache).cache.apply {
                        available = false
                        this.serializedPayload = serializedPayload
                        this.view = child
                        this.layout = layout
                        this.viewHolderInstanceList = viewHolders
                        this.row = row
                        this.column = column
                        this.rowSpan = rowSpan
                        this.columnSpan = columnSpan
                    }
                Logger.d(TAG, "$type 匹配类型为 ${matchedResult.level}，更新视图缓存 $cache")
            }

            is MatchedResult.RecreateAll -> {
                Logger.d(TAG, "$type 匹配类型为 RecreateAll，新增视图缓存")
                // A new entry also starts unavailable, so bind keeps it and then attaches its
                // view.
                viewPool.add(
                    Cache(
                        type = type,
                        view = child,
                        viewHolderInstanceList = viewHolders,
                        serializedPayload = serializedPayload,
                        available = false,
                        layout = layout,
                        row = row,
                        column = column,
                        rowSpan = rowSpan,
                        columnSpan = columnSpan
                    )
                )
            }
        }
    }


    /**
     * Renders a tile with no pool matching. It always inflates and constructs new holders,
     * attaches the view itself, and adds an unavailable pool entry that the next bind can reuse or
     * remove.
     */
    private suspend fun renderWithoutCache(
        isClassic: Boolean,
        row: Int,
        column: Int,
        rowSpan: Int,
        columnSpan: Int,
        type: String,
        payload: Payload?,
        layout: Int,
        viewHolderConstructors: List<(Context, View) -> BaseGridViewHolder>,
        screenType: ScreenType,
        extra: Map<*, *>?
    ) {
        val serializedPayload = gson.toJson(payload)

        // 准备 View
        val child = prepareChild(type, layout, null)

        // 准备 View LayoutParams
        prepareLayoutParams(isClassic, row, column, rowSpan, columnSpan, child)

        // 准备 ViewHolder
        val viewHolders = prepareViewHolder(
            type,
            isClassic,
            rowSpan,
            columnSpan,
            payload,
            child,
            viewHolderConstructors,
            null,
            layout,
            screenType,
            extra
        )

        // withContext keeps the attach on the main thread whatever the caller's dispatcher; a view
        // that already has a parent is left as it is.
        if (child.parent == null) {
            withContext(Dispatchers.Main) {
                container.addView(child)
            }
        }

        val vhCache = Cache(
            type = type,
            view = child,
            viewHolderInstanceList = viewHolders,
            serializedPayload = serializedPayload,
            available = false,
            layout = layout,
            row = row,
            column = column,
            rowSpan = rowSpan,
            columnSpan = columnSpan
        )
        viewPool.add(vhCache)
    }

    /**
     * Re-renders the whole page, and the order matters. Pending device watchers are cancelled and
     * every pooled tile is marked reusable. Rendering then claims tiles by clearing that mark, and
     * whatever is still reusable afterwards is detached and cleaned up. The activity is notified
     * only after every pooled view's posted runnable has run.
     */
    suspend fun bind() {
        //关闭coroutineJob
        coroutineJobs.forEach { job ->
            job.cancel()
        }
        coroutineJobs.clear()
        //视图缓存全部标记为可复用
        viewPool.forEach { it.available = true }
        Logger.d(TAG, "重置后的视图池 $viewPool")
        // 主题名称与布局信息
        val (theme, layoutInfo) = themeViewModel.getThemeLayoutInfo()
        // A null screen type throws IllegalStateException, ending this bind before anything is
        // rendered or removed, with every tile still marked reusable.
        val screenType = getScreenType() ?: throw IllegalStateException("未知屏幕类型")

        Logger.d(TAG, "状态更新渲染主页 $theme $layoutInfo $screenType")
        // Classic themes render their single tile; any other theme renders its layout items.
        if (ThemeRepository.isClassicLayout(theme)) {
            // 经典模式
            bindClassic(theme, screenType)
        } else {
            // 简约模式布局
            bindSimple(theme, layoutInfo, screenType)
        }

        // A tile that is still reusable after rendering was matched by no layout slot this time.
        val canUseCache = viewPool.filter { it.available }
        //卸载不使用的View，并清除 ViewHolder 注册的监听、协程
        canUseCache.forEach {
            withContext(Dispatchers.Main) {
                container.removeView(it.view)
            }
            it.viewHolderInstanceList.forEach { it1 -> it1.cleanup() }
            Logger.d(TAG, "卸载视图 ${it.type}")
        }
        // Only this snapshot is removed, so entries a device watcher added meanwhile stay in the
        // pool.
        viewPool.removeAll(canUseCache)

        Logger.d(TAG, "视图池更新 $viewPool")
        // 添加新的View
        viewPool.forEach { vhCache ->
            val child = vhCache.view
            // Newly inflated views have no parent yet; reused ones are still attached and are
            // skipped.
            if (child.parent == null) {
                withContext(Dispatchers.Main) {
                    container.addView(child)
                }
            }
        }

        coroutineScope {
            // Each Cache's second component, its view, gets a posted runnable that resumes the
            // waiting coroutine once the main looper reaches it, after work already queued ahead
            // of it. awaitAll waits for every tile; an empty pool completes at once.
            viewPool.map { (_, view) ->
                async {
                    // 等待 View 处理完已排队的任务
                    suspendCancellableCoroutine<Unit> { continuation ->
                        view.post { continuation.resume(Unit) }
                    }
                }
            }.awaitAll()
        }

        // 通知 Activity 首页绑定已完成
        notifyFirstBindCompleted()
    }

    /**
     * Shows the DND icon only while the runtime DND state is active; collectLatest keeps only the
     * newest state.
     */
    private fun setupDndModeListener() {
        dndModeJob?.cancel()
        dndModeJob = scope.launch {
            DndRuntime.state.collectLatest { state ->
                dndModeIcon.visibility = if (state.active) View.VISIBLE else View.GONE
            }
        }
    }

    private fun getScreenType(): ScreenType? {
        Log.d(
            TAG, "getScreenType ScreenType=${VersionUtils.is278()}"
        )
        // inchHandler chooses between two branches: the first gives the 278 or 195 type according
        // to is278, and the second gives the 120 landscape or vertical type according to
        // orientationHandler. A null result makes bind fail with an unknown screen type.
        return VersionUtils.inchHandler(
            {
                if (VersionUtils.is278()) ScreenType.NsPanelPro278 else ScreenType.NsPanelPro195
            },
            {
                VersionUtils.orientationHandler(
                    { ScreenType.NsPanelPro120Landscape },
                    { ScreenType.NsPanelPro120Vertical })
            }
        )
    }

    // 通知 Activity 首页首次绑定已完成，仅首次生效
    fun notifyFirstBindCompleted() {
        // With the as? cast, a context that is not a MainActivity, or a null deferred, skips the
        // signal. Exceptions are logged rather than thrown back into bind.
        try {
            (context as? MainActivity)?.mainBindCompleted?.let { deferred ->
                if (!deferred.isCompleted) deferred.complete(Unit)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "首页首次 bind 通知失败：$e")
        }
    }

    /**
     * Removes every pooled view, cleans up its holders and empties the pool, then cancels scope.
     * Cancelling stops the data, DND and device collectors, and coroutines launched on the scope
     * afterwards never run, so this holder cannot render again. Views are removed without
     * switching dispatchers, so callers need to be on the main thread.
     */
    fun cleanup() {
        // 移除 view
        Logger.d(TAG, "清理MainViewHolder资源")
        viewPool.forEach { vhCache ->
            container.removeView(vhCache.view)
            vhCache.viewHolderInstanceList.forEach { it.cleanup() }
        }
        // 清空视图池
        viewPool.clear()
        scope.cancel()
    }
}
