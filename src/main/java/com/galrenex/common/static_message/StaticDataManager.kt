/*
 * Gathers device identity and status values from the license store, /proc/cpuinfo, the app
 * package, system settings and a root-readable file, and serves them through one process-wide
 * object. The license array, chip ID and the DeviceStaticInfo built from them are read once, when
 * the object is first touched, and then cached. The order of the property initializers matters
 * because later ones read earlier ones. initialize must then be called once with a Context to fill
 * in the app version, the Android ID and the smatek service handle. The listener methods keep a
 * local list in step with registrations on that service, while the root-flag and Cube version
 * methods read fresh values on each call.
 */
package com.galrenex.common.static_message

import android.app.ISmatekListener
import android.app.SmatekManager
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.static_message.jni.Ioctrl
import com.galrenex.common.utils.CommandUtils
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.util.Arrays
import org.json.JSONObject

object StaticDataManager {
    private const val TAG = "StaticDataManager"
    private var appContext: Context? = null
    private var smatekService: SmatekManager? = null
    private var appVersionName: String = ""
    private var uniqueId: String = ""
    // 使用 CopyOnWriteArrayList 保存监听器
    private val smatekListeners = java.util.concurrent.CopyOnWriteArrayList<ISmatekListener>()
    /**
     * Set at the start of initialize; the listener methods do nothing until it is true.
     */
    private var initialized = false

    private const val MAX_RETRIES = 5

    /**
     * Loaded during object initialization, before initialize runs; getDeviceStaticInfo tries again
     * if this is empty.
     */
    private var cachedLicenseArray: Array<String> = getLicenseArrayHasRetry()
    private var currentRetries = 0
    /**
     * Must come before staticCache, which copies this value into chipId.
     */
    private val cachedChipID: String = getCpuParams("Serial").also {
        Logger.d(TAG, "已缓存 chipID: $it")
    }
    /**
     * Declared last because it reads cachedLicenseArray and cachedChipID, both set by the
     * initializers above.
     */
    private val staticCache: DeviceStaticInfo = getDeviceStaticInfo()

