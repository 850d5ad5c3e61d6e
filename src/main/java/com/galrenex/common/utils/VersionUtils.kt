package com.galrenex.common.utils

import android.content.Context
import android.content.pm.PackageManager

import com.galrenex.common.BuildConfig
import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SystemSettingManager

import kotlin.Function

object VersionUtils {
    val sonoff228 = "Sonoff_228"
    val sonoff195 = "Sonoff_195"
    val galrenex203 = "Galrenex_203"
    val galrenex219 = "Galrenex_219"
    val midea229 = "Midea_229"
    val sonoff278 = "Sonoff_278"
    private const val TAG = "VersionUtils"
    private var is4InchScreen = false

    fun is4InchScreen(): Boolean = is4InchScreen


    /** 设置是否是4寸屏 */
    fun setInch(is4Inch: Boolean) {
        is4InchScreen = is4Inch
    }

    /**
     * 判断自己的 4 寸 or 非4寸屏幕,
     * @param handle4Inch 4寸屏幕处理函数, 无 可传 null
     * @param handle47Inch 非4寸屏幕处理函数, 无 可传 null
     */
    fun <T> inchHandler(
        handle4Inch: (() -> T?)? = null,
        handle47Inch: (() -> T?)? = null
    ): T? {
        // Reads the flag set through setInch. Until it is set, the default false routes everything
        // to the non-4-inch handler.
        return if (is4InchScreen) {
            handle4Inch?.invoke()
        } else {
            handle47Inch?.invoke()
        }
    }

    /**
     * 根据当前版本处理不同的逻辑
     * @param handle228 版本 228 处理函数, 无 可传 null
     * @param handle195 版本 195 处理函数, 无 可传 null
     * @param handle278 版本 278 处理函数, 无 可传 null
     */
    fun <T> versionHandler(
        handle228: (() -> T?)? = null,
        handle195: (() -> T?)? = null,
        handle278: (() -> T?)? = null
    ): T? {
        val version = getCurrentVersion()
        // Only 228, 195 and 278 are dispatched. Any other version, including the Galrenex and Midea
        // constants, returns null without calling any handler.
        return when (version) {
            sonoff228 -> {
                handle228?.invoke()
            }
            sonoff195 -> {
                handle195?.invoke()
            }
            sonoff278 -> {
                handle278?.invoke()
            }
            else -> null
        }
    }

    /**
     * 根据屏幕方向处理不同的逻辑
     * @param handleLandscape 横屏处理函数, 无 可传 null
     * @param handlePortrait 竖屏处理函数, 无 可传 null
     */
    fun <T> orientationHandler(
        handleLandscape: (() -> T?)? = null,
        handlePortrait: (() -> T?)? = null
    ): T? {
        return when {
            // isLandscape and isPortrait return Boolean?, so the comparison with true treats null,
            // meaning not a 228 screen, as neither.
            isLandscape() == true -> {
                handleLandscape?.invoke()
            }

            isPortrait() == true -> {
                handlePortrait?.invoke()
            }

            else -> null
        }
    }

    /**
     * 获取当前控屏版本
     */
    fun getCurrentVersion(): String {
        // The version is fixed to "Sonoff_228" here, so every handler and is-check below follows
        // the 228 branch, and the landscape/portrait checks always consult SystemSettingManager.
        val v = BuildConfig.VERSION_ENVIRONMENT
        Logger.d(TAG, "当前中控屏版本: $v")
        return v
    }

    /**
     * 是否是横屏（专用于 228 屏幕）, 其他屏幕不支持横竖屏切换
     * @return true 横屏
     * @return false 非横屏
     */
    fun isLandscape() = when(is228()) {
        true -> SystemSettingManager.isLandscapeScreen()
        false -> null
    }

    /**
     * 是否是竖屏（专用于 228 屏幕）, 其他屏幕不支持横竖屏切换
     * @return true 竖屏
     * @return false 非竖屏
     */
    fun isPortrait() = when(is228()) {
        true -> !SystemSettingManager.isLandscapeScreen()
        false -> null
    }

    /**
     * 是否是 228 屏幕
     */
    fun is228() = getCurrentVersion() == sonoff228

