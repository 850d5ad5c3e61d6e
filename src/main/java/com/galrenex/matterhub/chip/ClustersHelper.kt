/*
 * Wraps Matter cluster reads and commands from the CHIP device controller as suspend functions.
 * Each one builds a new cluster object for a device pointer and endpoint, makes one library call,
 * and resumes the coroutine from the library callback with either the value or the exception.
 * Endpoint discovery starts at readEndpointInfoList, which reads the descriptor parts list of a
 * root endpoint and then calls readSingleEndpointInfo for each listed endpoint; that method uses
 * the private descriptor readers. The pairing-window, fabric, on/off, level, colour and sensor
 * helpers stand alone and need no call order. The object keeps no state between calls apart from
 * its log tag.
 */
package com.galrenex.matterhub.chip

import android.util.Log

import chip.devicecontroller.ChipClusters
import chip.devicecontroller.ChipStructs
import chip.devicecontroller.OpenCommissioningCallback

import com.galrenex.common.log.Logger
import com.galrenex.matterhub.chip.data.EndpointInfo
import com.galrenex.matterhub.utils.ChipUtility
import com.galrenex.matterhub.utils.ControllerUtility

import java.security.SecureRandom
import java.util.Optional

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.time.Duration

import kotlinx.coroutines.delay

/**
 * 用于调用Cluster的帮助类
 */
object ClustersHelper {

    /**
     * Log tag shared by every Log.d and Logger.d call in this object, so all output from these
     * helpers can be filtered together.
     */
    private const val TAG = "MATTER_HUB ClustersHelper"

    /**
     * 带重试地读取属性（最多 3 次，无间隔）
     */
    private suspend fun <T> readAttributeRetry(block: suspend () -> T): T {
        // Passes the block to retryWithDynamicParams with 3, a zero Duration and a predicate that
        // accepts any non-null result. A block that returns null, such as a parts-list read whose
        // callback delivered null, therefore counts as an unsuccessful attempt. What is returned
        // or thrown once all attempts fail is decided inside retryWithDynamicParams.
        return ControllerUtility.retryWithDynamicParams(
            3,
            Duration.ZERO,
            { result -> result != null }
        ) { block() }
    }

    /**
     * 读取所有的断点信息
     */
    suspend fun readEndpointInfoList(
        connectedDevicePtr: Long,
        nodeId: Long,
        endpointInt: Int = 0
    ): List<EndpointInfo> {

        // Reads the parts list of endpointInt (0 by default), then reads each listed endpoint one
        // at a time. The result keeps parts-list order. An endpoint whose read throws is logged
        // and left out, so the returned list can be shorter than the parts list.
        Log.d(TAG, "readEndpointInfoList(): nodeId [$nodeId] endpoint [$endpointInt]")

        // Filled inside the batch loops below and returned as is; each successful
        // readSingleEndpointInfo call adds exactly one entry.
        val endpointInfoList = mutableListOf<EndpointInfo>()

        // Only this root read goes through readAttributeRetry. The per-endpoint descriptor reads
        // in readSingleEndpointInfo are made once each, with no retry.
        val partsList = readAttributeRetry {
            readDescriptorClusterPartsListAttribute(connectedDevicePtr, endpointInt)
        }
        Log.d(TAG, "readEndpointInfoList(): partsListAttribute $partsList")

        // A null or empty parts list returns the empty list at once, so no per-endpoint reads and
        // no delays happen.
        if (partsList.isNullOrEmpty()) {
            return endpointInfoList
        }

        // Batch size for the pacing below. chunked(5) splits the parts list into runs of at most
        // five; for example, 12 entries give three batches of 5, 5 and 2 with indices 0, 1 and 2.
        val batchSize = 5
        partsList.chunked(batchSize).forEachIndexed { batchIndex, batch ->
            Log.d(TAG, "readEndpointInfoList(): 开始分批读取断点信息: batchIndex：[$batchIndex], endpoints: $batch")

            // Endpoints in a batch are read one after another, not in parallel. Each
            // readSingleEndpointInfo call makes three or four descriptor reads before the next
            // endpoint starts.
            batch.forEach { endpoint ->
                try {
                    // Any exception from the descriptor reads for this endpoint lands in the catch
                    // below, so one bad endpoint does not stop the rest of the list.
                    val info = readSingleEndpointInfo(connectedDevicePtr, endpoint)
                    endpointInfoList.add(info)

                    // The 50 ms pause follows only a successful read, because it sits after add
                    // inside the try. When an endpoint fails, the next endpoint is read straight
                    // away.
                    delay(50)
                } catch (e: Exception) {
                    // The failure is only logged; the caller cannot see which endpoints were
                    // skipped except by comparing the result with the parts list.
                    Logger.d(TAG, "readEndpointInfoList(): Failed to read endpoint $endpoint: ${e.message}")
                }
            }

            // Integer division decides whether a 200 ms pause follows a batch. With 12 entries, 12
            // / 5 = 2, so batches 0 and 1 are followed by a pause and batch 2 is not.
            if (batchIndex < partsList.size / batchSize) {
                delay(200)
            }
        }

        // The same mutable list built above, in parts-list order minus any failed endpoints.
        return endpointInfoList
    }

