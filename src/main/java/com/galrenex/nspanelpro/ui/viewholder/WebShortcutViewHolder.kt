package com.galrenex.nspanelpro.ui.viewholder

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.repository.web_shortcut.WebShortcutRepository
import com.galrenex.nspanelpro.ui.adapter.SplitScreenPageLifecycle
import com.veltaFen.R

/** A pager page showing one web shortcut's site, at the zoom and font size saved with it. */
class WebShortcutViewHolder(itemView: View, private val context: Context) : RecyclerView.ViewHolder(itemView),
    SplitScreenPageLifecycle {

    private val webView: WebView = itemView.findViewById(R.id.webview)
    private val loading: ProgressBar = itemView.findViewById(R.id.loading_progress_bar)
    private var loadedId: String? = null

    init {
        // JavaScript and DOM storage are on for every shortcut page.
        @SuppressLint("SetJavaScriptEnabled")
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                loading.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                loading.visibility = View.GONE
            }
        }
    }

    /** Loads the shortcut with this id, unless it is already shown. */
    fun loadPage(id: String) {
        // Binding the same id again neither reloads the page nor resets it.
        if (id == loadedId) return
        // An unknown id leaves the current page and loadedId as they are.
        val shortcut = WebShortcutRepository.getWebShortcutById(id) ?: return
        loadedId = id
        // A missing or non-numeric zoom or font size leaves whatever the previously loaded
        // shortcut set. textZoom is a percentage, so 150 means 150%.
        shortcut.zoom?.toIntOrNull()?.let { webView.setInitialScale(it) }
        shortcut.fontSize?.toIntOrNull()?.let { webView.settings.textZoom = it }
        webView.loadUrl(shortcut.url)
    }

    fun cleanup() {
        // Clearing the id makes the next loadPage reload even the same shortcut. about:blank
        // empties the view.
        loadedId = null
        webView.stopLoading()
        webView.loadUrl("about:blank")
    }
}
