/*
 * Runs a Bluetooth settings page with an on/off switch, a list of bonded peripherals and a list of
 * other discovered peripherals, all fed by the view model. onCreateView asks the view model to
 * init data, inflates the layout and wires every view in initBaseView. onViewCreated then calls
 * load and observes the switch status and the peripheral map, whose entries it splits by the
 * bonded flag into the two adapters. Tapping an item either opens the control menu or starts a
 * connect or pair-and-connect coroutine with a loading overlay and a failure dialog. The menu
 * keeps the tapped peripheral in operatingPeripheralInfo until it is hidden, and destroying the
 * view stops the scan.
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
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.ble.data.PeripheralModelInfo
import com.galrenex.nspanelpro.ui.adapter.settings.SettingBluetoothAdapter
import com.galrenex.nspanelpro.ui.common.GlobalDialog
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.BluetoothSettingViewModel
import com.galrenex.nspanelpro.utils.DensityUtils
import com.veltaFen.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class BluetoothSettingFragment() : Fragment() {
    // The title is kept in the arguments, so the page that the fragment manager makes again
    // through the no-arg constructor shows it too.
    constructor(headerTitle: String) : this() {
        arguments = Bundle().apply { putString("headerTitle", headerTitle) }
    }

    /**
     * Falls back to an empty title when the key is missing, but requireArguments throws if the
     * fragment was built through the no-arg constructor with no arguments set.
     */
    val headerTitle: String get() = requireArguments().getString("headerTitle", "")

    private val viewModel: BluetoothSettingViewModel by viewModels()

    /**
     * These views are assigned only in initBaseView, so reading any of them before onCreateView
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View
    private lateinit var bleStatusImageView: ImageView
    private lateinit var progressBarGroup: View
    private lateinit var settingMyBleDeviceDesc: TextView
    private lateinit var settingBondedBleAdapter: SettingBluetoothAdapter
    private lateinit var settingAvailableBleAdapter: SettingBluetoothAdapter


    private lateinit var settingBleControlLayout: View
    private lateinit var settingDisConnectBle: TextView
    private lateinit var settingForgetBle: TextView
    private lateinit var settingBleCancel: TextView

    /**
     * Each map emission replaces these lists with new instances and hands them to the adapters
     * through updateData.
     */
    private var bondedPeripheralList = mutableListOf<PeripheralModelInfo>()
    private var availablePeripheralList = mutableListOf<PeripheralModelInfo>()

    /**
     * Holds a copy of the peripheral whose menu is open, and is null while the menu is hidden, so
     * the menu buttons then do nothing to the view model.
     */
    private var operatingPeripheralInfo: PeripheralModelInfo? = null


    private val onDisconnectBleListener = View.OnClickListener {
        operatingPeripheralInfo?.let { viewModel.disconnect(it.id) }
        hiddenPeripheralMenu()
    }
    /**
     * Chooses between the two view model calls by the connected flag captured when the menu
     * opened, not by the peripheral's current state.
     */
    private val onForgetBleListener = View.OnClickListener {
        operatingPeripheralInfo?.let {
            if (it.connected) {
                viewModel.disconnectAndUnpairPeripheral(it.id)
            } else {
                viewModel.unpairPeripheral(it.id)
            }
        }
        hiddenPeripheralMenu()
    }
    private val onCancelBleListener = View.OnClickListener {
        hiddenPeripheralMenu()
    }

    /**
     * Pops this page if the activity's back stack has entries, otherwise closes the whole
     * activity.
     */
    private val onBackClick: () -> Unit = {
        if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
            requireActivity().supportFragmentManager.popBackStack()
        } else {
            requireActivity().finish()
        }
    }


    private val onBoundItemClickItemListener: SettingBluetoothAdapter.ItemClickListener =
        object : SettingBluetoothAdapter.ItemClickListener {
            override fun onItemClick(info: PeripheralModelInfo, type: SettingBluetoothAdapter.ItemClickType) {
                Log.i(TAG, "onBoundItemClickItemListener onItemClick info: $info")
                handleBleItemClick(info, type)
            }
        }


    private val onAvailableItemClickItemListener: SettingBluetoothAdapter.ItemClickListener =
        object : SettingBluetoothAdapter.ItemClickListener {
            override fun onItemClick(info: PeripheralModelInfo, type: SettingBluetoothAdapter.ItemClickType) {
                handleBleItemClick(info, type)
            }
        }

    /**
     * Repeated taps on the peripheral the view model is already connecting are ignored. A
     * connected peripheral, or any tap of type INFO, opens the menu. Otherwise a connection
     * starts, for example a tap that is not INFO on an unconnected, unbonded device runs
     * pairAndConnect.
     */
    fun handleBleItemClick(info: PeripheralModelInfo, type: SettingBluetoothAdapter.ItemClickType) {
        try {
            if (info.id == viewModel.connectingPeripheralId) {
                Log.i(TAG, "正在连接中 id: ${info.id}, 重复发起连接")
                return
            }
            if (info.connected || type == SettingBluetoothAdapter.ItemClickType.INFO) {
                openPeripheralMenu(info)
            } else {
                // The coroutine is tied to the view lifecycle and is cancelled when the view is
                // destroyed. The inner catch also swallows that cancellation, so the dismiss call
                // below still runs.
                viewLifecycleOwner.lifecycleScope.launch {
                    try {
                        GlobalLoading.show(requireContext())
                        // A bonded peripheral is only connected; an unbonded one is paired first,
                        // and the same failure dialog follows either a false result or an
                        // exception other than the cancellation of leaving the page.
                        val connectResult = if (info.bonded) {
                            viewModel.connect(info.id)
                        } else {
                            viewModel.pairAndConnect(info.id)
                        }
                        Log.i(TAG, "connectResult: $connectResult")
                        if (!connectResult) {
                            handleConnectFail(info)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "connect or pairAndConnect ble catch error: ${e.message}", e)
                        if (e !is CancellationException) handleConnectFail(info)
                    }
                    GlobalLoading.dismiss()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "connect ble catch error: ${e.message}", e)
        }
    }

    /**
     * Shows the dialog only for a peripheral with a non-empty name, which replaces the "%string"
     * token in the resource text. A nameless peripheral fails silently apart from the log.
     */
    fun handleConnectFail(info: PeripheralModelInfo) {
        val bleName = info.name
        if (!bleName.isNullOrEmpty()) {
            val dialogConfigInfo = GlobalDialog.NormalDialogConfigInfo(
                title = getString(R.string.IN_PAIRING_MODE_AND_WITHIN_RANGE).replace("%string", bleName),
                headerImageId = R.drawable.dialog_warn_origin,
                confirmText = getString(R.string.GOT_IT),
                confirmBackgroundColor = R.drawable.gray_button_background,
            )
            GlobalDialog.NormalDialogFragment(dialogConfigInfo).show(requireActivity().supportFragmentManager, "")
        }
    }


    fun openPeripheralMenu(info: PeripheralModelInfo) {
        // A copy is stored so that later list emissions cannot alter the peripheral the menu acts
        // on.
        operatingPeripheralInfo = info.copy()
        settingBleControlLayout.visibility = View.VISIBLE
        // Disconnect is offered only for a connected peripheral, while forget and cancel stay
        // visible in both cases.
        if (info.connected) {
            settingDisConnectBle.visibility = View.VISIBLE
        } else {
            settingDisConnectBle.visibility = View.GONE
        }
    }

    fun hiddenPeripheralMenu() {
        settingBleControlLayout.visibility = View.GONE
        operatingPeripheralInfo = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.load()
        // Observers use the view lifecycle owner, so they are removed with the view and re-added
        // on the next onViewCreated.
        viewModel.bleSwitchStatus.observe(viewLifecycleOwner) { bleSwitchStatus ->
            bleStatusImageView.setImageResource(if (bleSwitchStatus) R.drawable.common_switch_on else R.drawable.common_switch_off)
            progressBarGroup.visibility = if (bleSwitchStatus) View.VISIBLE else View.GONE
        }
        viewModel.blePeripheralModelList.observe(viewLifecycleOwner) { blePeripheralModelList ->
            Log.i(TAG, "blePeripheralModelList observe data: $blePeripheralModelList")
            // Entries with null values fall into neither list. For a map {a: bonded, b: unbonded,
            // c: null}, the bonded list is [a] and the available list is [b].
            bondedPeripheralList = blePeripheralModelList.filter { it.value?.bonded == true }.values.filterNotNull().toMutableList()
            settingMyBleDeviceDesc.visibility = if (bondedPeripheralList.isNotEmpty()) View.VISIBLE else View.GONE
            availablePeripheralList = blePeripheralModelList.filter { it.value?.bonded == false }.values.filterNotNull().toMutableList()
            settingBondedBleAdapter.updateData(bondedPeripheralList)
            settingAvailableBleAdapter.updateData(availablePeripheralList)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Runs on every view creation, including when the page returns from the back stack.
        viewModel.initData()
        rootView = inflater.inflate(R.layout.setting_ble_fragment, container, false)
        initBaseView()
        return rootView
    }

    fun initBaseView() {
        rootView.findViewById<CustomNavBar>(R.id.bleSettingDetailHeader).apply {
            visibility = View.VISIBLE
            setTitle(headerTitle)
            setOnLeftButtonClickListener(onBackClick)
        }

        settingBleControlLayout = rootView.findViewById(R.id.settingBleControlLayout)
        settingDisConnectBle = settingBleControlLayout.findViewById(R.id.settingDisConnectBle)
        settingDisConnectBle.setOnClickListener(onDisconnectBleListener)
        settingForgetBle = settingBleControlLayout.findViewById(R.id.settingForgetBle)
        settingForgetBle.setOnClickListener(onForgetBleListener)
        settingBleCancel = settingBleControlLayout.findViewById(R.id.settingBleCancel)
        settingBleCancel.setOnClickListener(onCancelBleListener)

        val bleSettingSwitchItem = rootView.findViewById<View>(R.id.bleSettingSwitchItem)
        val settingNormalItemNameTextView = bleSettingSwitchItem.findViewById<TextView>(R.id.settingNormalItemName)
        settingNormalItemNameTextView.text = getString(R.string.BLUETOOTH)

        settingMyBleDeviceDesc = rootView.findViewById(R.id.settingMyBleDeviceDesc)
        // On first creation the list is still empty, so the heading starts hidden until the
        // observer reports bonded peripherals.
        settingMyBleDeviceDesc.visibility = if (bondedPeripheralList.isNotEmpty()) View.VISIBLE else View.GONE

        bleStatusImageView = bleSettingSwitchItem.findViewById(R.id.settingNormalEndIcon)
        bleStatusImageView.visibility = View.VISIBLE
        // Sets the icon from the current value before the observer fires, treating null as off.
        bleStatusImageView.setImageResource(if (viewModel.bleSwitchStatusValue == true) R.drawable.common_switch_on else R.drawable.common_switch_off)
        val bleStatusImageViewParam = bleStatusImageView.layoutParams
        // Forces the switch icon to 75 by 40 dp, converted to pixels for the current display.
        bleStatusImageViewParam.width = DensityUtils.dpToPx(requireContext(), 75f)
        bleStatusImageViewParam.height = DensityUtils.dpToPx(requireContext(), 40f)
        bleStatusImageView.layoutParams = bleStatusImageViewParam
        // The tap only asks the view model to toggle, and the new icon arrives through the
        // bleSwitchStatus observer.
        bleStatusImageView.setOnClickListener {
            viewModel.setBleSwitchStatus()
        }

        progressBarGroup = rootView.findViewById(R.id.progressBarGroup)
        progressBarGroup.visibility = if (viewModel.bleSwitchStatusValue == true) View.VISIBLE else View.GONE


        val settingMyBindingBleLayoutManager = LinearLayoutManager(requireContext())
        val settingMyBindingBleList = rootView.findViewById<RecyclerView>(R.id.settingMyBindingBleList)
        settingMyBindingBleList.layoutManager = settingMyBindingBleLayoutManager
        // The adapter starts with the current list instance and later receives each replacement
        // list through updateData.
        settingBondedBleAdapter = SettingBluetoothAdapter(bondedPeripheralList, onBoundItemClickItemListener)
        settingMyBindingBleList.adapter = settingBondedBleAdapter

        val settingScanningBleLayoutManager = LinearLayoutManager(requireContext())
        val settingScanningBleList = rootView.findViewById<RecyclerView>(R.id.settingScanningBleList)
        settingScanningBleList.layoutManager = settingScanningBleLayoutManager
        settingAvailableBleAdapter = SettingBluetoothAdapter(availablePeripheralList, onAvailableItemClickItemListener)
        settingScanningBleList.adapter = settingAvailableBleAdapter

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops scanning whenever the view goes away, including when another fragment is pushed
        // over this one.
        viewModel.stopScan()
    }

    companion object {
        private const val TAG = "BluetoothSettingFragment"
    }

}
