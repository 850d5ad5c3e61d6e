/*
 * Shows a sign-in QR code, polls the server until the code is scanned, then records the login and
 * closes. Network work runs on background coroutines held in pollingJob. requestQrCode fetches a
 * key, builds the code content and bitmap, then pollQrStatus checks the scan status every
 * STATUS_INTERVAL milliseconds until success, timeout or expiry. Each step writes a QrUiState into
 * a StateFlow, and a collector on the lifecycle scope redraws the tip and QR views from the
 * current state. onCreate starts the cycle, onResume and a tap on an expired code cancel
 * pollingJob and start a new one, and onDestroy cancels it.
 */
package com.galrenex.nspanelpro.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.http.ApiResult
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.apis.qrCode.QrCodeKeyRequest
import com.galrenex.nspanelpro.apis.qrCode.QrCodeKeyResponse
import com.galrenex.nspanelpro.apis.qrCode.QrCodeStatusRequest
import com.galrenex.nspanelpro.apis.qrCode.QrCodeStatusResponse
import com.galrenex.nspanelpro.apis.qrCode.QrCodeType
import com.galrenex.nspanelpro.apis.qrCode.QrStatus
import com.galrenex.nspanelpro.ui.adapter.settings.data.SettingType
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle.LayoutSizeStyle
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle.MarginStyle
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle.PaddingStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.toplayer.SettingDetailActivity
import com.galrenex.nspanelpro.utils.CoverUtils
import com.galrenex.nspanelpro.utils.SettingUtil
import com.galrenex.nspanelpro.utils.generateQrCode
import com.veltaFen.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

/**
 * The screen has two options fixed at launch: the don't-remind toggle appears only when started
 * with isAutoJump true, and layout tweaks come from versionStyles according to device size and
 * orientation.
 */
class LoginActivity : BaseActivity() {
    private val TAG = "LoginActivity"

    /**
     * Chosen once when the activity is constructed. 4-inch devices only resize qrLayout to 242 by
     * 242, and 4.7-inch portrait resizes it to 320 by 320. 4.7-inch landscape also clears the QR
     * padding and sets top margins on three views. A null result from inchHandler leaves no styles
     * applied. Keys must match the names looked up in applyVersionStyles.
     */
    private val versionStyles: Map<String, List<VersionViewStyle>> =
        VersionUtils.inchHandler(
            handle4Inch = {
                mapOf(
                    "qrLayout" to listOf(
                        LayoutSizeStyle(width = 242f, height = 242f)
                    )
                )
            },
            handle47Inch = {
                VersionUtils.orientationHandler(
                    handlePortrait = {
                        mapOf(
                            "qrLayout" to listOf(
                                LayoutSizeStyle(width = 320f, height = 320f)
                            )
                        )
                    },
                    handleLandscape = {
                        mapOf(
                            "qrLayout" to listOf(
                                LayoutSizeStyle(width = 320f, height = 320f),
                                PaddingStyle(leftDp = 0f, topDp = 0f, rightDp = 0f, bottomDp = 0f)
                            ),
                            "tvSignInTip" to listOf(
                                MarginStyle(topDp = 30)
                            ),
                            "tvTip" to listOf(
                                MarginStyle(topDp = 12)
                            ),
                            "dontRemindBlock" to listOf(
                                MarginStyle(topDp = 20)
                            )
                        )
                    }
                )
            }
        ) ?: emptyMap()

    // 最大重试次数
    private val MAX_RETRY = 3

    // 重试计数器
    private var retryCount = 0

    /**
     * Holds the background job that is fetching or polling; it is replaced rather than shared, so
     * cancelling it stops the current QR cycle.
     */
    private var pollingJob: Job? = null
    private lateinit var tvTip: TextView
    private lateinit var unConnectWifi: TextView
    private lateinit var ivQrCode: ImageView
    private lateinit var qrMaskText: TextView
    /**
     * Set only after a successful key request; NORMAL draws it, and every other state draws a
     * drawable in its place.
     */
    private var qrBitmap: Bitmap? = null // 保存二维码图片
    /**
     * Unix time in seconds, compared with System.currentTimeMillis() / 1000; it becomes 0 when the
     * server sends no value, so the code counts as expired at the first check.
     */
    private var expireTime: Long = 0 // 二维码的过期时间
    private lateinit var qrLayout: FrameLayout // 二维码的容器

