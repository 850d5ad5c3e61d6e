/*
 * Shows a list of alarm ringtones, plays a preview when one is tapped and reports the chosen index
 * to the parent fragment manager. A ringtone passed to newInstance is stored in the view model in
 * onCreate, before any view exists. onCreateView then builds the adapter from the view model's
 * list and selection. It also starts a coroutine that pushes each list-and-selection change into
 * the adapter.
 */
package com.galrenex.nspanelpro.ui.toplayer.alarm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.ringtone.v2.RingtoneV2Repository
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.nspanelpro.ui.adapter.alarm.RingtoneAdapter
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.alarm.RingtoneViewModel
import com.veltaFen.R
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class RingtoneFragment : Fragment() {

    private lateinit var rootView: View
    private lateinit var navBar: CustomNavBar
    private lateinit var recyclerView: RecyclerView
    /**
     * Assigned in initBaseView before startDataCollection runs, and that coroutine reads it.
     */
    lateinit var adapter:RingtoneAdapter
    private val viewModel :RingtoneViewModel by viewModels()

    companion object {
        private const val TAG: String = "RingToneFragment"
        private const val RINGTONE: String = "RINGTONE"
        // Result key; the parent gets a Bundle whose "ringtone" entry holds the tapped index.
        const val UPDATE_RINGTONE: String = "UPDATE_RINGTONE"
        
        // A null ringtone leaves arguments unset, so onCreate keeps the view model's existing
        // selection.
        fun newInstance(ringtone: Int?): RingtoneFragment {
            return RingtoneFragment().apply {
                if (ringtone != null) {
                    arguments = Bundle().apply { putInt(RINGTONE, ringtone) }
                }
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // When arguments come from newInstance the key is present; getInt would otherwise
            // return 0.
            val updateRingtone = it.getInt(RINGTONE)
            viewModel.selectedRingtone = updateRingtone
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.alarm_ringtone_fragment, container, false)
        initBaseView()
        return rootView
    }

    private fun initBaseView() {
        navBar = rootView.findViewById(R.id.navBar)
        recyclerView = rootView.findViewById(R.id.recyclerView)

        rootView.context?.let { context ->
            recyclerView.setLayoutManager(LinearLayoutManager(context))
            val ringtoneAdapterDataList = viewModel.ringtoneAdapterDataList
            val selectedRingtone = viewModel.selectedRingtone
            adapter = RingtoneAdapter(rootView.context, ringtoneAdapterDataList, selectedRingtone, this::onItemClick)
            recyclerView.setAdapter(adapter)
        }

        setupNavigationBar()
        startDataCollection()
    }

    private fun onItemClick(position: Int) {
        // Preview the selected ringtone before storing the selection
        context?.let {
            // The row position is used directly as the ringtone index; for example, tapping the
            // third row looks up ringtone 2.
            val fileName = RingtoneV2Repository.getMusicNameByRingtone(position)
            if (fileName == null){
                Logger.e(TAG, "试听时找不到音频，索引=$position")
                GlobalToasty.getInstance(requireContext())
                    .showError(getString(R.string.OPERATE_FAILED))
                // Returning here skips storing the selection and sending the result.
                return

            }
            SystemSettingManager.startMusicPlay(it, "clock", fileName, false, 100, 3000L)
        }
        
        // If there is no context, the preview is skipped, but the selection is still stored and
        // sent.
        viewModel.selectedRingtone = position
        val data = Bundle().apply { putInt("ringtone", position) }
        parentFragmentManager.setFragmentResult(UPDATE_RINGTONE, data)
    }

    private fun startDataCollection() {
        lifecycleScope.launch {
            // combine emits only after both flows have emitted once, then emits the latest pair
            // when either changes. lifecycleScope keeps the collection running until the fragment
            // is destroyed.
            viewModel.ringtoneListStateFlow
                .combine(viewModel.selectedRingtoneStateFlow) { list, selected -> list to selected }
                .collect { (list, selected) ->
                    adapter.updateData(list, selected)
                }
        }
    }

    private fun setupNavigationBar() {
        navBar.setOnLeftButtonClickListener {
            (navBar.context as? AlarmActivity)?.closeFragment()
        }
    }
}
