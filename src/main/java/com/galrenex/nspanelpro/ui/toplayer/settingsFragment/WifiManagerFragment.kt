/*
 * Shows a page that asks for the password of one Wi-Fi network and joins it. The network name and
 * a welcome flag come from the fragment arguments. onCreateView builds the page, binds the
 * password field and shows one of two headers; the Join button on either header calls
 * connectToWifi. connectToWifi shows a loading overlay and passes the credentials to WifiHelper,
 * then handles the result in a main-thread job that shows a toast and either relaunches
 * MainActivity or goes back. Every job it launches is kept in mListeners and cancelled in
 * onDestroy.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.setting_config.LocalLanguageManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.base.ActivityCollector
import com.galrenex.nspanelpro.ui.base.BaseFragment
import com.galrenex.nspanelpro.ui.base.MainApplication
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.common.WindowManagerLoading
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.utils.WifiHelper
import com.galrenex.nspanelpro.utils.updateLocale
import com.veltaFen.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WifiManagerFragment() : BaseFragment() {
    // The network and the welcome flag are kept in the arguments, so the page that the fragment
    // manager makes again through the no-arg constructor shows the same network.
    constructor(ssid: String, fromWelcome: Boolean = false) : this() {
        arguments = Bundle().apply {
            putString("ssid", ssid)
            putBoolean("fromWelcome", fromWelcome)
        }
    }

    /**
     * Both getters read the arguments on each access, and requireArguments throws if none were
     * set. A missing ssid gives an empty string and a missing flag gives false.
     */
    val ssid: String get() = requireArguments().getString("ssid", "")
    val fromWelcome: Boolean get() = requireArguments().getBoolean("fromWelcome")

    private lateinit var rootView: View
    /**
     * This is assigned in initBaseView, and connectToWifi reads its window token and text, so a
     * join must not run before onCreateView.
     */
    private lateinit var editText: EditText

    companion object {
        private const val TAG = "WifiManagerFragment"
    }

    /**
     * Each join tap adds an outer job, and each result callback adds an inner job. Nothing is
     * removed until onDestroy cancels and clears them all.
     */
    var mListeners: MutableList<Job> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View{
        rootView = inflater.inflate(R.layout.setting_wifi_manager_fragment, container, false)
        // This has to run after rootView is assigned, because every lookup in initBaseView
        // searches inside it.
        initBaseView()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?){
        super.onViewCreated(view, savedInstanceState)

        // The header was already filled in during onCreateView. This second pass only matters in
        // the welcome flow.
        updateLanguageContext()

    }

    /**
     * In the welcome flow, this rewrites the title, the Join text and the password hint. It takes
     * them from a context switched to the locale tag stored by LocalLanguageManager, so the
     * welcome header follows that language rather than the context's current resources.
     */
    private fun updateLanguageContext() {
        if (fromWelcome) {
            val languageContext = requireContext().updateLocale(
                LocalLanguageManager.getMyLocalLanguageInfo(requireContext()).tag
            )
            val wifiNameTv = rootView.findViewById<TextView>(R.id.wifiName)
            val wifiPasswordTv = rootView.findViewById<TextView>(R.id.wifiPassword)
            wifiNameTv.text = ssid
            val headerWrapper = rootView.findViewById<View>(R.id.welcomePageHeader).findViewById<CustomNavBar>(R.id.pageHeaderWrapper)
            headerWrapper.setTitle(languageContext.getString(R.string.ENTER_PASSWORD))
            headerWrapper.setRightText(languageContext.getString(R.string.JOIN))
            wifiPasswordTv.hint = languageContext.getString(R.string.PLEASE_ENTER_PASSWORD)
        }
    }


    /**
     * Returns null once the fragment is detached, so coroutine code uses it as an early-exit
     * guard.
     */
    fun getSafeContext(): Context? {
        return if (isAdded && context != null) {
            context!!
        } else null
    }


    private fun initBaseView() {

        rootView.findViewById<TextView>(R.id.wifiName).apply {

            text = ssid

        }

        editText = rootView.findViewById<EditText>(R.id.wifiPassword)


        val headerWrapper = rootView.findViewById<View>(R.id.wifiSettingManagerHeaderWrapper)
        val welcomePageHeader = rootView.findViewById<View>(R.id.welcomePageHeader)
        // Exactly one of the two headers is visible. The welcome header also colours its step 2
        // and step 3 indicators with text_blue.
        if (fromWelcome) {
            headerWrapper.visibility = View.GONE
            welcomePageHeader.visibility = View.VISIBLE
            welcomePageHeader.findViewById<View>(R.id.headerIndicatorStep2).setBackgroundColor(requireContext().getColor(R.color.text_blue))
            welcomePageHeader.findViewById<View>(R.id.headerIndicatorStep3).setBackgroundColor(requireContext().getColor(R.color.text_blue))
            welcomePageHeader.findViewById<CustomNavBar>(R.id.pageHeaderWrapper).apply {
                setTitle(getString(R.string.ENTER_PASSWORD))
                setOnLeftButtonClickListener(onBackClick)
                showRightView(CustomNavBar.RightViewType.TEXT)
                setRightText(getString(R.string.JOIN))
                // The password is read when Join is tapped, so whatever is in the field at that
                // moment, even empty, is sent.
                setOnRightButtonClickListener {
                    connectToWifi(ssid, editText.text.toString())
                }
            }
        } else {
            headerWrapper.visibility = View.VISIBLE
            welcomePageHeader.visibility = View.GONE
            headerWrapper.findViewById<CustomNavBar>(R.id.wifiSettingManagerHeader).apply {

                setTitle(getString(R.string.ENTER_PASSWORD))

                setOnLeftButtonClickListener(onBackClick)


                showRightView(CustomNavBar.RightViewType.TEXT)

                setRightText(getString(R.string.JOIN))
                setOnRightButtonClickListener {

                    connectToWifi(ssid, editText.text.toString())

                }

            }
        }
    }


    fun connectToWifi(ssid: String, password: String) {
        Log.i(TAG, "connectToWifi(): ssid: $ssid")
        // 收起键盘
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(editText.windowToken, 0)

        mListeners.add(
            lifecycleScope.launch {
                // Stop if the fragment is no longer attached
                val currContext = getSafeContext() ?: return@launch
                // This locale-adjusted context is used only for the success and failure toast
                // strings.
                val context = requireContext().updateLocale(
                    LocalLanguageManager.getMyLocalLanguageInfo(requireContext()).tag
                )
                GlobalLoading.show(currContext)

                WifiHelper.connectWifi(ssid, password) { connectResult ->
                    Log.i(TAG, "connectToWifi(): connectResult: $connectResult")
                    // If the fragment was removed while connecting, the result is only logged and
                    // no job is launched.
                    if (this@WifiManagerFragment.isAdded.not()) {
                        Log.i(TAG, "connectToWifi(): wifi 未添加: $isAdded")
                        return@connectWifi
                    }

                    mListeners.add(
                        lifecycleScope.launch {
                            // All UI work for the result runs here on Dispatchers.Main.
                            withContext(Dispatchers.Main) {

                                // This is checked again because the inner job runs after the outer
                                // check and may find the fragment detached.
                                getSafeContext() ?: return@withContext

                                GlobalLoading.dismiss()

                                when (connectResult) {
                                    true -> {
                                        // The toast text is the ssid followed by the localized
                                        // message. For example, a network named Home gives "Home "
                                        // plus the CONNECT_SUCCESS string.
                                        GlobalToasty.getInstance().showSuccess(
                                            "$ssid ${context.getString(R.string.CONNECT_SUCCESS)}"
                                        )
                                        if (fromWelcome) {
                                            SecureConfigManager.putBoolean("INIT_DEVICE_SYSTEM_PARAMS", true)
                                            // 如果是在欢迎页进来的, 那就重启应用
                                            val mainActivity = ActivityCollector.findActivityByClass(
                                                MainActivity::class.java
                                            )
                                            // The order matters: the existing MainActivity is
                                            // finished first, and skipSplashOnce is set before
                                            // start so the new launch can read it. The overlay
                                            // stays up during the switch, and only then is the
                                            // host activity finished.
                                            mainActivity?.finish()
                                            MainApplication.skipSplashOnce = true
                                            WindowManagerLoading.show()
                                            MainActivity.start(requireContext())
                                            requireActivity().finish()
                                        } else {
                                            // Outside the welcome flow, a successful join simply
                                            // returns to the previous page.
                                            goBack()
                                        }
                                    }
                                    // On failure the page stays open, so the user can correct the
                                    // password and tap Join again.
                                    false -> {
                                        GlobalToasty.getInstance().showError(
                                            "$ssid ${context.getString(R.string.CONNECT_FAILED)}"
                                        )
                                    }
                                }
                            }
                        }
                    )
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        // A callback that arrives after this still checks isAdded before launching anything.
        for (job in mListeners) {
            job.cancel()
        }
        mListeners.clear()

        Log.d(TAG, "onDestroy: ")

    }

}
