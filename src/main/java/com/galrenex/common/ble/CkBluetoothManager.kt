/*
 * Keeps one app-wide view of Bluetooth peripherals and drives a BleManager from it. initialize
 * must run first: it creates the manager and reads the saved on/off flag, and load or enable then
 * registers an event listener, rebuilds the peripheral map from bonded and connected devices, and
 * starts a scan repeated every 12 seconds. Manager events (discover, A2DP connect and disconnect)
 * and user calls (connect, pair, unpair) change state only by publishing a new copy of the map
 * into a StateFlow. Two advert listeners run on their own: one sends parsed packets to the
 * registered BleDeviceCallback, and the other sends raw packets to a shared flow.
 */
package com.galrenex.common.ble

import android.content.Context
import android.util.Log
import com.galrenex.common.ble.data.BleAdvPacket
import com.galrenex.common.ble.data.PeripheralModelInfo
import com.galrenex.common.ble.data.convertMapToPeripheralModelInfo
import com.galrenex.common.ble.provider.BleManager
import com.galrenex.common.ble.util.clearInterval
import com.galrenex.common.ble.util.parseBluetoothData
import com.galrenex.common.ble.util.setInterval
import com.galrenex.common.setting_config.SecureConfigManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 蓝牙广播信息监听 统一用 CkBluetoothManager 进行管理
 *
 */
object CkBluetoothManager {
   private const val TAG = "CkBluetoothManager"
   /**
    * Set only in initialize; any method reaching it before then throws, even through the ?. calls,
    * because a lateinit read happens before the safe call is checked.
    */
   private lateinit var myBleManager: BleManager

   /**
    * 12 * 1000 = 12000 ms; scan passes it as both setInterval arguments and logs it as the rescan
    * period.
    */
   private const val SCAN_INTERVAL = 12 * 1000L

    // 扫描的时间
    private const val SCAN_SECONDS = 0

   /**
    * Mirrors the saved BLUETOOTH_ENABLED setting: initialize seeds it and onEnabledChange flips
    * it.
    */
   private val _enabled = MutableStateFlow<Boolean>(false)
   val enabled: StateFlow<Boolean> = _enabled.asStateFlow()

   // 扫描到的外设的map
   private val _peripheralMap = MutableStateFlow<MutableMap<String, PeripheralModelInfo>>(
      mutableMapOf()
   )
   //暴露映射的 外设对应ID的只读流
   val peripheralMap: StateFlow<MutableMap<String, PeripheralModelInfo>> = _peripheralMap.asStateFlow()

   // 正在连接的外设id
   private val _connectingPeripheralId = MutableStateFlow<String?>(null)
   /**
    * Non-null while a connect is pending; connect refuses every new request until onConnect or the
    * failure path clears it.
    */
   val connectingPeripheralId: StateFlow<String?> = _connectingPeripheralId.asStateFlow()

   // 正在配对的外设id
    private val _bondingPeripheralId = MutableStateFlow<String?>(null)
    /**
     * Non-null while pair is running; pair refuses other requests until it is cleared.
     */
    val bondingPeripheralId: StateFlow<String?> = _bondingPeripheralId.asStateFlow()

   /**
    * Handle returned by addBleEventListener in enable and passed back to removeBleEventListener in
    * disable and destroy.
    */
   private var bluetoothEventListenerId: Int? = null
   /**
    * Repeating rescan job from scan. clearScanTimerIfNeed runs before a new one is stored, so this
    * holds at most the latest timer.
    */
   private var scanTimerJob: Job? = null

   val bluetoothEnabled: Boolean
      get() = _enabled.value


   /**
    * 蓝牙设备回调
    */
    private var bleDeviceCallback: BleDeviceCallback? = null
    /**
     * Only one callback is held, and a new one replaces the old. While none is set,
     * handleAdvBluetooth still parses packets but delivers them nowhere.
     */
    fun setBleDeviceCallback(callback: BleDeviceCallback) {
        this.bleDeviceCallback = callback
    }
    fun removeBleDeviceCallback() {
        this.bleDeviceCallback = null
    }


   private fun setEnabled(value: Boolean) {
      _enabled.value = value
   }

