/*
 * Keeps the panel's wallpaper state in three state flows (theme key, DIY image drawable, blur
 * flag), feeds them from secure config and device info, and paints that state onto an ImageView.
 * init must run first: it stores the application context, loads the saved theme, and starts IO
 * collectors that load the DIY image from a base64 file, track the blur flag and follow theme key
 * changes. setContainerBackground picks a handler by theme key. startBackgroundAutoUpdate combines
 * these flows with weather, theme and display flows and repaints once they go quiet for 300 ms.
 */
package com.galrenex.nspanelpro.ui.common

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.Base64
import android.util.Log
import android.widget.ImageView
import androidx.core.view.drawToBitmap
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.screenbackground.THEME_KEY
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.city_info.CityInfoRepository
import com.galrenex.common.repository.city_info.CityInfoResponse
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.data.LocalDisplayInfo
import com.galrenex.nspanelpro.utils.ScreenBackgroundMapper
import com.veltaFen.R
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged

object ScreenBackgroundManager {
    private const val TAG = "ScreenBackgroundManager"

    /**
     * Starts as the weather theme so collectors have a value before init reads the saved key.
     */
    private val _screenThemeKey = MutableStateFlow(THEME_KEY.SCREEN_THEME_WEATHER)
    val screenThemeKey: StateFlow<THEME_KEY> = _screenThemeKey.asStateFlow()

    //diy图片 bitmap
    private val _diyImageSource = MutableStateFlow<BitmapDrawable?>(null)
    val diyImageSource: StateFlow<BitmapDrawable?> = _diyImageSource.asStateFlow()

    private val _isBlur = MutableStateFlow<Boolean>(true)
    val isBlur: StateFlow<Boolean> = _isBlur.asStateFlow()

    /**
     * Set only by init; the DIY collector reads it, and any access before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var applicationContext: Context
    fun init(application: Application) {
        applicationContext = application.applicationContext
        // Must come before getInitScreenTheme, which reads SCREEN_THEME_KEY from this manager.
        SecureConfigManager.initialize(application)
        val initScreenTheme = getInitScreenTheme()
        Logger.d(TAG, "init: 初始壁纸主题 $initScreenTheme")
        _screenThemeKey.value = initScreenTheme

        // Each DIY image ID from config is turned into a file name, read as base64 text on the IO
        // dispatcher, then decoded and published on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            SecureConfigManager.getStringFlow("MAIN_SCREEN_DIY_BKIMAGE_ID")
                .collect { imageId ->
                    Logger.d(TAG, "收到DIY图片ID: $imageId")
                    // Config values may arrive wrapped in quotes, so an ID made only of quotes
                    // counts as empty and leaves the current image in place.
                    if (imageId.replace("\"", "").isEmpty()) {
                        Logger.d(TAG, "DIY图片ID为空")
                        return@collect
                    }

                    // Quotes are stripped after building the name, so an ID of "\"42\"" gives
                    // image_42.png.
                    val fileName = "image_$imageId.png".replace("\"", "")
                    Log.d(TAG, "准备读取文件: $fileName $imageId")

                    val base64 = readBkimFile(applicationContext, fileName)

                    // A missing directory, a missing file or a read error all return null here,
                    // and the previous drawable is kept.
                    if (base64 == null) {
                        Logger.d(TAG, "读取文件失败: $fileName")
                        return@collect
                    }
                    // Decoding runs on the main thread; a failed decode returns from this block
                    // only, so the collector goes on to the next ID.
                    withContext(Dispatchers.Main.immediate) {
                        Log.d(TAG, "成功读取base64字符串，长度: ${base64.length}")
                        val bitmap = base64ToBitmap(base64)
                        if (bitmap == null) {
                            Logger.d(TAG, "base64转bitmap失败")
                            return@withContext
                        }
                        Log.d(TAG, "成功转换为bitmap，大小: ${bitmap.width}x${bitmap.height}")
                        val drawable = BitmapDrawable(application.resources, bitmap)
                        _diyImageSource.value = drawable
                        Log.d(TAG, "成功设置drawable")
                    }
                }
        }
        // The blur flag defaults to true both in the state flow and in this lookup when isBlur has
        // no stored value.
        CoroutineScope(Dispatchers.IO).launch {
            DeviceInfoRepository.getDeviceInfoParamFlow<Boolean>(
                "isBlur",
                object : TypeToken<Boolean>() {}.type,
                true
            ).collect {
                _isBlur.value = it
            }
        }

        // Every new stored key goes through getInitScreenTheme, so empty or unknown values fall
        // back to the weather theme.
        CoroutineScope(Dispatchers.IO).launch {
            SecureConfigManager.getStringFlow("SCREEN_THEME_KEY")
                .collectLatest {
                    val screenThemeKey = getInitScreenTheme(it)
                    Logger.d(TAG, "壁纸主题key 发生变化" + screenThemeKey)
                    _screenThemeKey.value = screenThemeKey
                }
        }
    }

    /**
     * Updates the flow at once, then persists; the SCREEN_THEME_KEY collector started in init may
     * then set the same value again.
     */
    fun setScreenThemeKey(key: THEME_KEY) {
        _screenThemeKey.value = key
        SecureConfigManager.putString("SCREEN_THEME_KEY", key.value)
    }

