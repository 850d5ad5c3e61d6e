/*
 * Forces the app's display density to the value of the ro.sf.lcd_density system property and pins
 * font scale at 1.0. Both entry points read that density and compare it against a copy of the
 * current Configuration. They act only when the dpi or font scale differ. fixDisplay rewrites the
 * given context's Resources in place, while createFixedContext builds a new configuration context
 * and patches its metrics. Both paths go through updateMetrics, which also writes the values into
 * Resources.getSystem() metrics.
 */
package com.galrenex.nspanelpro.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager

/**
 * 提供显示与字体修正的工具方法。
 *
 * 主要功能:
 * 1. fixDisplay(): 直接修正当前 Context 的 Resources 中的 density & font scale
 * 2. createFixedContext(): 返回一个应用了修正配置的 Context
 *
 * 设计原则:
 * - 避免修改 Android 全局 SystemProperties
 * - 仅调整应用内 Logical Density, 保证布局与显示一致
 * - 固定字体块缩放 (1.0) 避免系统字体大小设置影响 UI 布局
 */
object DisplayFixUtil {
    private const val TAG = "DisplayFixUtil"
    /**
     * updateMetrics also sets scaledDensity equal to density, so sp units size exactly like dp.
     */
    private const val DESIRED_FONT_SCALE = 1.0f

    private fun needsUpdate(config: Configuration, dpi: Int): Boolean {
        // Example with an lcd density of 320: a config at 240 dpi needs an update, 320 dpi with
        // fontScale 1.15 needs one, and 320 dpi with fontScale 1.0 does not.
        return config.densityDpi != dpi || config.fontScale != DESIRED_FONT_SCALE
    }

    private fun applyDesiredConfig(config: Configuration, dpi: Int) {
        config.densityDpi = dpi
        config.fontScale = DESIRED_FONT_SCALE
    }

    /**
     * 在当前 Context 中修改 Resources 的密度与字体缩放。
     */
    fun fixDisplay(context: Context) {
        val resources = context.resources
        // A copy is edited so the live configuration is only replaced through updateConfiguration
        // below.
        val configuration = Configuration(resources.configuration)
        val currentDpi = getPhysicalDensity()
        if (needsUpdate(configuration, currentDpi)) {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val realMetrics = DisplayMetrics()
            // xdpi and ydpi come from the full real display rather than from the app's current
            // metrics.
            windowManager.defaultDisplay.getRealMetrics(realMetrics)
            val displayMetrics = resources.displayMetrics
            updateMetrics(displayMetrics, currentDpi, realMetrics.xdpi, realMetrics.ydpi)
            applyDesiredConfig(configuration, currentDpi)
            // The metrics object was already edited in place above, so passing it back here keeps
            // it consistent with the new densityDpi and fontScale.
            resources.updateConfiguration(configuration, resources.displayMetrics)
            Log.d(TAG, "fixDisplay updated: metrics=${resources.displayMetrics}, fontScale=${configuration.fontScale}, dpi=$currentDpi")
        } else {
            Log.d(TAG, "fixDisplay skipped: no changes. metrics=${resources.displayMetrics}, fontScale=${configuration.fontScale}, dpi=$currentDpi")
        }
    }

    /**
     * 基于原有 Context 创建一个应用修正密度与字体缩放后的新 Context。
     */
    fun createFixedContext(base: Context): Context {
        val resources = base.resources
        val configuration = Configuration(resources.configuration)
        val currentDpi = getPhysicalDensity()
        return if (needsUpdate(configuration, currentDpi)) {
            applyDesiredConfig(configuration, currentDpi)
            // The new context carries the changed configuration. Its metrics are then overwritten
            // with the same density, and xdpi and ydpi are taken from the base context.
            val fixedContext = base.createConfigurationContext(configuration)
            fixedContext.resources.displayMetrics.also { metrics ->
                updateMetrics(metrics, currentDpi, resources.displayMetrics.xdpi, resources.displayMetrics.ydpi)
            }
            Log.d(TAG, "createFixedContext updated: metrics=${fixedContext.resources.displayMetrics}, fontScale=${configuration.fontScale}")
            fixedContext
        } else {
            Log.d(TAG, "createFixedContext skipped: return base. metrics=${resources.displayMetrics}, fontScale=${configuration.fontScale}, dpi=$currentDpi")
            // When nothing differs, the very same base instance is returned.
            base
        }
    }

    private fun updateMetrics(metrics: DisplayMetrics, dpi: Int, xdpi: Float, ydpi: Float) {
        // Density is dpi divided by 160. For example, 320 gives 2.0 and 213 gives 1.33125.
        val density = dpi / 160f
        metrics.density = density
        metrics.scaledDensity = density
        metrics.densityDpi = dpi
        metrics.xdpi = xdpi
        metrics.ydpi = ydpi
        // The system-wide metrics are changed too. Later calls that fall back to
        // Resources.getSystem() read these written values.
        val defaultMetrics = Resources.getSystem().displayMetrics
        defaultMetrics.density = density
        defaultMetrics.scaledDensity = density
        defaultMetrics.densityDpi = dpi
        defaultMetrics.xdpi = xdpi
        defaultMetrics.ydpi = ydpi
    }

    /**
     * 读取物理密度 (LCD density)。
     */
    private fun getPhysicalDensity(): Int {
        return try {
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val method = systemPropertiesClass.getMethod("get", String::class.java)
            // A null receiver is passed because get is static. The property arrives as a string.
            val lcdDensity = method.invoke(null, "ro.sf.lcd_density") as String
            // A value that is not a number falls back to the system Resources densityDpi.
            lcdDensity.toIntOrNull() ?: Resources.getSystem().displayMetrics.densityDpi
        } catch (e: Exception) {
            e.printStackTrace()
            // A reflection failure, such as a missing class or method, falls back the same way
            // after printing the stack trace.
            Resources.getSystem().displayMetrics.densityDpi
        }
    }
}