   /**
    * 更新某个 peripheral 的内容
    * @param peripheral PeripheralModelInfo
    */
   private fun updatePeripheralMap(peripheral: PeripheralModelInfo) {
      // Works on a copy because StateFlow only emits when the new value differs by equals from the
      // old one. Mutating the held map in place would change it under collectors without notifying
      // them.
      val currentMap = _peripheralMap.value.toMutableMap()
      currentMap[peripheral.id] = peripheral
      _peripheralMap.value = currentMap
   }

   private fun clearPeripheralMap() {
      _peripheralMap.value = mutableMapOf()
   }

   /**
    * 移除某个 peripheral 的内容
    * @param peripheralId String
    */
   private fun removePeripheralById(peripheralId: String) {
      // filterKeys builds a new map, so the removal is published. An id that is not in the map
      // yields an equal map and no emission.
      _peripheralMap.value = _peripheralMap.value
         .filterKeys { it != peripheralId }
         .toMutableMap()
   }

   private fun setConnectingPeripheralId(peripheralId: String?) {
      _connectingPeripheralId.value = peripheralId
   }
   private fun setBondingPeripheralId(peripheralId: String?) {
      _bondingPeripheralId.value = peripheralId
   }
   /**
    * Reads the current snapshot; returns null for an id that was never added or has been removed.
    */
   fun getPeripheralById(peripheralId: String): PeripheralModelInfo? {
      return peripheralMap.value[peripheralId]
   }

  /**
   * 初始化
   * @param context Context
   */
    fun initialize(
       context: Context,
     ) {
       myBleManager = BleManager(context)
        // Only records the saved choice here; load is what acts on it by calling enable.
        val bleEnableStatus = SecureConfigManager.getBoolean(
            "BLUETOOTH_ENABLED"
        )
        Log.i(TAG, "initialize(): bleEnableStatus: $bleEnableStatus")
        setEnabled(bleEnableStatus)

       val map = mutableMapOf("isClassic" to true)
       myBleManager.start(map)

    }
   /**
    * 栈顶 scan 后搜索结束
    * @param map Map<*, *>
    */
   fun onBleManagerStopScan(map: Map<*, *>) {
      // Only logs; the scan timer started in scan issues the next scan regardless.
      Log.i(TAG, "onBleManagerStopScan(): map: $map")
   }

   /**
    * 搜索某外设成功
    * @param map Map<*, *>
    */
   fun onBleManagerDiscoverPeripheral(map: Map<*, *>){
      Log.i(TAG, "onBleManagerDiscoverPeripheral(): map: $map")

      // An empty event map is ignored.
      if (map.isNotEmpty()) {
         val peripheralModelInfo = convertMapToPeripheralModelInfo(map as Map<String, Any>)
         val isConnected = peripheralModelInfo.advertising.isConnectable
         // Membership is read from the snapshot before any update in this call.
         val containsKey = peripheralMap.value.containsKey(peripheralModelInfo.id)

            // Four cases. Connectable and unknown: added. Connectable and already known:
            // untouched, so the stored bonded and connected flags survive a fresh advert. Not
            // connectable (false or null) and known: removed. Not connectable and unknown:
            // ignored.
            if (isConnected == true) { // 说明此时这个外设可连接并且接收广播了
                // 此时如果 peripheralMap 里不存在 该对象id 需要添加
                if (containsKey == false) {
                    Log.i(TAG, "onBleManagerDiscoverPeripheral 添加外设 peripheral.id: ${peripheralModelInfo.id} name: ${peripheralModelInfo.name}")
                    updatePeripheralMap(peripheralModelInfo)
                    return
                }

            } else if ((isConnected == false || isConnected == null) && containsKey == true) {
                // 如果外设不可连接了 并且 peripheralMap 中存在 把这个移除
                Log.i(TAG, "onBleManagerDiscoverPeripheral 移除外设 peripheral.id: ${peripheralModelInfo.id}")
                removePeripheralById(peripheralModelInfo.id)
                return
            }
         }
      }

   /**
    * A2dp连接成功的回调
    * @param map Map<*, *>
    */
   fun onBleManagerConnectA2dpPeripheral(map: Map<*, *>) {
      Log.i(TAG, "onBleManagerConnectA2dpPeripheral(): map: $map")
      // Both casts throw if the event lacks these keys or holds other types.
      val peripheralId = map["peripheral"] as String
      val status = map["status"] as Int

      // Any nonzero status counts as failure and leaves the pending id and the map unchanged.
      if (status != 0) {
         Log.i(TAG, "onBleManagerConnectA2dpPeripheral >> 连接失败, status: $status")
         return
      }
      Log.i(TAG, "onBleManagerConnectA2dpPeripheral >> 连接成功, status: $status")
      // The source string only appears in onConnect's logs; an event-reported connection is
      // handled exactly like one from connect.
      onConnect(peripheralId, "event")


   }

