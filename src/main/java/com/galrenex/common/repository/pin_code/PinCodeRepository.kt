/*
 * Keeps per-panel unlock settings: an unlock type and a PIN code, each stored through
 * DeviceInfoRepository under a key made by appending a fixed suffix to the panel key, plus an
 * in-memory record of which panels are currently unlocked. Reads and writes of type and code go to
 * storage, and the Flow variants let callers observe changes. The unlocked record lives only in
 * this object: it is cleared whenever the backlight listener reports the screen off, and a panel
 * is marked locked whenever its type is read or set as "none". The listener is registered in init,
 * on first access to the object.
 */
package com.galrenex.common.repository.pin_code

import android.util.Log
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.setting_config.SystemSettingManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow

object PinCodeRepository {
    private const val TAG = "PinCodeRepository"
    private const val PIN_CODE_TYPE_KEY = "UnLockType"
    private const val UN_LOCKED_PIN_CODE_KEY = "UnLockPinCode"

    private val gson = Gson()

    /**
     * Keyed by panel key; a panel with no entry counts as locked.
     */
    private val panelUnLockedMap= mutableMapOf<String, Boolean>()

    private val screenBlackLightStatusListener =
        object : SystemSettingManager.ScreenBlackLightStatusListener {
            override fun onStatusChange(isScreenOn: Boolean) {
                if(!isScreenOn){
                    resetPanelUnLockedStatus()
                }
            }
        }

    init {
        SystemSettingManager.addScreenBlackListener(screenBlackLightStatusListener)
    }

    fun getPinCodeType(panelKey:String): String{
        // A panel with no stored type reads as "none" and is then marked locked as a side effect
        // of this read.
        val pinCodeType = DeviceInfoRepository.getDeviceInfoParam(panelKey+PIN_CODE_TYPE_KEY,object : TypeToken<String>(){}.type,"none")
        if(pinCodeType == "none"){
            setPanelUnLockedStatus(panelKey,false)
        }
        Log.d(TAG,"分屏${panelKey} 的解锁类型为： ${pinCodeType}")
        return pinCodeType
    }

    fun checkUnlockedPinCodey(panelKey: String,pwd: String): Boolean{
        val pinCode = DeviceInfoRepository.getDeviceInfoParam(panelKey+ UN_LOCKED_PIN_CODE_KEY,object : TypeToken<String>(){}.type,"")
        Log.d(TAG,"校验密码")
        // Plain string equality between the stored code and the entered one.
        return pinCode == pwd
    }

    fun setPinCodeType(panelKey: String,type: String){
        // The type is JSON-encoded with Gson before storing, matching the String TypeToken used
        // when it is read back.
        DeviceInfoRepository.setDeviceInfoParam(panelKey+PIN_CODE_TYPE_KEY,gson.toJson(type))
        if(type == "none"){
            setPanelUnLockedStatus(panelKey,false)
        }
    }

    fun setPinCode(panelKey: String,pinCode:String){
        DeviceInfoRepository.setDeviceInfoParam(panelKey+UN_LOCKED_PIN_CODE_KEY,gson.toJson(pinCode))
    }

    fun getPinCode(panelKey: String): String? {
        return DeviceInfoRepository.getDeviceInfoParam<String?>(panelKey+UN_LOCKED_PIN_CODE_KEY,object : TypeToken<String>(){}.type,null)
    }

    fun getPinCodeTypeFlow(panelKey: String): Flow<String>{
        return DeviceInfoRepository.getDeviceInfoParamFlow(panelKey+PIN_CODE_TYPE_KEY,object : TypeToken<String>(){}.type,"none")
    }

    fun getPinCodeFlow(panelKey: String): Flow<String>{
        return DeviceInfoRepository.getDeviceInfoParamFlow(panelKey+ UN_LOCKED_PIN_CODE_KEY,object : TypeToken<String>(){}.type,null)
    }

    fun setPanelUnLockedStatus(panelKey: String,isUnlocked: Boolean){
        panelUnLockedMap[panelKey] = isUnlocked
    }

    fun getPanelUnLockedStatus(panelKey: String): Boolean{
        // Comparing with true turns a missing entry (null) into false.
        return panelUnLockedMap[panelKey] == true
    }

    fun resetPanelUnLockedStatus(){
        panelUnLockedMap.clear()
    }
}
