package com.galrenex.nspanelpro.ui.viewholder

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.repository.browser.BrowserRepository
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.nspanelpro.ui.activity.WebViewActivity
import com.galrenex.nspanelpro.ui.adapter.BrowserAdapter
import com.galrenex.nspanelpro.ui.adapter.SplitScreenPageLifecycle
import com.galrenex.nspanelpro.ui.layout.Empty
import com.galrenex.nspanelpro.utils.PinCodeHelper
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/** The pager page of the user's websites; a tap opens the site in WebViewActivity. */
class BrowserViewHolder(itemView: View, private val context: Context) : RecyclerView.ViewHolder(itemView),
    SplitScreenPageLifecycle {

    /**
     * The collectors below touch views, so they run on Main. SupervisorJob keeps one failed launch
     * from cancelling the others, and cleanup cancels them all.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val recyclerView: RecyclerView = itemView.findViewById(R.id.browserRecyclerView)
    private val emptyState: Empty = itemView.findViewById(R.id.emptyStateLayout)
    private val repository = BrowserRepository.getInstance(context)
    private val adapter = BrowserAdapter(themeType(ThemeRepository.theme)) { website ->
        scope.launch {
            // pinCodeUnlockedHandle suspends, hence the launch. The site opens only when it
            // returns true.
            if (PinCodeHelper.pinCodeUnlockedHandle(context)) {
                context.startActivity(WebViewActivity.createIntent(context, website.url, website.name))
            }
        }
    }

    init {
        // Two columns in every orientation.
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.adapter = adapter
        // Loading runs in its own coroutine, so collection of the list below starts without
        // waiting for it.
        scope.launch { repository.loadInitialData() }
        scope.launch {
            repository.browserListStateFlow.collectLatest { websites ->
                adapter.updateData(websites)
                // An empty list shows the empty layout in place of the grid; the two views are
                // always opposite.
                emptyState.visibility = if (websites.isEmpty()) View.VISIBLE else View.GONE
                recyclerView.visibility = if (websites.isEmpty()) View.GONE else View.VISIBLE
            }
        }
        scope.launch { ThemeRepository.themeFlow.collectLatest { adapter.updateTheme(themeType(it)) } }
    }

    private fun themeType(theme: String) =
        if (ThemeRepository.isClassicLayout(theme)) BrowserAdapter.ThemeType.CLASSIC else BrowserAdapter.ThemeType.SIMPLE

    fun cleanup() {
        scope.cancel()
    }
}