   /**
    * A2dp断开连接成功的回调
    * @param map Map<*, *>
    */
   fun onBleManagerDisconnectA2dpPeripheral(map: Map<*, *>) {
      Log.i(TAG, "onBleManagerDisconnectA2dpPeripheral(): map: $map")
      val peripheralId = map["peripheral"] as String
      val status = map["status"] as Int


      // A nonzero status leaves the stored connected flag as it is.
      if (status != 0) {
         Log.i(TAG, "onBleManagerDisconnectA2dpPeripheral >> 断开连接失败, status: $status")
         return
      }
      Log.i(TAG, "onBleManagerDisconnectA2dpPeripheral >> 已断开连接, status: $status")
      onDisconnect(peripheralId, "event")
   }


    /**
     *  设备接口的监听 通过注册的监听的事件类型 传递回调的值
     */
    private val bluetoothEventListener: BleManager.BleEventListener = object : BleManager.BleEventListener {
        // Dispatches by event name; any other name is ignored.
        override fun onEvent(eventName: String, map: Map<*, *>) {
            when (eventName) {
                "BleManagerStopScan" -> onBleManagerStopScan(map)//在栈顶使用scan方法后，扫描结束时
                "BleManagerDiscoverPeripheral" -> onBleManagerDiscoverPeripheral(map)// 搜索到某一新设备时（可能是传统蓝牙或低功耗蓝牙）
                "BleManagerConnectA2dpPeripheral" -> onBleManagerConnectA2dpPeripheral(map)// A2dp连接成功的回调
                "BleManagerDisconnectA2dpPeripheral" -> onBleManagerDisconnectA2dpPeripheral(map)// A2dp断开连接的时的回调
            }
        }
    }

    /**
     *  首次加载
     */
      suspend fun load() {
      Log.i(TAG,"load(): start")

      // Bluetooth resumes only if it was saved as enabled; otherwise load just logs.
      if(enabled.value) {
         enable()
      }

   }


    /**
     * 开启设备接口 获取
     */
    suspend fun enable() {
        // Registered before scanning so discovery events from the scan below reach
        // onBleManagerDiscoverPeripheral.
        bluetoothEventListenerId = myBleManager.addBleEventListener(bluetoothEventListener)

       // 获取当前连接的外设和已配对的外设
        clearPeripheralMap()
      // Runs after the map is cleared, so the map is rebuilt from the manager's current bonded and
      // connected lists before the scan adds connectable devices.
      getPeripherals()
       // 扫描外设
      scan()
   }
   /**
    * 关闭设备接口
    * @param profile BluetoothProfile
    */
    suspend fun disable(profile: BluetoothProfile): Unit {

       //移除的监听
       myBleManager.removeBleEventListener(bluetoothEventListenerId)
       // 断开所有连接的外设
      disconnectAll(profile)
       // 停止扫描
        stopScan()
       // 清空外设数据
        clearPeripheralMap()

    }

    /**
     * 启用变更外设
     */
    suspend fun onEnabledChange(profile: BluetoothProfile) {
       // Toggles rather than sets: each call flips the current value, saves it, then enables or
       // disables to match.
       val newValue = !enabled.value
      setEnabled(newValue)
      SecureConfigManager.putBoolean("BLUETOOTH_ENABLED", newValue)

       if (enabled.value) {
          CkBluetoothManager.enable()
       } else {
          CkBluetoothManager.disable(profile)
       }
    }

