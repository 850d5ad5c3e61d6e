/*
 * Shows an editor for one alarm's time, repeat days and ringtone, used for both creating and
 * editing an alarm. The alarm id passed through the arguments decides the mode: with an id, the
 * stored alarm is loaded into the view model and Save edits it; without one, Save adds a new alarm
 * and Delete is hidden. The pickers and items are redrawn from view model flows. Wheel and
 * sub-screen changes go back through viewModel.setAlarm, so the view model's alarm is the single
 * working copy that Save persists.
 */
package com.galrenex.nspanelpro.ui.toplayer.alarm

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.db.entity.AlarmEntity
import com.galrenex.common.manager.alarm.AlarmManager
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.extensions.ViewExtensions
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.viewmodel.alarm.AlarmEditorViewModel
import com.galrenex.nspanelpro.utils.AlarmUtil
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R
import com.github.gzuliyujiang.wheelview.contract.OnWheelChangedListener
import com.github.gzuliyujiang.wheelview.widget.WheelView
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

class AlarmEditorFragment : Fragment() {
    /**
     * Null means a new alarm is being created; this field chooses between add and edit in onSave
     * and hides the delete button.
     */
    private var alarmId: String? = null

    // Control
    private lateinit var rootView: View
    private lateinit var alarmRepository: AlarmManager
    private lateinit var cancelText: TextView
    private lateinit var saveText: TextView
    private lateinit var periodPicker: WheelView
    private lateinit var hourPicker: WheelView
    private lateinit var minutePicker: WheelView
    private lateinit var repeatItem: CKTouchableItem
    private lateinit var ringtoneItem: CKTouchableItem
    private lateinit var deleteButton: MaterialButton
    /**
     * Only the first map has entries; adaptViewToScreen reads each key and leaves the layout's own
     * value wherever a lookup gives null.
     */
    private val StyleAdapter = UIAdapterMap(
        mapOf(
            "headerTextSize" to 28f,
            "wheelViewHeight" to UICoverUtils.dpToIntPx(200f),
            "wheelViewMarginTop" to UICoverUtils.dpToIntPx(10f),
            "deleteButtonTextSize" to 20f,
            "itemGap" to UICoverUtils.dpToIntPx(8f),
        ),
        mapOf(),
        mapOf(),
    )

    // ViewModel
    internal val viewModel: AlarmEditorViewModel by viewModels()

    // Data
    private var period: DateTimeUtil.Period = DateTimeUtil.Period.AM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        alarmRepository = AlarmManager.getInstance(requireContext())
        alarmId = arguments?.getString(ALARM_ID)

        Log.d(TAG, "参数闹钟编号为" + alarmId)

        // The load is asynchronous, so the view may first show the view model's default alarm. If
        // the id is null or no alarm is found, that default stays and is what Save adds.
        lifecycleScope.launch {
            val alarm = alarmId?.let { alarmRepository.getAlarm(it) }
            // Load data
            if (alarm != null) {
                viewModel.alarm = alarm;
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.alarm_editor_fragment, container, false)

        // Must come first, because the later calls use the lateinit views that initBaseView
        // assigns.
        initBaseView()
        adaptViewToScreen()
        setupRepeatUpdateListener()
        setupRingtoneUpdateListener()

        return rootView
    }

    private fun initBaseView() {
        cancelText = rootView.findViewById(R.id.cancelText)
        saveText = rootView.findViewById(R.id.saveText)
        periodPicker = rootView.findViewById(R.id.periodPicker)
        hourPicker = rootView.findViewById(R.id.hourPicker)
        minutePicker = rootView.findViewById(R.id.minutePicker)
        repeatItem = rootView.findViewById(R.id.repeatItem)
        ringtoneItem = rootView.findViewById(R.id.ringtoneItem)
        deleteButton = rootView.findViewById(R.id.deleteButton)

        // 设置数据
        startDataCollection()
        setupHeaderButtonText()
        setupDeleteButton()
    }

