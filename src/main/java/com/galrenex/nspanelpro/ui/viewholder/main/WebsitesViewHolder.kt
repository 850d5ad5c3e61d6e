/*
 * Binds a grid cell to one website entry, chosen by payload id, showing its name and a favicon
 * loaded with Glide, and opens a web view activity on click. bind runs the base binding, starts
 * collecting websitesFlow so later list changes refresh the same views, then fills the views once
 * from the current websiteList snapshot. The context must be a MainActivity, because the view
 * model comes from its factory at construction. unbind cancels only the current collection job,
 * while cleanup cancels the whole scope.
 */
package com.galrenex.nspanelpro.ui.viewholder.main

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import com.bumptech.glide.Glide
import com.galrenex.common.model.Payload
import com.galrenex.common.utils.WebUtils
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.activity.WebViewActivity
import com.galrenex.nspanelpro.ui.viewmodel.main.MainViewModelFactory
import com.galrenex.nspanelpro.ui.viewmodel.main.WebsiteViewModel
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * 快捷访问ViewHolder
 *
 * 显示: 标题 + 快捷访问图标
 * 点击: 打开WebViewActivity
 */
class WebsitesViewHolder(
    context: Context,
    container: View
) : BaseGridViewHolder(context, container) {

    companion object {
        private const val TAG = "WebsitesViewHolder"
    }

    // MainViewModelFactory
    private val mainViewModelFactory: MainViewModelFactory = (context as MainActivity).mainViewModelFactory

    // WebsiteViewModel（用于获取快捷访问数据和注册变化监听）
    private var websiteViewModel: WebsiteViewModel = mainViewModelFactory.websiteViewModel

    // Scope for coroutine
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // Flow collection job
    private var job: Job? = null

    // 绑定数据：快捷访问信息
    override suspend fun bind(payload: Payload?, options: Options) {

        super.bind(payload, options)

        Log.d(TAG, "绑定快捷访问 $payload")

        val id = payload?.id

        // 启动监听
        startDataCollection(payload)

        // 尝试从真实数据源获取
        val websiteInfo = websiteViewModel.websiteList.firstOrNull { it.id == id }
        // When no entry matches the id, name and url are both null, so the title is cleared and
        // the default icon is shown.
        val name = websiteInfo?.name
        val url = websiteInfo?.url
        val iconUrl = getWebsiteIconUrl(url)

        // 更新 UI
       updateName(name)
       updateIcon(iconUrl)

        // 点击事件
        container.setOnClickListener {
            onItemClick(payload)
        }
    }

    // 启动数据收集
    fun startDataCollection(payload: Payload?) {
        // Collect websitesFlow
        job = launchCatching(
            scope = scope,
            tag = TAG,
        ) {
            // Each emission is handled on the main dispatcher, so the views are updated on the UI
            // thread; the captured payload keeps this collector tracking the id it was bound with
            // until its job is cancelled.
            websiteViewModel.websitesFlow.collect { websites ->
                val id = payload?.id
                val websiteInfo = websites.firstOrNull { it.id == id }
                val name = websiteInfo?.name
                val url = websiteInfo?.url
                val iconUrl = getWebsiteIconUrl(url)

                // 更新 UI
                updateName(name)
                updateIcon(iconUrl)
            }
        }
    }

    /**
     * A null url returns null without calling WebUtils, which makes updateIcon fall back to the
     * bundled drawable.
     */
    suspend fun getWebsiteIconUrl(url: String?): String? {
        return url?.let { WebUtils.getFaviconUrl(it) }
    }

    // 更新名称（单独方法，方便重复调用）
    fun updateName(name: String?) {
        titleText?.text = name
    }

    // 更新图标（单独方法，方便重复调用）
    fun updateIcon(iconUrl: String?) {
        val imageView = centerIcon

        // 使用 Glide 加载图标
        if (iconUrl == null) {
            imageView?.setImageResource(R.drawable.main_website)
        } else {
            // The placeholder and error drawables keep the default icon visible while the favicon
            // loads and when loading fails.
            imageView?.let { iv ->
                Glide.with(iv.context)
                    .load(iconUrl)
                    .placeholder(R.drawable.main_website)
                    .error(R.drawable.main_website)
                    .into(iv)
            }
        }
    }

    // 点击事件：根据payload.id查找快捷访问信息，然后打开WebViewActivity
    fun onItemClick(payload: Payload?) {
        // 获取site id
        val id = payload?.id ?: return

        // 根据id在websiteViewModel中查找快捷访问信息
        val websiteInfo = websiteViewModel.websiteList.firstOrNull { it.id == id }
        // The lookup uses websiteList at click time rather than the values from bind; a missing
        // entry or a null url makes the click do nothing.
        if (websiteInfo != null) {
            val url = websiteInfo.url ?: return

            // 跳转到WebViewActivity
            val intent = WebViewActivity.createIntent(context, url)
            context.startActivity(intent)

            // 禁用页面切换动画
            if (context is Activity) {
                // Passing 0 for both the enter and exit animation turns off the transition, and
                // this is only possible when the context is an Activity.
                context.overridePendingTransition(0, 0)
            }
        }
    }

    // 卸载页面：清空点击监听器
    override fun unbind() {
        container.setOnClickListener(null)

        // 取消订阅 job
        job?.cancel()
        job = null
    }

    // 清理资源：取消Flow监听
    override fun cleanup() {
        // Cancelling the scope cancels its SupervisorJob and every coroutine still running in it.
        Log.d(TAG, "清理WebsitesViewHolder资源")

        // 取消Flow监听
        scope.cancel()
    }
}
