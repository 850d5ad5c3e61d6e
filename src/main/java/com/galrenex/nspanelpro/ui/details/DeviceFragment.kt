/*
 * Base class for fragments tied to one device. newInstance builds a subclass and stores the device
 * id, uiid and detail flag in its arguments Bundle. Lazy properties read those arguments back on
 * first access and derive a protocol from the uiid. The view is inflated from the layout id that
 * each subclass supplies. Arguments must be attached before deviceId, uiid or protocol is first
 * read.
 */
package com.galrenex.nspanelpro.ui.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.galrenex.common.setting_config.UIIDCommonConfig

abstract class DeviceFragment: Fragment() {
    companion object {
        const val ARG_DEVICE_ID = "deviceId"
        const val ARG_UIID = "uiid"
        const val IS_DEVICE_DETAIL = "isDeviceDetail"

        /**
         * reified T lets T::class.java resolve at the call site, and Class.newInstance needs a
         * public no-argument constructor on the subclass.
         */
        inline fun <reified T : DeviceFragment> newInstance(deviceId: String, uiid: Int, isDeviceDetail:Boolean): T {
            return T::class.java.newInstance().apply {
                arguments = Bundle().apply {
                    putString(ARG_DEVICE_ID, deviceId)
                    putInt(ARG_UIID, uiid)
                    putBoolean(IS_DEVICE_DETAIL, isDeviceDetail)
                }
            }
        }
    }

    /**
     * A missing or empty id throws IllegalArgumentException on first access, not when the fragment
     * is created.
     */
    protected val deviceId: String by lazy {
        val tempId = requireArguments().getString(ARG_DEVICE_ID, "")
        if (tempId.length > 0) tempId else throw IllegalArgumentException("deviceId must not be empty")
    }

    /**
     * Bundle.getInt returns 0 when the key is absent.
     */
    protected val uiid: Int by lazy {
        requireArguments().getInt(ARG_UIID)
    }

    /**
     * Built once from uiid on first use, so it also reads the arguments.
     */
    protected val protocol by lazy {
        UIIDCommonConfig.createProtocol(uiid)
    }

    open override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? =
        inflater.inflate(layoutId, container, false)

    open override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    @get:LayoutRes
    abstract val layoutId: Int
}
