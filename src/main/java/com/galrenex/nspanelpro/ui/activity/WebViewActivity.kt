/*
 * Hosts an in-app browser: a WebView from WebViewPreheater is put into a container, loaded with
 * the intent's URL and optional headers, and driven by a navigation bar with back, forward,
 * reload, close and an address field. Bar visibility runs through WebViewViewModel: user actions
 * and timers call into it, and the shouldShowNavigationBar observer slides the bar and the WebView
 * by navigationBarHeight. One main-thread Handler carries both the delayed WebView setup and the
 * auto-hide timer, and onDestroy clears it before destroying the WebView. The address field
 * switches between a compact layout and an edit layout as it gains and loses focus, and the hide
 * timer is held off while it has focus. CustomWebViewClient cancels navigations it classes as
 * downloads and rejects SSL errors, while CustomWebChromeClient drives the progress bar.
 */
package com.galrenex.nspanelpro.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout

import com.galrenex.common.log.Logger
import com.galrenex.common.utils.UICoverUtils
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.extensions.ViewExtensions
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewmodel.WebViewViewModel
import com.galrenex.nspanelpro.utils.WebViewPreheater
import com.veltaFen.R

class WebViewActivity : BaseActivity() {
    /**
     * Created in setupOrientationListener and disabled in onDestroy; it stays null if the delayed
     * setup never ran.
     */
    private var orientationListener: OrientationEventListener? = null
    /**
     * Holds lateinit view references. initViews fills every field except webView, which is only
     * set in the delayed block of onCreate; reading webView earlier throws
     * UninitializedPropertyAccessException.
     */
    private class UiViews(
    ) {
        lateinit var webView: WebView
        lateinit var navContainer: LinearLayout
        lateinit var inputEditText: EditText
        lateinit var pullDownIcon: ImageView
        lateinit var prevButton: ImageView
        lateinit var nextButton: ImageView
        lateinit var refreshButton: ImageView
        lateinit var closeButton: ImageView
        lateinit var navigationText: TextView
        lateinit var navigationBarBlock: ConstraintLayout
        lateinit var progressBar: ProgressBar
        lateinit var clearBtn: ImageView
        lateinit var leftBtnBlock: LinearLayout
        lateinit var rightBtnBlock: LinearLayout
    }

    private val uiViews by lazy {
        UiViews()
    }
    /**
     * Carries the delayed WebView setup and hideNavigationBarRunnable; onDestroy drops both with
     * removeCallbacksAndMessages(null).
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The only way to tell whether the lateinit webView has been assigned, since reading it first
     * would throw.
     */
    private var webViewAttached = false
    private val viewModel: WebViewViewModel by viewModels()

    companion object {
        private const val TAG = "WebViewActivity"
        private const val EXTRA_URL = "extra_url"
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_HEADERS = "extra_headers"
        // The bar hides 2.5 s after the most recent call to startHideNavigationBarTimer.
        private const val NAV_BAR_HIDE_DELAY_MS = 2500L
        private const val ANIMATE_DURATION = 500L
        private const val PROGRESS_BAR_HIDE_DELAY_MS = 200L
        private const val LOAD_DELAY_MS = 100L

        // The headers are stored as a Bundle of string pairs, which headersFromIntent turns back
        // into a map; the default empty map gives an empty bundle, so no extra headers are sent.
        fun createIntent(
            context: Context,
            url: String,
            title: String = "",
            headers: Map<String, String> = emptyMap()
        ): Intent {
            return Intent(context, WebViewActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_HEADERS, headers.toBundle())
            }
        }

