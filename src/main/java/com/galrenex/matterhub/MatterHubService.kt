/*
 * Android service that hosts the Matter hub. Each IMatterHubService override forwards its call
 * unchanged to MatterHubManager or MatterRequestGate, and callers in the same process reach the
 * instance through MatterHubServiceBinder. The companion starts the service with an explicit
 * intent and keeps a process-wide Context. Each onStartCommand stores that Context, then registers
 * the websocket listeners before initializing MatterHubManager inside lifecycleScope; onDestroy
 * releases the manager.
 */
package com.galrenex.matterhub

import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IMatterHubService

import kotlinx.coroutines.launch

import org.json.JSONObject

class MatterHubService : LifecycleService(),IMatterHubService {

    /** 创建MatterHubServiceBinder实例*/
    private val binder = MatterHubServiceBinder(this)

    /**
     * This binder hands back the service object itself, so a client in the same process casts the
     * IBinder from onBind to this type and calls getService.
     */
    class MatterHubServiceBinder(private val mMatterHubService: MatterHubService) : Binder() {
        fun getService(): MatterHubService = mMatterHubService
    }

    /**
     * Matter设备关系 diff (与服务器上同步)
     */
    override suspend fun diffMatterSubDeviceAndRelation(){
        MatterHubManager.diffMatterSubDeviceAndRelation()
    }

    /**
     * 首页Request阻塞锁 更新
     */
    override fun updateHomePageRequestPending(pending: Boolean)
    {
        // The flag goes straight to MatterRequestGate, the gate that subscription attempts wait on
        // through awaitHomePageRequestFinished before doing any work.
        MatterRequestGate.updateHomePageRequestPending(pending)
    }

    /**
     * @param context [Context]
     * @param deviceId [String] 注意是字符串
     * @param queryParams [Map]查询参数
     * @return @[Int] 错误码
     */
    override suspend fun requestMatterStatusChange(
        context: Context,
        deviceId: String,
        queryParams: Map<String, Any>
    ) : Int
    {
        // The manager's error code is returned as is, with no mapping or catching in this layer.
        return MatterHubManager.requestMatterStatusChange(context, deviceId, queryParams)
    }

    /**
     * 从服务器删除matter设备
     */
    override suspend fun handleRemoveMatterMsg(nodeIdStr: String){
        MatterHubManager.handleRemoveMatterMsg(nodeIdStr)
    }

    /**
     * @param context android 上下文对象
     * @param deviceId [String] 注意是字符串
     * @param queryParams [Map] 查询参数
     * @param serverMessage [Map] 消息
     * @return @[Map]
     * 根据从服务器收到的数据向Matter设备发送请求
     */
    override suspend fun sendMatterRequest(
        context: Context,
        deviceId: String,
        queryParams: Map<String, Any>,
        serverMessage: Map<String, Any?>?
    ) : Map<String, Any> {
        // The server message may be null and is passed on as it is; the reply map comes straight
        // from the manager.
        return MatterHubManager.sendMatterRequest(context, deviceId, queryParams, serverMessage)
    }

    /**
     * 添加下发
     */
    override suspend fun handleMatterNodeManagementNotify(params: JSONObject){
        MatterHubManager.handleMatterNodeManagementNotify(params)
    }

    /**
     * 服务器返回 开始订阅matter设备请求ACK
     * @param [JSONObject] [params]
     */
    override suspend fun handleServerSubscribeMsg(params: JSONObject): Boolean{
        return MatterHubManager.handleServerSubscribeMsg(params)
    }

    /**
     * 服务器返回 停止订阅matter设备请求ACK
     * @param [JSONObject] [params]
     */
    override suspend fun handleServerUnSubscribeMsg(params : JSONObject):Boolean{
        return MatterHubManager.handleServerUnSubscribeMsg(params)
    }

    companion object {
        private const val TAG = "MatterHubService"

        /**
         * 通过此意图来开启 MatterHub 服务
         */
        const val START_MATTER_HUB_SERVICE  = "com.galrenex.matterhub.START_SERVICE"

        /**
         * It is set in onStartCommand, so reading it before the first start command throws
         * UninitializedPropertyAccessException. Later starts set it to the same service again.
         */
        lateinit var applicationContext : Context

        /**
         * 启动 MatterHub 服务
         */
        fun startMatterHubService(context : Context){
            // This is an explicit component intent; the action rides along with it, but
            // onStartCommand runs the same setup whatever the action is.
            val intent : Intent = Intent(context, MatterHubService::class.java)
            intent.action = START_MATTER_HUB_SERVICE
            context.startService(intent)
            Logger.d("MATTER_HUB", "MatterHubService startService")
        }

        /**
         * 注册首次发现Matter设备的回调
         */
        fun registerFirstDiscoveredMatterDeviceListener(block: () -> Unit){
            // This only forwards the block to the MatterHubManager object, so registering it needs
            // no running service instance.
            MatterHubManager.registerFirstDiscoveredMatterDeviceListener(block)
        }
    }

    /**
     * Service生命周期调用
     */
    override fun onCreate() {
        // super.onCreate runs first so that LifecycleService can dispatch its create event.
        super.onCreate()
        Logger.d("MATTER_HUB", "MatterHubService MatterHub 服务创建!")

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This runs on every startService call, so each call repeats the listener registration and
        // initialize in a new coroutine.
        super.onStartCommand(intent, flags, startId)
        Logger.d("MATTER_HUB", "MatterHubService MatterHub 服务启动")

        //全局上下文赋值
        MatterHubService.applicationContext = this@MatterHubService

        //入口 完整协程域
        lifecycleScope.launch {
            //注册监听器
            MatterHubWebSocketManager.registerListeners()
            //初始化MatterHubManager
            MatterHubManager.initialize(applicationContext)

        }
        // If the process is killed, Android does not recreate the service until startService is
        // called again, so the setup above does not rerun on its own.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d("MATTER_HUB", "MatterHubService MatterHub 服务销毁")
        // The manager is released on each destroy; a later start calls initialize again through
        // onStartCommand.
        MatterHubManager.release()
    }

    /**
     * 返回Binder
     */
    override fun onBind(intent: Intent): IBinder {
        // Calling super lets LifecycleService record the bind as a lifecycle event before the
        // binder is returned.
        super.onBind(intent)
        return binder
    }
}