    /**
     * 页面进入的方式：
     * 自动跳转进入时，显示"不再提醒"勾选项，勾选状态会被保存；
     * 其他方式进入时，该选项隐藏。
     * 默认为 false。
     * */
    private var isAutoJump = false
    private lateinit var ivDontRemindCheck: ImageView
    private lateinit var dontRemindBlock: LinearLayout
    private lateinit var tvSignInTip: TextView
    /**
     * Mirrors the stored IS_DONT_REMIND_LOGIN flag while the toggle is shown, and is written back
     * on every tap.
     */
    private var isDontRemindChecked = false // 勾选状态变量，初始为未勾选

    /**
     * 二维码界面状态
     * 获取二维码失败会重试，3次失败后，提示网络未连接。
     */
    enum class QrUiState {
        /**
         * Set after a bitmap is built; this is the state in which status polling runs.
         */
        NORMAL,          // 正常显示二维码
        /**
         * Reached only after MAX_RETRY failed key requests in a row.
         */
        WIFI_UNCONNECTED,// WiFi未连接提示
        /**
         * Set by a TimeOut status or by the expiry check; this is the only state in which tapping
         * the QR image requests a new code.
         */
        QRCODE_EXPIRED,// 二维码失效
        /**
         * Initial state, and the state set at the start of each key request.
         */
        LOADING, // 加载中
    }

    // UI状态
    // 内部可写
    private val _qrUiState = MutableStateFlow<QrUiState>(QrUiState.LOADING)
    // 对外只读
    private val qrUiState: StateFlow<QrUiState> = _qrUiState.asStateFlow()

    companion object {
        // Intent key read in onCreate; a missing extra means false.
        private const val EXTRA_IS_AUTO_JUMP = "extra_is_auto_jump"

        // 启动 Activity 的静态方法
        fun actionStart(context: Context, isAutoJump: Boolean = false) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra(EXTRA_IS_AUTO_JUMP, isAutoJump)
            context.startActivity(intent)
        }

        // 每隔多长时间刷新二维码的状态
        val STATUS_INTERVAL = 2000
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // 获取 Intent 中的参数
        isAutoJump = intent.getBooleanExtra(EXTRA_IS_AUTO_JUMP, false)

        // Must run after isAutoJump is read, because setupView uses it to show or hide the toggle
        // and load its saved state.
        setupView()

