/*
 * Lists the devices a zigbee search has found and ends the search when the user taps finish. The
 * search cache flow from the zigbee service feeds the adapter and the device count, while a
 * countdown flow on the activity-scoped view model feeds the timer text. Finishing reads the cache
 * once, stops the scan, clears screen-always-on, and then either opens the main screen or closes
 * the activity.
 */
package com.galrenex.nspanelpro.ui.toplayer.add_device

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.veltaFen.R
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class FoundFragment : Fragment() {

    lateinit var adapter: FoundAdapter
    val TAG = "FoundFragment"
    // 使用 activityViewModels() 共享同一个 ViewModel
    private val sharedViewModel: AddDeviceViewModel by activityViewModels()
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_found, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val devieSizeView = view.findViewById<TextView>(R.id.deviceSize)
        val deviceListView = view.findViewById<RecyclerView>(R.id.deviceList)
        adapter = FoundAdapter()
        deviceListView.adapter = adapter
        deviceListView.layoutManager = LinearLayoutManager(requireContext())

        val btnFinish = view.findViewById<View>(R.id.finish)
        btnFinish.setOnClickListener{
            // finish is a suspend function, so the click starts a coroutine to run it.
            lifecycleScope.launch {
                finish()
            }
        }

        // 启动倒计时监听
        val countdownText = view.findViewById<TextView>(R.id.countdownText)
        viewLifecycleOwner.lifecycleScope.launch {
            // Each new value overwrites the text, so 30 shows as "30s".
            sharedViewModel.countdownTime.collectLatest { leftSecond ->
                countdownText.text = "${leftSecond}s"
            }
        }

        //监听搜索的设备列表
        viewLifecycleOwner.lifecycleScope.launch {
            val zigbeeService = ServiceManager.zigbeeService
            // With no zigbee service deviceList is null and the list is never collected, leaving
            // the list empty and the count unset.
            val deviceList = zigbeeService?.getSearchingCache()
            deviceList?.collectLatest{ list->
                Log.d(TAG, "新增子设备，更新添加列表等 UI: $list")
                // The adapter and the count are updated from the same emitted list, so they stay
                // in step; three devices show "(3)".
                adapter.submitList(list)
                devieSizeView.text = "(${list.size})"
            }
        }

    }


    /**
     * 完成扫描，返回主界面
     */
    suspend fun finish(){
        val zigbeeService = ServiceManager.zigbeeService
        val deviceList = zigbeeService?.getSearchingCache()
        // The check is true only when the cache has at least one device. A missing service, a null
        // value or an empty list all give false, so the activity is closed instead of returning to
        // the main screen.
        val foundParamSettings = !(deviceList?.value.isNullOrEmpty())
        Log.d(TAG,"是否有搜索到子设备: $foundParamSettings")
        // The scan is stopped and screen-always-on is cleared before either branch, so both take
        // effect whichever way the fragment leaves.
        sharedViewModel.finishScan()
        SystemSettingManager.setScreenAlwaysOn(false,this@FoundFragment)

        try {
            if (foundParamSettings){
                navigateToMainActivity()
            } else{
                requireActivity().finish()
            }
        } catch (e: IllegalStateException) {
            Log.e(TAG, "Activity already finished or Fragment detached", e)
        }
    }

    /**
     * 返回主界面，定位到 thingList Tab
     */
    private fun navigateToMainActivity() {
        MainActivity.backToMainActivity(true, "thingList")
    }

}
