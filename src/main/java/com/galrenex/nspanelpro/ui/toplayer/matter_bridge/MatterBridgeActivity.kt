/*
 * Shows the Matter bridge screen: how many fabrics can be shown, a two-column grid of synchronized
 * devices with an empty-state placeholder, and a button that starts commissioning. onCreate binds
 * the views and resizes the empty image. It then wires the click handlers and registers remote
 * listeners, and finally builds the grid and loads the current device ids once. Fabric and
 * device-id changes arrive through Binder stubs and are handed to lifecycleScope before they touch
 * views. Commission state is only subscribed once the hub reports MatterBridgeService registered,
 * and it closes the dialog when commissioning stops. All subscription handles live in fields so
 * onDestroy can release them.
 */
package com.galrenex.nspanelpro.ui.toplayer.matter_bridge

import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.db.entity.FabricEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.fabric.FabricManager
import com.galrenex.common.manager.hardware.relay.RelayManager
import com.galrenex.common.manager.related_devices.RelatedDevicesManager
import com.galrenex.common.model.CommissionInfo
import com.galrenex.common.model.IFabricsChangedListener
import com.galrenex.common.model.IMatterBridgeCommissionInfoListener
import com.galrenex.common.model.IRelatedDeviceIdsChangedListener
import com.galrenex.common.model.IServiceRegistryListener
import com.galrenex.common.model.ISubscribeCallback
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.IMatterBridgeService
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.CoroutineScopeUtils
import com.galrenex.common.utils.ProcessUtils
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.adapter.matter_bridge.SynchronizedDeviceListAdapter
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.layout.Empty
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The views are lateinit, so every method that touches them depends on initViews having run first
 * in onCreate.
 */
class MatterBridgeActivity : BaseActivity() {
    private lateinit var navBar: CustomNavBar
    private lateinit var fabricSummaryItem: CKTouchableItem
    private lateinit var rvDevices: RecyclerView
    private lateinit var emptyBlock: Empty
    private lateinit var emptyImage: ImageView
    
    // 注册的监听与订阅回调
    private var commissionInfoSubscribeCallback: ISubscribeCallback? = null
    /**
     * Kept so that onDestroy can pass this same stub instance back to the hub to unregister it.
     */
    private var matterBridgeServiceRegistryListener: IServiceRegistryListener? = null
    private var fabricSubscribeCallback: ISubscribeCallback? = null
    private var relatedDevicesSubscribeCallback: ISubscribeCallback? = null
    /**
     * Assigned only in setupRecyclerView, the last step of onCreate; updateRelatedDeviceListUI
     * reads it on every refresh.
     */
    private lateinit var adapter: SynchronizedDeviceListAdapter


    /**
     * Chooses one of two style maps through VersionUtils.inchHandler, and the second branch goes
     * through orientationHandler as well; if the result is null the map is empty and
     * applyVersionStyles changes nothing.
     */
    private val versionStyles = VersionUtils.inchHandler(
        {
            mapOf(
                "emptyImage" to listOf(
                    VersionViewStyle.LayoutSizeStyle(170f, 138f)
                )
            )
        },
        {
            VersionUtils.orientationHandler(
                {
                    mapOf(
                        "emptyImage" to listOf(
                            VersionViewStyle.LayoutSizeStyle(300f, 250f)
                        )
                    )
                }
            )
        }
    ) ?: emptyMap()


    companion object {
        private const val TAG = "MatterBridgeActivity"
    }

