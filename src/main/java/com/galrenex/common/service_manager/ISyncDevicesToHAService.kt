package com.galrenex.common.service_manager

import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.galrenex.common.model.HAMQTTInfo
import com.galrenex.common.model.HASyncDeviceItem
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.flow.Flow
import org.json.JSONObject

/**
 * 同步设备到HA服务接口。
 */
interface ISyncDevicesToHAService {

    /**
     * 当前的 MQTT Broker 配置。
     */
    fun getCurrentMQTTBrokerConfig(): HAMQTTInfo

    /**
     * 当前的 MQTT Broker 配置数据流。
     */
    fun getCurrentMQTTBrokerConfigFlow(): Flow<HAMQTTInfo?>

    /**
     * 处理 HA MQTT Broker 的配置信息。
     *
     * @param context Android 上下文对象。
     * @param params MQTT Broker 配置的 JSON 参数。
     */
    suspend fun handleConfigHAMQTTBroker(context: Context, params: JSONObject)

    /**
     * 处理 HA MQTT Broker 的本地配置信息。
     *
     * @param server MQTT Broker 服务器地址。
     * @param username MQTT Broker 用户名。
     * @param password MQTT Broker 密码。
     * @param authType 认证类型。
     * @param authEnabled 是否启用认证。
     * @param enable 是否启用。
     */
    suspend fun handleLocalWebConfigMQTTBroker(
        context: Context,
        server: String,
        username: String,
        password: String,
        authType: String,
        authEnabled: Boolean,
        enable: Boolean,
    )

    /**
     * 处理移除 HA MQTT Broker 配置的操作。
     *
     * @param context Android 上下文对象。
     * @return 如果成功移除配置返回 true，否则返回 false。
     */
    suspend fun handleRemoveHAMQTTConfig(context: Context): Boolean

    /**
     * 处理 HA MQTT 连接状态更新。
     *
     * @param params 连接状态的字符串描述。
     */
    fun onHAMQTTConnectState(params: String)

    /**
     * 处理 HA MQTT 设备同步状态更新。
     *
     * @param params MQTT 设备同步状态更新的数据。
     */
    fun onHAMQTTDeviceSyncResUpdated(params: String)

    /**
     * 处理查询 HA 支持设备的操作。
     *
     * @param params 查询参数。
     * @return 返回包含查询结果的 Map。
     */
    suspend fun handleQueryHASupportDevice(params: JSONObject): Map<*, *>?

    /**
     * 查询 HA 支持的设备列表。
     *
     * @param type 设备类型。
     * @return 返回包含设备数据项列表的 List。
     */
    suspend fun queryHASupportDevice(type: String): List<HASyncDeviceItem>?

    /**
     * 处理同步 HA 设备时的操作。
     *
     * @param params 同步设备的参数。
     */
    suspend fun handleSyncHADevice(params: JSONObject)

    /**
     * 处理同步 HA 设备时的操作。
     *
     * @param syncSerialNumberList 需要同步的设备序列号列表。
     */
    suspend fun handleSyncHADevice(syncSerialNumberList: List<String>): Boolean

    /**
     * 处理同步布防状态到 HA。
     *
     * @param sync 是否同步。
     */
    suspend fun handleSyncDefenseToHA(sync: Boolean): Boolean

    /**
     * 处理启动搜索 HA 局域网设备的操作。
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun handleSearchHALan(context: Context, params: JSONObject)

    /**
     * 处理验证上传后的证书的操作。
     *
     * @param context Android 上下文对象。
     * @param request 上传的证书请求对象。
     */
    fun handleUploadedCertificate(context: Context, request: CertificateUploadRequest): Boolean

    /**
     * 处理删除证书的操作。
     *
     * @param context Android 上下文对象。
     * @param caType 证书类型。
     */
    fun handleDeleteCertificate(context: Context, caType: CertificateType): Boolean

    /**
     * 启动搜索 HA 局域网的操作。
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun startSearchHALan(context: Context, duration: Long = 60)

    /**
     * 证书上传请求的数据类。
     *
     * @property fileData 证书文件的字节数组。
     * @property certificateType 证书类型。
     * @property fileName 证书文件的名称。
     * @property size 证书文件的大小。
     */
    data class CertificateUploadRequest(
        val fileData: ByteArray,
        val certificateType: CertificateType,
        val fileName: String,
        val size: Int
    ) {
        // 按数组内容比较 fileData
        override fun equals(other: Any?): Boolean {
            // Reference equality short-circuits before the byte array is compared element by
            // element.
            if (this === other) return true
            // Exact class match rather than an is-check, so a subclass instance never equals this
            // one.
            if (javaClass != other?.javaClass) return false

            other as CertificateUploadRequest

            if (size != other.size) return false
            // ByteArray uses identity for equals, so contentEquals is required; otherwise two
            // requests with identical file bytes would compare unequal.
            if (!fileData.contentEquals(other.fileData)) return false
            if (certificateType != other.certificateType) return false
            if (fileName != other.fileName) return false

            return true
        }

        // Must stay consistent with equals: every field compared there is mixed in here, and
        // fileData uses contentHashCode for the same reason equals uses contentEquals.
        override fun hashCode(): Int {
            var result = size
            // Standard 31-multiplier fold; field order matters, so reordering these lines changes
            // hash values but not correctness.
            result = 31 * result + fileData.contentHashCode()
            result = 31 * result + certificateType.hashCode()
            result = 31 * result + fileName.hashCode()
            return result
        }
    }

    /**
     * 证书类型的枚举
     */
    enum class CertificateType {
        /**
         * CA 证书
         */
        @SerializedName("ca")
        CA,

        /**
         * 客户端证书
         */
        @SerializedName("clientCa")
        CLIENT_CA,

        /**
         * 客户端私钥
         */
        @SerializedName("clientKey")
        CLIENT_KEY;
    }

    /**
     * Message keys used to route incoming requests to this service; changing a value breaks
     * matching with whoever sends that key.
     */
    companion object {
        const val SYNC_HA_DEVICE_LIST = "syncSubDeviceToHA"
        const val CONFIG_HA_MQTT_BROKER = "mqttInfo"
        const val REMOVE_HA_MQTT_INFO = "removeMQTTInfo"
        const val QUERY_HA_SUPPORT_DEVICE_ID = "querySupportDeviceId"
        const val SEARCH_HA_LAN = "scanHA"
    }

}