    /**
     * 是否是 midea 中控屏
     */
    fun isMidea() = getCurrentVersion() == midea229

    /**
     * 是否是 cookit 219 中控屏
     */
    fun isGalrenex219() = getCurrentVersion() == galrenex219

    /**
     * 是否是 sonoff278 中控屏
     */
    fun is278() = getCurrentVersion() == sonoff278

    /**
     * 获取屏幕尺寸的差异化数据
     */
    fun <T> getAdapterKey(adapterMap: UIAdapterMap, key: String) : T? {
        return inchHandler<T>(
            {
                println("handle4Inch > ${adapterMap.inch4}")
                // A stored lambda is invoked to produce the value, and any other entry goes
                // through a safe cast. Because of erasure, "as? T" does not check against T here,
                // so a mismatch surfaces later at the caller.
                adapterMap.inch4[key].let {
                    if (it is Function<*>) {
                        @Suppress("UNCHECKED_CAST")
                        (it as () -> T?).invoke()
                    } else {
                        it as? T
                    }
                }
            },
            {
                println("handle47Inch > ")
                // The non-4-inch branch is further split by orientation. When is228() is false,
                // both checks give null and the result is null.
                orientationHandler(
                    {
                        println("handleLandscape > ${adapterMap.landscape}")
                        adapterMap.landscape[key].let {
                            if (it is Function<*>) {
                                @Suppress("UNCHECKED_CAST")
                                (it as () -> T?).invoke()
                            } else {
                                it as? T
                            }
                        }
                    },
                    {
                        println("handlePortrait > ${adapterMap.portrait}")
                        adapterMap.portrait[key].let {
                            if (it is Function<*>) {
                                @Suppress("UNCHECKED_CAST")
                                (it as () -> T?).invoke()
                            } else {
                                it as? T
                            }
                        }
                    }
                )
            }
        )
    }

    /**
     * 比对版本号
     * @param version1 版本号 1
     * @param version2 版本号 2
     * @return 1 版本号1大于版本号2; -1 版本号1小于版本号2; 0 版本号1等于版本号2
     * @return -2 版本号格式错误
     */
    fun compareVersionStr(version1: String, version2: String): Int {
        val version1List = version1.split(".")
        val version2List = version2.split(".")

        // Segments are compared pairwise, and extra non-zero segments in version2 make "1.2" vs
        // "1.2.5" return -1, while "1.2.5" vs "1.2" returns 1 because version2 runs out first.
        version1List.forEachIndexed { index, itemStr ->
            val itemStr2 = version2List.getOrNull(index)
            itemStr2 ?: return 1
            val item1 = itemStr.toIntOrNull()
            val item2 = itemStr2.toIntOrNull()
            // A non-numeric segment on either side gives -2, but only if it is reached. "2.x" vs
            // "1.0" returns 1 before the "x" is read.
            if (item1 == null || item2 == null) return -2
            if (item1 > item2) return 1
            if (item1 < item2) return -1
        }

        if (version2List.drop(version1List.size).any { it.toIntOrNull() != 0 }) return -1
        return 0
    }

    /**
     * 获取当前版本支持的批量固件资源名称
     */
    fun getSupportUiidsResourceType(): String {
        val version = getCurrentVersion()
        // Unknown versions fall back to "nspanel-resource".
        return when (version) {
            sonoff195 -> {
                "nspro-resource"
            }
            sonoff228 -> {
                "nspro-ver120-resource"
            }
            sonoff278 -> {
                "nspro-relay-resource"
            }
            galrenex203 -> {
                "nsprocn-resource"
            }
            galrenex219 -> {
                "ewelink-smart-panel-resource"
            }
            midea229 -> {
                "nspro-midea-lignt-resource"
            }
            else -> {
                "nspanel-resource"
            }
        }
    }

    /**
     * 获取 APP 版本号
     */
    fun getAppVersion(context: Context): String {
        return try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            // A null versionName and a missing package both fall back to "1.0.0".
            val version = packageInfo.versionName ?: "1.0.0"
            Logger.d(TAG, "获取APP版本: $version")
            version
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.e(TAG, "获取APP版本失败：${e}")
            "1.0.0"
        }
    }
}