    /**
     * initViews must come before applyVersionStyles and initListeners, because both use the
     * lateinit view fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_matter_bridge)

        initViews()
        applyVersionStyles()
        initListeners()
        startFabricsCollection()
        startRelatedDevicesCollection()
        setupRecyclerView()
    }

    private fun initViews() {
        navBar = findViewById(R.id.navBar)
        fabricSummaryItem = findViewById(R.id.fabricSummaryItem)
        rvDevices = findViewById(R.id.rvDevices)
        emptyBlock = findViewById(R.id.emptyBlock)
        // Looked up inside emptyBlock rather than the whole activity, so the id only has to be
        // unique within that block.
        emptyImage = emptyBlock.findViewById(R.id.emptyImage)

    }

    private fun applyVersionStyles() {
        // "emptyImage" is the only key either style map defines.
        versionStyles["emptyImage"]?.let { ViewStyleApplier.applyStyles(emptyImage, it) }
    }


    private fun initListeners() {
        navBar.setOnLeftButtonClickListener {
            finish()
        }

        navBar.setOnRightButtonClickListener {
            startCommissioning()
        }

        fabricSummaryItem.setOnClickListener {
            showMatterFabricListFragment()
        }

        // 注册数据接收器
        registerDataListener()
    }

    /**
     * Every registration happens in one coroutine and one try block. A RemoteException at any step
     * skips the steps after it and leaves their handle fields null, which onDestroy tolerates.
     * Other exception types are not caught here.
     */
    private fun registerDataListener() {
        // 注册数据接收器
        lifecycleScope.launch {
            try {
                // 创建回调，追踪配对状态变化
                val commissionInfoListener =  object : IMatterBridgeCommissionInfoListener.Stub() {
                    override fun onCommissionInfoChanged(commissionInfo: CommissionInfo) {
                        lifecycleScope.launch {
                            Log.d(TAG, "配对状态改变 $commissionInfo")
                            try {
                                // Only a false commissioning flag closes the dialog; updates
                                // saying commissioning is still on are only logged.
                                if (!commissionInfo.commissioning) {
                                    dismissCommissioningDialog()
                                }
                            } catch (e: Exception) {
                                Logger.e(TAG, "关闭配对弹窗失败: $e")
                            }
                        }
                    }
                }


                // 注册服务注册监听器
                // IMatterBridgeService 注册后开启配对状态监听
                matterBridgeServiceRegistryListener =  object : IServiceRegistryListener.Stub() {
                    override fun onRegistered(binder: IBinder) {
                        Logger.d(TAG, "MatterBridgeService 注册，开启配对状态监听")
                        val matterBridgeService = IMatterBridgeService.Stub.asInterface(binder)
                        // The returned handle replaces the field each time the service registers,
                        // and onUnregistered or onDestroy destroys it.
                        commissionInfoSubscribeCallback = matterBridgeService.registerCommissionInfoListener(commissionInfoListener)
                    }
                    override fun onUnregistered() {
                        // 析构
                        commissionInfoSubscribeCallback?.destroy()
                        commissionInfoSubscribeCallback = null
                    }
                }

                // 注册服务注册监听
                val serviceHub = ServiceHub.getInstance(this@MatterBridgeActivity)
                // The field was assigned by the previous statement, so the non-null assertion
                // holds here.
                serviceHub.registerServiceRegistryListener("MatterBridgeService", matterBridgeServiceRegistryListener!!)

                // 监听 Fabric 列表并显示数量
                val fabricManager = FabricManager.getInstance(this@MatterBridgeActivity)
                // The stored handle is what onDestroy calls destroy on to stop these change
                // callbacks.
                fabricSubscribeCallback = fabricManager.registerShowableFabricsChanged(object: IFabricsChangedListener.Stub() {
                    override fun onChanged(
                        oldList: List<FabricEntity>,
                        newList: List<FabricEntity>
                    ) {
                        lifecycleScope.launch {
                            // Only the new list's size is shown; for example, three fabrics set
                            // the right-hand text to "3".
                            val count = newList.size
                            fabricSummaryItem.setRightDesc(count.toString())
                        }
                    }
                })

                // 已同步项的监听和显示
                val relatedDevicesManager = RelatedDevicesManager.getInstance(this@MatterBridgeActivity)
                relatedDevicesSubscribeCallback = relatedDevicesManager.registerRelatedDeviceIdsChanged(object: IRelatedDeviceIdsChangedListener.Stub() {
                    override fun onChanged(
                        oldList: List<String>,
                        newList: List<String>
                    ) {
                        // No dispatcher switch here, because updateRelatedDeviceListUI starts its
                        // own coroutine on lifecycleScope.
                        updateRelatedDeviceListUI(newList)

                    }
                })
            } catch (e: RemoteException) {
                Logger.e(TAG, "注册数据监听器失败: $e")
            }
        }
    }

