/*
 * Resolves the hub's Matter controller identity in three tiers: the in-memory field, then a JSON
 * string from CommonDataRepository, then the server. A server fetch first requests a node id. It
 * then generates an ECDSA key pair and CSR on the device and sends the CSR with that node id.
 * Finally it merges the returned certificates with the local keys into a ControllerInfo. Whichever
 * tier supplies the data after the memory cache, the result is handed to
 * MatterClientManager.useNewDeviceController. Failures are logged and yield null rather than
 * throwing.
 */
package com.galrenex.matterhub.controllerInfo

import android.content.Context
import android.util.Log
import com.galrenex.common.http.ApiResult
import com.galrenex.common.http.HttpClient
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.matterhub.chip.MatterClientManager
import com.galrenex.matterhub.requests.ControllerInfoRequest
import com.galrenex.matterhub.requests.ControllerInfoResponse
import com.galrenex.matterhub.requests.NodeIdRequest
import com.galrenex.matterhub.requests.NodeIdResponse
import com.galrenex.matterhub.utils.ControllerUtility
import com.galrenex.matterhub.utils.CsrUtility
import com.google.gson.Gson
import java.util.Base64

class ControllerInfoManager (val mContext: Context) {
    companion object {
        const val TAG = "ControllerInfoManager"
    }

    /**
     * Once set, getControllerInfo returns this without touching storage; only a successful fetch
     * or a stored-value load assigns it.
     */
    private var controllerInfo: ControllerInfo? = null

    /**
     * 获取控制中心信息
     *
     * 如果有缓存，从缓存获取；
     * 如果没有缓存，尝试从存储中获取，
     * 如果存储中没有，尝试从服务器获取
     */
    suspend fun getControllerInfo(): ControllerInfo? {
        if (controllerInfo != null) {
            return controllerInfo
        }

        try {
            // An empty stored string counts as absent, so control falls through to the server
            // fetch below.
            CommonDataRepository.getMatterHubControllerInfo().takeIf { it.isNotEmpty() }?.let {
                controllerInfo = Gson().fromJson(it, ControllerInfo::class.java)
                Log.d(TAG, "[getControllerInfo] 从存储中获取到了 controllerInfo: nodeid=${controllerInfo?.nodeid}")
                // 更新到 sdk chipDeviceController
                MatterClientManager.useNewDeviceController(mContext, controllerInfo!!)
                return controllerInfo
            }
        } catch (e: Exception) {
            Log.d(TAG, "[getControllerInfo] catch error: ${e.message}", e)
            // A parse or controller-switch error returns null instead of fetching, so stored data
            // that fails to load is not replaced on this path. If the error came after the field
            // was assigned, the next call returns that cached value.
            return null
        }
        // 说明存储中，数据不存在，需要重新获取
        return fetchControllerInfo()
    }

    /**
     * 刷新控制中心信息
     *
     * 重新请求服务器，更新本地缓存
     */
    suspend fun refreshControllerInfo() {
        // The result is discarded; on failure the previous cache and stored value stay as they
        // were.
        fetchControllerInfo()
    }

    /**
     * 从服务器获取控制中心信息
     */
    private suspend fun fetchControllerInfo(): ControllerInfo? {
        try {
            val nodeIdRequest = NodeIdRequest(mContext)
            // The predicate tells the retry helper which ApiResult ends the retries; the final
            // result is still checked below because every attempt may have failed.
            val result = ControllerUtility.retryWithDynamicParams(
                3,
                kotlin.time.Duration.ZERO,  // 时间间隔
                { result: ApiResult<NodeIdResponse> -> result.isSuccess },  // 成功条件
                { HttpClient.getInstance().execute(nodeIdRequest) }  // 操作
            )
            if (!result.isSuccess) {
                Log.d(TAG, "[fetchControllerInfo] 请求 nodeId 失败")
                return null
            }
            // A success without a payload is treated the same as a failed request.
            val nodeIdResult = result.getOrNull() ?: return null

            Log.d(TAG, "[fetchControllerInfo] 请求 nodeId result: $nodeIdResult")

            // 生成公钥和私钥
            val keyPair = CsrUtility.createECDSAKeyPair(false)
            // The CSR carries the new public key and is signed with its private key.
            val csr = CsrUtility.generateCsr(false, keyPair.public, keyPair.private)
            // The server returns only certificates, so both keys are kept here for later use with
            // the issued NOC.
            val publicKeyBase64 = Base64.getEncoder().encodeToString(keyPair.public.encoded)
            val privateKeyBase64 = Base64.getEncoder().encodeToString(keyPair.private.encoded)

            // 创建 Matter 控制器请求实例
            val controllerRequest = ControllerInfoRequest(
                mContext,
                nodeIdResult.matterNodeId,
                csr
            )

            val controllerResponseResult = ControllerUtility.retryWithDynamicParams(
                3,
                kotlin.time.Duration.ZERO,  // 时间间隔
                { result: ApiResult<ControllerInfoResponse> -> result.isSuccess },  // 成功条件
                { HttpClient.getInstance().execute(controllerRequest) }  // 操作
            )
            if (!controllerResponseResult.isSuccess) {
                Log.d(TAG, "[fetchControllerInfo] 请求 controller信息 失败")
                return null
            }
            val controllerResponse = controllerResponseResult.getOrNull() ?: return null
            Log.d(TAG, "[fetchControllerInfo] 请求 controllerResponse result: $controllerResponse")

            // An empty fabric id means the response is unusable: nothing is cached or stored and
            // null is returned.
            if (controllerResponse.matterFabricId.isNotEmpty()) {
                // adminSubject joins the fixed prefix with matterCat, e.g. matterCat "0001" gives
                // "FFFFFFFD0001"; both failsafe timers start at 0.
                val controllerInfo = ControllerInfo(
                    nodeid = controllerResponse.matterNodeId,
                    rcac = controllerResponse.rcacCert,
                    noc = controllerResponse.nocCert,
                    publicKey_base64 = publicKeyBase64,
                    privateKey_base64 = privateKeyBase64,
                    fabricId = controllerResponse.matterFabricId,
                    adminSubject = "FFFFFFFD${controllerResponse.matterCat}",
                    failsafeTimerSeconds = 0,
                    caseFailsafeTimerSeconds = 0
                )
                // Order: memory cache, then persistence, then controller switch. If the switch
                // throws, cache and storage already hold the new data even though null is
                // returned.
                this@ControllerInfoManager.controllerInfo = controllerInfo
                val controllerGsonStr =  Gson().toJson(this@ControllerInfoManager.controllerInfo)
                Log.d(TAG, "[fetchControllerInfo] controllerGsonStr saved, nodeid: ${controllerInfo.nodeid}")

                CommonDataRepository.setMatterHubControllerInfo(controllerGsonStr)

                //使用现在的新的 controllerInfo
                MatterClientManager.useNewDeviceController(mContext, controllerInfo)

                return controllerInfo
            }

            return null
        } catch (e: Exception) {
            // Covers key generation, CSR, network and persistence errors alike.
            Log.e(TAG, "获取服务器信息异常: ${e.message}", e)
            return null
        }
    }
}