    /**
     * With no argument the key is read from config; quotes are stripped before lookup, and an
     * empty or unmatched value yields the weather theme.
     */
    private fun getInitScreenTheme(localKey: String? = null): THEME_KEY {
        val themeKey =
            localKey ?: SecureConfigManager.getString("SCREEN_THEME_KEY")
        Logger.d(TAG, "getInitScreenTheme: $themeKey")
        if (themeKey.isEmpty()) return THEME_KEY.SCREEN_THEME_WEATHER
        return THEME_KEY.fromValue(themeKey.replace("\"", "")) ?: THEME_KEY.SCREEN_THEME_WEATHER
    }

    // 读取 ckimages 目录下的图片文件内容
    fun readBkimFile(context: Context, fileName: String): String? {
        // Returns the file's raw text, which callers treat as base64; null when the directory or
        // file is missing or any exception is thrown.
        return try {
            // 确保文件在内部存储中
            val directory = File(context.filesDir, "ckimages")
            val file = File(directory, fileName)

            // 添加详细日志
            Log.d(TAG, "检查文件路径: ${file.absolutePath}")
            Log.d(TAG, "文件是否存在: ${file.exists()}")

            // 检查目录是否存在
            if (!directory.exists()) {
                Log.d(TAG, "ckimages目录不存在")
                return null
            }

            // 如果文件存在，直接读取
            if (file.exists()) {
                return file.readText()
            }
            null
        } catch (e: Exception) {
            Log.e(TAG, "读取文件失败", e)
            null
        }
    }

