package com.galrenex.nspanelpro.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebSettings
import android.webkit.WebView

import com.galrenex.common.log.Logger

import java.lang.ref.WeakReference
import java.util.concurrent.Executors

object WebViewPreheater {
    /**
     * Held weakly, so the preheated WebView can be garbage-collected before takeWebView runs.
     * Callers must handle getting a freshly created instance.
     */
    private var weakWebView: WeakReference<WebView>? = null
    private var isPreheating = false

    private const val TAG = "WebViewPreheater"

    // 提前预热webview
    fun preload(context: Context) {
        // Skips the work when an instance is still alive or a preheat is already in flight. The
        // flag is not synchronized, so this check assumes calls come from one thread.
        if (weakWebView?.get() != null || isPreheating) return

        isPreheating = true
        // A new executor is created on every preload and never shut down. Its only job is to post
        // creation back to the main looper.
        val preheatExecutor = Executors.newSingleThreadExecutor()
        preheatExecutor.execute {
            // WebView需要在主线程创建
            Handler(Looper.getMainLooper()).post {
                val webView = createWebView(context)

                // 加载空白页
                webView.loadUrl("about:blank")
                weakWebView = WeakReference(webView)
                // The flag is cleared only after the reference is stored, so a preload arriving in
                // between still returns early.
                isPreheating = false
                Logger.d(TAG, "WebView预热完成")
            }
        }
    }

    // 获取webview，优先复用预热实例
    fun takeWebView(context: Context): WebView {
        val existingView = weakWebView?.get()
        // The preheated instance is returned at most once. takeWebView clears the reference after
        // handing it out, so later calls get a freshly created instance.
        return if (existingView != null) {
            Logger.d(TAG, "复用预热WebView")
            weakWebView = null
            existingView
        } else {
            Logger.d(TAG, "创建全新WebView")
            createWebView(context)
        }
    }

    private fun createWebView(context: Context): WebView {
        return WebView(context).apply {
            settings.apply {
                javaScriptEnabled = true                // 启用JS
                domStorageEnabled = true                // 支持DOM存储
                loadWithOverviewMode = true             // 自适应屏幕
                blockNetworkImage = false               // 允许加载网络图片
                loadsImagesAutomatically = true         // 自动加载图片
                useWideViewPort = true                  // 支持viewport适配
                // Cached content is used even when it is stale, and the network is hit only on a
                // cache miss.
                cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK    // 缓存策略：优先用缓存

                allowFileAccess = false                 // 禁用本地文件访问
                allowContentAccess = false              // 禁用内容提供器访问
                safeBrowsingEnabled = true              // 启用安全浏览
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW // 混合内容处理模式
                setSupportMultipleWindows(false)        // 禁止多窗口功能
            }
        }
    }

    // 释放预热webview
    fun cleanup() {
        // Destroys the preheated instance only if no caller has taken it yet.
        weakWebView?.get()?.destroy()
        weakWebView = null
    }
}