    private fun adaptViewToScreen() {
        // TextView.setTextSize(float) treats the value as sp.
        val headerTextSize =
            VersionUtils.getAdapterKey<Any>(StyleAdapter, "headerTextSize") as Float?
        if (headerTextSize != null) {
            cancelText.setTextSize(headerTextSize)
            saveText.setTextSize(headerTextSize)

        }

        val wheelViewHeight = VersionUtils.getAdapterKey<Any>(StyleAdapter, "wheelViewHeight") as Int?
        val wheelViewMarginTop =
            VersionUtils.getAdapterKey<Any>(StyleAdapter, "wheelViewMarginTop") as Int?
        if (wheelViewHeight != null) {
            hourPicker.layoutParams.height = wheelViewHeight
            minutePicker.layoutParams.height = wheelViewHeight
            periodPicker.layoutParams.height = wheelViewHeight
        }
        // Only the hour picker gets the top margin; the other wheels are assumed to be aligned to
        // it in the layout.
        if (wheelViewMarginTop != null) {
            val layoutParams = hourPicker.layoutParams as? ConstraintLayout.LayoutParams
            if (layoutParams != null) {
                layoutParams.topMargin = wheelViewMarginTop
            }
        }
        val deleteButtonTextSize =
            VersionUtils.getAdapterKey<Any>(StyleAdapter, "deleteButtonTextSize") as Float?
        if (deleteButtonTextSize != null) {
            deleteButton.setTextSize(deleteButtonTextSize)
        }
        // The gap is applied as the ringtone item's top margin, which places it below the repeat
        // item.
        val itemGap = VersionUtils.getAdapterKey<Any>(StyleAdapter, "itemGap") as Int?
        if (itemGap != null) {
            val layoutParams = ringtoneItem.layoutParams as? ConstraintLayout.LayoutParams
            if (layoutParams != null) {
                layoutParams.topMargin = itemGap
            }
        }
    }

    private fun startDataCollection() {
        // The two child coroutines collect in parallel. An alarm change redraws both the pickers
        // and the items, while a clock-format change rebuilds only the pickers from the view
        // model's current alarm.
        lifecycleScope.launch {
            launch {
                viewModel.alarmStateFlow.collect { newAlarm ->
                    Log.d(TAG, "数据更新 ${newAlarm}")
                    setupPicker(newAlarm)
                    setupItems(newAlarm)
                }
            }
            launch {
                viewModel.use24HourSystemStateFlow.collect { use24HourSystem ->
                    Log.d(TAG, "小时制更新 ${use24HourSystem}")
                    setupPicker(viewModel.alarm)
                }
            }
        }
    }

    private fun setupHeaderButtonText() {
        with(ViewExtensions) { cancelText.expandTouchArea(40) }
        cancelText.setOnClickListener { onCancel() }
        with(ViewExtensions) { saveText.expandTouchArea(40) }
        saveText.setOnClickListener { onSave() }
    }