    /**
     * Anything up to the first comma is dropped as a prefix; invalid base64 throws and is caught,
     * and undecodable bytes make decodeByteArray return null.
     */
    fun base64ToBitmap(base64Str: String): Bitmap? {
        try {
            // 移除 base64 字符串中的前缀（如果有）
            val imageBytes = if (base64Str.contains(",")) {
                base64Str.substringAfter(",")
            } else {
                base64Str
            }.let {
                Base64.decode(it, Base64.DEFAULT)
            }

            // 首先获取图片尺寸
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // A bounds-only pass fills outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size, options)

            // 计算合适的采样率
            val targetWidth = 2048
            // If the bounds pass failed, the dimensions stay negative and the sample size stays 1.
            val sampleSize = calculateInSampleSize(options, targetWidth)

            // 使用计算出的采样率解码
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size, BitmapFactory.Options().apply {
                inSampleSize = sampleSize
            }).also {
                Logger.d(TAG, "缩放后Bitmap尺寸: ${it?.width} x ${it?.height}")
            }

        } catch (e: Exception) {
            Logger.e(TAG, "base64转bitmap失败 $e")
            return null
        }
    }

    // 计算缩放比例
    private fun calculateInSampleSize(options: BitmapFactory.Options, targetWidth: Int): Int {
        // Doubles the power-of-two factor while both halved sides still reach the target. For a
        // 9000x8200 image the halves are 4500 and 4100: factor 2 gives 2250 and 2050, both at
        // least 2048, so it becomes 4; at 4 the halves are 1125 and 1025, so it stops. The result
        // is 4, a decoded size of 2250x2050. A 5000x3000 image keeps 1, because its half height of
        // 1500 is already below 2048.
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > targetWidth || width > targetWidth) {
            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            while ((halfHeight / inSampleSize) >= targetWidth && (halfWidth / inSampleSize) >= targetWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

     /**
      * drawToBitmap snapshots the view as drawn, so the view must already be laid out, and the
      * result includes the image just set on it; the radius is capped at 25 inside blurBitmap.
      */
     fun blurConstraintLayoutBackground(context: Context, layout: ImageView, radius: Int = 25) {
        // 获取当前视图的图像
        val drawable = layout.drawToBitmap()
        Log.d(TAG, "blurConstraintLayoutBackground: ${drawable.width}x${drawable.height}")
        // 对目标图像进行高斯模糊
        layout.setImageBitmap(blurBitmap(context, drawable, radius))
    }

    /**
     * Creates and destroys a RenderScript context on each call; the output has the same size and
     * config as the input, and a bitmap with a null config throws here.
     */
    private fun blurBitmap(context: Context, bitmap: Bitmap, radius: Int): Bitmap {
        // 记录目标图像的尺寸
        val width = bitmap.width
        val height = bitmap.height

        // 定义一个变量来存储模糊后的图像
        val blurredBitmap = Bitmap.createBitmap(width, height, bitmap.config!!)

        // 创建 RenderScript 对象
        val rs = RenderScript.create(context)

        // 获取 RenderScript 内置的高斯模糊工具
        val blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))

        // 设置模糊半径为指定值，最大不超过 25
        blur.setRadius(radius.coerceAtMost(25).toFloat())

        // 创建 RenderScript 的内存分配对象，将输入图像转换为内核函数输入
        val input = Allocation.createFromBitmap(rs, bitmap)

        // 将输出结果定义为模糊后的 Bitmap 对象
        val output = Allocation.createFromBitmap(rs, blurredBitmap)

        // 将输入对象设置为内核函数的输入数据
        blur.setInput(input)

        // 调用内核函数进行高斯模糊
        blur.forEach(output)

        // 将模糊后的 Bitmap 对象从 RenderScript 中读取到内存中
        output.copyTo(blurredBitmap)

        // 释放 RenderScript 对象以释放资源
        rs.destroy()

        // 返回模糊后的图像
        return blurredBitmap
    }

    /**
     * Clearing the image and setting the default color first means a theme that sets nothing, such
     * as DIY with no decoded image, shows that color.
     */
    fun setContainerBackground(backgroundImageView: ImageView, context: Context) {
        // 清除之前的背景
        backgroundImageView.setImageBitmap(null)
        backgroundImageView.setBackgroundResource(R.color.defaultScreenBgColor)

        // Only the DIY and weather themes need extra state; every other key is passed straight to
        // the mapper.
        when (screenThemeKey.value) {
            THEME_KEY.SCREEN_THEME_DIY -> handleDiyTheme(backgroundImageView, context)
            THEME_KEY.SCREEN_THEME_WEATHER -> handleWeatherTheme(backgroundImageView, context)
            else -> handleDefaultTheme(backgroundImageView, context)
        }
    }

    /**
     * When the DIY drawable is still null, the default color set by the caller stays.
     */
    private fun handleDiyTheme(backgroundImageView: ImageView, context: Context) {
        val diyImageSource =diyImageSource.value
        diyImageSource?.let {
            backgroundImageView.setImageBitmap(it.bitmap)
            // The blur reads back the view after its bitmap is set, so it blurs the DIY image in
            // place.
            if (isBlur.value){
                blurConstraintLayoutBackground(context, backgroundImageView)
            }
        }
    }

    /**
     * The weather is null until city info has loaded, and the mapper is then called with null.
     */
    private fun handleWeatherTheme(backgroundImageView: ImageView, context: Context) {
        val cityInfo = CityInfoRepository.getInstance(context).cityInfo
        val weatherValue = cityInfo?.weather
        backgroundImageView.setBackgroundResource(
            ScreenBackgroundMapper.getMainScreenBackgroundImage(
                THEME_KEY.SCREEN_THEME_WEATHER, weatherValue
            )
        )
    }

    private fun handleDefaultTheme(backgroundImageView: ImageView, context: Context) {
        backgroundImageView.setBackgroundResource(
            ScreenBackgroundMapper.getMainScreenBackgroundImage(
                screenThemeKey.value
            )
        )
    }

    /**
     * combine emits only after all six flows have produced a value, and the casts below rely on
     * the flows' positions. The event is only logged: setContainerBackground reads the current
     * state itself, so the weather, theme and display flows only serve as repaint triggers.
     * debounce(300) merges a burst of changes into one repaint.
     */
    fun startBackgroundAutoUpdate(backgroundImageView: ImageView, context: Context, scope: CoroutineScope) {
        scope.launch {
            combine(
                screenThemeKey, isBlur, diyImageSource,
                CityInfoRepository.getInstance(context).cityInfoFlow.distinctUntilChanged(),
                ThemeRepository.themeFlow.distinctUntilChanged(),
                SystemSettingManager.localDisplayInfoFlow.distinctUntilChanged()
            ) { values: Array<Any?> ->
                BackgroundUpdateEvent(
                    themeKey = values[0] as THEME_KEY,
                    isBlur = values[1] as Boolean,
                    diyImage = values[2] as BitmapDrawable?,
                    weather = (values[3] as CityInfoResponse?)?.weather,
                    themeLayout = values[4] as String,
                    screenDirection = (values[5] as LocalDisplayInfo).screenDirection
                )
            }
                .debounce(300)
                .collectLatest { event ->
                    Log.d(TAG, "Background update: event=$event")
                    setContainerBackground(backgroundImageView, context)
                }
        }
    }

    /**
     * A data class so the debug log prints every field of the change that triggered a repaint.
     */
    private data class BackgroundUpdateEvent(
        val themeKey: THEME_KEY,
        val isBlur: Boolean,
        val diyImage: BitmapDrawable?,
        val weather: Int?,
        val themeLayout: String,
        val screenDirection: Int
    )


    /**
     * 闭包方法：关闭面板
     */
    var closePanel: () -> Unit = {}

    /**
     * Replaces any earlier callback; closePanel does nothing until one is set.
     */
    fun setClosePanelFunction(closeFunc: () -> Unit) {
        closePanel = closeFunc
    }


}
