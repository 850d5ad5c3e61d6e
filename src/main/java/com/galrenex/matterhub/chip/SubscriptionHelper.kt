package com.galrenex.matterhub.chip

import android.util.Log
import chip.devicecontroller.ReportCallback
import chip.devicecontroller.ResubscriptionAttemptCallback
import chip.devicecontroller.SubscriptionEstablishedCallback
import chip.devicecontroller.UnpairDeviceCallback
import chip.devicecontroller.model.ChipAttributePath
import chip.devicecontroller.model.ChipEventPath
import chip.devicecontroller.model.ChipPathId
import chip.devicecontroller.model.NodeState
import com.galrenex.matterhub.ConnectedDevicePointer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * 订阅 Matter 设备全部属性和事件的帮助类
 */
object SubscriptionHelper {
    private const val TAG = "MATTER_HUB SubscriptionHelper"
    /**
     * These are the Matter subscription bounds: reports come at most once a second and at least
     * every 10 seconds.
     */
    private const val MIN_INTERVAL_SECONDS = 1
    private const val MAX_INTERVAL_SECONDS = 10

    /**
     * These callbacks only log. They are open so callers can subclass them to act on reports.
     */
    open class ReportCallbackForDevice(nodeId: Long) : ReportCallback {
        private val deviceNodeId = nodeId

        override fun onError(attributePath: ChipAttributePath?, eventPath: ChipEventPath?, e: Exception) {
            Log.e(TAG, "nodeId [$deviceNodeId] report error, attributePath: $attributePath, eventPath: $eventPath", e)
        }

        override fun onReport(nodeState: NodeState) {
            Log.d(TAG, "nodeId [$deviceNodeId] report: $nodeState")
        }
    }

    open class SubscriptionEstablishedCallbackForDevice(nodeId: Long) : SubscriptionEstablishedCallback {
        private val deviceNodeId = nodeId

        override fun onSubscriptionEstablished(subscriptionId: Long) {
            Log.d(TAG, "nodeId [$deviceNodeId] subscription established, subscriptionId: $subscriptionId")
        }
    }

    open class ReSubscriptionAttemptCallbackForDevice(nodeId: Long) : ResubscriptionAttemptCallback {
        private val deviceNodeId = nodeId

        override fun onResubscriptionAttempt(terminationCause: Long, nextResubscribeIntervalMsec: Long) {
            Log.d(TAG, "nodeId [$deviceNodeId] resubscription attempt, cause: $terminationCause, next in ${nextResubscribeIntervalMsec}ms")
        }
    }

    /**
     * Invokes ConnectedDevicePointer for the node; the returned pointer is what
     * awaitSubscribeToPeriodicUpdates takes.
     */
    suspend fun connectedDevicePointer(nodeId: Long): Long = ConnectedDevicePointer(nodeId)()

    /**
     * 订阅设备全部端点的属性和事件，订阅建立后返回；建立前出错则抛出异常
     */
    suspend fun awaitSubscribeToPeriodicUpdates(
        connectedDevicePtr: Long,
        subscriptionEstablishedCallback: SubscriptionEstablishedCallback,
        resubscriptionAttemptCallback: ResubscriptionAttemptCallback?,
        reportCallback: ReportCallback
    ): Long = suspendCoroutine { continuation ->
        val deviceController = MatterClientManager.getDeviceController()
        // Resuming with an error here keeps the caller from suspending forever.
        if (deviceController == null) {
            continuation.resumeWithException(IllegalStateException("deviceController is not init"))
            return@suspendCoroutine
        }
        // Establishment and errors can both fire, and more than once across resubscriptions. Only
        // the first of them resumes the continuation.
        val resumed = AtomicBoolean(false)
        val established = SubscriptionEstablishedCallback { subscriptionId ->
            subscriptionEstablishedCallback.onSubscriptionEstablished(subscriptionId)
            // The caller's callback runs on every establishment, and before the resume.
            if (resumed.compareAndSet(false, true)) continuation.resume(subscriptionId)
        }
        val report = object : ReportCallback {
            override fun onError(attributePath: ChipAttributePath?, eventPath: ChipEventPath?, e: Exception) {
                reportCallback.onError(attributePath, eventPath, e)
                // Once the subscription is established, report errors reach only the caller's
                // callback.
                if (resumed.compareAndSet(false, true)) continuation.resumeWithException(e)
            }

            override fun onReport(nodeState: NodeState) {
                reportCallback.onReport(nodeState)
            }
        }
        // A wildcard endpoint, cluster and attribute or event covers everything on the node.
        val wildcard = ChipPathId.forWildcard()
        deviceController.subscribeToPath(
            established,
            resubscriptionAttemptCallback ?: object : ResubscriptionAttemptCallback {},
            report,
            connectedDevicePtr,
            listOf(ChipAttributePath.newInstance(wildcard, wildcard, wildcard)),
            listOf(ChipEventPath.newInstance(wildcard, wildcard, wildcard)),
            MIN_INTERVAL_SECONDS,
            MAX_INTERVAL_SECONDS,
            false,
            true,
            0
        )
    }

    /**
     * 取消本 controller 对该节点的订阅
     */
    fun awaitUnsubscribeToPeriodicUpdates(nodeId: Long) {
        val deviceController = MatterClientManager.getDeviceController()
            ?: throw IllegalStateException("deviceController is not init")
        // This does not suspend, despite its name. It ends only this controller's fabric's
        // subscriptions for the node, and throws when there is no controller.
        deviceController.shutdownSubscriptions(deviceController.fabricIndex, nodeId)
    }

    /**
     * 将节点移出本 fabric，返回是否成功
     */
    suspend fun awaitUnPairDevice(nodeId: Long): Boolean = suspendCoroutine { continuation ->
        val deviceController = MatterClientManager.getDeviceController()
        // Unlike subscribing, a missing controller gives false instead of an exception.
        if (deviceController == null) {
            Log.e(TAG, "awaitUnPairDevice(): deviceController is not init, nodeId [$nodeId]")
            continuation.resume(false)
            return@suspendCoroutine
        }
        // The controller must call exactly one of these, and only once; a second resume would
        // throw IllegalStateException.
        deviceController.unpairDeviceCallback(nodeId, object : UnpairDeviceCallback {
            override fun onError(status: Int, remoteDeviceId: Long) {
                Log.e(TAG, "awaitUnPairDevice(): nodeId [$remoteDeviceId] status [$status]")
                continuation.resume(false)
            }

            override fun onSuccess(remoteDeviceId: Long) {
                continuation.resume(true)
            }
        })
    }
}
