/*
 * Shows a settings page that lists fixed auto-lock durations, ticks the one matching the stored
 * display info, and on a tap saves the choice through SystemSettingManager and leaves the page.
 * onCreateView loads the display info before building the options, because each option's tick is
 * computed from it. It then wires the header and the list. The item listener edits that same
 * display info object, sends it back for saving and refreshes the adapter with re-ticked copies
 * before popping the back stack.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.data.DisplayAutoLockTime
import com.galrenex.common.setting_config.data.LocalDisplayInfo
import com.galrenex.nspanelpro.ui.adapter.settings.SettingDisplayAutoLockAdapter
import com.galrenex.nspanelpro.ui.adapter.settings.data.SettingAutoLockInfo
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.veltaFen.R

class DisplayAutoLockFragment() : Fragment() {
    // The title is kept in the arguments, so the page that the fragment manager makes again
    // through the no-arg constructor shows it too.
    constructor(headerTitle: String) : this() {
        arguments = Bundle().apply { putString("headerTitle", headerTitle) }
    }

    /**
     * requireArguments throws if no arguments were set; a missing key yields an empty title.
     */
    val headerTitle: String get() = requireArguments().getString("headerTitle", "")

    companion object {
        private const val TAG = "DisplayAutoLockFragment"
    }

    private lateinit var rootView: View
    /**
     * Pops this page when the back stack holds an entry; otherwise there is nothing to return to,
     * so the hosting activity is finished.
     */
    private val onBackClick = {
        if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
            requireActivity().supportFragmentManager.popBackStack()
        } else {
            requireActivity().finish()
        }
    }

    private lateinit var displayAutoLockAdapter: SettingDisplayAutoLockAdapter
    private lateinit var localDisplayInfo: LocalDisplayInfo
    /**
     * Built once per onCreateView and never edited afterwards; clicks derive new lists from it.
     */
    private lateinit var autoLockInfoList: List<SettingAutoLockInfo>

    private val onItemClickListener = object : SettingDisplayAutoLockAdapter.ItemClickListener {
        override fun onItemClick(info: SettingAutoLockInfo) {
            // Only the lock time is changed; every other field of the loaded display info is saved
            // back as it was loaded.
            localDisplayInfo.autoLockTime = info.lockTime
            SystemSettingManager.updateSystemSettingLockTime(localDisplayInfo)

            // Each option is copied and ticked only if its lockTime equals the tapped one, so
            // autoLockInfoList keeps its original ticks. For example, tapping the MINUTE_ONE entry
            // yields a list where that copy alone is ticked.
            val updatedList = autoLockInfoList.map {
                val newInfo = it.copy()
                newInfo.isTickedLock = (newInfo.lockTime == info.lockTime)
                newInfo
            }
            displayAutoLockAdapter.updateData(updatedList.toMutableList())
            // Pops without checking the stack count, unlike onBackClick.
            goBack()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must come before initAutoLockInfoList, which reads localDisplayInfo to set the ticks;
        // swapping them throws UninitializedPropertyAccessException.
        localDisplayInfo = SystemSettingManager.getLocalDisplayInfo()
        autoLockInfoList = initAutoLockInfoList()
        rootView = inflater.inflate(R.layout.setting_display_auto_lock_fragment, container, false)
        initBaseView()
        return rootView;
    }

    private fun initBaseView() {
        with(rootView.findViewById<CustomNavBar>(R.id.displayAutoLockDetailHeader)) {
            visibility = View.VISIBLE
            setTitle(headerTitle)
            setOnLeftButtonClickListener(onBackClick)
        }
        val layoutManager = LinearLayoutManager(requireContext())
        with(rootView.findViewById<RecyclerView>(R.id.displayAutoLockList)) {
            this.layoutManager = layoutManager
            // The adapter receives a separate mutable list, so changes to that list do not reach
            // autoLockInfoList.
            displayAutoLockAdapter = SettingDisplayAutoLockAdapter(requireContext(), autoLockInfoList.toMutableList(), onItemClickListener)
            this.adapter = displayAutoLockAdapter
        }
    }

    fun goBack() {
        requireActivity().supportFragmentManager.popBackStack()
    }

    private fun initAutoLockInfoList(): List<SettingAutoLockInfo> {
        // Holds eight options in display order. A stored time that matches none of them leaves
        // every option unticked.
        val results = ArrayList<SettingAutoLockInfo>()

        //15s
        results.add(SettingAutoLockInfo(DisplayAutoLockTime.SECOND_FIFTEEN.value, localDisplayInfo.autoLockTime == DisplayAutoLockTime.SECOND_FIFTEEN.value))
        //30s
        results.add(SettingAutoLockInfo(DisplayAutoLockTime.SECOND_THIRTY.value, localDisplayInfo.autoLockTime == DisplayAutoLockTime.SECOND_THIRTY.value))
        //1min
        results.add(SettingAutoLockInfo(DisplayAutoLockTime.MINUTE_ONE.value, localDisplayInfo.autoLockTime == DisplayAutoLockTime.MINUTE_ONE.value))
        //2min
        results.add(SettingAutoLockInfo(DisplayAutoLockTime.MINUTE_TWO.value, localDisplayInfo.autoLockTime == DisplayAutoLockTime.MINUTE_TWO.value))
        //5min
        results.add(SettingAutoLockInfo(DisplayAutoLockTime.MINUTE_FIVE.value, localDisplayInfo.autoLockTime == DisplayAutoLockTime.MINUTE_FIVE.value))
        //10min
        results.add(SettingAutoLockInfo(DisplayAutoLockTime.MINUTE_TEN.value, localDisplayInfo.autoLockTime == DisplayAutoLockTime.MINUTE_TEN.value))
        //0.5hr
        results.add(SettingAutoLockInfo(DisplayAutoLockTime.HOUR_HALF.value, localDisplayInfo.autoLockTime == DisplayAutoLockTime.HOUR_HALF.value))
        //never
        results.add(SettingAutoLockInfo(DisplayAutoLockTime.NEVER.value, localDisplayInfo.autoLockTime == DisplayAutoLockTime.NEVER.value))

        return results

    }



}
