/*
 * Keeps the device's Zigbee network role in two places in SecureConfigManager: the local role,
 * which falls back to Coordinator, and the role the cloud last accepted. A role change is sent as
 * an MQTT request on the cube connector topic and retried when it fails. A cloud-issued switch
 * unpairs any paired gateway while acting as Repeater, sends the change, and on success clears
 * Zigbee sub-devices in the background. When MQTT reports the role, it is stored locally and then
 * either pushed back to the cloud role or reported to the cloud. The fromUser flag links the
 * switch path to the report path.
 */
package com.galrenex.zigbee.business.network_role

import android.util.Log
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.zigbee.CUBE_CONNECTOR_REQUEST_TOPIC
import com.galrenex.zigbee.ZigbeeManager
import com.galrenex.zigbee.ZigbeeService
import com.galrenex.zigbee.business.network_role.api.batch_delete_sub_device.BatchDeleteSubDeviceRequest
import com.galrenex.zigbee.cubeconnector.CubeRequestBody
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.UUID

object ZigbeeNetworkRoleManager {

  enum class ZigbeeNetworkRole(val value: String) {
    Coordinator("Coordinator"),
    Repeater("Repeater"),
    ;

    companion object {
      /**
       * Matching is exact and case-sensitive on value, so "coordinator" or an empty string returns
       * null.
       */
      fun fromValue(value: String): ZigbeeNetworkRole? {
        // 遍历枚举变体，查找匹配的值
        return entries.find { it.value == value }
      }
    }
  }

  /**
   * 是否是 Repeater 角色
   * @return Boolean
   */
  fun isRepeater(): Boolean {
    return getCurrentZigbeeNetworkRole() == ZigbeeNetworkRole.Repeater
  }

  /**
   * 是否是 Coordinator 角色
   * @return Boolean
   */
  fun isCoordinator(): Boolean {
    return getCurrentZigbeeNetworkRole() == ZigbeeNetworkRole.Coordinator
  }

  private const val TAG: String = "ZigbeeNetworkRoleManager"
  private const val CURRENT_ZIGBEE_NETWORK_ROLE: String = "CURRENT_ZIGBEE_NETWORK_ROLE"

  /**
   * 设置当前网络角色
   * @param role String 网络角色
   */
  fun setCurrentZigbeeNetworkRole(role: String) {
    Log.d(TAG, "设置 zigbee 本地网络角色 $role")
    SecureConfigManager.putString(CURRENT_ZIGBEE_NETWORK_ROLE, role)
  }

  /**
   * 获取当前设备 Zigbee 网络角色
   * @return ZigbeeNetworkRole 当前 Zigbee 网络角色，未设置时为 Coordinator
   */
  fun getCurrentZigbeeNetworkRole(): ZigbeeNetworkRole {
    val value = SecureConfigManager.getString(CURRENT_ZIGBEE_NETWORK_ROLE)
    // An unset or unrecognised stored string becomes Coordinator, so by default isCoordinator is
    // true and isRepeater is false.
    return ZigbeeNetworkRole.fromValue(value) ?: ZigbeeNetworkRole.Coordinator
  }

  /**
   *
   * 获取当前设备 Zigbee 网络角色 Flow
   * @return Flow<ZigbeeNetworkRole> 当前 Zigbee 网络角色 Flow
   */
  fun getCurrentZigbeeNetworkRoleFlow(): Flow<ZigbeeNetworkRole> {
    return SecureConfigManager.getStringFlow(CURRENT_ZIGBEE_NETWORK_ROLE)
      .map { ZigbeeNetworkRole.fromValue(it) ?: ZigbeeNetworkRole.Coordinator }
  }

  private const val CLOUD_ZIGBEE_NETWORK_ROLE: String = "CLOUD_ZIGBEE_NETWORK_ROLE"

  /**
   *
   * 设置云端网络角色
   * @param role String 网络角色
   */
  fun setCloudZigbeeNetworkRole(role: String) {
    Logger.i(TAG, "设置 zigbee 云端网络角色 $role")
    SecureConfigManager.putString(CLOUD_ZIGBEE_NETWORK_ROLE, role)
  }

