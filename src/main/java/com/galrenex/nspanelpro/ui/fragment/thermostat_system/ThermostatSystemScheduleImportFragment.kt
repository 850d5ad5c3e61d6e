/*
 * Shows the schedules of a previously chosen source thermostat room, lets the user pick which to
 * import, and imports the picked ones through the edit view model shared with the hosting
 * activity. The adapter is built from lambdas that read two things: the fragment's preference list
 * and the view model's set of selected ids. loadData fills both. It stores the source room's
 * preferences, submits its schedules and marks each one selected. A separate collector redraws the
 * list on every selection change. The right nav button runs the import and, on success, returns to
 * the schedule settings entry.
 */
package com.galrenex.nspanelpro.ui.fragment.thermostat_system

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.galrenex.common.model.Preference
import com.galrenex.common.model.PreferenceName
import com.galrenex.common.model.Schedule
import com.galrenex.common.repository.thermostat_system.ThermostatRoomRepositoryImpl
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemFragmentTag
import com.galrenex.nspanelpro.ui.adapter.thermostat_system.ThermostatSystemScheduleSelectAdapter
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemEditViewModel
import com.galrenex.nspanelpro.utils.addSpacing
import com.veltaFen.R
import kotlinx.coroutines.launch

class ThermostatSystemScheduleImportFragment :
    Fragment(R.layout.fragment_thermostat_system_import_schedule) {

    private val TAG = "ThermostatSystemScheduleImportFragment"

    /**
     * Activity scope means the source room id and the selected ids are shared with other screens
     * of the same activity.
     */
    private val viewModel: ThermostatSystemEditViewModel by activityViewModels()

    private lateinit var navBar: CustomNavBar
    private lateinit var rvScheduleList: androidx.recyclerview.widget.RecyclerView

    lateinit var scheduleAdapter: ThermostatSystemScheduleSelectAdapter

    /**
     * Read lazily at bind time by formatTemp and getName, so rows bound before loadData finishes
     * show the custom label and an empty temperature.
     */
    private var sourcePreferences = listOf<Preference>()


    /**
     * Order matters: the views must be found before the adapter is attached, and the adapter must
     * exist before loadData submits schedules to it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView(view)
        initAdapters()
        setupRecyclerViews()
        setupButtons()
        loadData()
    }

    private fun setupView(view: View) {
        navBar = view.findViewById(R.id.navBar)
        rvScheduleList = view.findViewById(R.id.rvScheduleList)
    }

    private fun initAdapters() {
        // formatTemp prefers the schedule's own target temperature. If that is null, it uses the
        // linked preference's temperature. If there is no preference id or no matching preference,
        // it shows an empty string.
        scheduleAdapter = ThermostatSystemScheduleSelectAdapter(
            context = requireContext(),
            onScheduleClick = { schedule ->
                viewModel.toggleScheduleSelection(schedule.id)
            },
            formatTemp = { schedule ->
                // 优先使用日程自身温度，否则使用关联偏好的温度
                schedule.targetTempC?.let { temp ->
                    viewModel.formatTemperature(temp, 0.5f)
                } ?: schedule.preferenceId?.let { prefId ->
                    sourcePreferences.find { it.id == prefId }?.let { preference ->
                        viewModel.formatTemperature(preference.targetTempC, 0.5f)
                    }
                } ?: ""
            },
            getName = { schedule ->
                Log.i(TAG, "getName schedule > ${schedule}")
                schedule.preferenceId?.let { prefId ->
                    sourcePreferences.find { it.id == prefId }?.name?.let { name ->
                        getPreferenceDisplayName(name)
                    }
                } ?: getString(R.string.THERMOSTAT_CUSTOM)
            },
            isSelected = { schedule ->
                viewModel.selectedScheduleIds.value.contains(schedule.id)
            }
        )
    }

    private fun setupRecyclerViews() {
        // 设置列表为垂直方向的RecyclerView
        rvScheduleList.layoutManager = LinearLayoutManager(requireContext())
        rvScheduleList.adapter = scheduleAdapter
        rvScheduleList.addSpacing(8)
    }

    private fun setupButtons() {
        navBar.setOnLeftButtonClickListener {
            parentFragmentManager.popBackStack()
        }
        navBar.setOnRightButtonClickListener {
            lifecycleScope.launch {
                val result = viewModel.importSchedules(requireContext())
                if (result.isSuccess) {
                    GlobalToasty.getInstance(requireContext())
                        .showNormal(getString(R.string.THERMOSTAT_IMPORT_SUCCESS))

                    // With flags 0 the named entry is not popped itself, so everything above the
                    // schedule settings entry is removed and that screen becomes current again.
                    parentFragmentManager.popBackStack(ThermostatSystemFragmentTag.SCHEDULE_SETTINGS.tag, 0)

                }
                // A Result is either success or failure, so exactly one toast is shown per import.
                if (result.isFailure) {
                    GlobalToasty.getInstance(requireContext())
                        .showNormal(getString(R.string.THERMOSTAT_OPERATION_FAILED))
                }
            }
        }
    }

    private fun loadData() {
        // 加载源房间数据
        lifecycleScope.launch {
            // 从ViewModel中获取源房间
            val sourceRoomId = viewModel.selectedSourceRoomId.value
            // Without a source room the list stays empty, but the selection collector launched
            // below still starts because it runs in its own coroutine.
            if (sourceRoomId == null) {
                Log.e(TAG, "未选择源房间")
                return@launch
            }

            val repository = ThermostatRoomRepositoryImpl.getInstance(requireContext())
            val sourceData =
                repository.getThermostatRoomWithPreferencesAndSchedules(sourceRoomId)

            // A null result from the repository leaves the list and sourcePreferences untouched.
            sourceData?.let {
                // 保存偏好设置信息用于名称查找
                sourcePreferences = it.preferences.map { pref ->
                    Preference(
                        id = pref.id,
                        name = pref.name,
                        targetTempC = pref.targetTempC
                    )
                }

                // 加载日程
                val schedules = it.schedules.map { schedules ->
                    Schedule(
                        id = schedules.id,
                        days = schedules.days,
                        start = schedules.start,
                        end = schedules.end,
                        preferenceId = schedules.preferenceId,
                        targetTempC = schedules.targetTempC
                    )
                }
                scheduleAdapter.submitList(schedules)
                // 默认选中
                if (schedules.isNotEmpty()) {
                    // Each schedule id is toggled once to apply the default selection. Every
                    // toggle can emit a new selection set, which the collector below turns into a
                    // full redraw.
                    for (item in schedules) {
                        viewModel.toggleScheduleSelection(item.id)
                    }
                }
            }
        }

        // 监听选择变化
        lifecycleScope.launch {
            viewModel.selectedScheduleIds.collect {
                // A full refresh is used because isSelected reads the view model at bind time, so
                // every row must be rebound to show the new state.
                scheduleAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun getPreferenceDisplayName(name: PreferenceName): String {
        // The when has no else branch, so adding a PreferenceName value stops compilation until it
        // is mapped here.
        return when (name) {
            PreferenceName.COMFORTABLE -> getString(R.string.THERMOSTAT_COMFORT)
            PreferenceName.AWAY -> getString(R.string.THERMOSTAT_AWAY)
            PreferenceName.ENERGY_SAVING -> getString(R.string.THERMOSTAT_ECO)
            PreferenceName.HOME -> getString(R.string.THERMOSTAT_HOME)
            PreferenceName.SLEEP -> getString(R.string.THERMOSTAT_SLEEP)
        }
    }

}