    /**
     * 扫描搜索外设
     */
    suspend fun scan() {
       Log.i(TAG, "scan(): scan >>")
      // 先停止掉之前的扫描定时器
      clearScanTimerIfNeed()


      // These values go to BleManager.scan as given. The same map and empty UUID list are reused
      // by every timed rescan.
      val options = mapOf(
         "numberOfMatches" to 3,
         "matchMode" to 1,
         "scanMode" to 0,
         "callbackType" to 1,
         "reportDelay" to 0
      )
      val serviceUUIDs: List<String> = emptyList<String>()
      myBleManager?.scan(serviceUUIDs, SCAN_SECONDS, options)
       Log.i(TAG, "scan(): scan >> 开始扫描了")

       // 定时重新扫描
       scanTimerJob = setInterval(SCAN_INTERVAL, SCAN_INTERVAL) {
          // Runs inside the interval job rather than the caller's coroutine, and keeps repeating
          // until clearScanTimerIfNeed or destroy cancels it.
          myBleManager?.scan(serviceUUIDs, SCAN_SECONDS, options)
          Log.i(TAG, "scan(): scan >> 定时 $SCAN_INTERVAL" + "ms 的扫描开始了")
       }
    }


    /**
     * 停止扫描
     */
     suspend fun stopScan() {
        Log.i(TAG, "stopScan(): >>")
       // 清除掉 定时器
       clearScanTimerIfNeed()

       Log.i(TAG, "stopScan >> remove onBleManagerStopScan BleManagerDiscoverPeripheral BleManagerDisconnectPeripheral 事件监听")

       // Only the timer and the scan stop here; the event listener is removed in disable and
       // destroy.
       myBleManager?.stopScan()

       Log.i(TAG, "stopScan >> 已停止扫描")
    }

    /**
     * 清除定时器
     */
    fun clearScanTimerIfNeed() {
        Log.i(TAG, "clearScanTimerIfNeed >> >> scanTimerJob: $scanTimerJob")
        // 如果 扫描的定时器 有才进行清除
      val timer = scanTimerJob
        // Calling it twice is harmless: the second call finds scanTimerJob null and does nothing.
        if(timer != null) {
            clearInterval(timer)
            scanTimerJob = null
        }
    }

    /**
     * 获取已配对和已连接的外设
     */
     fun getPeripherals() {
        // 获取已配对的外设
        val bondedPeripherals =  myBleManager.getBondedPeripherals()
        // 保存已配对的外设到对应的数据结构中
        val bondedPeripheralsList = bondedPeripherals.map { convertMapToPeripheralModelInfo(it) }

       Log.i(TAG,"getPeripherals >> bondedPeripherals: $bondedPeripheralsList")

        // Bonded devices go in first, as copies with bonded set to true. An id already in the map
        // keeps its existing entry.
        for (bondedPeripheral in bondedPeripheralsList) {
            if (peripheralMap.value.containsKey(bondedPeripheral.id)) {
                Log.i(TAG, "getPeripherals >> 外设已存在 peripheral.id: ${bondedPeripheral.id} name: ${bondedPeripheral.name}")
                continue
            }
            val copy = bondedPeripheral.copy()
            copy.bonded = true
            updatePeripheralMap(copy)
        }

        // 获取已经连接的外设
        val connectedPeripherals = myBleManager.getConnectedA2dpPeripherals()
        // 保存已连接的外设到对应的数据结构中
        val connectedPeripheralsList = connectedPeripherals?.map { convertMapToPeripheralModelInfo(it) }

       // getConnectedA2dpPeripherals may return null, in which case no connected flags are
       // applied.
       Log.i(TAG,"getPeripherals >> connectedPeripherals: $connectedPeripheralsList")

       // Connected devices are merged after bonded ones. For example, with A bonded and connected
       // and B only connected, the map ends with A marked bonded and connected, and B marked
       // connected with bonded left as converted.
       connectedPeripheralsList?.let { connectedPeripheralsList ->
          for(connectedPeripheral in connectedPeripheralsList) {
                if (peripheralMap.value.containsKey(connectedPeripheral.id)) {
                    // This copies the stored object and publishes a new map, so collectors of
                    // peripheralMap are told about this connected flag. The
                    // non-null assertion holds because containsKey was checked on the line above.
                    val peripheralInfo = peripheralMap.value[connectedPeripheral.id]!!.copy()
                    peripheralInfo.connected = true
                    updatePeripheralMap(peripheralInfo)
                    continue
                }
                val copy = connectedPeripheral.copy()
                copy.connected = true
                updatePeripheralMap(copy)
             }
       }

    }


