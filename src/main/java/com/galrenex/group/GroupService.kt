/*
 * A lifecycle service that changes the status of device groups and caches the result in
 * DeviceStatusManager. A group whose device is unknown, or whose uiId is not in hueUiIdConfig,
 * goes out as one ExecuteGroupRequest through HttpClient. Otherwise each member device whose uiId
 * is listed is changed through ServiceManager.hueService, and the merged state is stored for the
 * group. Callers can start it through the companion or bind to reach the instance through
 * GroupServiceBinder.
 */
package com.galrenex.group

import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log

import androidx.lifecycle.LifecycleService

import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.IGroupService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.group.request.ExecuteGroupRequest

class GroupService: LifecycleService(), IGroupService {

    private val binder = GroupServiceBinder(this)

    companion object {

        private const val TAG = "GroupService"

        /** UI ids of Hue devices. */
        private val hueUiIdConfig = listOf(145, 147)

        // Starts the service with startService, so it runs started rather than bound.
        fun startGroupService(context: Context) {
            val intent = Intent(context, GroupService::class.java)

            Logger.d(TAG, "startGroupService... ")

            context.startService(intent)
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")

    }

    /**
     * Applies [queryParams] to the group [deviceId]. Hue groups are controlled through the Hue
     * service device by device, other groups through the cloud group request.
     *
     * @return 0 on success, -1 on failure; for Hue groups the result of the last Hue request
     */
    override suspend fun requestGroupStatusChange(deviceId: String, queryParams: Map<String, Any?>): Int {

        Log.i(TAG, "requestGroupStatusChange(): queryParams: $queryParams")

        // Starts at -1, so a group with no matching member reports failure.
        var successRes = -1

        // When set, it equals successRes, so the final return is the last member request that
        // returned rather than threw.
        var errorCode: Int? = null

        val groupDevice = DeviceRepository.getInstance(applicationContext).getDeviceById(deviceId)
        // An unknown group device also takes the cloud path.
        if(groupDevice == null || !hueUiIdConfig.contains(groupDevice.uiId)) {
            try {
                val executeGroupRequest =
                    ExecuteGroupRequest(applicationContext, deviceId, queryParams)
                val httpClient = HttpClient.getInstance()
                val executeGroupResponse = httpClient.execute(executeGroupRequest)
                Log.i(TAG, "requestGroupStatusChange(): executeGroupResponse: $executeGroupResponse")
                // The cache is written before isSuccess is checked, so it is updated even when the
                // response reports failure.
                DeviceStatusManager.updateDeviceStatus(deviceId, true, queryParams as Map<String, Any>)

                return if (executeGroupResponse.isSuccess) 0 else -1
            } catch (e: Exception) {
                Log.e(TAG, "requestGroupStatusChange(): catch ex: $e")
            }

            // Reached only when building the request, executing it or updating the status throws.
            return -1
        }
        val deviceInfos = DeviceRepository.getInstance(applicationContext).getAllDevices()
        deviceInfos.forEach { deviceInfo->
            Log.i(TAG, "requestGroupStatusChange(): deviceInfo.devGroups: ${deviceInfo.devGroups}, deviceInfo.deviceId: ${deviceInfo.deviceId}")
            // A device is a member if any entry of its devGroups has "groupId" equal to deviceId;
            // a null devGroups means not a member.
            val isGroupDevice = deviceInfo.devGroups?.firstOrNull { mark ->
                mark["groupId"] == deviceId
            } != null
            val isHueDevice = hueUiIdConfig.contains(deviceInfo.uiId)
            Log.i(TAG, "requestGroupStatusChange(): isGroupDevice: $isGroupDevice, isHueDevice: $isHueDevice")
            if (isGroupDevice && isHueDevice) {
                try {
                    // Each member overwrites the result, so member results 0 then -1 give -1. A
                    // null hueService gives -1, and a throwing call keeps the previous value.
                    successRes = ServiceManager.hueService?.requestHueStatusChange(deviceInfo.deviceId, queryParams) ?: -1
                    Log.i(TAG, "requestGroupStatusChange(): requestHueStatusChange res: $successRes")
                    errorCode = successRes
                } catch (ex: Exception) {
                    Log.e(TAG, "requestGroupStatusChange(): requestHueStatusChange catch ex $ex")
                }
            }
        }
        Log.i(TAG, "requestGroupStatusChange(): errorCode: $errorCode, successRes: $successRes")
        // Keys in queryParams override the cached state, so a state of {on=true, bri=50} with
        // params {bri=80} becomes {on=true, bri=80}. It is stored whatever the member requests
        // returned.
        val originalStatus = DeviceStatusManager.getStatusProperty(deviceId, "state") as Map<String, Any>?
        val finalGroupDeviceParams = (originalStatus ?: emptyMap()).plus(queryParams)


        DeviceStatusManager.updateDeviceStatus(deviceId, true, mapOf("state" to finalGroupDeviceParams))

        return errorCode ?: successRes
    }

    override fun onBind(intent: Intent): IBinder {
        // The super call lets LifecycleService dispatch its lifecycle event before the binder is
        // returned.
        super.onBind(intent)
        return binder
    }

    /**
     * Hands the service instance to callers that bind in the same process.
     */
    class GroupServiceBinder(private val groupService: GroupService) : Binder() {
        fun getService(): GroupService {
            return groupService
        }
    }
}
