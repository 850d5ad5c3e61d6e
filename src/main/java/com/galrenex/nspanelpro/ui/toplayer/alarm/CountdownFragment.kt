/*
 * Runs a countdown timer screen: while idle, three wheel pickers write hours, minutes and seconds
 * into the view model, and once started a circular slider, remaining-time text and projected end
 * time replace the pickers. The view model owns the state (status, total, remaining, ringtone) as
 * StateFlows, and the fragment collects them and re-renders buttons, end time and text on each
 * change. onCreate seeds defaults and creates the view model's timer, onCreateView inflates the
 * layout before any view lookups, and onDestroy destroys the timer. A ringtone picked in
 * RingtoneFragment returns through an "UPDATE_RINGTONE" fragment result.
 */
package com.galrenex.nspanelpro.ui.toplayer.alarm

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.manager.countdown.CountdownManager.CountdownStatus
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.date_time.DateTimeRepository
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.common.utils.DateTimeUtil.Period
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.CircleButton
import com.galrenex.nspanelpro.ui.layout.CircleSlider
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.alarm.CountdownViewModel
import com.galrenex.nspanelpro.utils.AlarmUtil
import com.veltaFen.R
import com.github.gzuliyujiang.wheelview.contract.OnWheelChangedListener
import com.github.gzuliyujiang.wheelview.widget.WheelView
import java.time.LocalDateTime
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class CountdownFragment : Fragment() {

    /**
     * Assigned in onCreateView before initBaseView; every lateinit view below is looked up from
     * it, so none may be touched before findViews runs.
     */
    private lateinit var rootView: View

    // Picker
    private lateinit var hourPicker: WheelView
    private lateinit var minutePicker: WheelView
    private lateinit var secondPicker: WheelView

    // Circle Slider
    private lateinit var circleSlider: CircleSlider
    private lateinit var endTimeWrapper: LinearLayout
    private lateinit var endTimeText: TextView
    private lateinit var remainingTimeText: TextView

    // Button
    private lateinit var completeButton: CircleButton
    private lateinit var handleButton: CircleButton

    // Ringtone
    private lateinit var ringtoneItem: CKTouchableItem

    // Nav bar
    private lateinit var navBar: CustomNavBar

    // Color
    private val fieryRed by lazy { ContextCompat.getColor(requireContext(), R.color.fieryRed) }
    /**
     * Each lazy color calls requireContext on first read, so the first access must happen while
     * the fragment is attached; later reads reuse the resolved value.
     */
    private val mahogany by lazy { ContextCompat.getColor(requireContext(), R.color.mahogany) }
    private val forestNight by lazy { ContextCompat.getColor(requireContext(), R.color.forestNight) }
    private val ecoGreen by lazy { ContextCompat.getColor(requireContext(), R.color.ecoGreen) }

    /**
     * Scoped to this fragment by viewModels(), so countdown state survives configuration changes
     * that recreate the view.
     */
    private val viewModel: CountdownViewModel by viewModels()

    companion object {
        private const val TAG = "CountdownFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initialize total millis only when it's idle
        initTotalMillis()
        // Runs after initTotalMillis so the default duration is already in place; the timer
        // created here is released in onDestroy.
        viewModel.refreshCountdownInfo()
        viewModel.createCountDownTimer()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The 4-inch screen gets its own layout, which must declare the same view ids that
        // findViews looks up.
        val viewRes = if (VersionUtils.is4InchScreen()) {
            R.layout.alarm_countdown_fragment_4inch
        } else {
            R.layout.alarm_countdown_fragment
        }

        rootView = inflater.inflate(viewRes, container, false)

        initBaseView()
        setupRingtoneUpdateListener()
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released in onDestroy rather than onDestroyView, so the timer outlives a recreated view
        // and the countdown keeps going while the fragment exists.
        viewModel.destroyCountDownTimer()
    }

    /**
     * findViews must come first because every later step reads the lateinit views.
     */
    private fun initBaseView() {
        findViews()
        startDataCollection()
        setupPicker()
        setupNavigationBar()

        // Last, so the slider and texts start from the view model's current remaining and total
        // values, and a countdown already running resumes its animation.
        initCountdown()
    }

    private fun findViews() {
        // Nav bar
        navBar = rootView.findViewById(R.id.navBar)

        // Picker
        hourPicker = rootView.findViewById(R.id.hourPicker)
        minutePicker = rootView.findViewById(R.id.minutePicker)
        secondPicker = rootView.findViewById(R.id.secondPicker)

        // Circle Slider
        circleSlider = rootView.findViewById(R.id.circleSlider)
        endTimeWrapper = rootView.findViewById(R.id.endTimeWrapper)
        endTimeText = rootView.findViewById(R.id.endTimeText)
        remainingTimeText = rootView.findViewById(R.id.remainingTimeText)

        // Button
        completeButton = rootView.findViewById(R.id.completeButton)
        handleButton = rootView.findViewById(R.id.handleButton)

        // Ringtone
        ringtoneItem = rootView.findViewById(R.id.ringtoneItem)
    }

    /**
     * Each flow gets its own child coroutine so one suspended collector does not block the others;
     * collectLatest cancels an unfinished handler when a newer value arrives. Most handlers ignore
     * the emitted value and re-read the current state from the view model.
     */
    private fun startDataCollection() {
        lifecycleScope.launch {
            launch {
                viewModel.countdownStatusStateFlow.collectLatest {
                    setupButton()
                    setupEndTimeAlpha()
                }
            }
            launch {
                viewModel.totalMillisStateFlow.collectLatest {
                    setupStartButtonEnabled()
                }
            }
            launch {
                viewModel.ringtoneStateFlow.collectLatest {
                    setupRingtoneItems(it)
                }
            }
            launch {
                viewModel.remainingMillisStateFlow.collectLatest {
                    setupRemainingTimeText()
                }
            }
            // Combining with the clock's flow re-renders the end time as time passes even when
            // remaining millis do not change, as while paused, where now plus a fixed remainder
            // keeps moving forward.
            launch {
                combine(
                    viewModel.remainingMillisStateFlow,
                    DateTimeRepository.nowStateFlow
                ) { remainingMillis, now ->
                    Pair(remainingMillis, now)
                }.collectLatest {
                    setupEndTime()
                }
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the pickers' space in the layout, so swapping them with the
     * slider does not shift other views.
     */
    fun showProgress() {
        // circle slider
        circleSlider.visibility = View.VISIBLE

        // picker
        hourPicker.visibility = View.INVISIBLE
        minutePicker.visibility = View.INVISIBLE
        secondPicker.visibility = View.INVISIBLE
    }

    fun hideProgress() {
        // circle slider
        circleSlider.visibility = View.INVISIBLE

        // picker
        hourPicker.visibility = View.VISIBLE
        minutePicker.visibility = View.VISIBLE
        secondPicker.visibility = View.VISIBLE
    }

    /**
     * Acts only when idle; in Running and Paused setupButton always enables the button, and this
     * must not override that. A zero total disables Start, so an empty countdown cannot begin.
     */
    private fun setupStartButtonEnabled() {
        val countdownStatus = viewModel.countdownStatus
        if (countdownStatus == CountdownStatus.Idle) {
            handleButton.isEnabled = viewModel.totalMillis != 0L
        }
    }

    /**
     * The same handle button serves as Start, Pause and Resume: its text, colors and click
     * listener are replaced on every status change. In Idle the complete button keeps whatever
     * listener it had but is disabled.
     */
    private fun setupButton() {
        when (val countdownStatus = viewModel.countdownStatus) {
            CountdownStatus.Idle -> {
                hideProgress()

                completeButton.isEnabled = false

                handleButton.isEnabled = viewModel.totalMillis != 0L
                handleButton.setText(getString(R.string.COUNT_DOWN_START))
                handleButton.setTextColor(ecoGreen)
                handleButton.setButtonFill(forestNight)
                handleButton.setOnClickListener { startCountdown() }
            }
            CountdownStatus.Running -> {
                showProgress()

                completeButton.isEnabled = true
                completeButton.setOnClickListener { stopCountdown() }

                handleButton.isEnabled = true
                handleButton.setTextColor(fieryRed)
                handleButton.setButtonFill(mahogany)
                handleButton.setText(getString(R.string.COUNT_DOWN_PAUSE))
                handleButton.setOnClickListener { pauseCountdown() }
            }
            CountdownStatus.Paused -> {
                showProgress()

                completeButton.isEnabled = true
                completeButton.setOnClickListener { stopCountdown() }

                handleButton.isEnabled = true
                handleButton.setText(getString(R.string.COUNT_DOWN_RESUME))
                handleButton.setTextColor(ecoGreen)
                handleButton.setButtonFill(forestNight)
                handleButton.setOnClickListener { continueCountdown() }
            }
        }
    }

    private fun setupCircleSlider() {
        circleSlider.setValue(viewModel.remainingMillis)
        circleSlider.setTotal(viewModel.totalMillis)
        setupEndTime()
        setupRemainingTimeText()
    }

    /**
     * Returns early when detached, because collectors can still fire then. The end time is the
     * current wall clock plus remaining millis, so 14:00 with 600000 ms left gives 14:10. The
     * AM/PM prefix is added only for the 12-hour setting.
     */
    private fun setupEndTime() {
        val context = context ?: return
        val use24HourSystem = CommonDataRepository.getUse24HourSystem()
        val now = LocalDateTime.now()
        val endTime = DateTimeUtil.plusMillis(now, viewModel.remainingMillis)
        val time = DateTimeUtil.getTimeFormattedString(endTime, use24HourSystem)

        val periodString = if (DateTimeUtil.getPeriodByHour(endTime.hour) == Period.AM) {
            context.getString(R.string.AM)
        } else {
            context.getString(R.string.PM)
        }

        // Prepend AM/PM based on the 24-hour system setting
        val text = if (use24HourSystem) "" else "$periodString "

        endTimeText.text = text + time
        // Full opacity only while running; paused and idle dim the end time to half, matching
        // setupEndTimeAlpha.
        endTimeWrapper.alpha = if (viewModel.countdownStatus == CountdownStatus.Running) {
            1f
        } else {
            .5f
        }
    }

    private fun setupEndTimeAlpha() {
        endTimeWrapper.alpha = if (viewModel.countdownStatus == CountdownStatus.Running) {
            1f
        } else {
            .5f
        }
    }

    /**
     * Adding 999 rounds the remainder up to whole seconds when split by whole seconds: 1500 ms
     * becomes 2499, giving 2 seconds, and an exact 2000 becomes 2999, still 2, while 0 stays at 0.
     */
    private fun setupRemainingTimeText() {
        // Add 999 to have time remaining in seconds show correctly
        // Eg. at 11:59:59 it will show 11:59:58. This ensures that 
        // the time remaining shows 11:59:59.
        val total = viewModel.remainingMillis + 999
        val h = AlarmUtil.getHourPart(total).toString().padStart(2, '0')
        val m = AlarmUtil.getMinutePart(total).toString().padStart(2, '0')
        val s = AlarmUtil.getSecondPart(total).toString().padStart(2, '0')

        remainingTimeText.text = "$h:$m:$s"
    }

    /**
     * Each list starts at 00, so a wheel position equals its numeric value and can be written
     * straight to the view model; the largest selectable duration is 23:59:59. Default positions
     * come from the view model, which in idle holds the values seeded by initTotalMillis.
     */
    private fun setupPicker() {
        // Hour
        val hourUnit = getString(R.string.COUNT_DOWN_UNIT_HOUR)
        val hours = (0..23).map { it.toString().padStart(2, '0') }.map { "$it $hourUnit" }
        hourPicker.setData(hours)
        hourPicker.setDefaultPosition(viewModel.hour.toInt())
        hourPicker.setOnWheelChangedListener(object : OnWheelChangedListener {

            // Only selection matters; the other callbacks are empty because the listener interface
            // requires them.
            override fun onWheelSelected(view: WheelView, position: Int) {
                changeHour(position)
            }

            override fun onWheelLoopFinished(view: WheelView) {
            }

            override fun onWheelScrolled(view: WheelView?, offset: Int) {
            }

            override fun onWheelScrollStateChanged(view: WheelView?, state: Int) {
            }

        })

        // Minute
        val minuteUnit = getString(R.string.COUNT_DOWN_UNIT_MINUTE)
        val minutes = (0..59).map { it.toString().padStart(2, '0') }.map { "$it $minuteUnit" }
        minutePicker.setData(minutes)
        minutePicker.setDefaultPosition(viewModel.minute.toInt())
        minutePicker.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onWheelSelected(view: WheelView, position: Int) {
                changeMinute(position)
            }

            override fun onWheelLoopFinished(view: WheelView) {
            }

            override fun onWheelScrolled(view: WheelView?, offset: Int) {
            }

            override fun onWheelScrollStateChanged(view: WheelView?, state: Int) {
            }
        })

        // Second
        val secondUnit = getString(R.string.COUNT_DOWN_UNIT_SECONDS)
        val seconds = (0..59).map { it.toString().padStart(2, '0') }.map { "$it $secondUnit" }
        secondPicker.setData(seconds)
        secondPicker.setDefaultPosition(viewModel.second.toInt())
        secondPicker.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onWheelSelected(view: WheelView, position: Int) {
                changeSecond(position)
            }

            override fun onWheelLoopFinished(view: WheelView) {
            }

            override fun onWheelScrolled(view: WheelView?, offset: Int) {
            }

            override fun onWheelScrollStateChanged(view: WheelView?, state: Int) {
            }
        })
    }

    /**
     * The display name comes from the ringtone id; re-setting the click listener on each emission
     * just replaces the previous one.
     */
    private fun setupRingtoneItems(ringtone: Int) {
        val context = ringtoneItem.context
        val ringtoneName = AlarmUtil.getRingtoneDisplayName(context, ringtone)
        ringtoneItem.setRightDesc(ringtoneName)

        ringtoneItem.setOnClickListener { onRingtoneItemClick() }
    }

    /**
     * Closing goes through the host activity and does nothing if the host is not an AlarmActivity.
     */
    private fun setupNavigationBar() {
        navBar.setOnLeftButtonClickListener {
            val context = navBar.context
            (context as? AlarmActivity)?.closeFragment()
        }
    }

    /**
     * Tied to viewLifecycleOwner, so the listener is removed with the view and re-registered in
     * each onCreateView. The request key and the "ringtone" bundle key must match what the sender
     * uses; a missing int reads as 0.
     */
    private fun setupRingtoneUpdateListener() {
        parentFragmentManager.setFragmentResultListener(
            "UPDATE_RINGTONE",
            viewLifecycleOwner
        ) { _, bundle ->
            val newRingtone = bundle.getInt("ringtone")
            viewModel.ringtone = newRingtone
        }
    }

    /**
     * Opens the picker with the current ringtone preselected; its choice comes back through the
     * result listener.
     */
    private fun onRingtoneItemClick() {
        val fragment = RingtoneFragment.newInstance(viewModel.ringtone)
        val context = context
        (context as? AlarmActivity)?.openFragment(fragment)
    }

    /**
     * Only when idle: seeds a 10-minute default (0 h, 10 min, 0 s) without touching a running or
     * paused countdown's values.
     */
    private fun initTotalMillis() {
        val countdownStatus = viewModel.countdownStatus
        if (countdownStatus == CountdownStatus.Idle) {
            viewModel.hour = 0
            viewModel.minute = 10
            viewModel.second = 0
        }
    }

    private fun initCountdown() {
        setupCircleSlider()
        val countdownStatus = viewModel.countdownStatus
        if (countdownStatus == CountdownStatus.Running) {
            circleSlider.startAnimation(false)
        }
    }

    /**
     * The view model starts first so setupCircleSlider reads the new remaining and total values
     * before the animation begins.
     */
    private fun startCountdown() {
        viewModel.startCountdown()
        setupCircleSlider()
        circleSlider.startAnimation(false)
    }

    /**
     * Pausing leaves the slider where it is; Resume restarts its animation from the view model's
     * remaining value.
     */
    private fun pauseCountdown() {
        viewModel.pauseCountdown()
        circleSlider.pauseAnimation()
    }

    /**
     * Resume reuses viewModel.startCountdown, then refreshes the slider exactly as Start does.
     */
    private fun continueCountdown() {
        viewModel.startCountdown()
        setupCircleSlider()
        circleSlider.startAnimation(false)
    }

    /**
     * Both the view model and the slider animation stop; the status collector then switches the UI
     * back to the pickers.
     */
    private fun stopCountdown() {
        viewModel.stopCountdown()
        circleSlider.stopAnimation()
    }

    /**
     * Positions map one to one onto values because the picker lists begin at 0.
     */
    private fun changeHour(position: Int) {
        viewModel.hour = position.toLong()
    }

    private fun changeMinute(position: Int) {
        viewModel.minute = position.toLong()
    }

    private fun changeSecond(position: Int) {
        viewModel.second = position.toLong()
    }
}