    /**
     * 连接外设
     */
     suspend fun connect(peripheralId: String?, profile: BluetoothProfile): Boolean {

        if(peripheralId == null) {
           Log.w(TAG,"connect >> peripheralId is $peripheralId")
           return false
        }

        // Any pending id blocks a new connect, even for the same device.
        if(connectingPeripheralId.value != null) {
           Log.w(TAG,"connect >> 只允许同时连接一个蓝牙外设, connectingPeripheralId: ${connectingPeripheralId.value}")
           return false
        }

        Log.i(TAG,"connect >> peripheralId $peripheralId $profile")

        // Set before the manager call so a second connect arriving during the wait is rejected.
        setConnectingPeripheralId(peripheralId)
        try {
           // Only A2DP uses connectA2dp; GATT goes through connect with an empty options map.
           if (profile == BluetoothProfile.A2DP) {
              myBleManager.connectA2dp(peripheralId)
           } else {
              val options = mapOf<String, Boolean>()
              myBleManager.connect(peripheralId, options)
           }
           // Returning from the manager call without an exception counts as success. onConnect
           // then clears the pending id and marks the stored entry bonded and connected.
           onConnect(peripheralId, "action")
           return true
        } catch (e: Exception) {
           // Clears the pending id only if it is still this one; otherwise another connect's state
           // is left alone.
           if(connectingPeripheralId.value == peripheralId) {
              Log.i(TAG,"connect >> peripheralId $peripheralId 失败: ${e.message}")
              setConnectingPeripheralId(null)

           } else {
              Log.w(TAG,"connect >> peripheralId $peripheralId 失败但此时 connectingPeripheralId=${connectingPeripheralId.value}, 可能在连接成功之前又连接了其他蓝牙外设: ${e.message}")
           }
           return false
        }
    }

    /**
     * 断开连接
     */
     suspend fun disconnect(peripheralId: String?, profile: BluetoothProfile) {

        if(peripheralId == null) {
           Log.w(TAG,"disconnect >> peripheralId is $peripheralId")
           return
        }
       Log.i(TAG,"disconnect >> peripheralId $peripheralId")


       // Failures are logged and swallowed, so disconnectAll and disconnectAndUnpair keep going.
       // The map is not changed here; the connected flag is cleared only when onDisconnect runs
       // from a disconnect event.
       try {
          if (profile == BluetoothProfile.A2DP) {
             myBleManager.disconnectA2dp(peripheralId)
          } else {
             myBleManager.disconnect(peripheralId)
          }
       } catch (ex: java.lang.Exception) {
             Log.e(TAG, "disconnect >> peripheralId $peripheralId 断开连接失败: ${ex.message}")

       }

    }

    /**
     * 断开所有外设连接
     */
     suspend fun disconnectAll(profile: BluetoothProfile) {
        // 断开连接
        for (entry in peripheralMap.value) {
           // Walks one snapshot of the map and disconnects only entries flagged connected.
           if (!entry.value.connected) {
              continue
           }

           try {
              disconnect(entry.value.id, profile)
           } catch (ex: java.lang.Exception) {
              Log.e(TAG, "disconnectAll >> peripheralId ${entry.value.id} 断开连接失败: ${ex.message}")
           }
        }
    }






    /**
     * 连接成功
     * @param peripheralId String?
     * @param source String
     */
    fun onConnect(peripheralId: String?, source: String) {

        if (peripheralId == null) {
           Log.w(TAG,"onConnect >> source: $source, peripheralId is $peripheralId")
           return
        }

        // Clears the pending connect only when the ids match; a success for another device leaves
        // it pending.
        if(connectingPeripheralId.value == peripheralId) {
           Log.i(TAG,"onConnect >> source: $source, peripheralId $peripheralId 连接成功")
           setConnectingPeripheralId(null)
        } else {
           Log.i(TAG,"onConnect >> source: $source, peripheralId $peripheralId 连接成功但此时 connectingPeripheralId=${connectingPeripheralId.value}")
        }

       // 更新外设列表里已有外设的配对和连接状态
       val knownPeripheralInfo = peripheralMap.value[peripheralId]
       // A connection implies a bond, so both flags are set. An id missing from the map is only
       // logged, not added.
       if (knownPeripheralInfo != null) {
          val copy = knownPeripheralInfo.copy()
          copy.bonded = true
          copy.connected = true
          updatePeripheralMap(copy)
       } else {
          Log.w(TAG,"onConnect >> source: $source, 找不到外设数据 peripheralId: $peripheralId")
       }

    }

