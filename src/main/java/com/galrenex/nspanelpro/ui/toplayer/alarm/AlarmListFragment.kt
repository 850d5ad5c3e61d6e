/*
 * Shows the saved alarms as a list that stays in step with the hosting AlarmActivity's view model.
 * onCreateView builds the views and the adapter, fills the list once from the view model's current
 * values, and then collects its flows so that every later change redraws the list. Tapping a row
 * or the right nav button opens the editor in the activity. Flipping a row's switch writes the
 * changed alarm through AlarmManager.
 */
package com.galrenex.nspanelpro.ui.toplayer.alarm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.db.entity.AlarmEntity
import com.galrenex.common.manager.alarm.AlarmManager
import com.galrenex.nspanelpro.ui.adapter.alarm.AlarmAdapter
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.layout.Empty
import com.veltaFen.R
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import androidx.fragment.app.Fragment

class AlarmListFragment : Fragment() {
    companion object {
        private const val TAG = "AlarmListFragment"
    }

    private lateinit var rootView: View
    private lateinit var navBar: CustomNavBar
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyBlock: Empty

    private lateinit var adapter: AlarmAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.alarm_list_fragment, container, false)
        navBar = rootView.findViewById(R.id.navBar)
        recyclerView = rootView.findViewById(R.id.recyclerView)
        emptyBlock = rootView.findViewById(R.id.emptyBlock)

        // The host is cast to AlarmActivity; its view model's current values fill the list before
        // either flow emits.
        rootView.context?.let { context ->
            val activity = context as AlarmActivity
            val use24HourSystem = activity.viewModel.use24HourSystem

            adapter =
                AlarmAdapter(
                    context,
                    use24HourSystem,
                    ::onItemClick,
                    ::changeItemSwitch,
                )
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(context)

            setupAlarmList(activity.viewModel.alarmList, use24HourSystem)
        }
        // Collection starts only after the adapter is assigned, because setupAlarmList uses the
        // lateinit adapter.
        startDataCollection()
        setupNavigationBar()

        return rootView
    }

    private fun startDataCollection() {
        lifecycleScope.launch {
            val context = context ?: return@launch
            val activity = context as AlarmActivity
            val viewModel = activity.viewModel
            // combine emits once both flows have a value and again when either changes, so turning
            // on 24-hour time alone redraws the rows with the latest list.
            combine(
                viewModel.alarmListStateFlow,
                viewModel.use24HourSystemStateFlow,
            ) { alarmList, use24Hour ->
                Pair(alarmList, use24Hour)
            }.collect { (alarmList, use24Hour) ->
                setupAlarmList(alarmList, use24Hour)
            }
        }
    }

    /**
     * An empty list shows emptyBlock and sets recyclerView to GONE; one or more alarms does the
     * reverse.
     */
    private fun setupAlarmList(
        alarmList: List<AlarmEntity>,
        use24HourSystem: Boolean,
    ) {
        adapter.updateData(alarmList, use24HourSystem)

        if (alarmList.isEmpty()) {
            emptyBlock.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            emptyBlock.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    private fun setupNavigationBar() {
        // Opens the editor with no alarm id, unlike onItemClick, which passes the tapped row's id.
        navBar.setOnRightButtonClickListener {
            val fragment = AlarmEditorFragment()
            (navBar.context as? AlarmActivity)?.openFragment(fragment)
        }

        navBar.setOnLeftButtonClickListener {
            (navBar.context as? AlarmActivity)?.closeFragment()
        }
    }

    private fun onItemClick(alarmId: String) {
        val fragment = AlarmEditorFragment.newInstance(alarmId)
        (context as AlarmActivity).openFragment(fragment)
    }

    private fun changeItemSwitch(
        alarmId: String,
        newStatus: Boolean,
    ) {
        // Runs in lifecycleScope, so the work is cancelled once the fragment's lifecycle is
        // destroyed.
        lifecycleScope.launch {
            val context = context ?: return@launch
            val alarmManager = AlarmManager.getInstance(context)
            // If the id no longer matches a stored alarm, nothing is changed.
            val existingAlarm = alarmManager.getAlarm(alarmId) ?: return@launch
            val updatedAlarm =
                existingAlarm.copy(
                    permission = newStatus,
                )
            // The row is marked before the edit is saved, so the mark is already set for any list
            // refresh that the save triggers.
            adapter.markSwitchAnimationFor(alarmId)
            alarmManager.editAlarm(updatedAlarm)
        }
    }
}
