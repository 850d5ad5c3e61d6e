/*
 * Shows and edits the panel's display settings: automatic brightness, auto-lock, display mode,
 * screen saver, proximity and a brightness slider. onCreateView loads a LocalDisplayInfo from
 * SystemSettingManager, builds the child pages, inflates the layout and fills each row from that
 * object. The localDisplayInfo field is the state that all parts of the page share. Click handlers
 * and the slider change it and write it back through SystemSettingManager. The rows are redrawn by
 * updateBaseView, which runs when CommonDataRepository's JSON flow delivers a new value and again
 * in onResume. Rows that lead to sub-pages swap them into the activity's fragmentContainer and add
 * them to the back stack.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.data.DisplayScreenDirection
import com.galrenex.common.setting_config.data.LocalDisplayInfo
import com.galrenex.common.setting_config.deserializer.LocalDisplayInfoDeserializer
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.activity.screensaver.ScreenSaverSystemController
import com.galrenex.nspanelpro.ui.layout.CommonMask
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.layout.CustomSlider
import com.galrenex.nspanelpro.utils.DensityUtils
import com.galrenex.nspanelpro.utils.SettingUtil
import com.galrenex.nspanelpro.utils.setRtlDrawable
import com.veltaFen.R
import com.google.gson.GsonBuilder
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.stateIn

class DisplaySettingFragment() : Fragment() {
    // The title is kept in the arguments, so the page that the fragment manager makes again
    // through the no-arg constructor shows it too.
    constructor(headerTitle: String) : this() {
        arguments = Bundle().apply { putString("headerTitle", headerTitle) }
    }

    /**
     * requireArguments throws if no arguments bundle was set, as happens when the no-arg
     * constructor is used on its own. If the bundle exists but has no "headerTitle" key, the title
     * is an empty string.
     */
    val headerTitle: String get() = requireArguments().getString("headerTitle", "")

    /**
     * Set in onCreateView before initBaseView runs, because every row lookup starts from this
     * view.
     */
    private lateinit var rootView: View

    /**
     * This object is loaded in onCreateView and replaced as a whole in handleNewLocalDisplayInfo.
     * Click handlers and the slider change its fields directly.
     */
    private lateinit var localDisplayInfo: LocalDisplayInfo

    /**
     * These views are assigned in initBaseView and read again by updateBaseView, so updateBaseView
     * must not run before initBaseView.
     */
    private lateinit var displayAutoLockView: View
    private lateinit var displayShowDirectionView: View
    private lateinit var displayScreenOffProtectionSwitchView: View
    private lateinit var displayProximitySettingView: View
    private lateinit var displayAutomaticSwitch: View
    private lateinit var displayAutomaticSlider: CustomSlider

    /**
     * The sub-pages are built again on each onCreateView and reused by the launch methods below.
     */
    private lateinit var displayAutoLockFragment: DisplayAutoLockFragment
    private lateinit var displayProximityFragment: DisplayProximityFragment
    private lateinit var displayScreenDirectionFragment: DisplayScreenDirectionFragment
    private lateinit var commonMask: CommonMask

    companion object {
        private const val TAG = "DisplaySettingFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The settings are read before the child pages are built, because
        // DisplayScreenDirectionFragment is handed this object.
        localDisplayInfo = SystemSettingManager.getLocalDisplayInfo()
        Logger.i(TAG, "当前显示设置: $localDisplayInfo")
        displayAutoLockFragment = DisplayAutoLockFragment(getString(R.string.AUTO_LOCK))
        displayScreenDirectionFragment =
            DisplayScreenDirectionFragment(getString(R.string.DISPLAY_MODE), localDisplayInfo)
        displayProximityFragment = DisplayProximityFragment()

        rootView = inflater.inflate(R.layout.setting_display_fragment, container, false)

        // initBaseView has to come first, because setupListener uses displayAutomaticSlider, which
        // initBaseView assigns.
        initBaseView()
        setupListener()
        return rootView
    }

    private fun initBaseView() {
        val displaySettingHeader = rootView.findViewById<CustomNavBar>(R.id.displaySettingDetailHeader)
        commonMask = rootView.findViewById<CommonMask>(R.id.commonMask)
        displaySettingHeader.visibility = View.VISIBLE
        displaySettingHeader.setTitle(headerTitle)
        displaySettingHeader.setOnLeftButtonClickListener(onBackClick)

        displayAutomaticSwitch = rootView.findViewById<View>(R.id.displayAutomaticSwitch)
        // The mask is shown while automatic brightness is on and hidden while it is off;
        // updateBaseView applies the same rule later.
        if (localDisplayInfo.useAutomatic) {
            commonMask.showMask();
        } else {
            commonMask.hiddenMask()
        }

        val displayAutomaticName = displayAutomaticSwitch.findViewById<TextView>(R.id.settingNormalItemName)
        displayAutomaticName.text = getString(R.string.AUTOMATIC)
        val displayAutomaticEndIcon = displayAutomaticSwitch.findViewById<ImageView>(R.id.settingNormalEndIcon)
        displayAutomaticEndIcon.visibility = View.VISIBLE
        displayAutomaticEndIcon.setImageResource(
            if (localDisplayInfo.useAutomatic) R.drawable.common_switch_on else R.drawable.common_switch_off
        );
        // One layoutParams variable is reused for every row. Switch icons get 75x40 dp and arrow
        // icons get 20x20 dp, converted to pixels for the current screen.
        var layoutParams = displayAutomaticEndIcon.layoutParams
        layoutParams.width = DensityUtils.dpToPx(requireContext(), 75f)
        layoutParams.height = DensityUtils.dpToPx(requireContext(), 40f)
        displayAutomaticEndIcon.layoutParams = layoutParams
        displayAutomaticEndIcon.setOnClickListener(onAutomaticSwitchClicked)

        displayAutoLockView = rootView.findViewById<View>(R.id.displayAutoLockView)
        val displayAutoLockName = displayAutoLockView.findViewById<TextView>(R.id.settingNormalItemName)
        displayAutoLockName.text = getString(R.string.AUTO_LOCK)
        val displayAutoLockEndDesc = displayAutoLockView.findViewById<TextView>(R.id.settingNormalItemEndDesc)
        displayAutoLockEndDesc.visibility = View.VISIBLE
        displayAutoLockEndDesc.text =
            SettingUtil.getAutoLockDescByAutoLockTime(requireContext(), localDisplayInfo.autoLockTime)
        val displayAutoLockEndIcon = displayAutoLockView.findViewById<ImageView>(R.id.settingNormalEndIcon)
        displayAutoLockEndIcon.visibility = View.VISIBLE
        displayAutoLockEndIcon.setRtlDrawable(R.drawable.common_next_step)
        layoutParams = displayAutoLockEndIcon.layoutParams
        layoutParams.width = DensityUtils.dpToPx(requireContext(), 20f)
        layoutParams.height = DensityUtils.dpToPx(requireContext(), 20f)
        displayAutoLockEndIcon.layoutParams = layoutParams
        displayAutoLockView.setOnClickListener(onAutoLockViewClicked)

        displayShowDirectionView = rootView.findViewById<View>(R.id.displayShowDirectionView)
        // Runs on the 228 and 278 panels
        val showDirectionTask = {
            val displayShowDirectionName = displayShowDirectionView.findViewById<TextView>(R.id.settingNormalItemName)
            displayShowDirectionName.text = getString(R.string.DISPLAY_MODE)
            val displayShowDirectionEndDesc =
                displayShowDirectionView.findViewById<TextView>(R.id.settingNormalItemEndDesc)
            displayShowDirectionEndDesc.visibility = View.VISIBLE
            displayShowDirectionEndDesc.text =
                if (localDisplayInfo.screenDirection == DisplayScreenDirection.HORIZONTAL_SCREEN.value) getString(R.string.LANDSCAPE) else getString(
                    R.string.PORTRAIT
                )
            val displayShowDirectionEndIcon = displayShowDirectionView.findViewById<ImageView>(R.id.settingNormalEndIcon)
            displayShowDirectionEndIcon.visibility = View.VISIBLE
            displayShowDirectionEndIcon.setRtlDrawable(R.drawable.common_next_step)
            layoutParams = displayShowDirectionEndIcon.layoutParams
            layoutParams.width = DensityUtils.dpToPx(requireContext(), 20f)
            layoutParams.height = DensityUtils.dpToPx(requireContext(), 20f)
            displayShowDirectionEndIcon.layoutParams = layoutParams
            displayShowDirectionView.setOnClickListener(onScreenDirectionViewClicked)
        }
        // The display-mode row is shown on the 228 and 278 panels. On the 195 it is hidden, and its
        // click listener is never set.
        VersionUtils.versionHandler(handle228 = {
            showDirectionTask()
        }, handle195 = {
            displayShowDirectionView.visibility = View.GONE
        }, handle278 = {
            showDirectionTask()
        })

        // The screen saver switch shows the stored flag here, but onResume replaces that flag with
        // the state reported by ScreenSaverSystemController.
        displayScreenOffProtectionSwitchView = rootView.findViewById<View>(R.id.displayScreenOffProtectionSwitchView)
        val displayScreenOffProtectionSwitchName =
            displayScreenOffProtectionSwitchView.findViewById<TextView>(R.id.settingNormalItemName)
        displayScreenOffProtectionSwitchName.text = getString(R.string.SCREEN_SAVER)
        val displayScreenOffProtectionSwitchEndIcon =
            displayScreenOffProtectionSwitchView.findViewById<ImageView>(R.id.settingNormalEndIcon)
        displayScreenOffProtectionSwitchEndIcon.visibility = View.VISIBLE
        displayScreenOffProtectionSwitchEndIcon.setImageResource(
            if (localDisplayInfo.useScreenProtection) R.drawable.common_switch_on else R.drawable.common_switch_off
        )
        layoutParams = displayScreenOffProtectionSwitchEndIcon.layoutParams
        layoutParams.width = DensityUtils.dpToPx(requireContext(), 75f)
        layoutParams.height = DensityUtils.dpToPx(requireContext(), 40f)
        displayScreenOffProtectionSwitchEndIcon.layoutParams = layoutParams
        displayScreenOffProtectionSwitchEndIcon.setOnClickListener(onScreenProtectionSwitchClicked)

        // Unlike the auto-lock and display-mode rows, the proximity row has no end description,
        // only the arrow icon.
        displayProximitySettingView = rootView.findViewById<View>(R.id.displayProximitySettingView)
        val displayProximitySettingName =
            displayProximitySettingView.findViewById<TextView>(R.id.settingNormalItemName)
        displayProximitySettingName.text = getString(R.string.PROXIMITY_SETTINGS)
        val displayProximitySettingEndIcon =
            displayProximitySettingView.findViewById<ImageView>(R.id.settingNormalEndIcon)
        displayProximitySettingEndIcon.visibility = View.VISIBLE
        displayProximitySettingEndIcon.setRtlDrawable(R.drawable.common_next_step)
        layoutParams = displayProximitySettingEndIcon.layoutParams
        layoutParams.width = DensityUtils.dpToPx(requireContext(), 20f)
        layoutParams.height = DensityUtils.dpToPx(requireContext(), 20f)
        displayProximitySettingEndIcon.layoutParams = layoutParams
        displayProximitySettingView.setOnClickListener(onProximityWakeSwitchClicked)

        displayAutomaticSlider = rootView.findViewById<CustomSlider>(R.id.displayAutomaticSlider)
        // The slider is disabled while automatic brightness is on, so a manual value cannot be
        // dragged in at the same time.
        displayAutomaticSlider.setValue(localDisplayInfo.brightness.toFloat())
        displayAutomaticSlider.setEnabled(!localDisplayInfo.useAutomatic)
    }

    private fun setupListener() {
        // Brightness is set in two stages. While dragging, each change is applied to the screen
        // but not saved. On release, the value is stored in localDisplayInfo, persisted, and
        // applied once more.
        displayAutomaticSlider.setOnProgressChangeListener(
            object : CustomSlider.OnProgressChangeListener {
                override fun onProgressChanged(progress: Float, fromUser: Boolean) {
                    // toInt truncates toward zero, so a progress of 63.9 becomes brightness 63.
                    val progressInt = progress.toInt()
                    Logger.d(TAG, "onProgressChanged(): $progressInt")
                    SystemSettingManager.setScreenBrightness(progressInt)
                }

                override fun onStopTrackingTouch(progress: Float) {
                    val progressInt = progress.toInt()
                    Logger.d(TAG, "滑动事件结束 当前进度条为 $progressInt")
                    // The field is updated before the whole object is persisted, so the saved
                    // LocalDisplayInfo carries the final slider value.
                    localDisplayInfo.brightness = progressInt
                    SystemSettingManager.setLocalDisplayInfo(localDisplayInfo)
                    SystemSettingManager.setScreenBrightness(localDisplayInfo.brightness)
                }
            }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The collection is tied to the view's lifecycle. repeatOnLifecycle with CREATED starts
        // the block while the view exists and cancels it when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // 使用 repeatOnLifecycle 确保只在合适的生命周期收集
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // catch logs an upstream error and ends the flow without rethrowing. stateIn
                // starts with "", which handleNewLocalDisplayInfo skips, and as a StateFlow it
                // drops a string equal to the previous one. WhileSubscribed(5000) keeps the
                // upstream running for 5 seconds after the last collector stops.
                Log.i(TAG, "repeatOnLifecycle")
                // 使用 CommonDataRepository 的公共流接口
                CommonDataRepository.getLocalDisplayInfoFlow()
                    .catch { e ->
                        // 处理流异常
                        Log.e(
                            TAG,
                            "处理信息流异常",
                            e
                        )
                    }
                    .stateIn(
                        scope = viewLifecycleOwner.lifecycleScope,
                        started = SharingStarted.WhileSubscribed(5000),
                        initialValue = ""
                    )
                    .collect { newData ->
                        handleNewLocalDisplayInfo(newData)
                    }
            }
        }
    }

    /**
     * 处理新的 localDisplayInfo 数据
     */
    fun handleNewLocalDisplayInfo(newLocalDisplayInfoStr: String) {
        // The JSON string is parsed into a new LocalDisplayInfo, and the rows are redrawn from it.
        // An empty string, such as the stateIn initial value, leaves the page unchanged. Parse and
        // view errors are caught by the inner try and logged through Logger, so a bad value does
        // not end the collection.
        try {
            Log.d(TAG, "[handleNewLocalDisplayInfo]监听到了新的 newLocalDisplayInfoStr: $newLocalDisplayInfoStr")
            try {
                if (newLocalDisplayInfoStr.isNotEmpty()) {
                    // A new Gson is built on each call, with LocalDisplayInfoDeserializer
                    // registered for LocalDisplayInfo.
                    val gson = GsonBuilder()
                        .registerTypeAdapter(
                            LocalDisplayInfo::class.java,
                            LocalDisplayInfoDeserializer()
                        )
                        .create()
                    // After this assignment the page edits the new object.
                    // DisplayScreenDirectionFragment keeps the instance it was given when it was
                    // built.
                    localDisplayInfo = gson.fromJson(newLocalDisplayInfoStr, LocalDisplayInfo::class.java)
                    Log.d(
                        TAG, "[handleNewLocalDisplayInfo] " +
                                "从存储中获取到了新的 localDisplayInfo: $localDisplayInfo"
                    )
                    // This is safe to call here because collection only starts in onViewCreated,
                    // after initBaseView has assigned every view.
                    updateBaseView()
                }
            } catch (e: Exception) {
                Logger.e(TAG, "[handleNewLocalDisplayInfo] catch error: $e")
            }
        } catch (e: Exception) {
            Log.e(TAG, "UI状态收集异常", e)
        }
    }

    /**
     * Only contents are set again: icons, texts, mask and slider state. Listeners and icon sizes
     * from initBaseView are left as they are. The display-mode text is also updated on the 195,
     * where that row is hidden.
     */
    private fun updateBaseView() {
        displayAutomaticSwitch.findViewById<ImageView>(R.id.settingNormalEndIcon).apply {
            if (localDisplayInfo.useAutomatic) {
                setImageResource(R.drawable.common_switch_on)
                commonMask.showMask()
            } else {
                setImageResource(R.drawable.common_switch_off)
                commonMask.hiddenMask();
            }
        }

        // The auto-lock description is made visible again and its text rebuilt from autoLockTime.
        displayAutoLockView.findViewById<TextView>(R.id.settingNormalItemEndDesc).apply {
            visibility = View.VISIBLE
            text =
                SettingUtil.getAutoLockDescByAutoLockTime(requireContext(), localDisplayInfo.autoLockTime)
        }

        displayShowDirectionView.findViewById<TextView>(R.id.settingNormalItemEndDesc).apply {
            text =
                if (localDisplayInfo.screenDirection == DisplayScreenDirection.HORIZONTAL_SCREEN.value) getString(R.string.LANDSCAPE) else getString(
                    R.string.PORTRAIT
                )
        }

        displayScreenOffProtectionSwitchView.findViewById<ImageView>(R.id.settingNormalEndIcon).apply {
            setImageResource(
                if (localDisplayInfo.useScreenProtection) R.drawable.common_switch_on else R.drawable.common_switch_off
            )
        }

        // The slider follows the same rules as in initBaseView: the stored brightness as its
        // value, and disabled while automatic brightness is on.
        displayAutomaticSlider.setValue(localDisplayInfo.brightness.toFloat())
        displayAutomaticSlider.setEnabled(!localDisplayInfo.useAutomatic)
    }

    /**
     * If the back stack has entries, the top one is popped, which returns from this page when it
     * was added through a transaction. If it is empty, the whole activity is finished.
     */
    private val onBackClick: () -> Unit = {
        if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
            requireActivity().supportFragmentManager.popBackStack()
        } else {
            requireActivity().finish()
        }
    }

    /**
     * Only the flag is flipped and pushed. The switch icon, mask and slider are not touched here;
     * they change only when updateBaseView runs, from the flow or from onResume.
     */
    private val onAutomaticSwitchClicked = View.OnClickListener { view ->
        localDisplayInfo.useAutomatic = !localDisplayInfo.useAutomatic
        SystemSettingManager.setUseAutomatic(localDisplayInfo.useAutomatic)
    }

    private val onAutoLockViewClicked = View.OnClickListener { view ->
        launchDisplayAutoLockFragment()
    }

    private val onScreenDirectionViewClicked = View.OnClickListener { view ->
        launchDisplayScreenDirectionFragment()
    }

    /**
     * Whether to enable or disable is chosen from the in-memory flag. The flag is then read back
     * from ScreenSaverSystemController instead of assuming the change worked, and the whole object
     * is persisted.
     */
    private val onScreenProtectionSwitchClicked = View.OnClickListener { view ->
        if (!localDisplayInfo.useScreenProtection) {
            ScreenSaverSystemController.enableMyDream(requireContext())
        } else {
            ScreenSaverSystemController.disableMyDreamIfActive(requireContext())
        }
        localDisplayInfo.useScreenProtection =
            ScreenSaverSystemController.isMyDreamEnabled(requireContext())
        SystemSettingManager.setLocalDisplayInfo(localDisplayInfo)
    }

    private val onProximityWakeSwitchClicked = View.OnClickListener { view ->
        launchDisplayProximityFragment()
    }

    /**
     * The cached page is tried first. If the transaction throws, a new
     * DisplayScreenDirectionFragment is built with the current localDisplayInfo and used instead.
     */
    private fun launchDisplayScreenDirectionFragment() {
        try {
            replaceFragment(displayScreenDirectionFragment)
        } catch (e: Exception) {
            Log.e(TAG, "优化启动失败，使用常规方式", e)
            replaceFragment(
                DisplayScreenDirectionFragment(
                    getString(R.string.DISPLAY_MODE),
                    localDisplayInfo
                )
            )
        }
    }

    /**
     * The same fallback is used here: if the cached proximity page cannot be shown, a new instance
     * is used.
     */
    private fun launchDisplayProximityFragment() {
        try {
            replaceFragment(displayProximityFragment)
        } catch (e: Exception) {
            Log.e(TAG, "优化启动失败，使用常规方式", e)
            replaceFragment(DisplayProximityFragment())
        }
    }

    /**
     * If the cached auto-lock page fails to show, a new one is built with the same title.
     */
    private fun launchDisplayAutoLockFragment() {
        try {
            replaceFragment(displayAutoLockFragment)
        } catch (e: Exception) {
            Log.e(TAG, "优化启动失败，使用常规方式", e)
            replaceFragment(DisplayAutoLockFragment(getString(R.string.AUTO_LOCK)))
        }
    }

    /**
     * The page replaces whatever is in the activity's fragmentContainer and is added to the back
     * stack, so popBackStack in onBackClick returns here. commit runs the transaction
     * asynchronously.
     */
    private fun replaceFragment(fragment: Fragment) {
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * The screen saver state can change outside this page, so it is read again before the redraw.
     * The value is updated in memory only and is not persisted here.
     */
    override fun onResume() {
        super.onResume()
        localDisplayInfo.useScreenProtection =
            ScreenSaverSystemController.isMyDreamEnabled(requireContext())
        updateBaseView()
    }
}