    /**
     * Only the first call does any work. The flag is set before any step, so a later call returns
     * early even if a step here failed. Only the application context is stored, so the long-lived
     * object does not keep a shorter-lived context alive.
     */
    fun initialize(context: Context) {
        if (initialized) {
            Log.d(TAG, "已初始化过")
            return
        }
        initialized = true

        // 使用 Application Context
        appContext = context.applicationContext
        appVersionName = getAppVersionNameInternal(appContext!!)
        uniqueId = getAndroidId(context)
        try {
            // If the lookup or cast throws, the error is logged and smatekService stays null.
            // getRomVersion then returns an empty string, and the listener methods skip the system
            // call.
            smatekService = context.getSystemService("smatek") as SmatekManager
            if (smatekService != null) {
                Log.d(TAG, "成功获取smatek系统服务")
            } else {
                Log.e(TAG, "smatek系统服务不可用")
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取smatek系统服务失败: ${e.message}")
            e.printStackTrace()
        }

        Log.d(TAG, "初始化完成")
    }

    /**
     * 获取应用版本号
     * @return 版本名称，如果未初始化则返回空字符串
     */
    fun getAppVersionName(): String {
        return appVersionName ?: ""
    }

    /**
     * 获取 Android ID（唯一设备标识）
     * @return ANDROID_ID
     */
    fun getUniqueId(): String {
        return uniqueId
    }

    private fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    fun getRomVersion(): String {
        return smatekService?.builderNumberDisplay ?: ""
    }

    const val Z2M_VERSION_JSON_PATH = "/data/data/com.termux/files/usr/z2m/bridge-cube/package.json"

    /**
     * 获取 Cube 的 zigbee2mqtt 版本号
     * @return version 字符串，失败返回 null
     */
    suspend fun getCubeVersion(): String? {
        try {
            Logger.d("OTAHelper", "准备获取 Cube Z2M 版本号")
            if (!CommandUtils.isFileOrDirExists(Z2M_VERSION_JSON_PATH)) {
                Logger.e("OTAHelper", "不存在 z2m 版本的 package.json")
                return null
            }
            Logger.d("OTAHelper", "开始读取 package.json 文件: ${Z2M_VERSION_JSON_PATH}")
            val jsonContent = CommandUtils.execRootCommand("cat $Z2M_VERSION_JSON_PATH")
            if (jsonContent.isBlank()) {
                Logger.e("OTAHelper", "package.json 文件内容为空")
                return null
            }
            Logger.d("OTAHelper", "package.json 文件内容: $jsonContent")
            val jsonObject = JSONObject(jsonContent)
            val version = jsonObject.optString("version", "")
            if (version.isBlank()) {
                Logger.w("OTAHelper", "package.json 中未找到 version 字段")
                return null
            }
            Logger.d("OTAHelper", "解析到 version: $version")
            return version
        } catch (e: Exception) {
            Logger.e("OTAHelper", "读取 package.json 文件失败: ${e.message}")
        }
        return null
    }

    // 返回缓存的 license 数组，读取失败时为空数组
    fun getLicense(): Array<String> {
        // Returns the cached array itself, not a copy, so changing an element changes what later
        // calls return; staticCache has already copied its values.
        return cachedLicenseArray
    }

    fun getDeviceKey(): String {
        val deviceKey = staticCache.deviceKey ?: ""
        Log.d(TAG, " deviceKey: $deviceKey")
        return deviceKey
    }

    fun getDeviceID(): String {
        val deviceId = staticCache.deviceId ?: ""
        Log.d(TAG, " deviceID: $deviceId")
        return deviceId
    }

    fun getChipID(): String {
        // Comes from /proc/cpuinfo at object load, not from the license string.
        val chipID = cachedChipID
        Log.d(TAG, " chipID: $chipID")
        return chipID
    }

    fun getModel(): String {
        val deviceModel = staticCache.deviceModel ?: ""
        Log.d(TAG, " deviceModel: $deviceModel")
        return deviceModel
    }

    fun getSTAMac(): String {
        return staticCache.staMac ?: ""
    }

    fun getAPMac(): String {
        return staticCache.apMac ?: ""
    }


    fun getUiId(): String {
        return staticCache.uiId ?: ""
    }

    /**
     * True for any device whose ID is in the fixed list, whatever its root flag; any other device
     * qualifies only while getRootFlag is false.
     */
    fun canOTA(): Boolean {
        val canOtaList = listOf("100213aa8e", "1002329987", "1001ecfb12", "10022e5612", "1001ecf90f", "100213aad5")
        if (canOtaList.indexOf(getDeviceID()) != -1) {
            return true
        }
        return !getRootFlag()


    }

    fun getRootFlag(): Boolean {
        // When canWrite reports -1, changeMode is called first; the same step comes before each
        // Ioctrl read and write in this object.
        if (Ioctrl.canWrite() == -1) {
            Ioctrl.changeMode();
        }
        val rootFlag = Ioctrl.read(Ioctrl.JNI_ROOT_FLAG_ID)
        Log.i(TAG, "rootFlag is $rootFlag")
        if (rootFlag == null) {
            return false;
        }
        // Only the exact string "true" counts; null or any other text yields false.
        return rootFlag == "true";
    }

    fun setRootFlag(rootFlag: Boolean): Boolean {
        if (Ioctrl.canWrite() == -1) {
            Ioctrl.changeMode();
        }
        // Writes "true" or "false", the form getRootFlag compares against; any result other than 1
        // is reported as failure.
        val result = Ioctrl.write(Ioctrl.JNI_ROOT_FLAG_ID, rootFlag.toString())
        Log.i(TAG, "set rootFlag is $result")
        return result == 1

    }

    private fun getAppVersionNameInternal(context: Context): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // A null versionName throws here and is caught below, so the result is an empty
            // string.
            packageInfo.versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "获取应用版本失败: ${e.message}")
            ""
        } catch (e: Exception) {
            Log.e(TAG, "获取应用版本时发生异常: ${e.message}")
            ""
        }
    }

    /**
     * Returns the trimmed text after the first colon of the first line whose trimmed key equals
     * name, e.g. "Serial : 00ab" gives "00ab". The line is split at every colon, so only the text
     * up to a second colon is returned. Returns an empty string if no line matches or an
     * IOException occurs.
     */
    private fun getCpuParams(name: String): String {
        var bufferedReader: BufferedReader? = null
        try {
            val input = FileReader("/proc/cpuinfo")
            bufferedReader = BufferedReader(input)
            Log.d(TAG, "开始读取cpu信息 ")
            var line: String? = ""
            while ((bufferedReader.readLine().also { line = it }) != null) {
                val newsArray = line!!.split(":")
                    .toTypedArray() // 以：符号作为关键字，分割字符串
                Log.d(TAG, "获取到的cpu信息是 :" + Arrays.toString(newsArray) + "  " + newsArray[0].trim { it <= ' ' })
                if (newsArray[0].trim { it <= ' ' } == name) {
                    return newsArray[1].trim()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ""
    }

    private fun loadLicenseArray(): Array<String> {
        try {
            if (Ioctrl.canWrite() == -1) {
                Ioctrl.changeMode();
            }
            val license = Ioctrl.safeRead(7)
            Log.d(TAG, "读到的 License > $license")
            if (license.isNullOrBlank()) {
                Logger.e(TAG, "license 为空！")
                return emptyArray()
            }
            // Splits on single spaces and drops trailing empty tokens, e.g. "a b c d e f g " gives
            // seven entries; two spaces in a row still leave an empty entry in the middle.
            val licenseArray = license.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            Logger.d(TAG, "已缓存 license 数组，长度: ${licenseArray.size}")
            // Fewer than seven entries counts as a failed read, so any non-empty result has
            // indexes 0 through 6.
            if (licenseArray.size < 7) {
                Logger.e(TAG, "license 数组长度小于7，返回空数组")
                return emptyArray()
            }
            return licenseArray
        } catch (e: Exception) {
            Logger.e(TAG, "加载 license 失败: ${e.message}")
            return emptyArray()
        }
    }

    /**
     * Retries recursively while loadLicenseArray returns empty. With the counter at 0, failures
     * raise it to 1, 2, 3, 4 and then 5, so the fifth failure ends with an empty array. A success
     * resets the counter to 0.
     */
    private fun getLicenseArrayHasRetry(): Array<String> {
        val type = loadLicenseArray()
        if (type.isEmpty()) {
            currentRetries++
            if (currentRetries < MAX_RETRIES) {
                return getLicenseArrayHasRetry()
            } else {
                return emptyArray<String>()
            }
        } else {
            currentRetries = 0
            return type
        }
    }

    /**
     * Maps license entries by position: 1 uiId, 2 deviceId, 3 apMac, 4 deviceKey, 5 staMac, 6
     * deviceModel; entry 0 is unused. An empty array leaves every field except chipId as an empty
     * string. Any exception returns a default DeviceStaticInfo.
     */
    private fun getDeviceStaticInfo(): DeviceStaticInfo {
        try {
            val licenseArray = cachedLicenseArray.ifEmpty {
                getLicenseArrayHasRetry().also { cachedLicenseArray = it }
            }
            val info = DeviceStaticInfo(
                uiId = if (licenseArray.size > 1) licenseArray[1] else "",
                deviceId =  if (licenseArray.size > 2) licenseArray[2] else "",
                chipId = cachedChipID,
                staMac = if (licenseArray.size > 5) licenseArray[5] else "",
                apMac = if (licenseArray.size > 3) licenseArray[3] else "",
                deviceKey = if (licenseArray.size > 4) licenseArray[4] else "",
                deviceModel = if (licenseArray.size > 6) licenseArray[6] else ""
            )
            Logger.d(TAG, "静态设备信息已缓存: $info")
            return info
        } catch (e: Exception) {
            Logger.e(TAG, "读取静态数据失败: ${e.message}")
            return DeviceStaticInfo()
        }
    }

    /**
     * 添加 SmatekListener
     */
    fun addSmatekListener(listener: ISmatekListener) {
        if (!initialized) {
            Log.e(TAG, "SmatekService 未初始化，请先调用 init()")
            return
        }

        // A listener already in the list is not registered with the service a second time.
        if (smatekListeners.contains(listener)) {
            Log.w(TAG, "SmatekListener 已存在，不重复添加")
            return
        }

        try {
            // 先注册到系统，再添加到列表（如果失败则不会添加）
            smatekService?.addSmatekListener(listener)
            smatekListeners.add(listener)
            Log.d(TAG, "添加 SmatekListener 成功，当前数量: ${smatekListeners.size}")
        } catch (e: Exception) {
            Log.e(TAG, "添加 SmatekListener 失败: ${e.message}")
            // 不添加到列表中，避免状态不一致
        }
    }

    /**
     * 移除 SmatekListener
     */
    fun removeSmatekListener(listener: ISmatekListener) {
        // Nothing can have been added before initialize, so the call returns without logging.
        if (!initialized) {
            return
        }

        if (!smatekListeners.contains(listener)) {
            Log.w(TAG, "要移除的 Listener 不存在")
            return
        }

        try {
            // 先从系统注销，再从列表移除
            smatekService?.removeSmatekListener(listener)
            smatekListeners.remove(listener)
            Log.d(TAG, "移除 SmatekListener成功，当前数量: ${smatekListeners.size}")
        } catch (e: Exception) {
            Log.e(TAG, "移除 SmatekListener 失败: ${e.message}")
        }
    }
}