    /**
     * 断开连接
     * @param peripheralId String?
     * @param source String
     */
    fun onDisconnect(peripheralId: String?, source: String) {
       if (peripheralId == null) {
          Log.w(TAG,"onDisconnect >> source: $source, peripheralId is $peripheralId")
          return
       }


       val knownPeripheralInfo = peripheralMap.value[peripheralId]
       if (knownPeripheralInfo != null) {
          // Only connected is cleared; bonded keeps its value.
          val copy = knownPeripheralInfo.copy()

          copy.connected = false
          updatePeripheralMap(copy)
          Log.i(TAG,"onDisconnect >> source: $source, peripheralId $peripheralId 已断开连接")
          return

       }
       // An id missing from the map is not added.
       Log.i(TAG,"onDisconnect >> source: $source, peripheralId $peripheralId 已断开连接但不在外设列表里")
       return
    }
    /**
     * 配对外设
     * @param peripheralId String?
     */
    suspend fun pair(peripheralId: String?) : Boolean {

       if(peripheralId == null) {
          Log.w(TAG,"pair >> peripheralId is $peripheralId")
          return false
       }

       // Only one bond may be in progress at a time.
       if(bondingPeripheralId.value != null) {
          Log.i(TAG,"只允许同时配对一个蓝牙外设, bondingPeripheralId: ${bondingPeripheralId.value}")
          return false
       }

       Log.i(TAG,"pair >> peripheralId $peripheralId")


       setBondingPeripheralId(peripheralId)
       try {

          Log.i(TAG,"pair >> peripheralId $peripheralId")

          // Returning from createBond without an exception counts as a successful pair.
          myBleManager.createBond(peripheralId)
          
          if (bondingPeripheralId.value == peripheralId) {
             Log.i(TAG,"pair >> peripheralId $peripheralId 配对成功")
             setBondingPeripheralId(null)
          } else {
             Log.i(TAG,"pair >> peripheralId $peripheralId 配对成功但此时 bondingPeripheralId=${bondingPeripheralId.value}, 可能在配对成功之前去配对其他蓝牙外设")
          }
          // Unlike onConnect, only the bonded flag is set here.
          val knownPeripheralInfo = peripheralMap.value[peripheralId]
          if (knownPeripheralInfo != null) {
             val copy = knownPeripheralInfo.copy()
             copy.bonded = true
             updatePeripheralMap(copy)
          } else {
             Log.i(TAG,"pair >> 找不到外设数据 peripheralId: $peripheralId")

          }
          return true
       } catch(e: Exception) {
          if(bondingPeripheralId.value === peripheralId) {
             Log.e(TAG,"pair >> peripheralId $peripheralId 失败: ${e.message}")
             setBondingPeripheralId(null)
          } else {
             Log.w(TAG,"pair >> peripheralId $peripheralId 失败但此时 bondingPeripheralId=${bondingPeripheralId.value}, 可能在配对成功之前又去配对了其他蓝牙外设: ${e.message}")
          }
          // Cancellation is rethrown after the pending id is cleared, so the cancel reaches the
          // caller; other errors return false.
          if (e is CancellationException) throw e
          return false
       }
    }

    /**
     * 取消配对外设
     * @param peripheralId String?
     */
    suspend fun unpair(peripheralId: String?) {
       if (peripheralId == null) {
          Log.w(TAG,"unpair >> peripheralId is $peripheralId")

          return
       }
       Log.i(TAG,"unpair >> peripheralId $peripheralId")
       try {


          // The entry is removed only after removeBond returns. On failure the error is logged and
          // rethrown, and the map is unchanged.
          myBleManager.removeBond(peripheralId)

          Log.i(TAG,"unpair >> peripheralId $peripheralId removed bond")
          removePeripheralById(peripheralId)
       } catch (e: Exception) {
          Log.e(TAG,"unpair >> peripheralId $peripheralId catch: ${e.message}")

          throw e

       }
    }


    /**
     * 配对并连接外设
     * @param peripheralId String?
     */
    suspend fun pairAndConnect(peripheralId: String?, profile: BluetoothProfile) : Boolean{

       // connect runs whatever pair returned, and the result is true only if both return true. For
       // example, pair refused because another bond is pending (false) plus a successful connect
       // (true) gives false, even though the device is now connected.
       val pairResult = pair(peripheralId)
       Log.i(TAG,"pairResult: $pairResult")
      val connectResult = connect(peripheralId, profile)
       Log.i(TAG,"connectResult: $connectResult")

       if(!pairResult || !connectResult) {
          return false
       }
        return true
    }

