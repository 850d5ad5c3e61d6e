/*
 * Acts as the UI delegate for both WebRtc master listeners, turning each call callback into an
 * Intent that starts the matching calling activity. The full path passes the offer and the ICE
 * servers, split into three parallel lists. The compatible path passes only the name, client id
 * and an optional device id. Both paths add FLAG_ACTIVITY_NEW_TASK, so the given context need not
 * be an Activity.
 */
package com.galrenex.nspanelpro.ui.manager

import android.content.Context
import android.content.Intent
import android.util.Log
import com.galrenex.common.webrtc.WebRtcCompatibleListener
import com.galrenex.common.webrtc.WebRtcMasterListener
import com.galrenex.nspanelpro.ui.details.camera.CallingCompatibleMasterActivity
import com.galrenex.nspanelpro.ui.details.camera.CallingMasterActivity
import org.webrtc.PeerConnection
import java.io.Serializable

object WebRtcUIDelegate : WebRtcMasterListener.WebRtcMasterUIDelegate, WebRtcCompatibleListener.WebRtcMasterUIDelegate {
    const val TAG = "WebRtcUIDelegate"
    
    init {
        Log.d(TAG, "WebRtcUIDelegate初始化")
    }
    
    /**
     * Only logs and registers nothing, though calling it makes the object's init block run on
     * first access.
     */
    fun startListen() {
        Log.d(TAG, "startListen: 设置WebRtcMasterListener监听器")
    }
    
    override fun launchMasterActivity(
        context: Context,
        name: String,
        clientID: String,
        offer: String,
        iceServerList: List<PeerConnection.IceServer>
    ) {
        Log.d(TAG, "启动CallingMasterActivity, displayName=$name, clientID=$clientID")
        
        // Index i in the url, user name and password lists describes the same ICE server, so a
        // receiver must read the three together. Each server's urls is itself a list, so the outer
        // ArrayList is sent as one Serializable extra.
        val iceServerUtls = ArrayList<List<String?>?>()
        val iceServerUserNames = ArrayList<String?>(iceServerList.size)
        val iceServerPasswords = ArrayList<String?>(iceServerList.size)
        
        for (iceServer in iceServerList) {
            iceServerUserNames.add(iceServer.username)
            iceServerPasswords.add(iceServer.password)
            iceServerUtls.add(iceServer.urls)
        }
        
        val intent = Intent(context, CallingMasterActivity::class.java)
        intent.putExtra("extra_display_name", name)
        intent.putExtra("extra_client_id", clientID)
        intent.putExtra("extra_offer", offer)
        intent.putExtra("extra_ice_server_utls", iceServerUtls as Serializable)
        intent.putStringArrayListExtra("extra_ice_server_user_name", iceServerUserNames)
        intent.putStringArrayListExtra("extra_ice_server_password", iceServerPasswords)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)  // 确保从非Activity上下文启动时正常工作
        
        Log.d(TAG, "准备启动Activity: $intent")
        context.startActivity(intent)
        Log.d(TAG, "Activity启动完成")
    }
    
    override fun launchCompatibleMasterActivity(
        context: Context, 
        name: String, 
        clientID: String, 
        deviceID: String?
    ) {
        Log.d(TAG, "启动CallingCompatibleMasterActivity, displayName=$name, clientID=$clientID")
        
        val intent = Intent(context, CallingCompatibleMasterActivity::class.java)
        intent.putExtra("extra_display_name", name)
        intent.putExtra("extra_client_id", clientID)
        // deviceID may be null, and the extra then holds null.
        intent.putExtra("extra_device_id", deviceID)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)  // 确保从非Activity上下文启动时正常工作
        
        Log.d(TAG, "准备启动Activity: $intent")
        context.startActivity(intent)
        Log.d(TAG, "Activity启动完成")
    }
}
