/*
 * Lets the user create or edit one web shortcut: a name, a URL, a page zoom percentage and a text
 * size percentage. The intent's "action" extra decides whether the delete button shows and whether
 * saving adds a new record or updates an existing one. The optional "webShortcut" extra fills the
 * form and supplies the id, type and icon that are kept on save. Saving checks the fields, checks
 * that a custom URL can be reached, sends the record to the view model on the IO dispatcher, and
 * then opens the app's home screen on that shortcut's page.
 */
package com.galrenex.nspanelpro.ui.toplayer.web_shortcut

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.web_shortcut.WebShortcutInfo
import com.galrenex.common.repository.web_shortcut.WebShortcutRepository
import com.galrenex.common.repository.web_shortcut.WebShortcutType
import com.galrenex.common.utils.WebUtils
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.base.FeatureConfig
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.WebShortcutViewModel
import com.galrenex.nspanelpro.utils.CommonUtil
import com.galrenex.nspanelpro.utils.DialogHelper
import com.veltaFen.R
import com.google.android.material.button.MaterialButton
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WebShortcutEditActivity : BaseActivity() {

    override val featureConfig = FeatureConfig(false)

    private lateinit var navBar : CustomNavBar

    private lateinit var etName : EditText

    private lateinit var etUrl : EditText

    private lateinit var btnReduceZoom : ImageView

    private lateinit var btnIncreaseZoom : ImageView

    private lateinit var tvZoom : TextView

    private lateinit var btnReduceTextSize : ImageView

    private lateinit var btnIncreaseTextSize : ImageView

    private lateinit var tvTextSize : TextView

    private lateinit var btnDelete : MaterialButton

    private lateinit var viewModel: WebShortcutViewModel

    /**
     * Holds the record passed in the "webShortcut" extra, or null when creating one. It supplies
     * the id, type and iconUrl reused on save, and the id used for delete.
     */
    private var webShortcut: WebShortcutInfo? = null

    /**
     * Taken from the "action" extra, with "" when the extra is absent. "edit" shows the delete
     * button, and any value other than "add", including "", makes saving take the update path.
     */
    lateinit var action: String

    companion object {

        private const val TAG = "WebShortcutEditActivity"
        /**
         * All values are percentages. Text size runs from 100 to 200 and page zoom from 30 to 200,
         * both in steps of 10, and each default applies when the stored value is missing or not
         * numeric.
         */
        private const val MIN_TEXT_SIZE = 100
        private const val MAX_TEXT_SIZE = 200
        private const val TEXT_SIZE_STEP = 10
        private const val DEFAULT_TEXT_SIZE = 100
        private const val MIN_PAGE_ZOOM = 30
        private const val MAX_PAGE_ZOOM = 200
        private const val PAGE_ZOOM_STEP = 10
        private const val DEFAULT_PAGE_ZOOM = 100
    }

    /**
     * The window flag is set before super.onCreate. setupView must run before initData and
     * initListener, because both use the lateinit views it assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // 开启硬件加速
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_web_shortcut)
        viewModel = ViewModelProvider(this)[WebShortcutViewModel::class.java]
        setupView()
        initData()
        initListener()
        Log.d(TAG, "webShortcut编辑页面启动")
    }

    private fun setupView(){
        etName = findViewById(R.id.etName)

        etUrl = findViewById(R.id.etUrl)

        btnReduceZoom = findViewById(R.id.btnReduceZoom)

        btnIncreaseZoom = findViewById(R.id.btnIncreaseZoom)

        tvZoom = findViewById(R.id.tvZoomValue)

        btnReduceTextSize = findViewById(R.id.btnReduceTextSize)

        btnIncreaseTextSize = findViewById(R.id.btnIncreaseTextSize)

        tvTextSize = findViewById(R.id.tvTextSizeValue)

        btnDelete = findViewById(R.id.btnDelete)

        navBar = findViewById(R.id.navBar)
    }

    private fun initData(){
        action = intent.getStringExtra("action") ?: ""
        if(action == "edit"){
            btnDelete.visibility = View.VISIBLE
        }else{
            btnDelete.visibility = View.GONE
        }
        try {
            // Any exception while reading the extra is only logged, so the form stays empty and
            // webShortcut stays null.
            val webShortcut = intent.getParcelableExtra<WebShortcutInfo>("webShortcut")
            this.webShortcut = webShortcut
            if (webShortcut!=null){
                Logger.d(TAG, "编辑webShortcut初始化数据: $webShortcut")
                // 设置页面名称和 URL
                etName.setText(webShortcut.name ?: "")
                etName.setSelection(etName.text.length)
                etUrl.setText(webShortcut.url)
                etUrl.setSelection(etUrl.text.length)
                // Stored values are strings parsed as doubles and truncated: "125.0" gives 125,
                // "99.9" gives 99, and "abc" or null gives DEFAULT_PAGE_ZOOM.
                val zoom = webShortcut.zoom?.toDoubleOrNull()?.toInt() ?: DEFAULT_PAGE_ZOOM
                tvZoom.text = "$zoom%"
                val fontSize = webShortcut.fontSize?.toDoubleOrNull()?.toInt() ?: DEFAULT_TEXT_SIZE
                tvTextSize.text = "$fontSize%"
            }
        }catch (e: Exception){
            Logger.e(TAG, "解析网页快捷方式数据失败: $e")
        }
    }

    private fun initListener(){
        // 返回按钮
        navBar.setOnLeftButtonClickListener {
            finish()
        }

        // 保存
        navBar.setOnRightButtonClickListener {
            beforeOnSave()
        }

        // The zoom is read back from its label rather than kept in a field. For example, "190%"
        // gives 190, which is below 200, so the label becomes "200%"; at "200%" nothing changes. A
        // label with no digits counts as 0.
        btnIncreaseZoom.setOnClickListener {
            val currentZoom = getIntFormValue(tvZoom.text) ?: 0
            if (currentZoom < MAX_PAGE_ZOOM) {
                val newZoom = currentZoom + PAGE_ZOOM_STEP
                tvZoom.text = "$newZoom%"
            }
        }

        btnReduceZoom.setOnClickListener {
            val currentZoom = getIntFormValue(tvZoom.text) ?: 0
            if (currentZoom > MIN_PAGE_ZOOM) {
                val newZoom = currentZoom - PAGE_ZOOM_STEP
                tvZoom.text = "$newZoom%"
            }

        }

        btnIncreaseTextSize.setOnClickListener {
            // Unlike zoom, a text size label with no digits counts as MIN_TEXT_SIZE, so one press
            // turns it into "110%".
            val currentZoom = getIntFormValue(tvTextSize.text) ?: MIN_TEXT_SIZE
            if (currentZoom < MAX_TEXT_SIZE) {
                val newZoom = currentZoom + TEXT_SIZE_STEP
                tvTextSize.text = "$newZoom%"
            }
        }

        btnReduceTextSize.setOnClickListener {
            val currentZoom = getIntFormValue(tvTextSize.text) ?: MIN_TEXT_SIZE
            if (currentZoom > MIN_TEXT_SIZE) {
                val newZoom = currentZoom - TEXT_SIZE_STEP
                tvTextSize.text = "$newZoom%"
            }
        }

        // 删除
        btnDelete.setOnClickListener {
            val message = getString(R.string.CONFIRM_REMOVE)
            val confirmText = getString(R.string.CONFIRM)
            val cancelText = getString(R.string.CANCEL)
            // Removal runs only after confirmation. Its success callback hides the loading
            // indicator and closes this screen.
            DialogHelper.showConfirmDialog(
                context = this,
                title = message,
                confirmText = confirmText,
                cancelText = cancelText,
                onConfirm = {
                    GlobalLoading.show(this)
                    webShortcut?.let {
                        viewModel.removeWebShortcut(it.id,{
                            Logger.d(TAG, "删除了一个WebShortcut页面： ${it.id}")
                            GlobalLoading.dismiss()
                            finish()
                        })
                    }
                }
            )
        }
    }

    @OptIn(ExperimentalUuidApi::class)
    private fun beforeOnSave(){
        CommonUtil.hideKeyboard(this)
        // An existing record keeps its id, while a new one gets a random UUID string, which also
        // becomes part of the page key in navigateToMainActivity.
        val webShortcutId = webShortcut?.id ?: Uuid.random().toString()
        val url = etUrl.text.toString()
        val name = etName.text.toString()
        val type = webShortcut?.type ?: WebShortcutType.CUSTOM
        val iconUrl = webShortcut?.iconUrl
        // Both values are read from the "NN%" labels through getIntFormValue, so the record stores
        // just the number as text, for example "120".
        val zoom = getIntFormValue(tvZoom.text).toString()
        val textSize = getIntFormValue(tvTextSize.text).toString()
        val currentWebShortcut = WebShortcutInfo(
            id = webShortcutId,
            name = name,
            url = url,
            type = type,
            iconUrl =iconUrl,
            zoom = zoom,
            fontSize = textSize
        )
        // Both name and URL must be non-empty, otherwise a toast is shown and nothing is saved.
        if (!currentWebShortcut.name.isNullOrEmpty() && currentWebShortcut.url.isNotEmpty()) {
            // Only CUSTOM shortcuts have their URL checked for reachability; other types are saved
            // straight away.
            if (currentWebShortcut.type != WebShortcutType.CUSTOM){
                onSaveWebShortcut(currentWebShortcut)
            }else {
                lifecycleScope.launch {
                    GlobalLoading.show(this@WebShortcutEditActivity)
                    // 验证URL是否可用
                    val isValid = withContext(Dispatchers.IO) {
                        val formatUrlWithProtocol = WebUtils.formatUrlWithProtocol(currentWebShortcut.url)
                        WebUtils.isUrlValid(formatUrlWithProtocol)
                    }
                    withContext(Dispatchers.Main) {
                        if (!isValid) {
                            GlobalLoading.dismiss()
                            // 显示警告弹窗
                            val message = getString(R.string.WEB_SHORTCUT_URL_NOT_AVAILABLE)
                            val confirmText = getString(R.string.ADD_SHORTCUTS)
                            val cancelText = getString(R.string.CANCEL)

                            DialogHelper.showConfirmDialog(
                                context = this@WebShortcutEditActivity,
                                title = message,
                                confirmText = confirmText,
                                cancelText = cancelText,
                                onConfirm = {
                                    onSaveWebShortcut(currentWebShortcut)
                                }
                            )
                        } else {
                            // URL可用，直接保存
                            onSaveWebShortcut(currentWebShortcut)
                        }
                    }
                }
            }
        }else{
            GlobalToasty.getInstance(this).showNormalWithoutIcon(getString(R.string.CONTENT_CANT_EMPTY))
        }
    }

    /**
     * Returns the first run of digits in the text: "120%" gives 120, text without digits gives
     * null, and a run too long for an Int also gives null through toIntOrNull.
     */
    private fun getIntFormValue(value: CharSequence): Int? {
        val regex = "\\d+".toRegex()
        val matchResult = regex.find(value)
        return matchResult?.value?.toIntOrNull()
    }

    private fun onSaveWebShortcut(currentWebShortcut: WebShortcutInfo){
        // The repository lookup, the favicon lookup and the view model calls all run inside one IO
        // block. The loading indicator shown here is hidden once that block returns.
        lifecycleScope.launch {
            GlobalLoading.show(this@WebShortcutEditActivity)
            withContext(Dispatchers.IO) {
                // 填充 iconUrl
                if (action != "add"){
                    val oldWebShortcut = WebShortcutRepository.getWebShortcutById(currentWebShortcut.id)
                    if (oldWebShortcut?.url != currentWebShortcut.url){
                        currentWebShortcut.iconUrl = WebUtils.getFaviconUrl(currentWebShortcut.url)
                    }
                    viewModel.updateWebShortcut(currentWebShortcut,{
                        Logger.d(TAG, "编辑了一个WebShortcut页面： $currentWebShortcut")
                        navigateToMainActivity(currentWebShortcut.id)
                    })
                }else{
                    // On add, CUSTOM entries get a favicon looked up from their URL, while other
                    // types keep the iconUrl they arrived with.
                    if (currentWebShortcut.type == WebShortcutType.CUSTOM){
                        currentWebShortcut.iconUrl = WebUtils.getFaviconUrl(currentWebShortcut.url)
                    }
                    viewModel.addWebShortcut(currentWebShortcut,{
                        Logger.d(TAG, "新增了一个WebShortcut页面： $currentWebShortcut")
                        navigateToMainActivity(currentWebShortcut.id)
                        // A non-custom shortcut that was just added is also removed from the view
                        // model's found list by its id.
                        if (currentWebShortcut.type != WebShortcutType.CUSTOM){
                            viewModel.removeFoundWebShortcut(currentWebShortcut.id)
                        }
                    },{
                        // Second callback of addWebShortcut: it shows a toast saying the shortcut
                        // was already added.
                        GlobalToasty.getInstance(this@WebShortcutEditActivity).showNormalWithoutIcon(getString(R.string.ADD_REPEATEDLY_SHORTCUT))
                    })
                }
            }
            withContext(Dispatchers.Main) {
                GlobalLoading.dismiss()
            }
        }
    }

    /**
     * Builds a HOME-category intent limited to this app's package with FLAG_ACTIVITY_SINGLE_TOP,
     * asks for the notification panel to close, and when an id is given names the page as
     * "custom_webShortcut_" followed by that id. This edit screen then finishes.
     */
    private fun navigateToMainActivity(webShortcutId: String?){
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.setPackage(packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("closeNotificationPanel", true)
        if (webShortcutId != null){
            intent.putExtra("pageKey", "custom_webShortcut_$webShortcutId")
        }
        startActivity(intent)
        finish()
    }
}