    internal fun setupPicker(alarm: AlarmEntity) {
        // This positional destructuring relies on hour and minute being the second and third
        // components of AlarmEntity.
        val (_, hour, minute) = alarm
        val use24HourSystem = viewModel.use24HourSystem
        if (use24HourSystem) {
            periodPicker.visibility = View.GONE
        } else {
            periodPicker.visibility = View.VISIBLE
            // The list order fixes the wheel indices as AM = 0 and PM = 1, which is the order
            // changePeriod assumes.
            val periodList = listOf(
                periodPicker.context.getString(R.string.AM),
                periodPicker.context.getString(R.string.PM)
            )
            periodPicker.setData(periodList)
            // 2.将0-23转换为period_value和hour_value
            period = DateTimeUtil.getPeriodByHour(hour)
            val defaultPeriodIndex = period.value
            // Uses period.value as the wheel index, so Period's values must match the AM/PM list
            // order above.
            periodPicker.setDefaultPosition(defaultPeriodIndex)
            periodPicker.setOnWheelChangedListener(object : OnWheelChangedListener {
                override fun onWheelSelected(view: WheelView, position: Int) {
                    changePeriod(position)
                }

                override fun onWheelLoopFinished(view: WheelView) {}
                override fun onWheelScrollStateChanged(view: WheelView, state: Int) {}
                override fun onWheelScrolled(view: WheelView, offset: Int) {}
            })
        }
        // In 24-hour mode the index equals the hour (0–23). In 12-hour mode the labels run "1" to
        // "12", so label n sits at index n-1.
        val hourList = (if (use24HourSystem) {
            (0..23).map { it.toString().padStart(2, '0') }
        } else {
            (1..12).map { it.toString() }
        })
        val convertHour = AlarmUtil.getHourByHourSystem(hour);
        // Example in 12-hour mode: a converted hour of 7 selects index 6, which shows "7".
        val hourIndex = if (use24HourSystem) convertHour else convertHour - 1;
        hourPicker.setData(hourList)
        hourPicker.setDefaultPosition(hourIndex);
        hourPicker.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onWheelSelected(view: WheelView, position: Int) {
                changeHour(position)
            }

            override fun onWheelLoopFinished(view: WheelView) {}
            override fun onWheelScrollStateChanged(view: WheelView, state: Int) {}
            override fun onWheelScrolled(view: WheelView, offset: Int) {}
        })
        val minuteList = (0..59).map { it.toString().padStart(2, '0') }
        minutePicker.setData(minuteList)
        // The minute list runs 00–59, so the minute value is also its wheel index.
        minutePicker.setDefaultPosition(minute)
        minutePicker.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onWheelSelected(view: WheelView, position: Int) {
                changeMinute(position)
            }

            override fun onWheelLoopFinished(view: WheelView) {}
            override fun onWheelScrollStateChanged(view: WheelView, state: Int) {}
            override fun onWheelScrolled(view: WheelView, offset: Int) {}
        })
    }

    internal fun setupItems(alarm: AlarmEntity) {
        // The repeat text and click handler use the alarm passed in, while the ringtone text below
        // reads viewModel.alarm.
        repeatItem.setRightDesc(AlarmUtil.getRepeatDesc(repeatItem.context, alarm.repeat))
        repeatItem.setOnClickListener { onRepeatItemClick(alarm.repeat) }

        val ringtoneValue = viewModel.alarm.ringtone;
        ringtoneItem.setRightDesc(AlarmUtil.getRingtoneDisplayName(ringtoneItem.context, ringtoneValue));
        ringtoneItem.setOnClickListener { onRingtoneItemClick(alarm.ringtone) }
    }

    private fun setupDeleteButton() {
        // A new alarm has nothing to delete, so the button is removed and no click handler is set.
        if (alarmId == null) {
            deleteButton.visibility = View.GONE
            return;
        }
        deleteButton.setOnClickListener { onDelete() }
    }

    private fun setupRepeatUpdateListener() {
        // The result comes from RepeatTypeFragment as a JSON list of ints. Binding it to
        // viewLifecycleOwner drops the listener when this view is destroyed.
        parentFragmentManager.setFragmentResultListener(
            "UPDATE_REPEAT",
            viewLifecycleOwner
        ) { _, bundle ->
            val json = bundle.getString("repeat")
            // A value that Gson cannot parse as a list of ints is caught and logged, and the
            // alarm's repeat stays unchanged.
            try {
                val type = object : TypeToken<List<Int>>() {}.type
                val newRepeat: List<Int> = gson.fromJson(json, type)
                viewModel.setAlarm { it.copy(repeat = newRepeat) }
            } catch (e: Exception) {
                Log.e(TAG, "重复类型更新失败", e)
            }
        }
    }

    private fun setupRingtoneUpdateListener() {
        parentFragmentManager.setFragmentResultListener(
            "UPDATE_RINGTONE", viewLifecycleOwner
        ) { _, bundle ->
            val newValue = bundle.getInt("ringtone")
            viewModel.setAlarm { it.copy(ringtone = newValue) }
        }
    }

    private fun onRepeatItemClick(repeat: List<Int>) {
        // Opens the picker with the current values. Its answer comes back through the fragment
        // result listeners set up in onCreateView.
        val fragment = RepeatTypeFragment.newInstance(repeat)
        (context as? AlarmActivity)?.openFragment(fragment)
    }

    private fun onRingtoneItemClick(ringtone: Int) {
        val fragment = RingtoneFragment.newInstance(ringtone)
        (context as? AlarmActivity)?.openFragment(fragment)
    }

    private fun onDelete() {
        lifecycleScope.launch {
            // Deletion goes through the hosting activity's view model rather than alarmRepository.
            // The fragment closes once that call returns.
            if (alarmId != null) {
                (context as AlarmActivity).viewModel.deleteAlarm(alarmId.toString());
            }
            if (context !== null) {
                (context as AlarmActivity).closeFragment();
            }

        }
    }

    private fun onCancel() {
        (context as? AlarmActivity)?.closeFragment()
    }

    /**
     * Saves the view model's working copy. alarmId, not the entity, decides between editing and
     * adding.
     */
    private fun onSave() {
        lifecycleScope.launch {
            val alarm = viewModel.alarm
            if (alarmId != null) {
                alarmRepository.editAlarm(alarm)
            } else {
                alarmRepository.addAlarm(alarm)
            }
            (context as? AlarmActivity)?.closeFragment()
        }
    }

    /**
     * Keeps the same clock hour and moves it to the other half of the day. Example: switching 15
     * to AM gives 3, 12 gives 0, 3 to PM gives 15, and 0 gives 12. Hours already in the chosen
     * half are left as they are.
     */
    private fun changePeriod(periodValue: Int) {
        val currentHour = viewModel.alarm.hour
        // 1.将小时转换为小时段和小时
        val newHourValue: Int = if (periodValue == 0) { // AM
            when (currentHour) {
                in 13..23 -> currentHour - 12
                12 -> 0
                else -> currentHour
            }
        } else { // PM
            when (currentHour) {
                in 1..11 -> 12 + currentHour
                0 -> 12
                else -> currentHour
            }
        }

        Log.d(TAG, "切换时间段，小时更新${newHourValue}")
        // 2.根据周期和小时返回时间数值
        viewModel.setAlarm { it.copy(hour = newHourValue) }
    }

    /**
     * In 12-hour mode, position p shows label p+1. With AM, position 6 ("7") gives 7 and position
     * 11 ("12") gives 0. With PM, position 6 gives 19 and position 11 gives 12. In 24-hour mode
     * the position is the hour itself.
     */
    private fun changeHour(hour: Int) {
        var newHourValue = hour;
        if (!viewModel.use24HourSystem) {
            if (period == DateTimeUtil.Period.AM) { // AM
                newHourValue = if (hour == 11) 0 else hour + 1
            } else { // PM
                newHourValue = if (hour == 11) 12 else hour + 13
            }
        }
        Log.d(TAG, "切换小时，小时更新${newHourValue}")
        viewModel.setAlarm { it.copy(hour = newHourValue) }
    }

    private fun changeMinute(minute: Int) {
        Log.d(TAG, "切换分钟，时钟更新${minute}")
        viewModel.setAlarm { it.copy(minute = minute) }
    }

    companion object {
        private const val ALARM_ID = "ALARM_ID"
        private val gson = Gson()
        private const val TAG = "EditAlarmFragment"

        /**
         * Passing null creates the editor in add mode; the id is stored in the arguments, where
         * onCreate reads it back.
         */
        fun newInstance(alarmId: String?): AlarmEditorFragment {
            return AlarmEditorFragment().apply {
                arguments = Bundle().apply {
                    putString(ALARM_ID, alarmId)
                }
            }
        }

    }
}