    /**
     * 断开连接并取消配对外设
     * @param peripheralId String?
     */
    suspend fun disconnectAndUnpair(peripheralId: String?, profile: BluetoothProfile) {

        // disconnect swallows its own errors, so unpair always runs; errors from unpair reach the
        // caller.
        disconnect(peripheralId, profile)
        unpair(peripheralId)
    }


    /**
     * 等待add结束标识
     */
   private var addDevicesFlag = false
   /**
    * Timer that closes the add window; cancelled by closeAddBleRemote and destroy.
    */
   private var bleAdvJob: Job? = null
   /**
    * Expects addSubDevState as a String and addTimeOut as a Number of seconds; a missing key or
    * another type throws at the cast. Any state other than "on" closes the add window and returns.
    */
   suspend fun addBleRemoteDevicesHandle(message: Map<String, Any>) {
      Log.i(TAG, "收到添加轻智能子设备指令 message: " + message)
       // 设置状态 需要开启扫描还是关闭扫描
      val addSubDevState = message["addSubDevState"] as String
      val addTimeOut = message["addTimeOut"] as Number
      if(addSubDevState != "on") {
          //关闭添加
          closeAddBleRemote()
          return
      }

      // Advert listening starts before the window opens, so the first packet seen during the
      // window can be reported as a join.
      openBluetoothListen()
      // 设置 addDevicesFlag 为true 可以开始搜索外设
      addDevicesFlag = true

      // 开启协程定时器
      bleAdvJob = CoroutineScope(Dispatchers.Default).launch {
          // 搜索了多少秒后 超过时间后 addDevicesFlag 设置为 false
          val timeoutMillis = addTimeOut.toLong() * 1000
          // 等待指定的时间后执行相应的操作
          delay(timeoutMillis)
          // Runs after addTimeOut seconds, e.g. 30 gives 30 * 1000 = 30000 ms. The window can also
          // close earlier: handleAdvBluetooth clears the flag after the first join, and
          // closeAddBleRemote cancels this job.
          addDevicesFlag = false
      }
   }

    /**
     * 关闭添加轻智能子设备指令
     */
    fun closeAddBleRemote() {
        // Closes the add window at once. The advert listener opened for it stays active until
        // closeBluetoothListen.
        bleAdvJob?.cancel()
        bleAdvJob = null
        addDevicesFlag = false
    }

    /**
     * 关闭蓝牙搜索广播
     */
    fun closeBluetoothListen() {
      // Does nothing when no listener is registered. Resetting the index lets openBluetoothListen
      // register again.
      if (advListenerIndex != null) {
         Log.i(TAG, "关闭蓝牙广播监听");
         myBleManager.removeAdvCallbackListener(advListenerIndex)
         advListenerIndex = null
      }
    }

   /**
    * 广播监听的厂商过滤 id
    */
    private var advListenerIndex: Int? = null
    /**
     * The same filter id is passed to both the parsed and the raw advert listeners.
     */
    private const val COMPANY_FILTER_ID = 0xFFFF
   suspend fun openBluetoothListen() {
      Log.i(TAG, " 开启蓝牙广播监听 ");
      // An existing registration makes this return early, so repeated add requests keep a single
      // listener.
      if (advListenerIndex !== null) {
         return
      }
      advListenerIndex = myBleManager.startSearchBroad( COMPANY_FILTER_ID, advCallbackListener); // 开启周围广播的监听
   }

   /**
    * 设备广播监听回调
    */
   private val advCallbackListener = object : BleManager.AdvListenerCallBack {
      // Each received advert goes to handleAdvBluetooth with the SUCCESS code; scan failures pass
      // their own code and no data.
      override fun onReceiveAdvertising(advData: ByteArray?) {
         // 成功
         handleAdvBluetooth(BleDataCode.SUCCESS.value,advData)
      }

      override fun onReceiveScanFailed(code: Int) {
         handleAdvBluetooth(code)
      }
   }

    /**
     * 原始广播数据 Flow — 只透传原始 byte[]，不做任何解析。
     */
   private val _rawAdvFlow = MutableSharedFlow<BleAdvPacket>(extraBufferCapacity = 64)
   val rawAdvFlow = _rawAdvFlow

