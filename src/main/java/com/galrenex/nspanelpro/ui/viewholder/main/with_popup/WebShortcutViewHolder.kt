/*
 * Renders a grid tile for web shortcuts and handles taps on it. bind draws once from the view
 * model's current list, then starts a coroutine on the main dispatcher that re-runs the same
 * rendering on every list emission. unbind cancels that collection job, while cleanup cancels the
 * whole scope. A payload with an id targets one shortcut. A null or empty id makes the tile a
 * template over the whole list: a single entry is shown and opened directly, and several entries
 * fill a popup whose positions index the list.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.with_popup

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.galrenex.common.model.Payload
import com.galrenex.common.repository.web_shortcut.WebShortcutInfo
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.adapter.ListPopupAdapter
import com.galrenex.nspanelpro.ui.adapter.PopupItem
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.veltaFen.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class WebShortcutViewHolder(
    context: Context,
    container: View
) : BaseWithPopupGridViewHolder(context, container) {

    companion object {
        private const val TAG = "WebShortcutViewHolder"
    }

    /**
     * The cast throws ClassCastException if the holder is created with any context other than
     * MainActivity.
     */
    private val mainViewModelFactory = (context as MainActivity).mainViewModelFactory
    private var webshortcutViewModel = mainViewModelFactory.webshortcutViewModel

    /**
     * Nullable because the lookup in init may fail; only read in classic mode.
     */
    private var webShortcutIcon: ImageView? = null
    private var webShortcutText: TextView? = null

    init {
        try {
            webShortcutIcon = container.findViewById(R.id.buttonIcon)
            webShortcutText = container.findViewById(R.id.buttonText)
        } catch (e: Exception) {
            Log.e(TAG, "获取快应用节点失败: $e")
        }
    }

    /**
     * Starts empty and is filled only in the multi-shortcut template case; onListItemClick maps
     * its positions back onto getWebShortcutList().
     */
    private val adapter = ListPopupAdapter(context, emptyList(), R.layout.main_popup_item, versionStyles)
    override fun getAdapter() = adapter
    /**
     * Main dispatcher because collected lists update views; SupervisorJob keeps one failed child
     * from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    // 保存协程任务的引用，以便在解绑时取消
    private var job : Job? = null

    /**
     * 每次更新时调用
     */
     private fun updateByWebShortcutList(
        payload: Payload?,
        options: Options,
        webShortcutList: List<WebShortcutInfo>,
    ) {
        val id = payload?.id
        val isTemplate = id.isNullOrEmpty()

        // Classic layout uses this holder's own button views, other layouts the base class's
        // titleText and centerIcon.
        val titleToUse = if (options.isClassic) webShortcutText else titleText
        val iconToUse = if (options.isClassic) webShortcutIcon else centerIcon

        if (options.isClassic ) {
            // Only classic mode hides the tile when nothing is configured; other modes keep it
            // visible.
            container.visibility = if (webShortcutList.isEmpty()) View.GONE else View.VISIBLE
        }
        if (!isTemplate) {
            // 设置内容
            val webShortcut  = webshortcutViewModel.getWebShortcutById(id!!)
            val name = webShortcut?.name
            val iconUrl = webShortcut?.iconUrl

            // 设置文本
            titleToUse?.text = name

            iconToUse?.let {
                Glide.with(it.context)
                    .load(iconUrl)
                    .placeholder(R.drawable.main_web_shortcut)
                    .error(R.drawable.main_web_shortcut)
                    .into(it)
            }
        } else {
            // 空id的情况：根据配置数量决定行为
            if (webShortcutList.size == 1) {
                // 1个配置：显示配置的icon和name
                val webShortcut  = webShortcutList[0]
                val iconUrl = webShortcut.iconUrl
                val name = webShortcut.name

                titleToUse?.text = name

                iconToUse?.let {
                    Glide.with(it.context)
                        .load(iconUrl)
                        .placeholder(R.drawable.main_web_shortcut)
                        .error(R.drawable.main_web_shortcut)
                        .into(it)
                }
            } else {
                // Reached for both zero and two or more entries; for example, three shortcuts give
                // three popup items and the generic title, while zero empties the adapter.
                val items : List<PopupItem> = webShortcutList.map { webShortcut ->
                    PopupItem(
                        icon = R.drawable.main_web_shortcut,
                        text = webShortcut.name.orEmpty(),
                        iconUrl = webShortcut.iconUrl
                    )
                }
                adapter.updateData(items)
                titleToUse?.text = context.getString(R.string.WEB_SHORTCUT)
                iconToUse?.setImageResource(R.drawable.main_web_shortcut)
            }
        }
    }

    // 数据收集方法
    private fun startDataCollection(
        payload: Payload?,
        options: Options,
    ) {
        // Each bind replaces this reference, so unbind is expected before the next bind to stop
        // the previous collection.
        job = launchCatching(scope, TAG) {
            webshortcutViewModel.webShortcutListFlow.collect { webShortcutList ->
                updateByWebShortcutList(payload, options, webShortcutList)
            }
        }
    }

    override suspend fun bind(
        payload: Payload?,
        options: Options,
    ) {
        super.bind(payload, options)
        startDataCollection(payload, options)
        // Draws at once from the current snapshot so the tile is not blank before the flow emits;
        // the collector may then render the same data again.
        updateByWebShortcutList(payload, options, webshortcutViewModel.getWebShortcutList())
        // The listener captures this bind's payload and options.
        container.setOnClickListener {
            onItemClick(payload, it, options)
        }
    }

    fun onItemClick(
        payload: Payload?,
        anchorView: View,
        options: Options,
    ) {
        val id = payload?.id
        val  webShortcutList = webshortcutViewModel.getWebShortcutList()
        // True means the tile is a template over the whole list rather than one shortcut.
        val icon_text_only = id.isNullOrEmpty()
        Log.d(TAG, "是否是快应用列表 $icon_text_only")
        if (!icon_text_only) {
            pinCodeVerified {
                navigateToWebShortcutById(id!!)
            }
        } else {
            // 空id情况：根据配置数量决定行为
            if (webShortcutList.isEmpty()) {
                GlobalToasty.getInstance(context).showInfo(context.getString(R.string.WEB_SHORTCUT_NULL))
                return
            } else if (webShortcutList.size == 1) {
                // 1个配置：直接跳转
                pinCodeVerified {
                    val webShortcutId = webShortcutList[0].id
                    navigateToWebShortcutById(webShortcutId)
                }
                return
            } else if (options.isClassic) {
                showPopupMenu(anchorView)
                return
            }
            showDialogMenu()
        }
    }

    fun navigateToWebShortcutById(id: String) {
        Log.d(TAG, "跳转" + id)
        // The page key is "custom_webShortcut_" plus the id, so id "a1" gives
        // "custom_webShortcut_a1"; any exception here is logged and swallowed.
        try {
            (context as MainActivity).switchToPage("custom_webShortcut_$id", true)
        } catch (e: Exception) {
            Log.e(TAG, "跳转失败", e)
        }
    }


    override fun onListItemClick(
        position: Int,
    ) {
        Log.d(TAG, "点击索引$position")
        // The position is applied to the view model's current list, not to the adapter's copy.
        navigateToWebShortcutById(webshortcutViewModel.getWebShortcutList()[position].id)
    }

    override fun unbind() {
        super.unbind()
        container.setOnClickListener(null)
        // Stops only this collection; the scope stays usable for the next bind.
        job?.cancel()
        job = null
    }

    override fun cleanup() {
        Log.d(TAG, "清理ViewHolder资源")
        super.cleanup()
        // After this, coroutines already launched in the scope are cancelled and new launches in
        // it do not run.
        scope.cancel()
    }
}
