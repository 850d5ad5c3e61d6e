/*
 * Shows a full-screen reminder with a title, a message and two buttons. newInstance packs the
 * settings into fragment arguments, and onViewCreated reads them back. The views are looked up
 * once, given click handlers and resized from a fixed style table before the text is applied.
 * updateContent lets the host replace the text and flags on a fragment that is already showing.
 * applyData wakes the backlight on every call. onDestroy turns keep-screen-on back off, stops the
 * music and stops the security alarm, based on the last flags stored.
 */
package com.galrenex.nspanelpro.ui.fragment.strong_reminder

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.manager.security.SecurityManager
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.toplayer.message_center.MessageCenterActivity
import com.galrenex.nspanelpro.utils.DeviceUtils
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

class StrongReminderFragment : Fragment() {

    /**
     * Dimension entries go through dpToIntPx and so are pixel ints, while text sizes stay floats.
     * The TextView textSize setter reads those floats as sp.
     */
    private val styleAdapter = UIAdapterMap(
        mapOf(
            "iconSize" to UICoverUtils.dpToIntPx(112f),
            "titleTextSize" to 28f,
            "descTextSize" to 20f,
            "buttonWidth" to UICoverUtils.dpToIntPx(108f),
            "buttonHeight" to UICoverUtils.dpToIntPx(55f),
            "buttonGap" to UICoverUtils.dpToIntPx(44f),
            "buttonTextSize" to 20f
        ),
        emptyMap(),
        emptyMap()
    )

    /**
     * onDestroy reads these flags, so they hold whichever values came last, from the arguments or
     * from updateContent.
     */
    private var musicPlayId: String? = null
    private var stopMusicWhenClose: Boolean = false
    private var screenAlwaysOn: Boolean = false
    private var deviceIdToView: String? = null
    private var isSecurityAlarm: Boolean = false

    /**
     * These are nullable because the layout comes from ARG_LAYOUT_ID and may lack some ids.
     * findViewById then returns null, and every use below is null-safe.
     */
    private var warningIcon: ImageView? = null
    private var titleTextView: TextView? = null
    private var contentTextView: TextView? = null
    private var btnBack: MaterialButton? = null
    private var btnView: MaterialButton? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // getInt's default covers a missing key, and the elvis covers a null arguments bundle.
        // Both cases fall back to fragment_strong_reminder.
        val layoutId = arguments?.getInt(ARG_LAYOUT_ID, R.layout.fragment_strong_reminder)
            ?: R.layout.fragment_strong_reminder
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // findViews must run first, because setupViews and adaptViewToScreen only act on the
        // fields it fills.
        findViews(view)
        setupViews()
        adaptViewToScreen()

        val title = arguments?.getString(ARG_TITLE)
        val content = arguments?.getString(ARG_CONTENT)
        musicPlayId = arguments?.getString(ARG_MUSIC_PLAY_ID)
        deviceIdToView = arguments?.getString(ARG_DEVICE_ID_TO_VIEW)
        // Comparing with true turns the nullable result into false when arguments is null.
        stopMusicWhenClose = arguments?.getBoolean(ARG_STOP_MUSIC_WHEN_CLOSE, false) == true
        screenAlwaysOn = arguments?.getBoolean(ARG_SCREEN_ALWAYS_ON, false) == true
        isSecurityAlarm = arguments?.getBoolean(ARG_IS_SECURITY_ALARM, false) == true