  /**
   * 获取云端网络角色
   */
  fun getCloudZigbeeNetworkRole(): ZigbeeNetworkRole? {
    val value = SecureConfigManager.getString(CLOUD_ZIGBEE_NETWORK_ROLE)
    // There is no default here: null means no recognised cloud role is stored, and
    // handleMqttZigbeeNetworkRoleInformation then skips its comparison.
    return ZigbeeNetworkRole.fromValue(value)
  }

  /**
   * 获取云端网络角色 Flow
   */
  fun getCloudZigbeeNetworkRoleFlow(): Flow<ZigbeeNetworkRole?> {
    return SecureConfigManager.getStringFlow(CLOUD_ZIGBEE_NETWORK_ROLE)
      .map { ZigbeeNetworkRole.fromValue(it) }
  }

  /**
   *
   * 上报当前网络角色
   */
  suspend fun reportZigbeeNetworkRole(role: String): JSONObject? {
    // Returns null when webSocketService is null, and also when any step throws; the exception is
    // logged and not rethrown.
    return try {
      Logger.i(TAG, "上报当前角色至云端 $role")
      val deviceId = StaticDataManager.getDeviceID()
      val payload = mapOf("zigbeeNetworkRole" to role)
      val reportType = IWebSocketService.ReportType.Update

      // 上报设备消息
      val serviceService = ServiceManager.webSocketService
      return serviceService?.reportDeviceMessage(
        deviceid = deviceId,
        actionType = reportType,
        params = payload,
      )
    } catch (e: Exception) {
      Log.e(TAG, "上报当前网络角色异常", e)
      null
    }
  }

  /**
   * 切换网络角色
   * @param role 目标网络角色
   * @param retryCount 剩余重试次数
   */
  suspend fun changeZigbeeNetworkRole(role: String, retryCount: Int = 3): Boolean {
    val eventId = UUID.randomUUID().toString()
    val channel = "cube-adapter-zigbee"
    val operationID = "switchNetworkRole"
    val data = mapOf("role" to role)

    val reqBody = CubeRequestBody(eventId, channel, data, operationID)

    val response =
      ZigbeeManager.mqttManager
        .publish(CUBE_CONNECTOR_REQUEST_TOPIC, Gson().toJson(reqBody), 5000L)

    // Success needs both an MqttResponse reply and error 0; any other kind of reply counts as a
    // failure.
    val success = response is MqttResponse && response.error == 0

    // 如果成功或无重试次数，直接返回结果
    if (success || retryCount == 0) {
      return success
    }

    Logger.i(TAG, "切换失败，重试，剩余次数 ${retryCount - 1} ")
    return changeZigbeeNetworkRole(role, retryCount - 1)
  }

  // 标记当前是否是用户主动操作的切换
  private var fromUser = false

  /**
   * 云端下发切换网络角色
   */
  suspend fun handleSwitchZigbeeNetworkRole(role: String): Boolean {
    Logger.d(TAG, "云端下发切换网络角色 $role")
    if (isRepeater()) {
      val gatewayInfo = RepeatRoleManager.pairedGatewayInfo
      val panId = gatewayInfo?.panID
      // Unpairs only when a gateway is recorded with a non-empty panID; null gateway info or an
      // empty panID skips this step.
      if (panId?.isNotEmpty() == true) {
        RepeatRoleManager.unPairGateway()
      }
    }

    // While this is true, a role reported over MQTT is not forced back to the cloud role. It is
    // reset only after changeZigbeeNetworkRole returns, so reports that arrive later are compared
    // against the cloud role again.
    fromUser = true

    val isSuccess = changeZigbeeNetworkRole(role)
    Logger.d(TAG, "云端下发切换网络角色，响应完成 isSuccess=$isSuccess")
    if (isSuccess) {
      // Deletion runs in a new IO scope that is not awaited, so the result is returned before the
      // sub-devices are removed.
      CoroutineScope(Dispatchers.IO).launch { deleteAllSubDevice() }
    }

    fromUser = false

    return isSuccess
  }