        // 状态变化时刷新界面
        lifecycleScope.launch {
            // Runs on the main thread while background coroutines write the state. A StateFlow
            // skips writes equal to its current value, so setting LOADING twice redraws only once.
            // Both update methods read qrUiState.value rather than the collected state.
            qrUiState.collectLatest { state ->
                updateTipsUi()
                updateQrCodeUI()
            }
        }
        // 在后台获取二维码并轮询扫码状态
        pollingJob = CoroutineScope(Dispatchers.Default).launch {
            // onResume follows onCreate, cancels this job and starts a fresh one.
            requestQrCode()
        }
    }

    private fun setupView() {
        // 界面初始化
        tvTip = findViewById(R.id.tvTip)
        unConnectWifi = findViewById(R.id.unConnectWifi)
        ivQrCode = findViewById(R.id.ivQrCode)
        qrMaskText = findViewById(R.id.qrMaskText)
        ivDontRemindCheck = findViewById(R.id.ivDontRemindCheck)
        dontRemindBlock = findViewById(R.id.dontRemindBlock)
        tvSignInTip = findViewById(R.id.tvSignInTip)

        // 配网提示后追加箭头
        unConnectWifi.text = "${getString(R.string.NEED_CONNECT_WIFI_FIRST)} >"

        qrLayout = findViewById(R.id.qrLayout)



        // Must run after qrLayout and the other styled views are found, because it applies styles
        // to them directly.
        applyVersionStyles()

        ivQrCode.setOnClickListener {
            // 二维码失效时，点击重新获取二维码并继续轮询
            if (qrUiState.value == QrUiState.QRCODE_EXPIRED) {
                // Cancels the old job first, so its loop does not keep writing states alongside
                // the new one.
                pollingJob?.cancel()
                pollingJob = CoroutineScope(Dispatchers.Default).launch {
                    requestQrCode()
                }
            }
        }

        unConnectWifi.setOnClickListener {
            launchSettingDetailActivity()
        }

        val bar = findViewById<CustomNavBar>(R.id.navBar)
        bar.setOnLeftButtonClickListener {
            finish()
        }

        bar.setOnRightButtonClickListener {
            launchSettingDetailActivity()
        }

        // 根据进入的方式决定是否显示勾选框
        if (isAutoJump) {
            dontRemindBlock.visibility = LinearLayout.VISIBLE
        } else {
            dontRemindBlock.visibility = LinearLayout.GONE
        }

        // 读取已保存的勾选状态
        if (isAutoJump) {
            // Loaded only when the toggle is visible; otherwise isDontRemindChecked stays false
            // and nothing is saved.
            isDontRemindChecked =
                SecureConfigManager.getBoolean("IS_DONT_REMIND_LOGIN")

            // 设置初始图标状态
            updateDontRemindUI()

            // 设置点击事件
            dontRemindBlock.setOnClickListener {
                // 切换勾选状态
                isDontRemindChecked = !isDontRemindChecked

                // 更新UI
                updateDontRemindUI()

                // Saved at once on each tap, so leaving the screen needs no extra save.
                SecureConfigManager.putBoolean(
                    "IS_DONT_REMIND_LOGIN",
                    isDontRemindChecked
                )
            }
        }
    }

    // 辅助方法：更新勾选框UI
    private fun updateDontRemindUI() {
        val drawableRes = if (isDontRemindChecked) {
            // 已勾选状态的图标
            R.drawable.tc_ic_select
        } else {
            // 未勾选状态的图标
            R.drawable.tc_ic_un_select
        }
        ivDontRemindCheck.setImageResource(drawableRes)
    }

    /**
     * 应用版本样式配置
     */
    private fun applyVersionStyles() {
        // 应用二维码容器样式
        (versionStyles["qrLayout"])?.let { styles ->
            ViewStyleApplier.applyStyles(qrLayout, styles)
        }

        // 应用顶部提示信息样式
        (versionStyles["tvSignInTip"])?.let { styles ->
            ViewStyleApplier.applyStyles(tvSignInTip, styles)
        }
        (versionStyles["tvTip"])?.let { styles ->
            ViewStyleApplier.applyStyles(tvTip, styles)
        }

        (versionStyles["dontRemindBlock"])?.let { styles ->
            ViewStyleApplier.applyStyles(dontRemindBlock, styles)
        }
    }


    /**
     * The Wi-Fi prompt replaces the normal tip only in WIFI_UNCONNECTED; every other state shows
     * tvTip.
     */
    fun updateTipsUi() {
        if (qrUiState.value == QrUiState.WIFI_UNCONNECTED) {
            unConnectWifi.visibility = View.VISIBLE
            tvTip.visibility = View.GONE
        } else {
            unConnectWifi.visibility = View.GONE
            tvTip.visibility = View.VISIBLE
        }
    }

    fun updateQrCodeUI() {
        // Each branch sets the mask visibility, so a mask shown by LOADING or QRCODE_EXPIRED is
        // cleared by the next state.
        when (qrUiState.value) {
            QrUiState.WIFI_UNCONNECTED -> {
                qrMaskText.visibility = View.GONE
                ivQrCode.setImageResource(R.drawable.connect_wifi)
            }

            QrUiState.NORMAL -> {
                qrMaskText.visibility = View.GONE
                // If no bitmap exists yet, the image keeps whatever was drawn before.
                qrBitmap?.let {
                    ivQrCode.setImageBitmap(it)
                }
            }

            QrUiState.QRCODE_EXPIRED -> {
                ivQrCode.setImageResource(R.drawable.uneffect)
                qrMaskText.visibility = View.VISIBLE
                qrMaskText.text = getString(R.string.QRCODE_LOSE_EFFICACY)
            }

            QrUiState.LOADING -> {
                ivQrCode.setImageResource(R.drawable.uneffect)
                qrMaskText.visibility = View.VISIBLE
                qrMaskText.text = getString(R.string.LOADING) + "..."
            }
        }
    }

    /**
     * Called from pollingJob and, recursively, from handleQrCodeError. A failed result or thrown
     * exception goes to handleQrCodeError. A success with no key sets no new state and starts no
     * polling.
     */
    suspend fun requestQrCode() {
        try {
            // 显示获取二维码中
            _qrUiState.value = QrUiState.LOADING

            // 发起网络请求
            val request = QrCodeKeyRequest(this)
            val result: ApiResult<QrCodeKeyResponse> = HttpClient.getInstance().execute(request)

            // Success resets retryCount, so a later failure gets the full MAX_RETRY attempts
            // again.
            if (result.isSuccess) {
                // 重置重试计数器
                retryCount = 0

                val response = result.getOrNull()

                Logger.d(TAG, "QrCodeKeyRequest > response: $response")
                response?.key?.let { qrKey ->
                    // 生成二维码并显示
                    Log.d(TAG, "requestQrCode getQrCodeContent: ${getQrCodeContent(qrKey)}")
                    // getQrCodeContent is called twice here, once for the log and once for the
                    // bitmap, and both calls read the same settings.
                    qrBitmap = generateQrCode(getQrCodeContent(qrKey))
                    _qrUiState.value = QrUiState.NORMAL

                    // 记录过期时间（秒），轮询时据此判断二维码是否失效
                    expireTime = response.expireTime ?: 0
                    // Runs inside this coroutine, so requestQrCode returns only when polling ends.
                    pollQrStatus()
                }
            } else {
                // 处理接口错误
                handleQrCodeError()
            }
        } catch (e: Exception) {
            // 区分异常类型
            if (e is CancellationException) {
                // 协程取消异常，视为正常流程
                return
            }

            // 处理其他异常（如网络异常）
            handleQrCodeError()
        }
    }

    /**
     * Each call adds one to retryCount and retries at once while the count is below MAX_RETRY.
     * With 3, the first and second failures retry and the third shows WIFI_UNCONNECTED, so three
     * failed requests in a row end the cycle. Cancellation returns before this call and never
     * counts as a failure.
     */
    private suspend fun handleQrCodeError() {
        retryCount++
        if (retryCount < MAX_RETRY) {
            // 立即重试
            requestQrCode()
        } else {
            // 重试次数用尽，执行失败操作
            lifecycleScope.launch {
                // Runs on lifecycleScope, so cancelling pollingJob at the end stops the background
                // cycle without cancelling this UI coroutine.
                GlobalToasty.getInstance(this@LoginActivity)
                    .showNormalWithoutIcon(
                        getString(R.string.NETWORK_DISABLE)
                    )

                // 显示网络未连接提示
                _qrUiState.value = QrUiState.WIFI_UNCONNECTED

                // 停止轮询
                pollingJob?.cancel()
            }
        }
    }

    /**
     * Builds the payload encoded in the QR code: a fixed prefix, then the code type, chip ID,
     * region, device ID and the server key, joined by underscores. The region falls back to en
     * when no region info is available.
     */
    private fun getQrCodeContent(qrKey: String): String {
        var lang = SystemSettingManager.getLocalRegionInfo()?.region ?: "en"
        // Region ir is written as as in the payload; other regions are used unchanged.
        if (lang == "ir") {
            lang = "as"
        }
        val qrCodeType = QrCodeType.binding
        val chipId = StaticDataManager.getChipID()
        val hexVendorId = StaticDataManager.getDeviceID()
        return "ADDNSPRO_${qrCodeType}_${chipId}_${lang}_${hexVendorId}_$qrKey"
    }

    /**
     * Checks expiry before the first status request and after every delay, so an expired code
     * never triggers another request. Example: with expireTime 1000 and a current time of 1001
     * seconds, polling stops with QRCODE_EXPIRED.
     */
    private suspend fun pollQrStatus() {
        if ((System.currentTimeMillis() / 1000) > expireTime) {
            Logger.d(TAG, "二维码已过期，显示失效蒙版")
            _qrUiState.value = QrUiState.QRCODE_EXPIRED
            return
        }

        // A null result from a failed check falls into the else branch, and polling continues.
        var qrStatus = checkQrStatus()

        while (true) {

            // Both success statuses pass on the region and stop; TimeOut shows the expired mask;
            // any other status keeps polling.
            when (qrStatus) {
                is QrStatus.BindingSucceed -> {
                    Logger.d(TAG, "二维码绑定，停止轮询")
                    // 绑定成功，处理登录成功逻辑
                    handleQrSuccess(qrStatus.region)
                    break
                }

                is QrStatus.Verified -> {
                    Logger.d(TAG, "验证成功，停止轮询")
                    // 验证成功，处理登录成功逻辑
                    handleQrSuccess(qrStatus.region)
                    break
                }

                is QrStatus.TimeOut -> {
                    Logger.d(TAG, "二维码超时，显示失效蒙版")
                    _qrUiState.value = QrUiState.QRCODE_EXPIRED
                    break
                }

                else -> {
                    Logger.d(TAG, "二维码其他状态，继续轮训")
                }
            }

            // 等待一段时间后继续检查，使用非阻塞延迟
            delay(STATUS_INTERVAL.toLong())
            // 检查二维码是否过期
            if ((System.currentTimeMillis() / 1000) > expireTime) {
                Logger.d(TAG, "二维码已过期，显示失效蒙版")
                _qrUiState.value = QrUiState.QRCODE_EXPIRED
                break
            }

            qrStatus = checkQrStatus()
        }
    }

    /**
     * Returns null on a failed response or an exception, so the caller keeps polling instead of
     * stopping.
     */
    private suspend fun checkQrStatus(): QrStatus? {
        try {
            // 发起网络请求
            val request = QrCodeStatusRequest(this)
            val result: ApiResult<QrCodeStatusResponse> = HttpClient.getInstance().execute(request)

            if (result.isSuccess) {
                val response = result.getOrNull()!!
                Logger.d(TAG, "扫码状态: $response")
                // 将返回状态枚举化
                return CoverUtils.loginStatusStr2QrStatus(
                    response.status,
                    response.region
                )
            }
            Logger.d(TAG, "检查扫描状态失败")
        } catch (e: Exception) {
            Logger.e(TAG, "检查扫描状态失败： $e")
        }
        return null
    }

    // 验证成功或者绑定成功后的逻辑处理
    private fun handleQrSuccess(region: String) {
        // Runs on Dispatchers.Default, so onNSPProLoginSuccess is called off the main thread; only
        // the loading dialog and finish() switch to Main. The login flag is stored before that
        // call, so it stays set even if the call throws.
        CoroutineScope(Dispatchers.Default).launch {
            try {
                SecureConfigManager.putBoolean("IS_LOGGED_IN", true)
                // 显示loading
                withContext(Dispatchers.Main) {
                    GlobalLoading.show(this@LoginActivity)
                }
                // 登录成功后的后续处理
                SettingUtil.onNSPProLoginSuccess(this@LoginActivity, region)
                withContext(Dispatchers.Main) {
                    GlobalLoading.dismiss()
                    // 关闭当前页面
                    finish()
                }
            } catch (e: Exception) {
                // 出错时关闭loading并关闭页面
                Log.d(TAG, "请求首页接口失败： $e")
                // The screen also closes on failure, so both paths leave the QR page after a
                // successful scan.
                withContext(Dispatchers.Main) {
                    GlobalLoading.dismiss()
                    finish()
                }
            }
        }
    }

    private fun launchSettingDetailActivity() {
        try {
            // Opens the Wi-Fi page of the settings detail screen; if it fails to start, the error
            // is only logged.
            SettingDetailActivity.actionStart(this, SettingType.WIFI.value)
        } catch (e: Exception) {
            Log.e(TAG, "启动失败", e)
        }
    }

    override fun onResume() {
        super.onResume()
        // Resets retryCount, so returning to the screen, for example after Wi-Fi setup, gets three
        // fresh attempts. It then restarts the whole fetch and poll cycle with a new code.
        retryCount = 0
        pollingJob?.cancel()
        pollingJob = CoroutineScope(Dispatchers.Default).launch {
            requestQrCode()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The polling job's scope is not tied to the lifecycle, so without this cancel it would
        // keep polling after the screen is gone.
        pollingJob?.cancel()
    }
}
