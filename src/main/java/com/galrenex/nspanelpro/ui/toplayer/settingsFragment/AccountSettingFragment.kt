/*
 * Builds the account settings page: onCreateView inflates the layout, and initBaseView fills it in
 * one pass. The account row shows the user's email, or else the phone number with the country code
 * moved to the front. The home row gets its name from a coroutine on the fragment's lifecycle
 * scope. The two about rows are either hidden or open SettingCommonActivity with a fade, depending
 * on VersionUtils. Sizes and margins come from versionStyles, which is chosen when the fragment is
 * constructed and so is ready before the view exists.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.app.ActivityOptions
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.adapter.settings.data.SettingType
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.toplayer.SettingCommonActivity
import com.veltaFen.R

import kotlinx.coroutines.launch

class AccountSettingFragment : Fragment() {
    private lateinit var rootView: View

    companion object {
        private const val TAG = "AccountSettingFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // rootView must be assigned before initBaseView runs, because every lookup there goes
        // through it. The view is inflated without being attached to container, as onCreateView
        // expects.
        rootView = inflater.inflate(R.layout.setting_account_fragment, container, false)
        initBaseView()
        return rootView
    }

    private fun initBaseView() {
        val context = requireContext()
        val userInfo = UserRepository.getInstance(context).getUserInfo()
        // When true, both about rows are hidden and get no click listeners.
        val hideAbout = VersionUtils.isMidea() || VersionUtils.isGalrenex219()

        rootView.findViewById<TextView>(R.id.accountBottomDesc).text =
            getString(R.string.ACCOUNT_TIPS) + getString(R.string.ACCOUNT_RESET_ROUTE) +
                    getString(R.string.ACCOUNT_OR) + getString(R.string.ACCOUNT_DELETE_ROUTE) +
                    getString(R.string.ACCOUNT_TIPS_END)

        val accountNameLayout = rootView.findViewById<CKTouchableItem>(R.id.accountNameLayout)
        // Without user info the string starts empty. Any result without "@" is treated as a phone
        // number and gets the country code and a space in front: phone "8613800000000" with code
        // "86" becomes "13800000000", then "86 13800000000", while an email is shown unchanged.
        var accountStr = userInfo?.let { getAccountFormat(it) }?:""
        if (!accountStr.contains("@")) {
            accountStr = "${userInfo?.countryCode ?: ""} $accountStr"
        }
        accountNameLayout.setTitle(accountStr)

        val accountHomeNameLayout = rootView.findViewById<CKTouchableItem>(R.id.accountHomeNameLayout)
        // The family name is read asynchronously, so the row keeps its layout title until the call
        // returns. The title is then set on the main thread, where lifecycleScope starts its
        // coroutines.
        lifecycleScope.launch {
            val name:String = DeviceInfoRepository.getNsPanelProFamilyName(accountHomeNameLayout.context)
            accountHomeNameLayout.setTitle(name)

        }
        val aboutCastLayout = rootView.findViewById<CKTouchableItem>(R.id.accountAboutCastLayout)
        val aboutCubeLayout = rootView.findViewById<CKTouchableItem>(R.id.accountAboutCubeLayout)
        if(hideAbout){
            aboutCastLayout.visibility = View.GONE
            aboutCubeLayout.visibility = View.GONE
        }else{
            aboutCastLayout.visibility = View.VISIBLE
            aboutCubeLayout.visibility = View.VISIBLE
            aboutCastLayout.setOnClickListener {
                launchSettingCommonActivity(SettingType.ACCOUNT_CAST.value)
            }
            aboutCubeLayout.setOnClickListener {
                launchSettingCommonActivity(SettingType.ACCOUNT_CUBE.value)
            }
        }
        //添加版本差异
        // 应用iconSize样式
       versionStyles["iconSize"]?.let { style ->
            ViewStyleApplier.applyIconStyle(aboutCubeLayout.getLeftIcon(), style as VersionViewStyle.IconStyle)
            ViewStyleApplier.applyIconStyle(aboutCastLayout.getLeftIcon(), style as VersionViewStyle.IconStyle)
            ViewStyleApplier.applyIconStyle(accountHomeNameLayout.getLeftIcon(), style as VersionViewStyle.IconStyle)
           ViewStyleApplier.applyIconStyle(accountNameLayout.getLeftIcon(), style as VersionViewStyle.IconStyle)
        }
        // 应用titleSize样式
        versionStyles["titleSize"]?.let { style ->
           ViewStyleApplier.applyTextStyle(aboutCubeLayout.title, style as VersionViewStyle.TextStyle)
           ViewStyleApplier.applyTextStyle(aboutCastLayout.title, style as VersionViewStyle.TextStyle)
           ViewStyleApplier.applyTextStyle(accountHomeNameLayout.title, style as VersionViewStyle.TextStyle)
           ViewStyleApplier.applyTextStyle(accountNameLayout.title, style as VersionViewStyle.TextStyle)
        }
        // 应用rightIcon样式
        versionStyles["rightIcon"]?.let { style ->
           ViewStyleApplier.applyIconStyle(aboutCubeLayout.getRightIcon(), style as VersionViewStyle.IconStyle)
           // Only the two about rows get the right-icon size; the account and home rows keep the
           // sizes from the layout.
           ViewStyleApplier.applyIconStyle(aboutCastLayout.getRightIcon(), style as VersionViewStyle.IconStyle)
        }
        // 应用margin样式
        versionStyles["underLine"]?.let { style ->
            ViewStyleApplier.applyMarginStyle(rootView.findViewById(R.id.settingAccountNameSplitView), style as VersionViewStyle.MarginStyle)
            ViewStyleApplier.applyMarginStyle(rootView.findViewById(R.id.settingAccountHomeNameSplitView), style as VersionViewStyle.MarginStyle)
            ViewStyleApplier.applyMarginStyle(rootView.findViewById(R.id.settingAccountAboutCastSplitView), style as VersionViewStyle.MarginStyle)
        }
    }

    /**
     * the country code should be erased.
     */
    private fun getAccountFormat(userInfo: UserRepository.UserInfo): String {
        // A non-empty email wins over the phone number. If both are empty, the fixed error text is
        // returned instead.
        var accountStr = if (userInfo.email.length > 0) userInfo.email else userInfo.phoneNumber
        if (accountStr.isEmpty()){
            return "get account error"
        } else {
            // Emails, and numbers with an empty country code, are returned as they are.
            if (accountStr.contains("@") || userInfo.countryCode.length <= 0) {
                return accountStr
            }
            if (accountStr.startsWith(userInfo.countryCode)) {
                // Drops the country code only when it leads the number. For
                // "8613800000000" with code "86" this gives "13800000000". Later matches
                // of the code in the number are kept.
                accountStr = accountStr.substring(userInfo.countryCode.length)
            }
            return accountStr
        }
    }
    /**
     * Built once, when the fragment is constructed: inchHandler picks one of the two builders, and
     * a null result becomes an empty map, in which case initBaseView applies no styles. Only the
     * first builder has an underLine entry, so divider margins change only in that case. Each
     * lookup casts to the subtype its key expects.
     */
    private val versionStyles: Map<String, VersionViewStyle> = VersionUtils.inchHandler(
        {
            mapOf(
                "iconSize" to VersionViewStyle.IconStyle(30.0f,30.0f),
                "titleSize" to VersionViewStyle.TextStyle(24.0f),
                "rightIcon" to VersionViewStyle.IconStyle(16.0f, 16.0f),
                "underLine" to VersionViewStyle.MarginStyle(28, null, 28, null)
            )
        },
        {
            mapOf(
                "iconSize" to VersionViewStyle.IconStyle(52.0f,52.0f),
                "titleSize" to VersionViewStyle.TextStyle(28.0f),
                "rightIcon" to VersionViewStyle.IconStyle(20.0f, 20.0f)
            )
        }
    ) ?: emptyMap()

    /**
     * Opens SettingCommonActivity for the given SettingType value with a fade in and fade out. Any
     * exception, including requireContext failing when the fragment is detached, is logged under
     * TAG and not rethrown.
     */
    private fun launchSettingCommonActivity(type: Int) {
        try {
            val options: ActivityOptions = ActivityOptions.makeCustomAnimation(
                requireContext(),
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )

            SettingCommonActivity.actionStart(requireContext(), type, options.toBundle())

        } catch (e: Exception) {
            Log.e(TAG, "启动失败", e)
        }
    }
}