  /**
   * 1、调用删除全部子设备的接口
   * 2、删除本地数据库中的子设备
   */
  suspend fun deleteAllSubDevice() {
    val context = ZigbeeService.applicationContext!!
    val deviceID = StaticDataManager.getDeviceID()
    val zigbeeSubDeviceList =
      DeviceRepository.getInstance(context).getAllDevices().filter {
        // Sub-devices are records whose parentid equals this device's ID and that have a
        // zigbeeMac; other devices are kept.
        it.parentid == deviceID && it.zigbeeMac != null
      }
    var deviceIdList: List<String> = zigbeeSubDeviceList.map { it.deviceId }
    Logger.i(TAG, "删除全部 zigbee 子设备 $deviceIdList")
    // When no user is logged in, only the local Zigbee cache is cleared and the server is not
    // called.
    val logined = UserRepository.getInstance(context).getUserInfo() != null
    if (!logined) {
      for (device in zigbeeSubDeviceList) {
        if (device.zigbeeMac == null) {
          continue
        }
        // 直接删除 zigbee 子设备对应缓存的部分信息
        ZigbeeDeviceManager.deviceLeft(device.zigbeeMac!!)
      }
      Logger.i(TAG, "未登录的情况下主动删除子设备 ${zigbeeSubDeviceList}")
      return
    }
    val request = BatchDeleteSubDeviceRequest(context, deviceIdList)
    val client = HttpClient.getInstance()
    val response = client.execute(request)
    val data = response.getOrNull()
    Logger.i(TAG, "删除全部子设备请求结果 $data")
    // A missing response or a non-zero code leaves every local sub-device in place.
    if (data == null || data.code != 0) {
      return
    }
    for (device in zigbeeSubDeviceList) {
      if (device.zigbeeMac == null) {
        continue
      }
      // 直接删除 zigbee 子设备对应缓存的部分信息
      ZigbeeDeviceManager.deviceLeft(device.zigbeeMac!!)
    }
    Logger.i(TAG, "删除全部子设备请求成功，主动删除数据库中的子设备")
  }

  /**
   * 处理上报的 mqtt 交互信息 zigbeeNetworkRole
   *
   * 上报 zigbee 的当前角色
   */
  fun handleMqttZigbeeNetworkRoleInformation(data: Map<*, *>) {
    // A missing or non-string role ends handling without storing or reporting anything.
    val role = data["role"] as? String
    Logger.d(TAG, "mqtt 上报 zigbee 当前角色：$role")
    if (role == null) {
      return
    }
    setCurrentZigbeeNetworkRole(role)
    Logger.d(TAG, "设置当前角色为：$role")

    val cloudZigbeeNetworkRole = getCloudZigbeeNetworkRole()
    val cloudZigbeeNetworkRoleString = cloudZigbeeNetworkRole?.value
    Logger.d(TAG, "当前网络角色：$cloudZigbeeNetworkRoleString | 是否用户主动切换：$fromUser")
    // Example: the cloud role is Coordinator, MQTT reports "Repeater" and fromUser is false, so a
    // switch back to Coordinator is launched and nothing is reported. If the cloud role is null or
    // matches, or fromUser is true, the role is reported instead. The comparison uses raw strings,
    // so an unrecognised reported value also counts as a mismatch.
    if (
      cloudZigbeeNetworkRoleString != null && role != cloudZigbeeNetworkRoleString && !fromUser
    ) {
      Logger.d(TAG, "上报的当前角色和云端不一致，同步当前角色为云端网络角色")
      // 如果不一致，以云端网络角色为准，再次切换角色
      CoroutineScope(Dispatchers.IO).launch { changeZigbeeNetworkRole(cloudZigbeeNetworkRoleString) }
      return
    }

    // 否则处理上报角色到云端
    CoroutineScope(Dispatchers.IO).launch { handleCurrentNetworkRoleReport() }
  }

  suspend fun handleCurrentNetworkRoleReport() {
    val currentZigbeeNetworkRole = getCurrentZigbeeNetworkRole()
    val currentZigbeeNetworkRoleInfo = currentZigbeeNetworkRole.value
    var response = reportZigbeeNetworkRole(currentZigbeeNetworkRoleInfo)
    // The cloud role is saved only when the reply's "error" equals 0. The value saved is the local
    // role read back from storage.
    if (response == null || response.get("error") != 0) {
      Logger.e(TAG, "角色上报云端失败")
      return
    }
    setCloudZigbeeNetworkRole(currentZigbeeNetworkRole.value)
  }
}
