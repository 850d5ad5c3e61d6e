/*
 * A status bar view that shows a title or the current date, an optional count, the time with an
 * AM/PM marker, and Wi-Fi, Bluetooth and do-not-disturb icons. The constructor inflates the layout
 * and applies XML attributes. Each time the view is attached to a window it first paints a
 * snapshot of the current network, clock, Bluetooth and theme state. It then starts listeners that
 * keep those views updated: coroutine collectors on one main-thread scope, plus a connectivity
 * callback. Detaching unregisters the callback and cancels each stored job.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.net.ConnectivityManager
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galrenex.common.ble.CkBluetoothManager
import com.galrenex.common.manager.dnd_mode.DndRuntime
import com.galrenex.common.manager.wifi.ConnectionStateMonitor
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.date_time.DateTimeRepository
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.common.setting_config.LocalLanguageManager
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.galrenex.nspanelpro.utils.getCrowdinString
import com.veltaFen.R
import java.time.LocalDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

class StatusBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    companion object {
        private const val TAG = "StatusBar"
    }

    /**
     * SupervisorJob keeps one failing collector from cancelling the others, and Dispatchers.Main
     * lets collectors write to views directly.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Created on first use, whether that is setupNetworkListener or the unregister call in
     * onDetachedFromWindow.
     */
    private val connectionMonitor: ConnectionStateMonitor by lazy { ConnectionStateMonitor(context) }

    /**
     * The four jobs are kept only so onDetachedFromWindow can cancel them.
     */
    private var timeJob: Job? = null
    private var dndModeJob: Job? = null
    private var bluetoothJob: Job? = null
    private var themeJob: Job? = null

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private lateinit var titleText: TextView
    private lateinit var countText: TextView
    private lateinit var timeText: TextView
    private lateinit var periodText: TextView
    lateinit var wifiIcon: ImageView
    private lateinit var bluetoothIcon: ImageView
    lateinit var dndModeIcon: ImageView

    /**
     * A non-null title, from the XML attribute or setTitle, stops updateDate from replacing the
     * title text with the date.
     */
    private var title:String? = null

    init {
        try {
            LayoutInflater.from(context).inflate(R.layout.status_bar, this, true)
            dndModeIcon = findViewById(R.id.dndModeIcon)
            wifiIcon = findViewById(R.id.wifiIcon)
            titleText = findViewById(R.id.titleText)
            bluetoothIcon = findViewById(R.id.bluetoothIcon)
            timeText = findViewById(R.id.timeText)
            periodText = findViewById(R.id.periodText)
            countText = findViewById(R.id.countText)

            val a = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.StatusBar,
                0, 0
            )

            // The finally block recycles the TypedArray even if reading an attribute throws.
            try {
                title = getCrowdinString(a, context, R.styleable.StatusBar_title)
                val count = a.getInteger(R.styleable.StatusBar_count, 0)
                val countShowable = a.getBoolean(R.styleable.StatusBar_countShowable, false)

                // setTitle runs only when the attribute gave a title, so a bar without one keeps
                // showing the date.
                title?.let { setTitle(it) }
                setCountShowable(countShowable)
                setCount(count)
            } finally {
                a.recycle()
            }
        } catch (e: Exception) {
            // Any exception while inflating or reading attributes is logged rather than rethrown,
            // so constructing the view does not fail.
            Log.e(TAG, "渲染报错", e)
        }
    }

    /**
     * Launches on the scope before touching the icon, which lets the connectivity callback call
     * it.
     */
    private fun updateWifi(isConnected:Boolean){
        scope.launch {
            withContext(Dispatchers.Main){
                wifiIcon.setImageDrawable(context.getDrawable(if(isConnected){R.drawable.status_bar_wifi}else R.drawable.status_bar_wifi_offline))
            }
        }
    }

    fun updateBluetooth(enabled: Boolean){
        bluetoothIcon.visibility = if(enabled){VISIBLE}else{GONE}
    }

    /**
     * For example, a classic theme gives 20dp horizontal and 16dp vertical padding, 20sp text and
     * 26dp icons. Otherwise it gives 6dp vertical padding, 16sp text and 16dp icons.
     */
    private fun update4InchTheme(isClassic:Boolean){
        handleLayoutChange(UICoverUtils.dpToIntPx(20.0f),UICoverUtils.dpToIntPx(if(isClassic){16.0f}else{6.0f}),if(isClassic){20.0f}else{16.0f},UICoverUtils.dpToIntPx(if(isClassic){26.0f}else{16.0f}))
    }

    /**
     * The classic theme gives 16dp vertical padding, 32sp text and 30dp icons. Otherwise it gives
     * 12dp, 24sp and 26dp. Horizontal padding stays at 20dp in both cases.
     */
    private fun update47InchTheme(isClassic:Boolean){
        handleLayoutChange(UICoverUtils.dpToIntPx(20.0f),UICoverUtils.dpToIntPx(if(isClassic){16.0f}else{12.0f}),if(isClassic){32.0f}else{24.0f},UICoverUtils.dpToIntPx(if(isClassic){30.0f}else{26.0f}))
    }
    
    /**
     * Applies the same horizontal padding to both sides and the same vertical padding to top and
     * bottom. One text size, which TextView.textSize reads as sp, goes to all four labels, and one
     * square size goes to all three icons.
     */
    private fun handleLayoutChange(paddingHorizontal:Int,paddingVertical:Int,textSize:Float,iconSize:Int){
        setPadding(paddingHorizontal,paddingVertical,paddingHorizontal,paddingVertical)
        titleText.textSize = textSize
        countText.textSize = textSize
        timeText.textSize = textSize
        periodText.textSize = textSize
        dndModeIcon.layoutParams.width = iconSize
        dndModeIcon.layoutParams.height = iconSize
        wifiIcon.layoutParams.width = iconSize
        wifiIcon.layoutParams.height = iconSize
        bluetoothIcon.layoutParams.width = iconSize
        bluetoothIcon.layoutParams.height = iconSize
    }

    fun updateTheme(isClassic: Boolean){
        // VersionUtils.inchHandler receives both layout variants as lambdas and chooses which one
        // runs.
        VersionUtils.inchHandler({ update4InchTheme(isClassic) },{ update47InchTheme(isClassic)})
    }

    fun setTitle(text: String) {
        title = text
        titleText.text = text
    }

    fun setCountShowable(showable: Boolean) {
        countText.visibility = if(showable){VISIBLE}else{GONE}
    }

    fun setCount(value: Int) {
        // A count of 5 is shown as "(5)".
        countText.text = "($value)"
    }

    fun updateTime(now: LocalDateTime) {
        val is24H = CommonDataRepository.getUse24HourSystem()
        // Every period other than AM shows the PM string.
        val period = when(DateTimeUtil.getPeriodByHour(now.hour)){
            DateTimeUtil.Period.AM -> context.getString(R.string.`AM`)
            else -> context.getString(R.string.`PM`)
        }
        val timeStr = DateTimeUtil.getTimeFormattedString(now, is24H)
        timeText.text = timeStr
        // In 24-hour mode the period label is cleared. For example, 14:05 shows no marker, while
        // the 12-hour form shows the PM string.
        periodText.text = if(is24H){""}else{period}
    }

    fun updateDate(now: LocalDateTime) {
        // Does nothing once a title has been set.
        if(title == null){
            val isChineseLanguage = LocalLanguageManager.isChineseLanguage()
            titleText.text = DateTimeUtil.getStatusBarDateFormattedString(now, isChineseLanguage)
        }
    }

    private fun setupDndModeListener(){
        dndModeJob = scope.launch {
            // collectLatest drops an unfinished update when a newer DND state arrives. The icon is
            // visible only while the state is active.
            DndRuntime.state.collectLatest{ state ->
                dndModeIcon.visibility = if(state.active){ VISIBLE }else{ GONE }
            }
        }
    }

    fun setupNetworkListener() {
        try {
            // The callback receives each connectivity change. If registering throws, the error is
            // logged and the Wi-Fi icon keeps its last drawable.
            connectionMonitor.register { isConnected ->
                Log.d(TAG, "网络状态变化: " + if (isConnected) "已连接" else "已断开")
                updateWifi(isConnected)
            }
        } catch (e: Exception) {
            Log.e(TAG, "监听长连接状态失败", e)
        }
    }

    fun setupBluetoothListener() {
        bluetoothJob = scope.launch {
            try {
                // An exception from the flow is caught and logged, which ends this collector until
                // the view is next attached.
                CkBluetoothManager.enabled.collect{ enabled ->
                    updateBluetooth(enabled)
                }
            } catch (e: Exception) {
                Log.e(TAG, "监听蓝牙状态失败", e)
            }
        }
    }

    fun setupTimeListener(){
        timeJob = scope.launch {
            // The collector runs as a child of timeJob, so cancelling timeJob stops it as well.
            launch {
                DateTimeRepository.nowStateFlow.collect{ now ->
                    updateTime(now)
                    updateDate(now)
                }
            }
        }
    }

    fun setupThemeListener(){
        themeJob = scope.launch {
            launch{
                // Each theme emission is reduced to classic or not classic and re-applies the
                // matching sizes.
                ThemeRepository.themeFlow.collect { theme ->
                    val classicLayout = ThemeRepository.isClassicLayout(theme)
                    updateTheme(classicLayout)
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Log.d(TAG, "状态栏挂载")
        // In the layout editor, returns before reading repositories or starting listeners.
        if (isInEditMode) {
            return
        }
        // Snapshot values are painted before the listeners start, so the bar is filled in
        // immediately. A missing active network counts as disconnected.
        val isConnected = connectivityManager.activeNetworkInfo?.isConnected ?: false
        val now = DateTimeRepository.getNow()
        val bluetoothEnabled = CkBluetoothManager.bluetoothEnabled
        val theme = ThemeRepository.theme
        val classicLayout = ThemeRepository.isClassicLayout(theme)

        updateWifi(isConnected)
        updateTime(now)
        updateDate(now)
        updateBluetooth(bluetoothEnabled)
        updateTheme(classicLayout)

        setupDndModeListener()
        setupNetworkListener()
        setupBluetoothListener()
        setupTimeListener()
        setupThemeListener()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Log.d(TAG, "状态栏卸载")

        // Unregisters the connectivity callback started in setupNetworkListener.
        connectionMonitor.unregister()

        // Each job is cancelled and then set to null, so a later attach can store fresh jobs.
        timeJob?.cancel()
        timeJob = null
        dndModeJob?.cancel()
        dndModeJob = null
        bluetoothJob?.cancel()
        bluetoothJob = null
        themeJob?.cancel()
        themeJob = null
    }
}
