/*
 * Shows the factory-restore confirmation screen. Confirm starts a coroutine that shows a loading
 * overlay and unpairs a paired Zigbee gateway. If the user is logged in and on Wi-Fi, it also asks
 * the server to delete the panel. It then calls SystemSettingManager.restoreNsPro and hides the
 * overlay. Cancel goes back.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.galrenex.common.api.DeletePanelRequest
import com.galrenex.common.http.HttpClient
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.nspanelpro.ui.base.BaseFragment
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.veltaFen.R

import kotlinx.coroutines.launch

class AboutRestoreFragment: BaseFragment() {

    companion object {
        private const val TAG = "AboutRestoreFragment"
    }

    /**
     * Set in onCreateView before initBaseView runs. Using it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        rootView = inflater.inflate(R.layout.setting_about_restore_fragment, container, false)
        initBaseView()
        return rootView
    }



    fun initBaseView() {

        rootView.findViewById<CustomNavBar>(R.id.aboutRestoreDetailHeader).apply {
            visibility = View.VISIBLE
        }

        rootView.findViewById<TextView>(R.id.aboutRestoreConfirmTextView).setOnClickListener {
            // Runs in the view's lifecycle scope, so the coroutine is cancelled if the view is
            // destroyed before the steps finish.
            viewLifecycleOwner.lifecycleScope.launch {
                GlobalLoading.show(requireContext())
                // A null zigbeeService makes the comparison false, so the unpair step is skipped.
                if (ServiceManager.zigbeeService?.getHasPairedGateway() == true) {
                    Log.i(TAG, "解绑配对网关")
                    ServiceManager.zigbeeService?.unPairGateway()
                }

                // The server-side delete needs both a login and a Wi-Fi connection. Otherwise only
                // the local restore runs.
                if (UserRepository.getInstance(requireContext()).isLoggedIn() && SystemSettingManager.isWifiConnected(requireContext())) {
                    try {
                        val res = HttpClient.getInstance().execute(DeletePanelRequest(requireContext()))
                        Log.i(TAG,"恢复出厂清空服务端数据响应, res: $res")
                    } catch (e: Exception) {
                        Log.e(TAG,"恢复出厂清空服务端数据 异常 ex: ${e.message}", e)
                    }
                }
                // Runs whatever happened with the gateway and the server request, before the
                // overlay is dismissed.
                SystemSettingManager.restoreNsPro()
                GlobalLoading.dismiss()
            }
        }

        rootView.findViewById<TextView>(R.id.aboutRestoreCancelTextView).setOnClickListener {
            // Cancel leaves the screen and does nothing else.
            onBackClick()
        }



    }

}