        // Writes one putString per entry.
        private fun Map<String, String>.toBundle(): Bundle {
            return Bundle().apply {
                forEach { (key, value) -> putString(key, value) }
            }
        }
    }

    /**
     * Starts as 70 dp in pixels and is replaced by the measured bar height in
     * initNavigationBarHeight; toggleNavigationBar uses it as the slide distance.
     */
    private var navigationBarHeight = UICoverUtils.dpToPxExt(70)

    /**
     * Kept as a single instance so handler.removeCallbacks can cancel a pending hide before a new
     * one is posted.
     */
    private val hideNavigationBarRunnable = Runnable {
        viewModel.hideNavigationBar()
    }

    // 版本样式配置
    private val versionStyles = VersionUtils.inchHandler {
        // The keys name the views or view groups that applyVersionStyles styles. When inchHandler
        // yields null, the elvis falls back to an empty map, every lookup misses, and the views
        // keep the sizes from activity_webview.
        mapOf(
            "navigationBarHeight" to listOf(
                VersionViewStyle.LayoutSizeStyle(height = 48F),
            ),
            "navIconSize" to listOf(
                VersionViewStyle.IconStyle(width = 40F, height = 40F),
            ),
            "pullDownIcon" to listOf(
                VersionViewStyle.IconStyle(width = 121F, height = 32F),
            ),
            "inputEditText" to listOf(
                VersionViewStyle.LayoutSizeStyle(height = 45F),
                VersionViewStyle.TextStyle(textSizeSp = 18F),
                VersionViewStyle.PaddingStyle(topDp = 10F, bottomDp = 10F, leftDp = 12F, rightDp = 12F),
            ),
            "navigationText" to listOf(
                VersionViewStyle.MarginStyle(leftDp = 40, rightDp = 40),
            ),
            "progressBar" to listOf(
                VersionViewStyle.LayoutSizeStyle(height = 8F),
            )
        )
    }?:emptyMap()

    /**
     * Must run after initViews because it reads uiViews fields. Each key is looked up separately
     * and applied only when present; the navIconSize list is shared by all four navigation
     * buttons.
     */
    private fun applyVersionStyles() {
        versionStyles["navigationBarBlock"]?.let { styles ->
            ViewStyleApplier.applyStyles(uiViews.navigationBarBlock, styles)
        }
        versionStyles["navIconSize"]?.let { styles ->
            listOf(uiViews.prevButton, uiViews.nextButton, uiViews.refreshButton, uiViews.closeButton)
                .forEach { view ->
                    ViewStyleApplier.applyStyles(view, styles)
                }
        }
        versionStyles["pullDownIcon"]?.let { styles ->
            ViewStyleApplier.applyStyles(uiViews.pullDownIcon, styles)
        }
        versionStyles["inputEditText"]?.let { styles ->
            ViewStyleApplier.applyStyles(uiViews.inputEditText, styles)
        }
        versionStyles["navigationText"]?.let { styles ->
            ViewStyleApplier.applyStyles(uiViews.navigationText, styles)
        }
        versionStyles["progressBar"]?.let { styles ->
            ViewStyleApplier.applyStyles(uiViews.progressBar, styles)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before initViews, because findViewById returns views from
        // it.
        setContentView(R.layout.activity_webview)
        initViews()
        applyVersionStyles()
        // The WebView is taken and attached 100 ms after onCreate, so every member that touches
        // uiViews.webView must run inside this block or after it; onDestroy skips the webView
        // when this block has not run.
        handler.postDelayed({
            uiViews.webView = WebViewPreheater.takeWebView(this)
            webViewAttached = true
            // Measures the bar first, so the slide distance is known before the first
            // toggleNavigationBar call can run.
            initNavigationBarHeight()
            // 将 WebView 添加到容器
            val container = findViewById<FrameLayout>(R.id.webViewContainer)
            (uiViews.webView.parent as? FrameLayout)?.removeView(uiViews.webView)
            // The WebView is first removed from any FrameLayout parent, because a view that has a
            // parent cannot be added to another. The container is then emptied so that it holds
            // only this WebView.
            container.removeAllViews()
            container.addView(uiViews.webView)
            // initViewModelData must come before initWebView, which loads
            // viewModel.currentUrl.value as the first page; the click listeners come afterwards
            // because they use the WebView.
            initViewModelData()
            initWebView()
            setupClickListeners()
            setupObservers()
            setupOrientationListener()
            startHideNavigationBarTimer()
            // While the bar is hidden, a slow downward scroll that starts near the top of the
            // WebView calls onNavigationAction; when the bar is already shown, the gesture does
            // nothing.
            uiViews.webView.setOnTouchListener(TopSwipeListener(uiViews.webView) {
                if (!viewModel.shouldShowNavigationBar.value!!) {
                    viewModel.onNavigationAction()
                }
            })
        }, LOAD_DELAY_MS)
    }

    /**
     * Binds every view in the inflated layout except the WebView, which comes from the preheater
     * later.
     */
    private fun initViews() {
        uiViews.navContainer = findViewById(R.id.navContainer)
        uiViews.inputEditText = findViewById(R.id.inputEditText)
        uiViews.pullDownIcon = findViewById(R.id.pullDownIcon)
        uiViews.prevButton = findViewById(R.id.prevButton)
        uiViews.nextButton = findViewById(R.id.nextButton)
        uiViews.refreshButton = findViewById(R.id.refreshButton)
        uiViews.closeButton = findViewById(R.id.closeButton)
        uiViews.navigationText = findViewById(R.id.navigationText)
        uiViews.navigationBarBlock = findViewById(R.id.navigationBarBlock)
        uiViews.progressBar = findViewById(R.id.progressBar)
        uiViews.clearBtn = findViewById(R.id.clearBtn)
        uiViews.leftBtnBlock = findViewById(R.id.leftBtnBlock)
        uiViews.rightBtnBlock = findViewById(R.id.rightBtnBlock)
    }

    private fun initNavigationBarHeight() {
        // The height is read in a posted runnable so that it runs after layout; until it runs,
        // navigationBarHeight keeps the 70 dp default.
        uiViews.navigationBarBlock.post {
            navigationBarHeight = uiViews.navigationBarBlock.height
            Log.d(TAG, "Posted height: $navigationBarHeight")
        }
    }

    private fun initViewModelData() {
        val url = intent.getStringExtra(EXTRA_URL)
        // A missing URL extra falls back to a fixed default address.
        viewModel.loadUrl(url?:"https://google.com")
        // This observer sets the text on every change; setupObservers registers a second one on
        // the same LiveData that skips the update when the text already matches.
        viewModel.currentUrl.observe(this) { liveData ->
            uiViews.inputEditText.setText(liveData)
            Logger.d(TAG, "LiveData 变化: $liveData")
        }
    }

    private fun initWebView() {
        // File and content access are off, mixed content is refused and only a single window is
        // supported, so pages cannot open popups as new windows.
        with(uiViews.webView) {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                setSupportZoom(true)
                builtInZoomControls = true
                displayZoomControls = false
                loadWithOverviewMode = true
                blockNetworkImage = false
                loadsImagesAutomatically = true
                // Together with loadWithOverviewMode, pages use their wide viewport and start
                // zoomed out to fit the screen width.
                useWideViewPort = true
                cacheMode = WebSettings.LOAD_DEFAULT
                allowFileAccess = false
                allowContentAccess = false
                // 安全相关设置
                safeBrowsingEnabled = true // 启用安全浏览
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW // 禁止混合内容
                setSupportMultipleWindows(false) // 不支持多窗口
            }


            webViewClient = CustomWebViewClient()
            webChromeClient = CustomWebChromeClient()
            // Loads only when currentUrl already holds a value, and adds the headers from the
            // intent.
            viewModel.currentUrl.value?.let { loadUrl(it, headersFromIntent()) }
        }
    }


    private fun setupClickListeners() {
        with(uiViews) {
            // Back and forward act only when the history allows it. Each action reports to the
            // view model and restarts the hide timer, so the countdown runs from the last tap.
            prevButton.setOnClickListener {
                if (webView.canGoBack()) {
                    webView.goBack()
                    viewModel.onNavigationAction()
                    startHideNavigationBarTimer()
                }
            }

            nextButton.setOnClickListener {
                if (webView.canGoForward()) {
                    webView.goForward()
                    viewModel.onNavigationAction()
                    startHideNavigationBarTimer()
                }
            }

            refreshButton.setOnClickListener {
                webView.reload()
                viewModel.onNavigationAction()
                startHideNavigationBarTimer()
            }

            closeButton.setOnClickListener {
                // Ends the activity; onDestroy then tears down the WebView.
                finish()
            }

            navigationText.setOnClickListener {
                // In edit layout, navigationText is shown next to the field and acts as a submit
                // button.
                loadUrlFromInput()
            }

            inputEditText.setOnEditorActionListener { _, actionId, _ ->
                when (actionId) {
                    // GO and SEARCH submit the address; any other action returns false, so the
                    // default handling still runs.
                    EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_SEARCH -> {
                        loadUrlFromInput()
                        true
                    }

                    else -> false
                }
            }

            inputEditText.setOnFocusChangeListener { _, hasFocus ->
                Logger.d(TAG, "OnFocusChangeListener $hasFocus")
                // The layout switches first and the view model is told second, so its
                // isInputFocused observer then cancels or restarts the hide timer. The gravity
                // comes last: an empty, unfocused field is centred, for example after Clear and
                // then a blur, and any other state aligns to the start.
                if (!hasFocus) {
                    // 输入框失焦，切换到原始布局
                    handleInputBlur()
                } else {
                    // 输入框获焦，切换到编辑布局
                    handleInputFocus()
                }
                viewModel.onInputFocusChanged(hasFocus)
                inputEditText.gravity = if (TextUtils.isEmpty(inputEditText.text) && !hasFocus) {
                    Gravity.CENTER
                } else {
                    Gravity.START
                }
            }

            pullDownIcon.setOnClickListener {
                viewModel.onNavigationAction()
                startHideNavigationBarTimer()
            }

            clearBtn.setOnClickListener {
                inputEditText.setText("")
            }

            inputEditText.setOnClickListener {
                // Acts only while the field cannot yet take touch focus. It enables focus,
                // requests it, and applies the edit layout and view-model update directly.
                if (!inputEditText.isFocusableInTouchMode) {
                    inputEditText.apply {
                        isFocusableInTouchMode = true
                        requestFocus()
                    }
                    // 手动触发焦点变化，切换到编辑布局
                    handleInputFocus()
                    viewModel.onInputFocusChanged(true)
                }
            }
        }
    }

    /**
     * Hides both button blocks, shows navigationText and the clear button, sets a 50 dp end
     * padding, and ends the field at navigationText.
     */
    private fun handleInputFocus() {
        // 输入框获焦状态，切换到编辑布局
        with(uiViews) {
            // 隐藏左右两侧按钮区
            leftBtnBlock.visibility = View.GONE
            rightBtnBlock.visibility = View.GONE

            // 显示导航文本和清除按钮
            navigationText.visibility = View.VISIBLE
            clearBtn.visibility = View.VISIBLE

            // 调整paddingEnd
            inputEditText.setPaddingRelative(
                inputEditText.paddingStart,
                inputEditText.paddingTop,
                with(ViewExtensions) { 50.dpToPx() },
                inputEditText.paddingBottom
            )

            // 更新EditText的约束，endToStart连接到navigationText
            val layoutParams = inputEditText.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.endToStart = R.id.navigationText
            // Assigning layoutParams back is what requests a new layout; changing the existing
            // object alone does not.
            inputEditText.layoutParams = layoutParams

            // 强制获焦并显示键盘
            inputEditText.post {
                inputEditText.requestFocus()
                (getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT)
            }

        }
    }

    /**
     * Reverses handleInputFocus: the button blocks return, navigationText and the clear button
     * hide, and the field ends at rightBtnBlock again.
     */
    private fun handleInputBlur() {
        // 输入框失焦状态，恢复原始ConstraintLayout布局
        with(uiViews) {
            // 显示左右两侧按钮区
            leftBtnBlock.visibility = View.VISIBLE
            rightBtnBlock.visibility = View.VISIBLE

            // 隐藏导航文本和清除按钮
            navigationText.visibility = View.GONE
            clearBtn.visibility = View.GONE

            // 恢复paddingEnd
            inputEditText.setPaddingRelative(
                inputEditText.paddingStart,
                inputEditText.paddingTop,
                inputEditText.paddingStart, // 恢复到对称的padding
                inputEditText.paddingBottom
            )

            // EditText的endToStart连接到rightBtnBlock
            val layoutParams = inputEditText.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.endToStart = R.id.rightBtnBlock
            inputEditText.layoutParams = layoutParams

            hideKeyboard(inputEditText)
        }
    }


    private fun setupObservers() {
        viewModel.currentUrl.observe(this) { url ->
            if (uiViews.inputEditText.text.toString() != url) {
                uiViews.inputEditText.setText(url)
                Logger.d(TAG, "URL changed: $url")
            }
        }

        viewModel.shouldShowNavigationBar.observe(this) { shouldShow ->
            Logger.d(TAG, "Navigation bar visibility: $shouldShow")
            toggleNavigationBar(shouldShow)
        }

        viewModel.isInputFocused.observe(this) { isFocused ->
            if (isFocused) {
                // Focus cancels any pending hide; losing focus starts a fresh 2.5 s countdown.
                handler.removeCallbacks(hideNavigationBarRunnable)
            } else {
                startHideNavigationBarTimer()
            }
        }
    }



    private fun loadUrlFromInput() {
        var url = uiViews.inputEditText.text.toString()
        if (!URLUtil.isNetworkUrl(url)) {
            url = "https://$url"
        }
        viewModel.loadUrl(url)
        uiViews.webView.loadUrl(url)
        // Clearing focus fires the focus listener, which switches back to the compact layout and
        // hides the keyboard.
        uiViews.inputEditText.clearFocus()
        startHideNavigationBarTimer()
    }

    private fun toggleNavigationBar(show: Boolean) {
        // translationY == 0 means the bar is shown, so a request for the current state returns
        // early. In the middle of a show animation translationY is non-zero, so a hide request
        // passes this check as if the bar were still hidden and is dropped.
        if (show == (uiViews.navContainer.translationY == 0f)) {
            return
        }

        // With navigationBarHeight = 140 px, hiding moves the bar to -140 and the WebView to 0,
        // and showing moves the bar to 0 and the WebView to 140.
        val navBarTargetY = if (show) 0f else -navigationBarHeight.toFloat()
        val webViewTargetY = if (show) navigationBarHeight.toFloat() else 0f

        uiViews.navContainer.animate()
            .translationY(navBarTargetY)
            .setDuration(ANIMATE_DURATION)
            .setInterpolator(DecelerateInterpolator())
            .withStartAction {
                uiViews.pullDownIcon.visibility = if (show) View.GONE else View.VISIBLE
            }
            .withEndAction {
                if (show) {
                    // After a show finishes, the countdown restarts so the bar hides again on its
                    // own.
                    startHideNavigationBarTimer()
                }
            }
            .start()

        uiViews.webView.animate()
            .translationY(webViewTargetY)
            .setDuration(ANIMATE_DURATION)
            .start()
    }

    private fun startHideNavigationBarTimer() {
        // Cancelling first keeps at most one hide pending: taps at 0 s and 1 s lead to one hide at
        // 3.5 s. A null isInputFocused counts as not false, so no timer is posted.
        handler.removeCallbacks(hideNavigationBarRunnable)
        if (viewModel.isInputFocused.value == false) {
            Logger.d(TAG, "Starting hide navigation bar timer")
            handler.postDelayed(hideNavigationBarRunnable, NAV_BAR_HIDE_DELAY_MS)
        }
    }

    private fun setupOrientationListener() {
        orientationListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                // Degrees in 45–135 or 225–315 count as landscape, so 90 is landscape and 200 is
                // portrait. -1, reported when the device lies flat, is outside both ranges and
                // counts as portrait.
                val isLandscape = (orientation in 45..135) || (orientation in 225..315)
                // The view model is told only when the mode actually changes, not on every sensor
                // update.
                if (viewModel.isLandscapeMode.value != isLandscape) {
                    viewModel.onOrientationChanged(isLandscape)
                }
            }
        }
        orientationListener?.enable()
    }

    private fun headersFromIntent(): Map<String, String> {
        // A missing bundle gives no headers; a key whose value is not a String comes back null and
        // becomes an empty string.
        val bundle = intent.getBundleExtra(EXTRA_HEADERS) ?: return emptyMap()
        return bundle.keySet().associateWith { bundle.getString(it).orEmpty() }
    }

    private fun hideKeyboard(view: EditText) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
        // Uses the field's window token; if the field is detached, the token is null and nothing
        // is hidden.
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun handleDownloadRequest(url: String, mimetype: String?) {
        // Only logs the URL. The page is not loaded, because shouldOverrideUrlLoading returns true
        // after calling this.
        Logger.d(TAG, "Download requested: $url")
    }

    private fun isDownloadLink(url: String): Boolean {
        val downloadExtensions = setOf(
            ".apk", ".exe", ".ipa", ".dmg", ".zip", ".rar", ".7z", ".tar",
            ".pdf", ".doc", ".xls", ".ppt", ".mp3", ".mp4", ".avi", ".mkv"
        )
        val downloadPathRegex = Regex("/(download|attach|file)/", RegexOption.IGNORE_CASE)
        return downloadExtensions.any { url.endsWith(it, ignoreCase = true) } ||
                downloadPathRegex.containsMatchIn(url) ||
                !URLUtil.isNetworkUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        orientationListener?.disable()
        // Drops the pending setup runnable and the hide timer, so neither runs after destruction.
        handler.removeCallbacksAndMessages(null)
        if (webViewAttached) uiViews.webView.apply {
            stopLoading()
            // Plain clients replace the custom ones before destroy, so late callbacks no longer
            // reach this activity's views.
            webViewClient = WebViewClient()
            webChromeClient = null
            destroy()
        }
    }

    private inner class CustomWebViewClient : WebViewClient() {
        /**
         * Called for page-initiated navigations, not for loadUrl calls from this class. Returning
         * true cancels the navigation; returning false lets the WebView load it.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            val url = request.url.toString()
            if (isDownloadLink(url)) {
                handleDownloadRequest(request.url.toString(), null)
                return true
            }
            return false
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // The view model receives each new page URL, and the progress bar reappears for every
            // load.
            viewModel.onPageStarted(url)
            uiViews.progressBar.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            uiViews.progressBar.visibility = View.GONE
            // The WebView is made visible once the first page has finished.
            uiViews.webView.visibility = View.VISIBLE
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // This callback also fires for failed subresources, so any resource error hides the
            // progress bar.
            uiViews.progressBar.visibility = View.GONE
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
            // Cancelling stops the connection and the page does not load; no page with an SSL
            // error is ever continued.
            handler.cancel() // 拒绝不安全的SSL连接
            Logger.d(TAG, "SSL Error: Connection not secure")
        }
    }


    private inner class CustomWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // Progress runs from 0 to 100; at 100 the bar hides after 200 ms, and the next
            // onPageStarted shows it again.
            uiViews.progressBar.progress = newProgress
            if (newProgress == 100) {
                uiViews.progressBar.postDelayed({
                    uiViews.progressBar.visibility = View.GONE
                }, PROGRESS_BAR_HIDE_DELAY_MS)
            }
        }
    }

    private inner class TopSwipeListener(view: View, private val onTopSwipeDown: () -> Unit) : View.OnTouchListener {
        private val gestureDetector: GestureDetector =
            GestureDetector(view.context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    Logger.d(TAG, "Touch detected ${e1?.y} $distanceY")
                    // Fires when the gesture started above y = 50 px and this scroll step moved
                    // down by less than 20 px; distanceY is negative when the finger moves down.
                    // Starting at y = 30 and moving 12 px gives -12 and fires, while a 25 px step
                    // gives -25 and does not. A null first event counts as y = 0.
                    if ((e1?.y ?: 0F) < 50 && (-20F < distanceY && distanceY < 0)) {
                        onTopSwipeDown.invoke()
                        return true
                    }
                    return false
                }
            })
        /**
         * Returning true consumes the event, so the WebView does not handle the touch that
         * triggered the bar.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return gestureDetector.onTouchEvent(event)
        }
    }

}