   private var rawAdvListenerIndex: Int? = null
   private val rawAdvCallbackListener = object : BleManager.RawAdvListenerCallBack {
      override fun onReceiveAdvertising(mac: String, rssi: Int, rawBytes: ByteArray) {
         // tryEmit never suspends. With no replay and 64 extra slots, a packet is lost when nobody
         // is collecting, and is not emitted when 64 packets are already buffered for a slow
         // collector.
         _rawAdvFlow.tryEmit(BleAdvPacket(mac, rssi, rawBytes))
      }
      override fun onReceiveScanFailed(code: Int) {
         Log.i(TAG, "raw adv scan failed: $code")
      }
   }

   fun closeRawBluetoothListen() {
      // Does nothing when the raw listener is not registered.
      if (rawAdvListenerIndex != null) {
         Log.i(TAG, "close raw bluetooth listen")
         myBleManager.removeRawAdvCallbackListener(rawAdvListenerIndex)
         rawAdvListenerIndex = null
      }
   }

   suspend fun openRawBluetoothListen() {
      Log.i(TAG, "open raw bluetooth listen")
      // An existing raw registration makes this return early.
      if (rawAdvListenerIndex != null) {
         return
      }
      rawAdvListenerIndex = myBleManager.startSearchRawBroad(COMPANY_FILTER_ID, rawAdvCallbackListener)
   }

  /**
   * 处理广播的消息
   * @param code Int
   * @param advData ByteArray?
   */
   fun handleAdvBluetooth(code: Int, advData: ByteArray? = null) {
      Log.i(TAG, "收到蓝牙广播信息 " + advData);

      // Only SUCCESS with data is parsed; any other code goes straight to the OFFLINE check.
      if(code == BleDataCode.SUCCESS.value && advData !== null) {

         // 解析广播数据
         val bluetoothAdvData = parseBluetoothData(advData)
         val addDevicesFlag = addDevicesFlag
         Log.i(TAG, "解密结果: bluetoothAdvData:" + bluetoothAdvData + ", addDevicesFlag: " + addDevicesFlag)

         // A null parse result, or an empty addr or type, drops the packet before it reaches the
         // callback.
         if (bluetoothAdvData == null) return

         if (bluetoothAdvData.addr.isEmpty()) {
            return;
         }

         if (bluetoothAdvData.type.isEmpty()) {
            return;
         }


         // While the add window is open, the first valid packet is reported as a join and closes
         // the window. Later packets are status updates.
         if (CkBluetoothManager.addDevicesFlag) {
            bleDeviceCallback?.onDeviceJoined(bluetoothAdvData)
            // 如果正在配网并且成功搜索到了就设置为false
            CkBluetoothManager.addDevicesFlag = false
         } else {
            // 广播推送事件
            bleDeviceCallback?.onDeviceStatusUpdated(bluetoothAdvData)
         }
      }

      // 下线
      if (code == BleDataCode.OFFLINE.value) {
         // OFFLINE is only logged; no state changes.
         Log.i(TAG, "蓝牙广播断开");
      }
   }


    /**
     * Cancels both jobs, closes both advert listeners and the event listener, then destroys the
     * manager. Any exception is logged instead of thrown, including the one raised when initialize
     * never ran. The peripheral map and the flags are left unchanged.
     */
    fun destroy() {

        try {

            scanTimerJob?.cancel()
            scanTimerJob = null
            bleAdvJob?.cancel()
            bleAdvJob = null

            // 停止搜索蓝牙广播
            closeBluetoothListen()
            closeRawBluetoothListen()
            myBleManager?.removeBleEventListener(bluetoothEventListenerId)
            myBleManager?.destroy()
        }
        catch (ex: Exception) {
            Log.i(TAG, "destroy(): catch ex: ${ex.message}", ex)
        }
    }
   /**
    * A2DP selects connectA2dp and disconnectA2dp; any other value uses the generic connect and
    * disconnect.
    */
   enum class BluetoothProfile(val value: String) {
      GATT("GATT"),
      A2DP("A2DP")
   }

   /**
    * handleAdvBluetooth compares incoming codes against the SUCCESS and OFFLINE values.
    */
   enum class BleDataCode(val value: Int) {
      SUCCESS(0),   //  成功
      OFFLINE(2),   //   话题下线
      NODATA(-1),  //   暂无数据
   }

}
