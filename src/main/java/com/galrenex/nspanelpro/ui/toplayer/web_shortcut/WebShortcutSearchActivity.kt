/*
 * Shows the web shortcuts that the view model reports as found, and opens the edit screen for a
 * tapped shortcut or for a blank manual entry. onCreate registers the mDNS manager listener, gets
 * the view model, binds views, wires the nav bar and adapter, then starts collecting the found
 * list on a main-thread scope. Each emitted list replaces the adapter contents and switches
 * between the loading panel and the list panel. setupView must run before
 * observeFoundWebShortcuts, because the collector writes to the containers it binds.
 */
package com.galrenex.nspanelpro.ui.toplayer.web_shortcut

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.WindowManager

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.galrenex.common.manager.web_shortcut.WebShortcutMDNSManager
import com.galrenex.common.repository.web_shortcut.WebShortcutInfo
import com.galrenex.common.repository.web_shortcut.WebShortcutRepository
import com.galrenex.nspanelpro.ui.adapter.WebShortcutAdapter
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.base.FeatureConfig
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.WebShortcutViewModel
import com.veltaFen.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

class WebShortcutSearchActivity : BaseActivity() {
    val TAG = "WebShortcutSearchActivity"
    lateinit var loadingContainer: ConstraintLayout
    lateinit var foundListContainer: ConstraintLayout
    private lateinit var rvFoundWebShortcuts: RecyclerView
    private lateinit var viewModel: WebShortcutViewModel
    lateinit var adapter: WebShortcutAdapter

    private val mainHandler = Handler(Looper.getMainLooper())

    override val featureConfig = FeatureConfig(false)

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope, and
     * Dispatchers.Main lets collectors touch views directly.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_web_shortcut)

        // The listener is registered on every launch, but the back button removes it only when
        // auto search is off, so with auto search on it stays registered after this screen closes.
        WebShortcutMDNSManager.initListener(this)

        viewModel = ViewModelProvider(this).get(WebShortcutViewModel::class.java)
        setupView()
        setupCustomNavigationBar()
        setupRecyclerView()
        observeFoundWebShortcuts()

        Log.d(TAG, "webShortcut搜索页面启动")
    }

    override fun onDestroy() {
        // Cancelling the scope stops the found-list collector, so no emission reaches views after
        // the activity is destroyed.
        coroutineScope.cancel()
        super.onDestroy()
    }

    private fun setupView() {
        loadingContainer = findViewById<ConstraintLayout>(R.id.loadingContainer)
        rvFoundWebShortcuts = findViewById<RecyclerView>(R.id.rvFoundWebShortcuts)
        foundListContainer = findViewById<ConstraintLayout>(R.id.foundListContainer)
    }

    private fun setupCustomNavigationBar() {
        val bar = findViewById<CustomNavBar>(R.id.navBar)

        // 左边按钮：Back
        bar.setOnLeftButtonClickListener {
            // With auto search enabled, the listener is left in place so discovery continues after
            // leaving.
            if (!WebShortcutRepository.getAutoSearchWebShortcut()) {
                WebShortcutMDNSManager.removeListener()
            }
            finish()
        }

        // 右边按钮：手动添加
        bar.setOnRightButtonClickListener {
            // Passing null starts the edit screen with no preselected shortcut, for manual entry.
            lunchWebShortcutEditActivity(null)
        }
    }

    private fun setupRecyclerView() {
        // Tapping a row forwards that row's WebShortcutInfo to the edit screen.
        adapter = WebShortcutAdapter(this,{ clickedWebShortcut ->
            lunchWebShortcutEditActivity(clickedWebShortcut)
        },
            false,
            true
        )

        rvFoundWebShortcuts.adapter = adapter
    }

    private fun observeFoundWebShortcuts() {
        coroutineScope.launch {
            // collectLatest cancels the block still running for an older list when a newer one
            // arrives, so only the latest list is shown.
            viewModel.foundWebShortcutList.collectLatest { list ->
                withContext(Dispatchers.Main) {
                    adapter.submitList(list)
                    Log.d(TAG, "最新发现的shortcuts: $list")
                    // An empty list, such as before anything is found, shows the loading panel.
                    // The first list with one item switches to the list panel.
                    if (list.isEmpty()) {
                        loadingContainer.visibility = VISIBLE
                        foundListContainer.visibility = GONE
                    } else {
                        loadingContainer.visibility = GONE
                        foundListContainer.visibility = VISIBLE
                    }
                }
            }
        }
    }

    private fun lunchWebShortcutEditActivity(clickedWebShortcut: WebShortcutInfo?) {
        // If building the fade animation options or starting with them throws, the catch block
        // starts the same intent without an animation. Both paths send action "add", even for a
        // clicked shortcut.
        try {
            // 优化启动：使用转场动画
            mainHandler.removeCallbacksAndMessages(null)
            val intent = Intent(this, WebShortcutEditActivity::class.java).apply {
                putExtra("action", "add")
                putExtra("webShortcut", clickedWebShortcut)
            }
            val options = ActivityOptions.makeCustomAnimation(
                this,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            startActivity(intent, options.toBundle())
        } catch (e: Exception) {
            // 降级到常规方式
            Log.e(TAG, "优化启动失败，使用常规方式", e)
            val intent = Intent(this, WebShortcutEditActivity::class.java).apply {
                putExtra("action", "add")
                putExtra("webShortcut", clickedWebShortcut)
            }
            startActivity(intent)
        }
    }
}