    /**
     * The hub listener is removed first so that no new commission subscription can be created, and
     * then the three handles are destroyed. The commission handle is also destroyed here in case
     * onUnregistered never fires. Everything sits in one try, so a failure part way skips the
     * remaining releases.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            matterBridgeServiceRegistryListener?.let {
                ServiceHub.getInstance()?.unregisterServiceRegistryListener("MatterBridgeService", it)
            }
            fabricSubscribeCallback?.destroy()
            fabricSubscribeCallback = null
            commissionInfoSubscribeCallback?.destroy()
            commissionInfoSubscribeCallback = null
            relatedDevicesSubscribeCallback?.destroy()
            relatedDevicesSubscribeCallback = null
        } catch (e: Exception) {
            Logger.e(TAG, "destroy Fail: $e")
        }
    }

    // ========== RecyclerView 相关 ==========

    private fun setupRecyclerView() {
        // Starts empty; the initial load below or a device-id change callback fills it.
        adapter = SynchronizedDeviceListAdapter(this, emptyList())
        val layoutManager = GridLayoutManager(this, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Items of view type 1 span both columns of the grid; every other item takes
                    // one column, so two of them share a row.
                    return if (adapter.getItemViewType(position) == 1) {
                        2 // 占满一行
                    } else {
                        1 // 占半行
                    }
                }
            }
        }
        
        rvDevices.layoutManager = layoutManager
        rvDevices.adapter = adapter
        
        // 初始化时立即刷新一次UI
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val relatedDevicesManager = RelatedDevicesManager.getInstance(this@MatterBridgeActivity)
                val relatedDeviceIds = relatedDevicesManager.getRelatedDeviceIds()
                updateRelatedDeviceListUI(relatedDeviceIds)
            } catch (e: RemoteException) {
                Logger.e(TAG, "获取已同步设备列表失败: $e")
            }
        }
    }

    /**
     * Loads the device entities for the given ids from DeviceRepository. It renames the panel's
     * own device when relays are supported, then switches between the empty block and the grid.
     * Each call starts a separate coroutine.
     */
    fun updateRelatedDeviceListUI(relatedDeviceIds: List<String>) {
        lifecycleScope.launch {
            // 根据 deviceIds 从数据库查询设备列表
            val deviceRepository = DeviceRepository.getInstance(this@MatterBridgeActivity)
            val allDevices = deviceRepository.getDevicesByIds(relatedDeviceIds)
            val childDeviceList = allDevices

            val finalList = childDeviceList.map { deviceEntity ->
                if (deviceEntity.deviceId == StaticDataManager.getDeviceID() && RelayManager.isSupportRelay()) {
                    val name = ConfigConstants.MATTER_RELAY_DISPLAY_NAME
                    deviceEntity.copy(name = name)
                } else {
                    deviceEntity
                }
            }

            // 在主线程更新 UI
            val isEmpty = finalList.isEmpty()
            // The empty block and the grid are never both visible, so an empty list hides the grid
            // entirely.
            emptyBlock.visibility = if (isEmpty) View.VISIBLE else View.GONE
            rvDevices.visibility = if (isEmpty) View.GONE else View.VISIBLE
            adapter.submitList(finalList)
        }
    }

    // ========== 配对相关 ==========

    private fun showCommissioningDialog() {
        // The tag must match the one that dismissCommissioningDialog looks up.
        val dialog = CommissioningDialogFragment()
        dialog.show(supportFragmentManager, "CommissioningDialog")
    }

    private fun dismissCommissioningDialog() {
        val fragment = supportFragmentManager.findFragmentByTag("CommissioningDialog")
        if (fragment is CommissioningDialogFragment) {
            // dismissAllowingStateLoss still closes the dialog after the activity state has been
            // saved, where a plain dismiss would throw.
            fragment.dismissAllowingStateLoss()
        }
    }

    /**
     * Shows the loading indicator and fetches the service, throwing if it is null. If the service
     * is not already commissioning, it starts commissioning and waits for the result. The dialog
     * opens either way once no error occurs, any exception becomes a NETWORK_DISABLE error toast,
     * and the loading indicator is always hidden at the end.
     */
    fun startCommissioning() {
        lifecycleScope.launch {
            try {
                GlobalLoading.show(this@MatterBridgeActivity)
                val service = ServiceHub.getInstance(this@MatterBridgeActivity).getMatterBridgeService() ?: error("MatterBridgeService 为 null")
                // When commissioning is already running, the start call is skipped and only the
                // dialog is shown again.
                if (!service.getCommissionInfo().commissioning) {
                    val currentProcessName = ProcessUtils.getCurrentProcessName(this@MatterBridgeActivity)
                    Log.d(TAG, "发送消息的当前进程名称 $currentProcessName")

                    // 调用跨进程方法
                    val result = try {
                        // This suspends until the service calls the callback.
                        CoroutineScopeUtils.launchWithAwaitResult(this) { callback ->
                            service.handleCommission(true, 900, callback)
                        }
                    } catch (e: RemoteException) {
                        // A RemoteException is turned into false, so it falls into the error
                        // below; other exceptions go straight to the outer catch.
                        Logger.e(TAG, "开启配对失败: $e")
                        false
                    }

                    if (!result) {
                        // error throws IllegalStateException, which the outer catch turns into the
                        // error toast, so the dialog is not shown.
                        error("handleCommission 执行失败")
                    }
                }
                
                // 展示配对弹框
                showCommissioningDialog()
            } catch (e: Exception) {
                Logger.e(TAG, "进入配对失败: $e")
                GlobalToasty.getInstance(this@MatterBridgeActivity).showError(getString(R.string.NETWORK_DISABLE))
            } finally {
                // Runs on success and on failure, so the loading overlay never stays up.
                GlobalLoading.dismiss()
            }
        }
    }

    // ========== 弹框方法 ==========
    
    private fun showMatterFabricListFragment() {
        // The fragment replaces android.R.id.content and so covers the activity's layout; the back
        // stack entry lets Back return to this screen.
        val fragment = MatterFabricListFragment()
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment)
            .addToBackStack("MatterFabricList")
            .commit()
    }

    // ========== 空实现方法 ==========

    fun startFabricsCollection() {
    }

    /**
     * Called from onCreate like startFabricsCollection, but both bodies are empty, so neither call
     * has any effect.
     */
    fun startRelatedDevicesCollection() {
    }
}