        applyData(title, content, screenAlwaysOn)
    }

    /**
     * Only text and flags change here; the layout and sizes stay as built. If this is called
     * before the view exists, the text is not set, and onViewCreated later overwrites these flags
     * with the argument values.
     */
    fun updateContent(
        musicPlayId: String?,
        title: String?,
        content: String?,
        deviceIdToView: String?,
        stopMusicWhenClose: Boolean,
        screenAlwaysOn: Boolean,
        isSecurityAlarm: Boolean = false
    ) {
        this.musicPlayId = musicPlayId
        this.deviceIdToView = deviceIdToView
        this.stopMusicWhenClose = stopMusicWhenClose
        this.screenAlwaysOn = screenAlwaysOn
        this.isSecurityAlarm = isSecurityAlarm
        applyData(title, content, screenAlwaysOn)
    }

    private fun findViews(root: View) {
        warningIcon = root.findViewById(R.id.iv_warning)
        titleTextView = root.findViewById(R.id.tv_title)
        contentTextView = root.findViewById(R.id.tv_content)
        btnBack = root.findViewById(R.id.btn_back)
        btnView = root.findViewById(R.id.btn_view)
    }

    private fun setupViews() {
        // Finishing the host activity destroys this fragment, so the cleanup in onDestroy follows.
        btnBack?.setOnClickListener { activity?.finish() }
        btnView?.setOnClickListener { onClickViewButton() }
    }

    /**
     * Each size is applied only when getAdapterKey returns a non-null value. Layout params are
     * changed in place, which takes effect because this runs before the first layout pass. The gap
     * is set only when the back button sits in a LinearLayout.
     */
    private fun adaptViewToScreen() {
        // Icon size
        VersionUtils.getAdapterKey<Int>(styleAdapter, "iconSize")?.let { size ->
            val lp = warningIcon?.layoutParams
            lp?.width = size
            lp?.height = size
        }

        // Title text
        VersionUtils.getAdapterKey<Float>(styleAdapter, "titleTextSize")?.let { size ->
            titleTextView?.textSize = size
        }

        // Description text
        VersionUtils.getAdapterKey<Float>(styleAdapter, "descTextSize")?.let { size ->
            contentTextView?.textSize = size
        }

        // Button size
        VersionUtils.getAdapterKey<Int>(styleAdapter, "buttonWidth")?.let { w ->
            btnBack?.layoutParams?.width = w
            btnView?.layoutParams?.width = w
        }
        VersionUtils.getAdapterKey<Int>(styleAdapter, "buttonHeight")?.let { h ->
            btnBack?.layoutParams?.height = h
            btnView?.layoutParams?.height = h
        }

        // Gap between buttons
        VersionUtils.getAdapterKey<Int>(styleAdapter, "buttonGap")?.let { gap ->
            (btnBack?.layoutParams as? LinearLayout.LayoutParams)?.setMarginEnd(gap)
        }

        // Button text size
        VersionUtils.getAdapterKey<Float>(styleAdapter, "buttonTextSize")?.let { size ->
            btnBack?.textSize = size
            btnView?.textSize = size
        }
    }

    /**
     * A null title or content clears that text. A false screenAlwaysOn does not switch
     * keep-screen-on off here; only onDestroy does that.
     */
    private fun applyData(title: String?, content: String?, screenAlwaysOn: Boolean) {
        titleTextView?.text = title
        contentTextView?.text = content

        if (screenAlwaysOn) {
            SystemSettingManager.setScreenAlwaysOn(true, this)
        }

        // This runs on every call, so each new reminder turns the backlight on and restarts its
        // timeout.
        SystemSettingManager.setScreenBlackLightSatus(true)
        SystemSettingManager.refreshScreenBlackLightTimeout()
    }

    private fun onClickViewButton() {
        // The button does nothing when the fragment is detached or no target device ID was given.
        val context = activity ?: return
        val currentDeviceId = StaticDataManager.getDeviceID()
        val targetDeviceId = deviceIdToView ?: return

        // For another device, it loads that device and opens its detail screen. For this panel's
        // own ID, it opens the message center instead.
        if (targetDeviceId != currentDeviceId) {
            // lifecycleScope cancels the lookup if the fragment is destroyed first. context was
            // captured before launch, so the detail screen is started from that activity.
            lifecycleScope.launch {
                val deviceRepository = DeviceRepository.getInstance(context)
                // When the device is not found, nothing opens and the reminder stays on screen.
                val device = deviceRepository.getDeviceById(targetDeviceId) ?: return@launch
                DeviceUtils.startDeviceDetailActivity(context, device)
                // activity is read again after the suspending lookup and may be null by then.
                activity?.finish()
            }
        } else {
            startActivity(Intent(context, MessageCenterActivity::class.java))
            activity?.finish()
        }
    }

    /**
     * Each cleanup step is tied to its own flag, so a reminder created with all flags false leaves
     * screen, music and alarm untouched.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (screenAlwaysOn) {
            SystemSettingManager.setScreenAlwaysOn(false, this)
        }
        if (stopMusicWhenClose) {
            SystemSettingManager.stopMusicPlay(musicPlayId)
        }
        if (isSecurityAlarm) {
            SecurityManager.getInstance(requireContext()).stopAlarm()
        }
    }

    companion object {
        private const val ARG_LAYOUT_ID = "arg_layout_id"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_CONTENT = "arg_content"
        private const val ARG_MUSIC_PLAY_ID = "arg_music_play_id"
        private const val ARG_DEVICE_ID_TO_VIEW = "arg_device_id_to_view"
        private const val ARG_STOP_MUSIC_WHEN_CLOSE = "arg_stop_music_when_close"
        private const val ARG_SCREEN_ALWAYS_ON = "arg_screen_always_on"
        private const val ARG_IS_SECURITY_ALARM = "arg_is_security_alarm"

        /**
         * Storing everything in arguments lets a recreated fragment rebuild the same reminder.
         * layoutId picks an alternate layout, and any views it lacks are skipped.
         */
        fun newInstance(
            layoutId: Int,
            musicPlayId: String?,
            title: String?,
            content: String?,
            deviceIdToView: String?,
            stopMusicWhenClose: Boolean,
            screenAlwaysOn: Boolean,
            isSecurityAlarm: Boolean = false
        ): StrongReminderFragment {
            return StrongReminderFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_LAYOUT_ID, layoutId)
                    putString(ARG_MUSIC_PLAY_ID, musicPlayId)
                    putString(ARG_TITLE, title)
                    putString(ARG_CONTENT, content)
                    putString(ARG_DEVICE_ID_TO_VIEW, deviceIdToView)
                    putBoolean(ARG_STOP_MUSIC_WHEN_CLOSE, stopMusicWhenClose)
                    putBoolean(ARG_SCREEN_ALWAYS_ON, screenAlwaysOn)
                    putBoolean(ARG_IS_SECURITY_ALARM, isSecurityAlarm)
                }
            }
        }
    }
}