    /**
     *  单个断点信息读取
     */
    private suspend fun readSingleEndpointInfo(
        connectedDevicePtr: Long,
        endpoint: Int
    ): EndpointInfo {
        // Builds one EndpointInfo from descriptor reads on this endpoint, in this order: device
        // types, the parts list when needed, the server list, then the client list. None of these
        // reads is retried. Any exception goes straight back to readEndpointInfoList, which drops
        // this endpoint.
        Log.d(TAG, "Reading endpoint [$endpoint]")

        // Keeps only the deviceType field of each struct and removes duplicates, keeping
        // first-seen order; for example, types [5, 5, 7] become [5, 7]. An empty or null attribute
        // gives an empty list, because the reader maps null to emptyList.
        val deviceTypeList =
            readDescriptorClusterDeviceTypeListAttribute(
                connectedDevicePtr,
                endpoint
            ).map { it.deviceType }.distinct().toMutableList()

        // The nested parts list is read only when ChipUtility.needReadPartsList accepts the device
        // type list. Otherwise, or when the read delivers null, an empty list is stored, so
        // EndpointInfo never gets a null parts list.
        val partsList = if (ChipUtility.needReadPartsList(deviceTypeList)) {
            readDescriptorClusterPartsListAttribute(connectedDevicePtr, endpoint) ?: listOf()
        } else {
            listOf()
        }

        // The server and client lists are read in sequence after the parts list. Each reader turns
        // a null attribute into an empty list.
        val serverList =
            readDescriptorClusterServerListAttribute(connectedDevicePtr, endpoint)

        val clientList =
            readDescriptorClusterClientListAttribute(connectedDevicePtr, endpoint)

        // Positional constructor call. The argument order must stay endpoint, device types, parts,
        // servers, clients, because the four lists share only two element types and a swap would
        // still compile.
        val endpointInfo = EndpointInfo(
            endpoint,
            deviceTypeList,
            partsList,
            serverList,
            clientList
        )

        Log.d(TAG,"读取完成 endpointInfo: $endpointInfo ")
        // 完美断点信息
        ChipUtility.perfectEndpointInfo(connectedDevicePtr, endpointInfo)
        // perfectEndpointInfo is called on the built object before it is returned, and its return
        // value is not used. The instance returned here is the same one passed to that call.
        return endpointInfo
    }

    /**
     * Opens a commissioning window on the device through the shared device controller. It returns
     * a map with the keys deviceId, manualPairingCode and qrCode. A missing controller or an
     * onError callback is thrown as a Throwable instead of being returned.
     */
    suspend fun turnOnPairMode(devicePtr: Long, config: Map<String, Any>): Map<String, Any> {

        // Defaults to 600 only when the key is absent. If the key is present, its value must be a
        // non-null Int, because the unchecked cast throws for null or for any other type.
        val duration =
            if (config.containsKey("duration"))
                config["duration"] as Int else 600

        // Same rule as duration: 3840 only when the key is missing, otherwise a non-null Int is
        // required.
        val discriminator =
            if (config.containsKey("discriminator"))
                config["discriminator"] as Int else 3840

        // Unlike duration and discriminator, a present key with a null value also falls back to a
        // random code. A non-null value must be a String holding digits, because it is converted
        // with toLong below.
        val setupPinCode =
            if (config.containsKey("setupPinCode")
                && config["setupPinCode"] != null
            )
                config["setupPinCode"] as String else randomSetupPinCode()

        // suspendCoroutine does not react to cancellation, so the caller waits until one of the
        // two callbacks runs. An exception thrown inside this block, such as from toLong, reaches
        // the caller directly.
        return suspendCoroutine { continuation ->
            val deviceController = MatterClientManager.getDeviceController()
            if (deviceController != null) {
                // setupPinCode.toLong() is evaluated before the controller is called. For example,
                // "00012345" becomes 12345L, dropping leading zeros, and a non-numeric string
                // throws NumberFormatException. The other values are passed as they are, with
                // 1000L fixed.
                deviceController.openPairingWindowWithPINCallback(
                    devicePtr,
                    duration,
                    1000L,
                    discriminator,
                    setupPinCode.toLong(),
                    object : OpenCommissioningCallback {
                        // Null codes from the library become empty strings, so every map value is
                        // non-null. deviceId is the value reported by the callback.
                        override fun onSuccess(deviceId: Long, manualPairingCode: String?, qrCode: String?) {
                            continuation.resume(
                                mapOf(
                                    "deviceId" to deviceId,
                                    "manualPairingCode" to (manualPairingCode ?: ""),
                                    "qrCode" to (qrCode ?: "")
                                )
                            )
                        }

                        // Only the status number ends up in the exception message; the deviceId
                        // passed to this callback is ignored.
                        override fun onError(status: Int, deviceId: Long) {
                            continuation.resumeWithException(Throwable("turnPairMode(): onError status [$status]"))
                        }
                    }
                )
            } else {
                // Thrown as a plain Throwable, not an Exception, so callers that catch only
                // Exception will not catch it.
                continuation.resumeWithException(Throwable("turnPairMode(): getDeviceController() is null"))
            }
        }
    }

