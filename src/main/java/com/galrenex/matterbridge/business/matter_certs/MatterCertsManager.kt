/*
 * Loads Matter commissioning data and device credentials from /metadata/matter_certs, and fetches
 * them from a server API when the local set is incomplete. loadMatterCerts runs the integrity
 * check first and calls requestMatterData if it fails. That method decodes the hex fields of the
 * response and writes each one to disk through root shell commands, staging it in a temp file.
 * loadMatterCerts then reads all five files back into the cached fields. The getters serve those
 * fields and, when one is null, read its file again and cache the result.
 */
package com.galrenex.matterbridge.business.matter_certs

import android.content.Context
import android.util.Log
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.CommandUtils
import com.galrenex.matterbridge.apis.get_matter_data.GetMatterDataRequest
import com.galrenex.matterbridge.apis.get_matter_data.GetMatterDataResponse
import java.io.File
import org.json.JSONObject

class MatterCertsManager(private val context: Context) {

    companion object {
        private const val TAG = "MatterCertsManager"
        @Volatile
        private var instance: MatterCertsManager? = null

        /**
         * The first caller creates the instance inside synchronized(this), passing the application
         * context rather than the caller's context.
         */
        fun getInstance(context: Context): MatterCertsManager {
            return instance ?: synchronized(this) {
                MatterCertsManager(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * Writes to this directory go through root commands, while reads use plain File access.
     */
    private val metadataRootDir = File("/metadata/matter_certs")

    /**
     * Each constant maps to a file name under metadataRootDir: one JSON file of commissioning
     * values and four binary files saved from hex.
     */
    enum class MatterCerts(val fileName: String) {
        MatterData("matter.json"),
        DACCredential("dac.der"),
        PAICredential("pai.der"),
        PrivateKeyCredential("key.der"),
        CDCredential("cd.der")
    }

    /**
     * Null means not yet read, or the file was missing or empty, so the matching getter tries the
     * read again on its next call.
     */
    private var _matterData : JSONObject? = null
    private var _dacCredential : ByteArray? = null
    private var _paiCredential : ByteArray? = null
    private var _privateKeyCredential : ByteArray? = null
    private var _cdCredential : ByteArray? = null

    /**
     * 检查 matter 凭证完整性
     */
    fun checkMatterCertsIntegrity(): Boolean {
        // 检查 matter.json 的关键字段
        val requiredFields = listOf(
            "discriminator", "salt", "verifier", "passcode", "manualCode", "qrCode", "vendor-id", "product-id"
        )
        // If getMatterData() is null, null?.has(it) == true is false, so the check fails; a single
        // missing key also fails it.
        val isMatterDataExist = requiredFields.all { getMatterData()?.has(it) == true }
        // 检查证书文件是否都存在
        val isDACCredentialExist = File(metadataRootDir, MatterCerts.DACCredential.fileName).exists()
        val isPAICredentialExist = File(metadataRootDir, MatterCerts.PAICredential.fileName).exists()
        val isPrivateKeyCredentialExist = File(metadataRootDir, MatterCerts.PrivateKeyCredential.fileName).exists()
        val isCDCredentialExist = File(metadataRootDir, MatterCerts.CDCredential.fileName).exists()
        Logger.i(TAG, "checkMatterCertsIntegrity：isMatterDataExist=$isMatterDataExist | isDACCredentialExist=$isDACCredentialExist | isPAICredentialExist=$isPAICredentialExist | isPrivateKeyCredentialExist=$isPrivateKeyCredentialExist | isCDCredentialExist=$isCDCredentialExist")
        return isMatterDataExist && isDACCredentialExist && isPAICredentialExist && isPrivateKeyCredentialExist && isCDCredentialExist
    }

    /**
     * The cached fields are overwritten after the optional fetch, so a failed request leaves null
     * for every file that is still missing.
     */
    suspend fun loadMatterCerts() {
        // 检查本地文件完整性
        if (!checkMatterCertsIntegrity()) {
            Logger.i(TAG, "本地未找到完整凭证，尝试请求 api 初始化")
            // 如果本地凭证不完整，则尝试请求 api 初始化
            requestMatterData(context)
        }
        // 读取本地文件
        _matterData = readMatterDataFromFile()
        _dacCredential = readFile(MatterCerts.DACCredential.fileName)
        _paiCredential = readFile(MatterCerts.PAICredential.fileName)
        _privateKeyCredential = readFile(MatterCerts.PrivateKeyCredential.fileName)
        _cdCredential = readFile(MatterCerts.CDCredential.fileName)
        Logger.i(TAG, "本地凭证 matterData：$_matterData")
        Logger.i(TAG, "本地凭证 dacCredential：$_dacCredential ")
        Logger.i(TAG, "本地凭证 paiCredential：$_paiCredential ")
        Logger.i(TAG, "本地凭证 privateCredential：$_privateKeyCredential ")
        Logger.i(TAG, "本地凭证 cdCredential：$_cdCredential ")
    }

    /**
     * 请求 Matter 凭证
     * 本地凭证不存在时，才会进行获取
     */
    private suspend fun requestMatterData(context: Context){
        // Any exception, including a non-zero code, a bad hex string or a failed save, is only
        // logged, and loadMatterCerts goes on to its reads.
        try {
            val chipID = StaticDataManager.getChipID()
            val request = GetMatterDataRequest(context, chipID ,"1.0")
            val client = HttpClient.getInstance()
            val result = client.execute(request)
            if (result.isSuccess) {
                val response: GetMatterDataResponse = result.getOrNull()!!
                if (response.code != 0) {
                    throw IllegalStateException("error 不为 0，response=$response")
                }
                Log.i(TAG, "请求 Matter 凭证成功：${response}")
                // 保存获取的 matter 凭证
                response.matter?.let { saveAsJsonFile(it, MatterCerts.MatterData.fileName) }
                response.dacCredential?.let { saveAsFile(it, MatterCerts.DACCredential.fileName) }
                response.paiCredential?.let { saveAsFile(it, MatterCerts.PAICredential.fileName) }
                response.privateCredential?.let { saveAsFile(it, MatterCerts.PrivateKeyCredential.fileName) }
                response.cdCredential?.let { saveAsFile(it, MatterCerts.CDCredential.fileName ) }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "请求 Matter 凭证异常：$e")
        }
    }

    /**
     * 保存为 json 文件
     * @param hex 字节数组字符串
     * @param name 保存的文件名
     */
    private suspend fun saveAsJsonFile(hex: String, name: String) {
        // The JSON arrives hex-encoded; the decoded bytes are read as UTF-8 text.
        val bytes = hexToBytes(hex)
        val jsonString = String(bytes, Charsets.UTF_8)
        val targetPath = File(metadataRootDir, name).absolutePath
        // The directory is created and given its mode by a root command; the content is staged in
        // the app's temp directory and copied in with cp -f by the root shell.
        CommandUtils.execRootCommand("mkdir -p ${metadataRootDir.absolutePath} && chmod 755 ${metadataRootDir.absolutePath}")
        val tmpFile = File.createTempFile("tmp_json", null)
        tmpFile.writeText(jsonString)
        // Mode 644 makes the file world-readable, so the non-root reads in readFile and
        // readMatterDataFromFile can open it.
        val cpCmd = "cp -f ${tmpFile.absolutePath} $targetPath && chmod 644 $targetPath"
        CommandUtils.execRootCommand(cpCmd)
        tmpFile.delete()
    }

    /**
     * 保存为文件
     * @param hex 字节数组字符串
     * @param name 保存的文件名
     */
    private suspend fun saveAsFile(hex: String, name: String) {
        // Same flow as saveAsJsonFile, except the decoded bytes are written unchanged.
        val bytes = hexToBytes(hex)
        val targetPath = File(metadataRootDir, name).absolutePath
        CommandUtils.execRootCommand("mkdir -p ${metadataRootDir.absolutePath} && chmod 755 ${metadataRootDir.absolutePath}")
        val tmpFile = File.createTempFile("tmp_bin", null)
        tmpFile.writeBytes(bytes)
        val cpCmd = "cp -f ${tmpFile.absolutePath} $targetPath && chmod 644 $targetPath"
        CommandUtils.execRootCommand(cpCmd)
        tmpFile.delete()
    }

    /**
     * 将字节数组字符串转换为字节数组
     * @param hex 字节数组字符串
     */
    private fun hexToBytes(hex: String): ByteArray {
        // Example: "0aFf" splits into "0a" and "Ff", giving 10 and 255, which toByte stores as 10
        // and -1. A non-hex pair makes toInt throw NumberFormatException.
        return hex
            .chunked(2)
            .map { it.toInt(16).toByte() }
            .toByteArray()
    }

    /**
     * 读取本地凭证文件，不存在返回 null
     */
    fun readFile(name: String): ByteArray? {
        // A missing file and a zero-length file both give null, so the getters treat an empty file
        // as absent.
        val file = File(metadataRootDir, name)
        if (!file.exists()) {
            Logger.w(TAG, "读取 $name 失败：/metadata 下不存在")
            return null
        }
        val bytes = file.readBytes()
        if (bytes.isEmpty()) {
            Logger.w(TAG, "读取 $name 失败：/metadata 文件为空")
            return null
        }
        return logReadOk(name, bytes)
    }

    private fun logReadOk(name: String, bytes: ByteArray): ByteArray {
        // Masking with 0xff keeps bytes of 0x80 and above unsigned, so -1 prints as "ff". take(20)
        // keeps 20 hex characters, which are the first 10 bytes.
        val hex = bytes.joinToString("") { "%02x".format(it.toInt() and 0xff) }
        Logger.d(TAG, "读取 $name 成功，字节数组长度: ${bytes.size}, 前10字节(hex): ${hex.take(20)}")
        return bytes
    }

    /**
     * 从本地读取 Matter 凭证
     */
    private fun readMatterDataFromFile(): JSONObject? {
        // Malformed JSON throws in the JSONObject constructor and also gives null.
        try {
            val file = File(metadataRootDir, MatterCerts.MatterData.fileName)
            if (!file.exists()) {
                Logger.w(TAG, "读取 matter.json 失败：/metadata 下不存在")
                return null
            }
            val text = file.readText(Charsets.UTF_8)
            return JSONObject(text)
        } catch (e: Exception) {
            Logger.e(TAG, "获取本地 matter 数据失败 $e")
            return null
        }
    }

    /**
     * 获取二维码
     */
    fun getMatterQrCode() : String? {
        // optString returns "" when the key is absent; the result is null only when no JSON could
        // be loaded.
        return getMatterData()?.optString("qrCode", "")
    }

    /**
     * 获取手动配对码
     */
    fun getMatterManualCode() : String? {
        return getMatterData()?.optString("manualCode", "")
    }

    fun getMatterDiscriminator() : Int? {
        // optString also turns a JSON number into text, so 3840 becomes "3840" and parses; "" or
        // non-numeric text gives null.
        return getMatterData()?.optString("discriminator", "")?.toIntOrNull()
    }

    fun getMatterSalt() : String? {
        return getMatterData()?.optString("salt", "")
    }

    fun getMatterIterationCount() : Int? {
        // "iteration-count" is not among the keys checkMatterCertsIntegrity requires, so this can
        // be null even after the check passes.
        return getMatterData()?.optString("iteration-count", "")?.toIntOrNull()
    }

    fun getMatterVerifier() : String? {
        return getMatterData()?.optString("verifier", "")
    }

    fun getMatterPasscode() : Long? {
        return getMatterData()?.optString("passcode", "")?.toLongOrNull()
    }

    fun getMatterVendorId() : Int? {
        // The value is parsed as base 16, so "FFF1" gives 65521.
        return getMatterData()?.optString("vendor-id", "")?.toIntOrNull(16)
    }

    fun getMatterVendorName() : String? {
        // A missing key gives this fallback text instead of the "" used by the other string
        // getters.
        return getMatterData()?.optString("vendor-name", "Unknown Vendor Name")
    }

    fun getMatterProductId() : Int? {
        return getMatterData()?.optString("product-id", "")?.toIntOrNull(16)
    }

    fun getMatterProductName() : String? {
        return getMatterData()?.optString("product-name", "Unknown Product Name")
    }

    /**
     * 获取 Matter DAC 凭证
     * 首先尝试获取静态数据，未取到时，从本地文件获取，并更新静态数据
     * @return 获取的 Matter DAC 凭证数据，未找到时返回 null
     */
    fun getDACCredential() : ByteArray? {
        // A null read is not cached, so each call retries the file until it exists and is
        // non-empty.
        return _dacCredential ?: readFile(MatterCerts.DACCredential.fileName)?.also { _dacCredential = it }
    }

    /**
     * 获取 Matter PAI 凭证
     * 首先尝试获取静态数据，未取到时，从本地文件获取，并更新静态数据
     * @return 获取的 Matter PAI 凭证数据，未找到时返回 null
     */
    fun getPAICredential() : ByteArray? {
        return _paiCredential ?: readFile(MatterCerts.PAICredential.fileName)?.also { _paiCredential = it }
    }

    /**
     * 获取 Matter 私钥凭证
     * 首先尝试获取静态数据，未取到时，从本地文件获取，并更新静态数据
     * @return 获取的 Matter 私钥凭证数据，未找到时返回 null
     */
    fun getPrivateKeyCredential() : ByteArray? {
        return _privateKeyCredential ?: readFile(MatterCerts.PrivateKeyCredential.fileName)?.also { _privateKeyCredential = it }
    }

    /**
     * 获取 Matter CD 凭证
     * 首先尝试获取静态数据，未取到时，从本地文件获取，并更新静态数据
     * @return 获取的 Matter CD 凭证数据，未找到时返回 null
     */
    fun getCDCredential() : ByteArray? {
        return _cdCredential ?: readFile(MatterCerts.CDCredential.fileName)?.also { _cdCredential = it }
    }

    /**
     * 获取 Matter 数据
     * 首先尝试获取静态数据，未取到时，从本地文件获取，并更新静态数据
     * @return 获取的 matter 数据，未找到时返回 null
     */
    fun getMatterData() : JSONObject? {
        // checkMatterCertsIntegrity also calls this, so the check itself can fill _matterData
        // before loadMatterCerts overwrites it.
        return _matterData ?: readMatterDataFromFile()?.also { _matterData = it }
    }
}
