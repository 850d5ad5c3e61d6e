/*
 * Drives a grid button that shows the panel's security mode and lets the user switch it. bind
 * starts coroutines on the view model's state flows: one repaints the button's label and icon
 * whenever the security type changes, and the other rebuilds the three-entry popup list from the
 * three setting flows. Clicking while disarmed opens a popup (classic) or a dialog; clicking while
 * armed asks for verification and then requests NoDefense. unbind stops the collectors, and
 * cleanup cancels the whole scope, so no bind may follow cleanup.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.with_popup

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.galrenex.common.manager.security.SecurityManager
import com.galrenex.common.model.Payload
import com.galrenex.common.repository.security.SecurityRepository.SecurityType
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.adapter.ListPopupAdapter
import com.galrenex.nspanelpro.ui.adapter.PopupItem
import com.galrenex.nspanelpro.ui.layout.SecurityCode
import com.galrenex.nspanelpro.ui.layout.SecurityCode.VerifyType
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder.Options
import com.galrenex.nspanelpro.ui.viewmodel.main.MainViewModelFactory
import com.galrenex.nspanelpro.ui.viewmodel.main.SecurityViewModel
import com.galrenex.nspanelpro.utils.ImageResProvider.MainSecurityIcon
import com.galrenex.nspanelpro.utils.ImageResProvider.SecurityListItemIcon
import com.galrenex.nspanelpro.utils.PinCodeHelper
import com.veltaFen.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.combine

class SecurityViewHolder(context: Context, container: View) : BaseWithPopupGridViewHolder(context, container) {
    private val mainViewModelFactory: MainViewModelFactory = (context as MainActivity).mainViewModelFactory
    internal val securityViewModel: SecurityViewModel = mainViewModelFactory.securityViewModel
    /**
     * SupervisorJob keeps one failing child from cancelling the scope; the Main dispatcher is
     * required because the collectors write to views.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Starts empty and is filled only by the combine collector in startDataCollection.
     */
    private val adapter: ListPopupAdapter = ListPopupAdapter(context, emptyList(), R.layout.main_popup_item, versionStyles)
    override fun getAdapter(): ListPopupAdapter = adapter

    internal val defaultAtHomeModeName = context.getString(R.string.HOME_MODE)
    internal val defaultLeaveHomeModeName = context.getString(R.string.AWAY_MODE)
    internal val defaultSleepModeName = context.getString(R.string.SLEEP_MODE)

    /**
     * Parent of both collectors from the most recent bind; cancelling it stops both, and each bind
     * overwrites it, so unbind is expected between binds.
     */
    private var job: Job? = null

    private var securityText: TextView? = null
    private var securityIcon: ImageView? = null

    companion object {
        private const val TAG = "SecurityViewHolder"
    }

    /**
     * A view of the wrong type at these ids throws inside the try and is only logged, leaving the
     * fields null; setupButtonUI uses safe calls for that case.
     */
    init {
        try {
            securityText = container.findViewById<TextView>(R.id.buttonText)
            securityIcon = container.findViewById<ImageView>(R.id.buttonIcon)
        } catch (e: Exception) {
            Log.e(TAG, "获取安防节点失败: $e")
        }
    }

    /**
     * Collectors start before the direct setupButtonUI call, which paints the current state at
     * once instead of waiting for an emission.
     */
    override suspend fun bind(payload: Payload?, options: Options) {
        super.bind(payload, options)
        startDataCollection(options)
        setupButtonUI(options)

        container.setOnClickListener { onItemClick(payload, container, options) }
    }

    /**
     * Reads the type at click time, so the branch always follows the latest view model state.
     */
    fun onItemClick(payload: Payload?, anchorView: View, options: Options) {
        val securityType: Int = securityViewModel.securityType
        if (securityType == SecurityType.NoDefense.value) {
            if (options.isClassic) {
                showPopupMenu(anchorView)
            } else {
                showDialogMenu()
            }
        } else {
            val verifyType = VerifyType.DisarmedSecurityCode
            val newSecurityType = SecurityType.NoDefense.value
            // Inside the callback, the change goes straight through if
            // isSecurityVerificationRequired is true for DisarmedSecurityCode; otherwise it
            // happens only when pinCodeUnlockedHandle returns true.
            SecurityCode.getInstance().ensureSecurityVerified(verifyType, context, {
                lifecycleScope.launch {
                    if (SecurityCode.getInstance().isSecurityVerificationRequired(verifyType)) {
                        SecurityManager.getInstance(context).changeSecurityType(newSecurityType)
                        return@launch
                    }
                    if (PinCodeHelper.pinCodeUnlockedHandle(context)) {
                        SecurityManager.getInstance(context).changeSecurityType(newSecurityType)
                    }
                }
            })
        }
    }

    /**
     * Items are built in the order AtHome, LeaveHome, Sleep, so position 0 sends 1 and position 2
     * sends 3, which requires those types' values to be consecutive from 1.
     */
    override fun onListItemClick(position: Int) {
        pinCodeVerified {
            // List positions map to security type values starting at 1
            SecurityManager.getInstance(context).changeSecurityType(position + 1)
        }
    }

    /**
     * Classic layouts paint the container's own buttonText/buttonIcon, while other styles paint
     * the inherited titleText/centerIcon; it runs on bind and on every type emission.
     */
    fun setupButtonUI(options: Options) {
        val securityType = securityViewModel.securityType
        val icon = getButtonIconBySecurityType(securityType, options)
        val text = getButtonTextBySecurityType(securityType)

        if (options.isClassic) {
            securityText?.text = text
            securityIcon?.setImageResource(icon)
        } else {
            titleText?.text = text
            centerIcon?.setImageResource(icon)
        }
    }

    /**
     * An unrecognised type yields 0 rather than an icon.
     */
    fun getButtonIconBySecurityType(securityType: Int, options: Options): Int {
        val theme = if (options.isClassic) "classic" else "simple"
        return when (securityType) {
            SecurityType.NoDefense.value -> MainSecurityIcon.NoDefense.getByTheme(theme)
            SecurityType.AtHome.value -> MainSecurityIcon.AtHome.getByTheme(theme)
            SecurityType.LeaveHome.value -> MainSecurityIcon.LeaveHome.getByTheme(theme)
            SecurityType.Sleep.value -> MainSecurityIcon.Sleep.getByTheme(theme)
            else -> 0
        }
    }

    /**
     * Has no NoDefense case because the popup lists only armed modes.
     */
    fun getListItemIconBySecurityType(securityType: Int, options: Options): Int {
        val theme = if (options.isClassic) "classic" else "simple"
        return when (securityType) {
            SecurityType.AtHome.value -> SecurityListItemIcon.AtHome.getByTheme(theme)
            SecurityType.LeaveHome.value -> SecurityListItemIcon.LeaveHome.getByTheme(theme)
            SecurityType.Sleep.value -> SecurityListItemIcon.Sleep.getByTheme(theme)
            else -> 0
        }
    }

    /**
     * Any value other than NoDefense, including unknown ones, shows the ARMED text.
     */
    fun getButtonTextBySecurityType(securityType: Int): String {
        return if (securityType == SecurityType.NoDefense.value) {
            context.getString(R.string.DISARMED)
        } else {
            context.getString(R.string.ARMED)
        }
    }

    private fun startDataCollection(options: Options) {
        job = scope.launch {
            launchCatching(this, TAG) {
                // setupButtonUI re-reads securityType from the view model instead of using the
                // emitted value.
                securityViewModel.securityTypeStateFlow.collect { securityType ->
                    Log.d(TAG, "安防模式更新 $securityType")
                    setupButtonUI(options)
                }
            }

            launchCatching(this, TAG) {
                // combine emits once each flow has a value and again on any change; a null setting
                // falls back to its localized default, e.g. a null second setting labels the
                // middle item with the AWAY_MODE string.
                combine(
                    securityViewModel.securitySetting1StateFlow,
                    securityViewModel.securitySetting2StateFlow,
                    securityViewModel.securitySetting3StateFlow
                ) { security1, security2, security3 ->
                    listOf(PopupItem(getListItemIconBySecurityType(SecurityType.AtHome.value, options),
                        security1?.name ?: defaultAtHomeModeName), 
                        PopupItem(getListItemIconBySecurityType(SecurityType.LeaveHome.value, options),
                        security2?.name ?: defaultLeaveHomeModeName), 
                        PopupItem(getListItemIconBySecurityType(SecurityType.Sleep.value, options),
                        security3?.name ?: defaultSleepModeName))
                }.collect { items ->
                    adapter.updateData(items)
                }
            }
        }
    }

    /**
     * Only the job is cancelled, so the scope stays usable and a later bind can launch again.
     */
    override fun unbind() {
        super.unbind()
        container.setOnClickListener(null)

        Log.d(TAG, "清理资源")
        job?.cancel()
        job = null
    }

    /**
     * A cancelled scope runs no further launches, so this must be the holder's final call.
     */
    override fun cleanup() {
        super.cleanup()
        scope.cancel()
    }
}