    /**
     * Revokes commissioning through the AdministratorCommissioning cluster, which the helper
     * always builds on endpoint 0. On success the result is true and errors are thrown, so this
     * never returns false. The 10000 argument is fixed.
     */
    suspend fun turnOffPairMode(devicePtr: Long): Boolean {
        return suspendCoroutine { continuation ->
            getAdministratorCommissioningClusterForDevice(devicePtr)
                .revokeCommissioning(object : ChipClusters.DefaultClusterCallback {
                    override fun onSuccess() {
                        continuation.resume(true)
                    }

                    override fun onError(error: Exception) {
                        continuation.resumeWithException(error)
                    }
                }, 10000)
        }
    }

    /**
     * Reads the Fabrics attribute on endpoint 0, passing false as the filter flag. The list is
     * wrapped under the single key "fabrics", and a null list becomes an empty one. The elements
     * stay library structs, not maps.
     */
    suspend fun getFabricsList(devicePtr: Long): Map<String, Any> {
        return suspendCoroutine { continuation ->
            getOperationalCredentialsClusterDevice(devicePtr).readFabricsAttributeWithFabricFilter(
                object : ChipClusters.OperationalCredentialsCluster.FabricsAttributeCallback {
                    override fun onSuccess(value: List<ChipStructs.OperationalCredentialsClusterFabricDescriptorStruct>?) {
                        continuation.resume(mapOf("fabrics" to (value ?: emptyList())))
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                },
                false
            )
        }
    }

    /**
     * Sends RemoveFabric on endpoint 0 for the given fabricIndex. The result is true only when the
     * response status code equals 0, so a null status or any other code gives false, while
     * transport or library errors are thrown.
     */
    suspend fun removeFabric(devicePtr: Long, fabricIndex: Int): Boolean {
        return suspendCoroutine { continuation ->
            getOperationalCredentialsClusterDevice(devicePtr).removeFabric(
                object : ChipClusters.OperationalCredentialsCluster.NOCResponseCallback {
                    // The callback's own fabricIndex parameter shadows the method argument and,
                    // like debugText, is ignored.
                    override fun onSuccess(
                        statusCode: Int?,
                        fabricIndex: Optional<Int>?,
                        debugText: Optional<String>?
                    ) {
                        continuation.resume(statusCode == 0)
                    }

                    override fun onError(error: Exception) {
                        continuation.resumeWithException(error)
                    }
                },
                fabricIndex
            )
        }
    }

    /**
     * Sends MoveToLevel with the caller's level and fixed trailing arguments null, 0 and 0. The
     * level is passed unchecked, so range limits are left to the device. Returns true on success
     * and throws on error.
     */
    suspend fun sendLevelClusterLevelCommand(
        devicePtr: Long,
        endpoint: Int,
        level: Int
    ): Boolean {
        return suspendCoroutine { continuation ->
            getLevelControlClusterForDevice(devicePtr, endpoint).moveToLevel(
                object : ChipClusters.DefaultClusterCallback {
                    override fun onSuccess() {
                        continuation.resume(true)
                    }

                    override fun onError(error: Exception) {
                        continuation.resumeWithException(error)
                    }
                },
                level,
                null,
                0,
                0
            )
        }
    }

    /**
     * Sends MoveToColorTemperature with the caller's value passed unchanged and three trailing
     * zeros. It does no range check against the physical min or max mireds readers below; that is
     * up to the caller.
     */
    suspend fun sendColorTemperatureControlCommand(
        devicePtr: Long,
        endpoint: Int,
        value: Int
    ): Boolean {
        return suspendCoroutine { continuation ->
            getColorControlClusterForDevice(devicePtr, endpoint).moveToColorTemperature(
                object : ChipClusters.DefaultClusterCallback {
                    override fun onSuccess() {
                        continuation.resume(true)
                    }

                    override fun onError(error: Exception) {
                        continuation.resumeWithException(error)
                    }
                },
                value,
                0,
                0,
                0
            )
        }
    }

    /**
     * Sends MoveToHueAndSaturation with hue and saturation passed unchanged and three fixed
     * trailing zeros. Returns true on success, and any library error is thrown.
     */
    suspend fun sendColorHueAndSaturationControlCommand(
        devicePtr: Long,
        endpoint: Int,
        hue: Int,
        saturation: Int
    ): Boolean {
        return suspendCoroutine { continuation ->
            getColorControlClusterForDevice(devicePtr, endpoint).moveToHueAndSaturation(
                object : ChipClusters.DefaultClusterCallback {
                    override fun onSuccess() {
                        continuation.resume(true)
                    }

                    override fun onError(error: Exception) {
                        continuation.resumeWithException(error)
                    }
                },
                hue,
                saturation,
                0,
                0,
                0
            )
        }
    }

    /**
     * Sends MoveToColor with colorX and colorY passed as given, without scaling or clamping, plus
     * three fixed trailing zeros.
     */
    suspend fun sendColorXYControlCommand(
        devicePtr: Long,
        endpoint: Int,
        colorX: Int,
        colorY: Int
    ): Boolean {
        return suspendCoroutine { continuation ->
            getColorControlClusterForDevice(devicePtr, endpoint).moveToColor(
                object : ChipClusters.DefaultClusterCallback {
                    override fun onSuccess() {
                        continuation.resume(true)
                    }

                    override fun onError(error: Exception) {
                        continuation.resumeWithException(error)
                    }
                },
                colorX,
                colorY,
                0,
                0,
                0
            )
        }
    }

    /**
     * Returns the raw FeatureMap bitmap as a Long. Callers must test the individual bits
     * themselves, since nothing here decodes them.
     */
    suspend fun readLevelClusterFeatureAttribute(devicePtr: Long, endpoint: Int): Long {
        return suspendCoroutine { continuation ->
            getLevelControlClusterForDevice(
                devicePtr,
                endpoint
            ).readFeatureMapAttribute(object : ChipClusters.LongAttributeCallback {
                override fun onSuccess(value: Long) {
                    continuation.resume(value)
                }

                override fun onError(ex: Exception) {
                    continuation.resumeWithException(ex)
                }
            })
        }
    }

    /**
     * The raw MinLevel value; its callback type is non-nullable, so no default is substituted.
     */
    suspend fun readLevelClusterMinLevelAttribute(devicePtr: Long, endpoint: Int): Int {
        return suspendCoroutine { continuation ->
            getLevelControlClusterForDevice(
                devicePtr,
                endpoint
            ).readMinLevelAttribute(
                object : ChipClusters.IntegerAttributeCallback {
                    override fun onSuccess(value: Int) {
                        continuation.resume(value)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * The raw MaxLevel value, read separately from MinLevel, so the pair can come from two
     * different moments on the device.
     */
    suspend fun readLevelClusterMaxLevelAttribute(devicePtr: Long, endpoint: Int): Int {
        return suspendCoroutine { continuation ->
            getLevelControlClusterForDevice(
                devicePtr,
                endpoint
            ).readMaxLevelAttribute(
                object : ChipClusters.IntegerAttributeCallback {
                    override fun onSuccess(value: Int) {
                        continuation.resume(value)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * CurrentLevel is nullable in its callback, and null is returned as 0. A result of 0 therefore
     * cannot tell a null attribute apart from a real level of 0.
     */
    suspend fun readLevelClusterCurrentLevelAttribute(devicePtr: Long, endpoint: Int): Int {
        return suspendCoroutine { continuation ->
            getLevelControlClusterForDevice(
                devicePtr,
                endpoint
            ).readCurrentLevelAttribute(
                object : ChipClusters.LevelControlCluster.CurrentLevelAttributeCallback {
                    override fun onSuccess(value: Int?) {
                        continuation.resume(value ?: 0)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Used only by readSingleEndpointInfo; a null server list becomes an empty list.
     */
    private suspend fun readDescriptorClusterServerListAttribute(
        devicePtr: Long,
        endpoint: Int
    ): List<Long> {
        return suspendCoroutine { continuation ->
            getDescriptorClusterForDevice(devicePtr, endpoint).readServerListAttribute(
                object : ChipClusters.DescriptorCluster.ServerListAttributeCallback {
                    override fun onSuccess(value: List<Long>?) {
                        continuation.resume(value ?: emptyList())
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Same pattern as the server list reader: null becomes emptyList, and errors are thrown back
     * to readSingleEndpointInfo.
     */
    private suspend fun readDescriptorClusterClientListAttribute(
        devicePtr: Long,
        endpoint: Int
    ): List<Long> {
        return suspendCoroutine { continuation ->
            getDescriptorClusterForDevice(devicePtr, endpoint).readClientListAttribute(
                object : ChipClusters.DescriptorCluster.ClientListAttributeCallback {
                    override fun onSuccess(value: List<Long>?) {
                        continuation.resume(value ?: emptyList())
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Returns the full structs; readSingleEndpointInfo keeps only their deviceType field.
     */
    private suspend fun readDescriptorClusterDeviceTypeListAttribute(
        devicePtr: Long,
        endpoint: Int
    ): List<ChipStructs.DescriptorClusterDeviceTypeStruct> {
        return suspendCoroutine { continuation ->
            getDescriptorClusterForDevice(devicePtr, endpoint).readDeviceTypeListAttribute(
                object : ChipClusters.DescriptorCluster.DeviceTypeListAttributeCallback {
                    override fun onSuccess(value: List<ChipStructs.DescriptorClusterDeviceTypeStruct>?) {
                        continuation.resume(value ?: emptyList())
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * The only descriptor reader that passes null through instead of an empty list.
     * readAttributeRetry therefore treats a null result as an unsuccessful attempt, and
     * readSingleEndpointInfo maps it to an empty list.
     */
    private suspend fun readDescriptorClusterPartsListAttribute(
        devicePtr: Long,
        endpoint: Int
    ): List<Int>? {
        return suspendCoroutine { continuation ->
            getDescriptorClusterForDevice(devicePtr, endpoint).readPartsListAttribute(
                object : ChipClusters.DescriptorCluster.PartsListAttributeCallback {
                    override fun onSuccess(value: List<Int>?) {
                        continuation.resume(value)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Raw CurrentHue with no unit conversion. These colour reads use non-nullable callbacks, so no
     * default is substituted.
     */
    suspend fun readColorControlClusterCurrentHueAttribute(devicePtr: Long, endpoint: Int): Int {
        return suspendCoroutine { continuation ->
            getColorControlClusterForDevice(
                devicePtr,
                endpoint
            ).readCurrentHueAttribute(
                object : ChipClusters.IntegerAttributeCallback {
                    override fun onSuccess(value: Int) {
                        continuation.resume(value)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Raw CurrentSaturation, read in its own round trip, separate from hue.
     */
    suspend fun readColorControlClusterCurrentSaturationAttribute(
        devicePtr: Long,
        endpoint: Int
    ): Int {
        return suspendCoroutine { continuation ->
            getColorControlClusterForDevice(
                devicePtr,
                endpoint
            ).readCurrentSaturationAttribute(
                object : ChipClusters.IntegerAttributeCallback {
                    override fun onSuccess(value: Int) {
                        continuation.resume(value)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Raw CurrentX value, read independently of CurrentY, so the two can come from different
     * moments.
     */
    suspend fun readColorControlClusterCurrentXAttribute(devicePtr: Long, endpoint: Int): Int {
        return suspendCoroutine { continuation ->
            getColorControlClusterForDevice(
                devicePtr,
                endpoint
            ).readCurrentXAttribute(object : ChipClusters.IntegerAttributeCallback {
                override fun onSuccess(value: Int) {
                    continuation.resume(value)
                }

                override fun onError(ex: Exception) {
                    continuation.resumeWithException(ex)
                }
            })
        }
    }

    /**
     * Raw CurrentY; pair it with readColorControlClusterCurrentXAttribute for a full coordinate.
     */
    suspend fun readColorControlClusterCurrentYAttribute(devicePtr: Long, endpoint: Int): Int {
        return suspendCoroutine { continuation ->
            getColorControlClusterForDevice(
                devicePtr,
                endpoint
            ).readCurrentYAttribute(object : ChipClusters.IntegerAttributeCallback {
                override fun onSuccess(value: Int) {
                    continuation.resume(value)
                }

                override fun onError(ex: Exception) {
                    continuation.resumeWithException(ex)
                }
            })
        }
    }

    /**
     * Raw Color Control FeatureMap as a Long; bit testing is left to the caller.
     */
    suspend fun readColorControlClusterFeatureAttribute(devicePtr: Long, endpoint: Int): Long {
        return suspendCoroutine { continuation ->
            getColorControlClusterForDevice(
                devicePtr,
                endpoint
            ).readFeatureMapAttribute(
                object : ChipClusters.LongAttributeCallback {
                    override fun onSuccess(value: Long) {
                        continuation.resume(value)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Raw ColorTempPhysicalMinMireds, usable as the lower bound for
     * sendColorTemperatureControlCommand values.
     */
    suspend fun readColorControlClusterTempPhysicalMinMiredsAttribute(
        devicePtr: Long,
        endpoint: Int
    ): Int {
        return suspendCoroutine { continuation ->
            getColorControlClusterForDevice(
                devicePtr,
                endpoint
            ).readColorTempPhysicalMinMiredsAttribute(
                object : ChipClusters.IntegerAttributeCallback {
                    override fun onSuccess(value: Int) {
                        continuation.resume(value)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Reads the ColorTemperatureMireds attribute; the method name says CurrentMireds, but the call
     * goes to readColorTemperatureMiredsAttribute.
     */
    suspend fun readColorControlClusterTempCurrentMiredsAttribute(
        devicePtr: Long,
        endpoint: Int
    ): Int {
        return suspendCoroutine { continuation ->
            getColorControlClusterForDevice(
                devicePtr,
                endpoint
            ).readColorTemperatureMiredsAttribute(
                object : ChipClusters.IntegerAttributeCallback {
                    override fun onSuccess(value: Int) {
                        continuation.resume(value)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Raw ColorTempPhysicalMaxMireds, the upper counterpart of the min reader above.
     */
    suspend fun readColorControlClusterTempPhysicalMaxMiredsAttribute(
        devicePtr: Long,
        endpoint: Int
    ): Int {
        return suspendCoroutine { continuation ->
            getColorControlClusterForDevice(
                devicePtr,
                endpoint
            ).readColorTempPhysicalMaxMiredsAttribute(
                object : ChipClusters.IntegerAttributeCallback {
                    override fun onSuccess(value: Int) {
                        continuation.resume(value)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Raw ColorMode as an Int; callers map the number to a mode themselves.
     */
    suspend fun readColorControlClusterColorModeAttribute(devicePtr: Long, endpoint: Int): Int {
        return suspendCoroutine { continuation ->
            getColorControlClusterForDevice(
                devicePtr,
                endpoint
            ).readColorModeAttribute(
                object : ChipClusters.IntegerAttributeCallback {
                    override fun onSuccess(value: Int) {
                        continuation.resume(value)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Raw Switch FeatureMap bitmap as a Long.
     */
    suspend fun readSwitchClusterFeatureAttribute(devicePtr: Long, endpoint: Int): Long {
        return suspendCoroutine { continuation ->
            getSwitchClusterForDevice(devicePtr, endpoint).readFeatureMapAttribute(
                object : ChipClusters.LongAttributeCallback {
                    override fun onSuccess(value: Long) {
                        continuation.resume(value)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Raw NumberOfPositions from the Switch cluster on the given endpoint.
     */
    suspend fun readSwitchClusterNumberOfPositionsAttribute(devicePtr: Long, endpoint: Int): Int {
        return suspendCoroutine { continuation ->
            getSwitchClusterForDevice(devicePtr, endpoint).readNumberOfPositionsAttribute(
                object : ChipClusters.IntegerAttributeCallback {
                    override fun onSuccess(value: Int) {
                        continuation.resume(value)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Raw MultiPressMax; nothing here checks it against the feature map.
     */
    suspend fun readSwitchClusterMultiPressMaxAttribute(devicePtr: Long, endpoint: Int): Int {
        return suspendCoroutine { continuation ->
            getSwitchClusterForDevice(devicePtr, endpoint).readMultiPressMaxAttribute(
                object : ChipClusters.IntegerAttributeCallback {
                    override fun onSuccess(value: Int) {
                        continuation.resume(value)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Raw Occupancy value as an Int; no bit decoding is done here.
     */
    suspend fun readOccupancySensingClusterOccupancyAttribute(
        devicePtr: Long,
        endpoint: Int
    ): Int {
        return suspendCoroutine { continuation ->
            getOccupancySensingClusterForDevice(devicePtr, endpoint).readOccupancyAttribute(
                object : ChipClusters.IntegerAttributeCallback {
                    override fun onSuccess(value: Int) {
                        continuation.resume(value)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Reads OccupancySensorType, the single-value counterpart of the bitmap reader below.
     */
    suspend fun readOccupancySensingClusterSensorTypeAttribute(
        devicePtr: Long,
        endpoint: Int
    ): Int {
        return suspendCoroutine { continuation ->
            getOccupancySensingClusterForDevice(devicePtr, endpoint).readOccupancySensorTypeAttribute(
                object : ChipClusters.IntegerAttributeCallback {
                    override fun onSuccess(value: Int) {
                        continuation.resume(value)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Raw OccupancySensorTypeBitmap as an Int.
     */
    suspend fun readOccupancySensingClusterSensorTypeBitmapAttribute(
        devicePtr: Long,
        endpoint: Int
    ): Int {
        return suspendCoroutine { continuation ->
            getOccupancySensingClusterForDevice(
                devicePtr,
                endpoint
            ).readOccupancySensorTypeBitmapAttribute(
                object : ChipClusters.IntegerAttributeCallback {
                    override fun onSuccess(value: Int) {
                        continuation.resume(value)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * MeasuredValue is nullable, and null is returned as 0. No unit scaling is applied, so callers
     * receive the attribute's own units.
     */
    suspend fun readTemperatureMeasurementClusterCurrentMeasuredValueAttribute(
        devicePtr: Long,
        endpoint: Int
    ): Int {
        return suspendCoroutine { continuation ->
            getTemperatureMeasurementClusterForDevice(
                devicePtr,
                endpoint
            ).readMeasuredValueAttribute(
                object : ChipClusters.TemperatureMeasurementCluster.MeasuredValueAttributeCallback {
                    override fun onSuccess(value: Int?) {
                        continuation.resume(value ?: 0)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Null MaxMeasuredValue becomes 0, just like the measured value, so 0 is ambiguous.
     */
    suspend fun readTemperatureMeasurementClusterMaxMeasuredValueAttribute(
        devicePtr: Long,
        endpoint: Int
    ): Int {
        return suspendCoroutine { continuation ->
            getTemperatureMeasurementClusterForDevice(
                devicePtr,
                endpoint
            ).readMaxMeasuredValueAttribute(
                object : ChipClusters.TemperatureMeasurementCluster.MaxMeasuredValueAttributeCallback {
                    override fun onSuccess(value: Int?) {
                        continuation.resume(value ?: 0)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Null MinMeasuredValue becomes 0.
     */
    suspend fun readTemperatureMeasurementClusterMinMeasuredValueAttribute(
        devicePtr: Long,
        endpoint: Int
    ): Int {
        return suspendCoroutine { continuation ->
            getTemperatureMeasurementClusterForDevice(
                devicePtr,
                endpoint
            ).readMinMeasuredValueAttribute(
                object : ChipClusters.TemperatureMeasurementCluster.MinMeasuredValueAttributeCallback {
                    override fun onSuccess(value: Int?) {
                        continuation.resume(value ?: 0)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Humidity readers follow the temperature pattern: raw value, with null returned as 0.
     */
    suspend fun readRelativeHumidityMeasurementClusterMinMeasuredValueAttribute(
        devicePtr: Long,
        endpoint: Int
    ): Int {
        return suspendCoroutine { continuation ->
            getRelativeHumidityMeasurementClusterForDevice(
                devicePtr,
                endpoint
            ).readMinMeasuredValueAttribute(
                object : ChipClusters.RelativeHumidityMeasurementCluster.MinMeasuredValueAttributeCallback {
                    override fun onSuccess(value: Int?) {
                        continuation.resume(value ?: 0)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Null MeasuredValue becomes 0; the value is passed on unscaled.
     */
    suspend fun readRelativeHumidityMeasurementClusterCurrentMeasuredValueAttribute(
        devicePtr: Long,
        endpoint: Int
    ): Int {
        return suspendCoroutine { continuation ->
            getRelativeHumidityMeasurementClusterForDevice(
                devicePtr,
                endpoint
            ).readMeasuredValueAttribute(
                object : ChipClusters.RelativeHumidityMeasurementCluster.MeasuredValueAttributeCallback {
                    override fun onSuccess(value: Int?) {
                        continuation.resume(value ?: 0)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Null MaxMeasuredValue becomes 0.
     */
    suspend fun readRelativeHumidityMeasurementClusterMaxMeasuredValueAttribute(
        devicePtr: Long,
        endpoint: Int
    ): Int {
        return suspendCoroutine { continuation ->
            getRelativeHumidityMeasurementClusterForDevice(
                devicePtr,
                endpoint
            ).readMaxMeasuredValueAttribute(
                object : ChipClusters.RelativeHumidityMeasurementCluster.MaxMeasuredValueAttributeCallback {
                    override fun onSuccess(value: Int?) {
                        continuation.resume(value ?: 0)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Null LightSensorType becomes 0, so the result 0 also stands for an unset attribute.
     */
    suspend fun readIlluminanceMeasurementClusterLightSensorTypeAttribute(
        devicePtr: Long,
        endpoint: Int
    ): Int {
        return suspendCoroutine { continuation ->
            getIlluminanceMeasurementClusterForDevice(
                devicePtr,
                endpoint
            ).readLightSensorTypeAttribute(
                object : ChipClusters.IlluminanceMeasurementCluster.LightSensorTypeAttributeCallback {
                    override fun onSuccess(value: Int?) {
                        continuation.resume(value ?: 0)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Raw illuminance MeasuredValue with no conversion; null is returned as 0.
     */
    suspend fun readIlluminanceMeasurementClusterMeasuredValueAttribute(
        devicePtr: Long,
        endpoint: Int
    ): Int {
        return suspendCoroutine { continuation ->
            getIlluminanceMeasurementClusterForDevice(
                devicePtr,
                endpoint
            ).readMeasuredValueAttribute(
                object : ChipClusters.IlluminanceMeasurementCluster.MeasuredValueAttributeCallback {
                    override fun onSuccess(value: Int?) {
                        continuation.resume(value ?: 0)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Null MinMeasuredValue becomes 0.
     */
    suspend fun readIlluminanceMeasurementClusterMinMeasuredValueAttribute(
        devicePtr: Long,
        endpoint: Int
    ): Int {
        return suspendCoroutine { continuation ->
            getIlluminanceMeasurementClusterForDevice(
                devicePtr,
                endpoint
            ).readMinMeasuredValueAttribute(
                object : ChipClusters.IlluminanceMeasurementCluster.MinMeasuredValueAttributeCallback {
                    override fun onSuccess(value: Int?) {
                        continuation.resume(value ?: 0)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Null MaxMeasuredValue becomes 0.
     */
    suspend fun readIlluminanceMeasurementClusterMaxMeasuredValueAttribute(
        devicePtr: Long,
        endpoint: Int
    ): Int {
        return suspendCoroutine { continuation ->
            getIlluminanceMeasurementClusterForDevice(
                devicePtr,
                endpoint
            ).readMaxMeasuredValueAttribute(
                object : ChipClusters.IlluminanceMeasurementCluster.MaxMeasuredValueAttributeCallback {
                    override fun onSuccess(value: Int?) {
                        continuation.resume(value ?: 0)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Reads StateValue from the Boolean State cluster; the callback is non-nullable, so the value
     * passes through unchanged.
     */
    suspend fun readBooleanStateClusterStatus(devicePtr: Long, endpoint: Int): Boolean {
        return suspendCoroutine { continuation ->
            getBooleanStateClusterDevice(devicePtr, endpoint).readStateValueAttribute(
                object : ChipClusters.BooleanAttributeCallback {
                    override fun onSuccess(value: Boolean) {
                        continuation.resume(value)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Reads the OnOff attribute on the given endpoint as a plain Boolean.
     */
    suspend fun readOnOffClusterStatus(devicePtr: Long, endpoint: Int): Boolean {
        return suspendCoroutine { continuation ->
            getOnOffClusterForDevice(devicePtr, endpoint).readOnOffAttribute(
                object : ChipClusters.BooleanAttributeCallback {
                    override fun onSuccess(value: Boolean) {
                        continuation.resume(value)
                    }

                    override fun onError(ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            )
        }
    }

    /**
     * Sends On with no arguments. Returns true on success and throws on error, so false is never
     * returned.
     */
    suspend fun sendOnOffClusterOnCommand(devicePtr: Long, endpoint: Int): Boolean {
        return suspendCoroutine { continuation ->
            getOnOffClusterForDevice(devicePtr, endpoint).on(
                object : ChipClusters.DefaultClusterCallback {
                    override fun onSuccess() {
                        continuation.resume(true)
                    }

                    override fun onError(error: Exception) {
                        continuation.resumeWithException(error)
                    }
                }
            )
        }
    }

    /**
     * Sends Off; same result rule as the On command.
     */
    suspend fun sendOnOffClusterOffCommand(devicePtr: Long, endpoint: Int): Boolean {
        return suspendCoroutine { continuation ->
            getOnOffClusterForDevice(devicePtr, endpoint).off(
                object : ChipClusters.DefaultClusterCallback {
                    override fun onSuccess() {
                        continuation.resume(true)
                    }

                    override fun onError(error: Exception) {
                        continuation.resumeWithException(error)
                    }
                }
            )
        }
    }

    /**
     * Reads NodeLabel from the bridged basic information cluster. A null label becomes the empty
     * string.
     */
    suspend fun readBridgedDeviceBasicInfoNodeLabel(devicePtr: Long, endpoint: Int): String {
        return suspendCoroutine { continuation ->
            getBridgedDeviceBasicInformationCluster(
                devicePtr,
                endpoint
            ).readNodeLabelAttribute(object : ChipClusters.CharStringAttributeCallback {
                override fun onSuccess(value: String?) {
                    continuation.resume(value ?: "")
                }

                override fun onError(ex: Exception) {
                    continuation.resumeWithException(ex)
                }
            })
        }
    }

    /**
     * Reads Reachable for a bridged endpoint as a non-nullable Boolean.
     */
    suspend fun readBridgedDeviceBasicInfoReachable(devicePtr: Long, endpoint: Int): Boolean {
        return suspendCoroutine { continuation ->
            getBridgedDeviceBasicInformationCluster(
                devicePtr,
                endpoint
            ).readReachableAttribute(object : ChipClusters.BooleanAttributeCallback {
                override fun onSuccess(value: Boolean) {
                    continuation.resume(value)
                }

                override fun onError(ex: Exception) {
                    continuation.resumeWithException(ex)
                }
            })
        }
    }

    private fun getBasicInfoCluster(devicePtr: Long, endpoint: Int): ChipClusters.BasicInformationCluster {
        return ChipClusters.BasicInformationCluster(devicePtr, endpoint)
    }

    /**
     * Like every cluster getter here, this builds a new wrapper on each call; nothing is cached
     * between calls.
     */
    private fun getBridgedDeviceBasicInformationCluster(
        devicePtr: Long,
        endpoint: Int
    ): ChipClusters.BridgedDeviceBasicInformationCluster {
        return ChipClusters.BridgedDeviceBasicInformationCluster(devicePtr, endpoint)
    }

    /**
     * Used by the on/off reader and both on/off commands; each of those calls gets its own
     * OnOffCluster instance.
     */
    private fun getOnOffClusterForDevice(devicePtr: Long, endpoint: Int): ChipClusters.OnOffCluster {
        return ChipClusters.OnOffCluster(devicePtr, endpoint)
    }

    /**
     * Produces a random setup code for turnOnPairMode when the config gives none.
     */
    private fun randomSetupPinCode(): String {
        val random = SecureRandom()
        var pin: Long
        do {
            // nextInt(99999998) yields 0..99999997, so pin is in 1..99999998. The loop draws again
            // whenever the pin is a multiple of 11111111 (such as 22222222) or equals 12345678 or
            // 87654321.
            pin = 1L + random.nextInt(99999998)
        } while (pin % 11111111 == 0L || pin == 12345678L || pin == 87654321L)
        // Returned without zero padding, so a pin of 1234 becomes "1234"; turnOnPairMode converts
        // it straight back with toLong.
        return pin.toString()
    }

    /**
     * Always builds the cluster on endpoint 0, whatever device is passed.
     */
    private fun getAdministratorCommissioningClusterForDevice(devicePtr: Long): ChipClusters.AdministratorCommissioningCluster {
        return ChipClusters.AdministratorCommissioningCluster(devicePtr, 0)
    }

    private fun getIlluminanceMeasurementClusterForDevice(
        devicePtr: Long,
        endpoint: Int
    ): ChipClusters.IlluminanceMeasurementCluster {
        return ChipClusters.IlluminanceMeasurementCluster(devicePtr, endpoint)
    }

    private fun getRelativeHumidityMeasurementClusterForDevice(
        devicePtr: Long,
        endpoint: Int
    ): ChipClusters.RelativeHumidityMeasurementCluster {
        return ChipClusters.RelativeHumidityMeasurementCluster(devicePtr, endpoint)
    }

    private fun getTemperatureMeasurementClusterForDevice(
        devicePtr: Long,
        endpoint: Int
    ): ChipClusters.TemperatureMeasurementCluster {
        return ChipClusters.TemperatureMeasurementCluster(devicePtr, endpoint)
    }

    private fun getOccupancySensingClusterForDevice(
        devicePtr: Long,
        endpoint: Int
    ): ChipClusters.OccupancySensingCluster {
        return ChipClusters.OccupancySensingCluster(devicePtr, endpoint)
    }

    private fun getSwitchClusterForDevice(devicePtr: Long, endpoint: Int): ChipClusters.SwitchCluster {
        return ChipClusters.SwitchCluster(devicePtr, endpoint)
    }

    /**
     * Shared by all colour commands and colour reads; it builds a new ColorControlCluster on each
     * call.
     */
    private fun getColorControlClusterForDevice(
        devicePtr: Long,
        endpoint: Int
    ): ChipClusters.ColorControlCluster {
        return ChipClusters.ColorControlCluster(devicePtr, endpoint)
    }

    /**
     * Used only by the private descriptor readers during endpoint discovery.
     */
    private fun getDescriptorClusterForDevice(devicePtr: Long, endpoint: Int): ChipClusters.DescriptorCluster {
        return ChipClusters.DescriptorCluster(devicePtr, endpoint)
    }

    private fun getLevelControlClusterForDevice(
        devicePtr: Long,
        endpoint: Int
    ): ChipClusters.LevelControlCluster {
        return ChipClusters.LevelControlCluster(devicePtr, endpoint)
    }

    private fun getBooleanStateClusterDevice(
        devicePtr: Long,
        endpoint: Int
    ): ChipClusters.BooleanStateCluster {
        return ChipClusters.BooleanStateCluster(devicePtr, endpoint)
    }

    private fun getOperationalCredentialsClusterDevice(devicePtr: Long): ChipClusters.OperationalCredentialsCluster {
        // Always builds the cluster on endpoint 0; used by getFabricsList and removeFabric.
        return ChipClusters.OperationalCredentialsCluster(devicePtr, 0)
    }
}
