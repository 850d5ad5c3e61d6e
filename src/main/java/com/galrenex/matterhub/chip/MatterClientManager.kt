/*
 * Keeps one shared Matter controller and the Android platform it runs on, creating both lazily.
 * Callers get a controller from the context-taking getDeviceController or from
 * useNewDeviceController. Both build the platform before constructing the controller, so the
 * native library is loaded first. The two nullable fields are the only shared state: the platform
 * is built once and kept, while the controller can be dropped by clearDeviceController or
 * replaced. getConnectedDevicePointer turns the controller's callback API into a suspending call.
 */
package com.galrenex.matterhub.chip

import android.content.Context
import android.util.Log

import chip.devicecontroller.ChipDeviceController
import chip.devicecontroller.ControllerParams
import chip.devicecontroller.GetConnectedDeviceCallbackJni
import chip.platform.AndroidBleManager
import chip.platform.AndroidChipPlatform
import chip.platform.ChipMdnsCallbackImpl
import chip.platform.DiagnosticDataProviderImpl
import chip.platform.NsdManagerServiceBrowser
import chip.platform.NsdManagerServiceResolver
import chip.platform.PreferencesConfigurationManager
import chip.platform.PreferencesKeyValueStoreManager

import com.galrenex.matterhub.controllerInfo.ControllerInfo
import com.galrenex.matterhub.utils.ControllerUtility

import java.security.Provider

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import org.bouncycastle.jce.provider.BouncyCastleProvider

object MatterClientManager {
    const val TAG = "MatterClientManager"
    private const val USE_LOCAL_SDK = false

    /**
     * Stays null until one of the two builder methods runs, and goes back to null after
     * clearDeviceController or at the start of useNewDeviceController.
     */
    private var mChipDeviceController: ChipDeviceController? = null
    /**
     * Built on the first call that passes a non-null context, and never reset, so every later
     * controller reuses it.
     */
    private var mAndroidPlatform: AndroidChipPlatform? = null
    /**
     * One provider instance is shared by every parameter build.
     */
    private val BC: Provider = BouncyCastleProvider()

    private const val VENDOR_ID = 4742

    fun deviceControllerIsInit(): Boolean {
        return mChipDeviceController != null
    }

    /**
     * Returns the current controller without creating one, so it may be null.
     */
    fun getDeviceController(): ChipDeviceController? {
        return mChipDeviceController
    }

    /**
     * If a controller already exists, controllerInfo is ignored and the existing controller is
     * returned.
     */
    fun getDeviceController(context: Context, controllerInfo: ControllerInfo): ChipDeviceController {
        getAndroidChipPlatform(context)
        return getChipDeviceController(controllerInfo)
    }

    /**
     * Always builds a fresh controller from controllerInfo, even when one exists; the old one has
     * commissioning shut down and is dropped first.
     */
    fun useNewDeviceController(context: Context, controllerInfo: ControllerInfo) {
        if (mChipDeviceController != null){
            mChipDeviceController!!.shutdownCommissioning()
            mChipDeviceController = null
        }
        getAndroidChipPlatform(context)
        val params = createControllerParams(controllerInfo)
        mChipDeviceController = ChipDeviceController(params)
    }

    fun clearDeviceController() {
        if (mChipDeviceController != null){
            mChipDeviceController!!.shutdownCommissioning()
            mChipDeviceController = null
        }
    }

    /**
     * Suspends until the native callback answers. The only failure type it raises is
     * IllegalStateException, and the native error is logged, not rethrown.
     */
    suspend fun getConnectedDevicePointer(nodeId: Long): Long = suspendCoroutine {
        if (deviceControllerIsInit()) {
            mChipDeviceController!!.getConnectedDevicePointer(
                nodeId,
                object : GetConnectedDeviceCallbackJni.GetConnectedDeviceCallback {
                    override fun onDeviceConnected(devicePointer: Long) {
                        Log.d(TAG, "Got connected device pointer")
                        it.resume(devicePointer)
                    }

                    override fun onConnectionFailure(nodeId: Long, error: Exception) {
                        val msg = "Unable to get connected device with nodeId $nodeId."
                        Log.e(TAG, msg, error)
                        it.resumeWithException(IllegalStateException(msg))
                    }
                })
        } else {
            // With no controller this fails at once and makes no native call.
            val msg = "deviceController is not init, Unable to get connected device with nodeId $nodeId."
            it.resumeWithException(IllegalStateException(msg))
        }
    }

    /**
     * A later call returns the cached platform whatever context it gets. If no platform exists yet
     * and context is null, the !! below throws NullPointerException.
     */
    private fun getAndroidChipPlatform(context: Context?): AndroidChipPlatform {
        if (mAndroidPlatform == null && context != null) {
            // The native library is loaded only here, so it happens once, just before the first
            // platform objects are created.
            ChipDeviceController.loadJni()
            mAndroidPlatform =
                AndroidChipPlatform(
                    AndroidBleManager(),
                    PreferencesKeyValueStoreManager(context),
                    PreferencesConfigurationManager(context),
                    NsdManagerServiceResolver(context),
                    NsdManagerServiceBrowser(context),
                    ChipMdnsCallbackImpl(),
                    DiagnosticDataProviderImpl(context))
        }

        return mAndroidPlatform!!
    }

    private fun getChipDeviceController(controllerInfo: ControllerInfo): ChipDeviceController {

        if (mChipDeviceController == null) {
            mChipDeviceController = ChipDeviceController(createControllerParams(controllerInfo))
        }
        return mChipDeviceController as ChipDeviceController
    }


    /**
     * A null result from controllerInfo2Params surfaces here as NullPointerException.
     */
    private fun createControllerParams(controllerInfo: ControllerInfo): ControllerParams {
        return ControllerUtility.controllerInfo2Params(
            controllerInfo, BC, VENDOR_ID
        )!!
    }
}
