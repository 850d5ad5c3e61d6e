/*
 * Shows the web shortcut list from WebShortcutViewModel, with an empty-state panel, an
 * auto-discovery toggle, and buttons that open the search or edit screens. onCreate binds views,
 * the nav bar and the adapter before starting the two collectors, because the collectors touch
 * those lateinit fields. Both collectors run in an activity-owned main-thread scope that onDestroy
 * cancels. The toggle never changes its own state: a click sends the negated value to the view
 * model, and the autoDiscoveryEnabled collector redraws the switch.
 */
package com.galrenex.nspanelpro.ui.toplayer.web_shortcut

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.galrenex.common.repository.web_shortcut.WebShortcutInfo
import com.galrenex.nspanelpro.ui.adapter.WebShortcutAdapter
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.base.FeatureConfig
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.WebShortcutViewModel
import com.veltaFen.R
import com.google.android.material.button.MaterialButton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

class WebShortcutActivity : BaseActivity() {
    val TAG = "WebShortcutActivity"

    private lateinit var viewModel: WebShortcutViewModel
    private lateinit var adapter: WebShortcutAdapter
    private lateinit var rvWebShortcuts: RecyclerView
    private lateinit var emptyContainer: ConstraintLayout
    private lateinit var btnAdd: MaterialButton
    private lateinit var switchDiscovery: ImageView
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * SupervisorJob keeps a failure in one collector from cancelling the other; everything in this
     * scope ends when onDestroy cancels it.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override val featureConfig: FeatureConfig = FeatureConfig(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_shortcut)

        // The provider is scoped to this activity, so the same view model instance survives
        // configuration changes.
        viewModel = ViewModelProvider(this).get(WebShortcutViewModel::class.java)

        // Order matters: setupViews fills the lateinit view fields that every later step reads,
        // and the observers come last because they use the adapter.
        setupViews()
        setupCustomNavigationBar()
        setupRecyclerView()
        setupAutoDiscoverySwitch()
        observeAutoDiscovery()
        observeWebShortcuts()

        Log.d(TAG, "webShortcut\u9875\u9762\u542f\u52a8")
    }

    override fun onDestroy() {
        coroutineScope.cancel()
        super.onDestroy()
    }

    private fun setupViews() {
        rvWebShortcuts = findViewById(R.id.rvWebShortcuts)
        emptyContainer = findViewById(R.id.emptyContainer)
        btnAdd = findViewById(R.id.btnAdd)
        switchDiscovery = findViewById(R.id.switchDiscovery)

        // The label is the localized string prefixed with "+ ".
        btnAdd.text = "+ " + getString(R.string.ADD_SHORTCUTS)

        btnAdd.setOnClickListener {
            lunchWebShortcutSearchActivity()
        }
    }

    private fun setupCustomNavigationBar() {
        val navBar = findViewById<CustomNavBar>(R.id.navBar)
        navBar.setOnLeftButtonClickListener { finish() }
        navBar.setOnRightButtonClickListener {
            lunchWebShortcutSearchActivity()
        }
    }

    private fun setupRecyclerView() {
        // Tapping an item opens the editor for that WebShortcutInfo.
        adapter = WebShortcutAdapter(
            this,
            { webShortcut -> lunchWebShortcutEditActivity(webShortcut) },
            true,
            false
        )
        rvWebShortcuts.adapter = adapter
    }

    private fun setupAutoDiscoverySwitch() {
        // isSelected holds the last value observed from the view model, so a click requests the
        // opposite; for example, selected true sends false, and the icon changes only once the
        // flow emits that value.
        switchDiscovery.setOnClickListener {
            // 切换开关状态
            viewModel.updateAutoSearchWebShortcut(!switchDiscovery.isSelected)
        }
    }

    private fun observeWebShortcuts() {
        coroutineScope.launch {
            // collectLatest cancels a block still running when a newer list arrives, so only the
            // newest list reaches the adapter and the visibility switch.
            viewModel.webShortcutList.collectLatest { shortcuts ->
                withContext(Dispatchers.Main) { // 确保更新UI在主线程
                    adapter.submitList(shortcuts)
                    Log.d(TAG, "\u6700\u65b0\u7684shortcuts: ${shortcuts}")
                    // An empty list hides the RecyclerView and shows emptyContainer; any non-empty
                    // list does the reverse, so exactly one of the two is visible.
                    if (shortcuts.isEmpty()) {
                        rvWebShortcuts.visibility = View.GONE
                        emptyContainer.visibility = View.VISIBLE
                    } else {
                        rvWebShortcuts.visibility = View.VISIBLE
                        emptyContainer.visibility = View.GONE
                    }
                }
            }
        }
    }
    private fun observeAutoDiscovery() {
        coroutineScope.launch {
            // Unlike the list collector, every emission is applied in order.
            viewModel.autoDiscoveryEnabled.collect { enabled ->
                switchDiscovery.isSelected = enabled
                switchDiscovery.setImageResource(
                    if (enabled) R.drawable.switch_on else R.drawable.switch_off)
            }
        }
    }

    private fun lunchWebShortcutEditActivity(webShortcut: WebShortcutInfo) {
        try {
            // Drops any callbacks still pending on mainHandler before leaving this screen.
            mainHandler.removeCallbacksAndMessages(null)

            val intent = Intent(this, WebShortcutEditActivity::class.java).apply {
                // The tapped item travels as the "webShortcut" extra alongside action "edit"; this
                // putExtra call compiles only because WebShortcutInfo is Parcelable or
                // Serializable.
                putExtra("action", "edit")
                putExtra("webShortcut", webShortcut)
            }

            val options = ActivityOptions.makeCustomAnimation(
                this,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )

            startActivity(intent, options.toBundle())

        } catch (e: Exception) {
            // If the fade-animated start throws, the error is logged and the editor is started
            // again with the same extras but no animation options.
            Log.e(TAG, "\u4f18\u5316\u542f\u52a8\u5931\u8d25\uff0c\u4f7f\u7528\u5e38\u89c4\u65b9\u5f0f", e)

            val intent = Intent(this, WebShortcutEditActivity::class.java).apply {
                putExtra("action", "edit")
                putExtra("webShortcut", webShortcut)
            }
            startActivity(intent)
        }
    }

    private fun lunchWebShortcutSearchActivity() {
        try {
            mainHandler.removeCallbacksAndMessages(null)

            // The search screen gets no extras.
            val intent = Intent(this, WebShortcutSearchActivity::class.java)
            val options = ActivityOptions.makeCustomAnimation(
                this,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            startActivity(intent, options.toBundle())

        } catch (e: Exception) {
            // Same fallback as the editor launch: log the failure and retry without animation
            // options.
            Log.e(TAG, "\u4f18\u5316\u542f\u52a8\u5931\u8d25\uff0c\u4f7f\u7528\u5e38\u89c4\u65b9\u5f0f", e)
            val intent = Intent(this, WebShortcutSearchActivity::class.java)
            startActivity(intent)
        }
    }
}
