/*
 * Bridges a React Native front end to one IP camera reached over a P2P link, by sending binary
 * control commands and matching the camera's replies back to the JavaScript promises that asked
 * for them. Outgoing methods build a payload with a command helper, wrap it in a CMD_Head
 * addressed to mDevice.did with a request code, and hand it to the shared IpCamManager. They then
 * park the caller's promise, either in the single mPromise slot or under a fixed key in
 * mPromiseMap. The link layer later calls onConnectStatusChanged and onReceiveCMD. Those methods
 * update mDevice, emit connection events to JavaScript, and settle the parked promise from the
 * parsed reply. Login has to succeed (online set to 2) before checkHostState lets audio setup or
 * record playback commands go out.
 */
package com.raltazo.ihomecare.control;

import com.veltaFen.utils.LogUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.raltazo.ihomecare.DataTransUtil;
import com.raltazo.ihomecare.HostDevBean;
import com.raltazo.ihomecare.IoCtrl;
import com.raltazo.ihomecare.commod.P2PAppVersionCMD;
import com.raltazo.ihomecare.commod.P2PCameraResetCMD;
import com.raltazo.ihomecare.commod.P2PCustomCMD;
import com.raltazo.ihomecare.commod.P2PDeleteTimePlan;
import com.raltazo.ihomecare.commod.P2PDiskFormatCMD;
import com.raltazo.ihomecare.commod.P2PEnvironmentalModelCMD;
import com.raltazo.ihomecare.commod.P2PGetCameraInfoCMD;
import com.raltazo.ihomecare.commod.P2PGetCameraLight;
import com.raltazo.ihomecare.commod.P2PGetCameraVolumeCMD;
import com.raltazo.ihomecare.commod.P2PGetDevInfoCMD;
import com.raltazo.ihomecare.commod.P2PGetEnvironmentalModelCMD;
import com.raltazo.ihomecare.commod.P2PGetMotionCMD;
import com.raltazo.ihomecare.commod.P2PGetMotionDetectPlan;
import com.raltazo.ihomecare.commod.P2PGetOverTurnCMD;
import com.raltazo.ihomecare.commod.P2PGetRTSPInfo;
import com.raltazo.ihomecare.commod.P2PGetRecordCMD;
import com.raltazo.ihomecare.commod.P2PGetRecordListCMD;
import com.raltazo.ihomecare.commod.P2PGetTimePlan;
import com.raltazo.ihomecare.commod.P2PGetUser2PwdCMD;
import com.raltazo.ihomecare.commod.P2PGetVideoPixelCMD;
import com.raltazo.ihomecare.commod.P2PGetWifiInfo;
import com.raltazo.ihomecare.commod.P2POverTurnCMD;
import com.raltazo.ihomecare.commod.P2PRecordPlayControlCMD;
import com.raltazo.ihomecare.commod.P2PSendGalreNexParamsCMD;
import com.raltazo.ihomecare.commod.P2PSetCameraLight;
import com.raltazo.ihomecare.commod.P2PSetCameraVolumeCMD;
import com.raltazo.ihomecare.commod.P2PSetMotionCMD;
import com.raltazo.ihomecare.commod.P2PSetMotionDetectPlan;
import com.raltazo.ihomecare.commod.P2PSetRTSPInfo;
import com.raltazo.ihomecare.commod.P2PSetRecordCMD;
import com.raltazo.ihomecare.commod.P2PSetTimePlan;
import com.raltazo.ihomecare.commod.P2PSetUser2PwdCMD;
import com.raltazo.ihomecare.commod.P2PSetWifiInfo;
import com.raltazo.ihomecare.commod.P2PUpdatePwdCmd;
import com.raltazo.ihomecare.commod.P2PUpgradeOTA;
import com.tutk.IOTC.Packet;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Holds one camera's connection state and its pending requests. Each reply code has a matching
 * request code, usually one lower: 818 is answered by 819 and 33044 by 33045. The one exception in
 * this file is time zone: request 1137 is answered by 1138, and request 1139 by 1140.
 */
public class P2PConnectController {
    private static final String TAG = "P2PConnectController";

    /**
     * Used only to reach the JavaScript event emitter when connection status changes.
     */
    private ReactApplicationContext mContext;
    /**
     * Set by sendRecordPlayCMD and used when a 795 playback-control reply arrives. It stays null
     * until the first playback request, and those replies are ignored until then.
     */
    private RecordViewController.RecordCallBack mRecordCallBack;
    /**
     * Shared, mutable camera record. The online code, password and the video and hardware values
     * parsed from replies are written here, so other code reading this object sees them.
     */
    public HostDevBean mDevice;
    /**
     * Single pending-promise slot shared by most commands. Any send that assigns it replaces
     * whatever was there, so a promise that had not yet been settled is never resolved. The reply
     * handler also settles whichever promise is present, whatever command it belongs to. A caller
     * must therefore wait for each reply before issuing the next command that uses this slot.
     */
    private Promise mPromise;

    private static final String getMotionKey = "getMotionCMD";
    private static final String getOverTurnKey = "getOverTurnCMD";
    private static final String getRecordKey = "getRecordCMD";
    private static final String getSystemInfoKey = "getSystemInfoCMD";
    private static final String getCameraVolumeKey = "getCameraVolumeKey";
    /**
     * Holds at most one promise per key. A second get of the same kind before the reply replaces
     * the first. Each entry is removed once its reply resolves it.
     */
    private Map<String, Promise> mPromiseMap = new HashMap<>();

    /**
     * Filled from the live-start reply and passed to the P2P API for video decoding. Both stay 0
     * until that reply arrives.
     */
    public int LiveVideoHeight;
    public int LiveVideoWidth;
    /**
     * Accumulates record-list reply packets. getRecordList clears it so that a new request starts
     * from an empty parser.
     */
    private P2PGetRecordListCMD mRecordListResp = null;
    /**
     * Password handed to sendUpdatePwdCMD and kept until a successful 819 reply copies it into
     * mDevice.pw. It stays null when no update is pending.
     */
    private String mNewPwd;

    /**
     * Only stores the context and the device record. No connection is opened here; checkHostState
     * starts one when the device is offline.
     */
    public P2PConnectController(ReactApplicationContext context, HostDevBean device) {
        mContext = context;
        mDevice = device;
    }

    /**
     * Maps the link layer's connect code onto mDevice.online and then always notifies JavaScript.
     * Unknown codes leave online unchanged but still emit the current value.
     */
    public void onConnectStatusChanged(P2p_Action_Response p2pRes) {
        String did = p2pRes.did;
        switch (p2pRes.ret_Connect) {
            case 0:
                LogUtil.log(TAG, " IpCamManager.DEV_DISCONNECT");
                // Code 0 (disconnected) maps to online 0. That is the only value for which
                // checkHostState starts a fresh connection.
                mDevice.online = 0;
                break;
            case 1:
                LogUtil.log(TAG, "IpCamManager.DEV_CONNECTING");
                // Code 1 maps to online 1, which checkHostState treats as "wait" and refuses to
                // send on.
                mDevice.online = 1;
                break;
            case 2:
                LogUtil.log(TAG, " IpCamManager.DEV_CONNECTED");
                // Devices whose platform is "other" count as logged in as soon as the link is up.
                // All other devices stay at online 1 until the login reply (code 16) arrives.
                if ("other".equals(mDevice.getPlatForm())){
                    mDevice.online = 2;
                    // online must already be 2 here because getAudioCodec sends nothing unless
                    // checkHostState returns true.
                    getAudioCodec(mDevice);
                }else {
                    mDevice.online = 1;
                    String pwd = mDevice.pw;
                    // Login request code 16 carries the stored password bytes, encoded with the
                    // platform default charset by getBytes(). The reply comes back through
                    // onReceiveCMD case 16. A null pw would throw here.
                    CMD_Head cmd_head = new CMD_Head(did, 0, 16, IoCtrl.SLOGINReq.createBuff(pwd.getBytes()));
                    LogUtil.log(TAG,"check the did is:" + did);
                    IpCamManager.getInstance().sendCmd(cmd_head);
                }
                break;
            case 3:
                LogUtil.log(TAG, " IpCamManager.DEV_WRONGPWD");
                // Code 3 (wrong password on connect) maps to online 3, which blocks further
                // commands until the state changes.
                mDevice.online = 3;
                break;
        }
        sendConnectStatus();
    }

    /**
     * Dispatches an incoming reply on its first ioCtrlType value. It parses the payload with the
     * matching command class and settles the parked promise, updates mDevice, or forwards to the
     * record callback. Codes with no case are logged and dropped. Only some cases guard against a
     * short or null payload, and the others log data.length first.
     */
    public void onReceiveCMD(P2p_Action_Response p2pRes) {
        String did = p2pRes.did;
        Ret_Cmd ret_cmd = p2pRes.ret_CmdIn;
        byte[] data = ret_cmd.data;
        int[] cmd_type = ret_cmd.ioCtrlType;
        LogUtil.log(TAG, "get cmd is :" + cmd_type[0]);
        switch (cmd_type[0]) {
            case 16:
                LogUtil.log(TAG, "IOCTRL_DEV_LOGIN" + Arrays.toString(data));
                // An empty or missing payload counts as status -1, which falls into the generic
                // failure branch.
                int loginStatus = (data != null && data.length > 0) ? data[0] : -1;
                // Status 0 gives online 2, and audio format setup follows at once. Status 3 gives
                // online 5. Any other value gives online 3. For example, a payload starting with 3
                // makes checkHostState refuse commands because online is 5.
                if (loginStatus == 0) {
                    mDevice.online = 2;
                    getAudioCodec(mDevice);
                } else if (loginStatus == 3) {
                    mDevice.online = 5;
                } else {
                    mDevice.online = 3;
                }
                // JavaScript hears the login outcome through the same SY_CONNECT_STATUS_CHANGED
                // event used for link changes.
                sendConnectStatus();
                break;
            case 33033:
                LogUtil.log(TAG, "IOTYPE_USER_IPCAM_GET_VIDEO_CONF_RESP");
                // Seven little-endian 32-bit ints at offsets 0, 4, 8, …, 24 need 28 bytes. Shorter
                // replies are ignored entirely, so no partial update of mDevice happens.
                if (data == null || data.length < 28) {
                    break;
                }
                mDevice.h = DataTransUtil.byteArrayToInt_Little(data, 0);
                mDevice.s = DataTransUtil.byteArrayToInt_Little(data, 4);
                mDevice.b = DataTransUtil.byteArrayToInt_Little(data, 8);
                mDevice.c = DataTransUtil.byteArrayToInt_Little(data, 12);
                mDevice.fps = DataTransUtil.byteArrayToInt_Little(data, 16);
                mDevice.bps = DataTransUtil.byteArrayToInt_Little(data, 20);
                mDevice.envmode = DataTransUtil.byteArrayToInt_Little(data, 24);
                // The frame rate just read is pushed to the manager so playback pacing follows the
                // camera's configuration.
                IpCamManager.getInstance().setfps(mDevice.did, mDevice.fps);
                break;
            case 33041:
                LogUtil.log(TAG, "IOTYPE_USER_IPCAM_GET_HWSTATE_RESP");
                // Two little-endian ints at offsets 0 and 4 need at least 8 bytes.
                if (data == null || data.length < 8) {
                    break;
                }
                mDevice.power = DataTransUtil.byteArrayToInt_Little(data, 0);
                mDevice.led_temp = DataTransUtil.byteArrayToInt_Little(data, 4);
                break;
            case 33029:
                LogUtil.log(TAG, "IOTYPE_USER_IPCAM_GET_RECORD_CONFIG_RESP");
                // Only the first little-endian int (offset 0) is read, so 4 bytes are enough.
                if (data == null || data.length < 4) {
                    break;
                }
                mDevice.devstoretime = DataTransUtil.byteArrayToInt_Little(data, 0);
                break;
            case 2:
                LogUtil.log(TAG, "IOCTRL_TYPE_LIVE_START_RESP");
                // Width sits at offset 4 and height at offset 8, but at least 16 bytes are
                // required. A shorter reply neither sizes the decoder nor starts reading video.
                if (data != null && data.length >= 16) {
                    LiveVideoWidth = DataTransUtil.byteArrayToInt_Little(data, 4);
                    LiveVideoHeight = DataTransUtil.byteArrayToInt_Little(data, 8);
                    Base_P2P_Api localP2PApi = IpCamManager.getInstance().getP2pApi(mDevice.did);
                    if (localP2PApi != null) {
                        // The size must reach the P2P API before readVideo starts, so the decoder
                        // is configured for the first frames. A missing API for this did skips
                        // only the sizing.
                        localP2PApi.setVideoWidthAndHeight(LiveVideoWidth, LiveVideoHeight);
                    }
                    IpCamManager.getInstance().readVideo(mDevice.did, true, (byte)0, (byte)0);
                    // Audio listening starts only when the shared playAudioType asks for audio
                    // alone or for all streams. Video-only sessions stay silent.
                    if (CustomViewController.playAudioType == IoCtrl.ENUM_STREAM_TYPE.SIO_TYPE_ALL.getValue() || CustomViewController.playAudioType == IoCtrl.ENUM_STREAM_TYPE.SIO_TYPE_AUDIO.getValue()) {
                        IpCamManager.getInstance().listen(mDevice.did, true);
                    }
                }
                break;
            case 835: {
                LogUtil.log(TAG, "receive set wifi response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive set wifi response len ：" + data.length);
                P2PSetWifiInfo wifiInfo = new P2PSetWifiInfo(data);
                if (mPromise != null) {
                    // The numeric result is resolved as a string, as most command replies here
                    // are, so JavaScript compares against strings such as "0".
                    mPromise.resolve("" + wifiInfo.result);
                    mPromise = null;
                }
                break;
            }
            case 837: {
                LogUtil.log(TAG, "receive get wifi info response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive get wifi info response len ：" + data.length);
                P2PGetWifiInfo wifiInfo = new P2PGetWifiInfo(data);
                LogUtil.log(TAG, "receive get wifi info is:" + wifiInfo.toString());
                if (mPromise != null) {
                    // Wifi info is resolved as a map built by the reply class rather than as a
                    // result string.
                    mPromise.resolve(wifiInfo.toMap());
                    mPromise = null;
                }
                break;
            }
            case 897: {
                LogUtil.log(TAG, "receive DiskFormat response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive DiskFormat response len ：" + data.length);
                P2PDiskFormatCMD resp = new P2PDiskFormatCMD(data);
                LogUtil.log(TAG, "receive DiskFormat result :" + resp.mResult);
                if (mPromise != null) {
                    mPromise.resolve(resp.mResult + "");
                    mPromise = null;
                }
                break;
            }
            case 865: {
                LogUtil.log(TAG, "receive EnvironmentalModelCMD response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive EnvironmentalModelCMD response len ：" + data.length);
                P2PEnvironmentalModelCMD resp = new P2PEnvironmentalModelCMD(data);
                LogUtil.log(TAG, "receive EnvironmentalModelCMD result :" + resp.mResult);
                if (mPromise != null) {
                    mPromise.resolve(resp.mResult + "");
                    mPromise = null;
                }
                break;
            }
            case 867: {
                LogUtil.log(TAG, "receive get environmental model response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive get environmental model response len ：" + data.length);
                P2PGetEnvironmentalModelCMD resp = new P2PGetEnvironmentalModelCMD(data);
                if (mPromise != null) {
                    // Resolves the parsed mode value as a string, which is the same shape the
                    // set-mode reply on 865 uses.
                    mPromise.resolve(resp.mResult + "");
                    mPromise = null;
                }
                break;
            }
            case 787: {
                LogUtil.log(TAG, "receive get record statues response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive get record statues response len ：" + data.length);
                P2PGetRecordCMD getRecordResult = new P2PGetRecordCMD(data);
                LogUtil.log(TAG, "receive get record statues result :" + getRecordResult.channel + "--" + getRecordResult.recodetype);
                // Get-record replies use the keyed slot, so a set command waiting in mPromise is
                // not disturbed. Only recodetype reaches JavaScript and channel is only logged.
                Promise promise = mPromiseMap.get(getRecordKey);
                if (promise != null) {
                    promise.resolve(getRecordResult.recodetype + "");
                    mPromiseMap.remove(getRecordKey);
                }
                break;
            }
            case 785: {
                LogUtil.log(TAG, "receive set record statues response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive set record statues response len ：" + data.length);
                P2PSetRecordCMD setRecordResult = new P2PSetRecordCMD(data);
                LogUtil.log(TAG, "receive set record statues result :" + setRecordResult.result);
                if (mPromise != null) {
                    mPromise.resolve(setRecordResult.result + "");
                    mPromise = null;
                }
                break;
            }
            case 793: {
                LogUtil.log(TAG, "receive get record list response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive get record list response len ：" + data.length);
                // A null parser means either no list request was made or one was just started by
                // getRecordList. Later packets reuse the same object, so their entries keep
                // accumulating in recordList.
                if (null == mRecordListResp) {
                    mRecordListResp = new P2PGetRecordListCMD();
                }
                boolean result = mRecordListResp.parseData(data);
                LogUtil.log(TAG, "receive set record statues result :" + mRecordListResp.recordList.size());
                // The promise is resolved only when parseData returns true. Until then the packets
                // are absorbed and the promise stays pending. If parseData never returns true, the
                // list promise never settles.
                if (result) {
                    if (mPromise != null) {
                        mPromise.resolve(mRecordListResp.recordList);
                        mPromise = null;
                    }
                }
                //是时候把记录列表给JS了
                break;
            }
            case 795: {
                LogUtil.log(TAG, "receive ctl record play response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive ctl record play response len ：" + data.length);
                P2PRecordPlayControlCMD playControlCMD = new P2PRecordPlayControlCMD(data);
                LogUtil.log(TAG, "receive set record statues cmd :" + playControlCMD.command + " result " + playControlCMD.result);
                //抛给UI层 JS直接去处理
                if (mRecordCallBack != null) {
                    // Playback-control replies never touch a promise. The command, the result and
                    // the raw payload go to the record callback so the playback screen can act on
                    // them.
                    mRecordCallBack.onReceivePlayControlResp(playControlCMD.command, playControlCMD.result, data);
                }
                break;
            }
            case 883: {
                LogUtil.log(TAG, "receive get over statues response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive get over statues response len ：" + data.length);
                P2PGetOverTurnCMD overTurnCMD = new P2PGetOverTurnCMD(data);
                LogUtil.log(TAG, "receive get over statues result :" + overTurnCMD.result);
                // Resolves only the get-orientation slot. The 881 case below answers the set
                // command through mPromise.
                Promise promise = mPromiseMap.get(getOverTurnKey);
                if (promise != null) {
                    promise.resolve(overTurnCMD.result + "");
                    mPromiseMap.remove(getOverTurnKey);
                }
                break;
            }
            case 881: {
                LogUtil.log(TAG, "receive over turn response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive over turn response len ：" + data.length);
                P2POverTurnCMD overTurnCMD = new P2POverTurnCMD(data);
                LogUtil.log(TAG, "receive update pwd result :" + overTurnCMD.result);
                if (mPromise != null) {
                    mPromise.resolve(overTurnCMD.result + "");
                    mPromise = null;
                }
                break;
            }
            case 807: {
                LogUtil.log(TAG, "receive get motion statues response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive get motion statues response len ：" + data.length);
                P2PGetMotionCMD motionCMD = new P2PGetMotionCMD(data);
                LogUtil.log(TAG, "receive get motion statues result :" + motionCMD.channel + "--" + motionCMD.motionStatus);
                // JavaScript gets a map: the parsed channel is exposed as "warningStatus" and
                // motionStatus under its own name.
                Promise promise = mPromiseMap.get(getMotionKey);
                if (promise != null) {
                    WritableMap map = Arguments.createMap();
                    map.putInt("warningStatus", motionCMD.channel);
                    map.putInt("motionStatus", motionCMD.motionStatus);
                    promise.resolve(map);
                    mPromiseMap.remove(getMotionKey);
                }
                break;
            }
            case 805: {
                LogUtil.log(TAG, "receive set motion statues response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive set motion statues response len ：" + data.length);
                P2PSetMotionCMD setMotionCMD = new P2PSetMotionCMD(data);
                LogUtil.log(TAG, "receive set motion statues result :" + setMotionCMD.result);
                if (mPromise != null) {
                    mPromise.resolve(setMotionCMD.result + "");
                    mPromise = null;
                }
                break;
            }
            case 33045: {
                LogUtil.log(TAG, "receive reset device response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive reset device response len ：" + data.length);
                // The same reply code answers both sendResetCMD and sendRebootCameraCMD, since
                // both use request 33044. Whichever promise sits in mPromise is resolved.
                P2PCameraResetCMD resetCMD = new P2PCameraResetCMD(data);
                LogUtil.log(TAG, "receive reset device result :" + resetCMD.result);
                if (mPromise != null) {
                    mPromise.resolve(resetCMD.result + "");
                    mPromise = null;
                }
                break;
            }
            case 33047: {
                LogUtil.log(TAG, "receive send upgrade cmd response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive send upgrade cmd response len ：" + data.length);
                P2PUpgradeOTA upgradeOTA = new P2PUpgradeOTA(data);
                LogUtil.log(TAG, "receive send upgrade cmd result :" + upgradeOTA.result);
                if (mPromise != null) {
                    mPromise.resolve(upgradeOTA.result + "");
                    mPromise = null;
                }
                break;
            }
            case 817: {
                LogUtil.log(TAG, "receive get system info response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive get system info response len ：" + data.length);
                P2PGetDevInfoCMD devInfoCMD = new P2PGetDevInfoCMD(data);
                LogUtil.log(TAG, "receive get system info cmd :" + devInfoCMD.total);
                Promise promise = mPromiseMap.get(getSystemInfoKey);
                if (promise != null) {
                    // Only the parsed total value reaches JavaScript, as a string.
                    promise.resolve(devInfoCMD.total + "");
                    mPromiseMap.remove(getSystemInfoKey);
                }
                break;
            }
            case 819: {
                LogUtil.log(TAG, "receive update pwd response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive update pwd response len ：" + data.length);
                P2PUpdatePwdCmd updatePwdCmd = new P2PUpdatePwdCmd(data);
                LogUtil.log(TAG, "receive update pwd result :" + updatePwdCmd.result);
                // The new password is committed only while a promise is waiting. A 819 reply with
                // no pending promise leaves mNewPwd in place and mDevice.pw unchanged.
                if (mPromise != null) {
                    // On result 0 the password is written to the device record and to the listener
                    // controller, so later reconnects through checkHostState and the login step
                    // use the new value. Any nonzero result keeps the old one.
                    if (updatePwdCmd.result == 0 && mNewPwd != null) {
                        mDevice.pw = mNewPwd;
                        P2PListenerController.getInstance().resetDevicePwd(mDevice.did, mNewPwd);
                        mNewPwd = null;
                    }
                    mPromise.resolve(updatePwdCmd.result + "");
                    mPromise = null;
                }
                break;
            }
            case 33049:{
                LogUtil.log(TAG, "receive get camera volume info response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive get camera volume response len ：" + data.length);
                P2PGetCameraVolumeCMD devInfoCMD = new P2PGetCameraVolumeCMD(data);
                // Volume replies answer the keyed get slot. The set commands use 33050/33051 and
                // mPromise instead.
                Promise promise = mPromiseMap.get(getCameraVolumeKey);
                if (promise != null) {
                    WritableMap map = Arguments.createMap();
                    map.putInt("micVolume", devInfoCMD.mMicVolume);
                    map.putInt("speakerVolume", devInfoCMD.mSpeakerVolume);
                    promise.resolve(map);
                    mPromiseMap.remove(getCameraVolumeKey);
                }
                break;
            }
            case 33051:{
                LogUtil.log(TAG, "receive set Camera volume response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive set Camera volume response len ：" + data.length);
                P2PSetCameraVolumeCMD devInfoCMD = new P2PSetCameraVolumeCMD(data);
                LogUtil.log(TAG, "receive set Camera volume result :" + devInfoCMD.mResult);
                if (mPromise != null) {
                    mPromise.resolve(devInfoCMD.mResult + "");
                    mPromise = null;
                }
                break;
            }
            case 1793: {
                P2PCustomCMD customCMD = new P2PCustomCMD(data);
                String type = String.valueOf(customCMD.type);
                LogUtil.log(TAG, "get custom msg:" + customCMD.type + " event :" + customCMD.event);
                // Only event 2 settles the promise, always with "1". Custom messages with other
                // events are logged and the promise stays pending.
                if (mPromise != null && customCMD.event == 2) {
                    LogUtil.log(TAG, "will callback 1");
                    mPromise.resolve("1");
                    mPromise = null;
                }
                 break;
            }
            case 33131: {
                LogUtil.log(TAG, "receive galrenex params response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive galrenex params response len ：" + data.length);
                P2PSendGalreNexParamsCMD galreNexParamsCMD = new P2PSendGalreNexParamsCMD(data);
                LogUtil.log(TAG, "receive galrenex params :" + galreNexParamsCMD.result);
                if (mPromise != null) {
                    mPromise.resolve(galreNexParamsCMD.result + "");
                    mPromise = null;
                }
                break;
            }
            case 33133: {
                LogUtil.log(TAG, "receive cameraInfo response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive cameraInfo response len ：" + data.length);
                P2PGetCameraInfoCMD chipIdResp = new P2PGetCameraInfoCMD(data);
                LogUtil.log(TAG, "receive chlpid :" + chipIdResp.chlperID);
                LogUtil.log(TAG, "receive model :" + chipIdResp.model);
                LogUtil.log(TAG, "receive vendor :" + chipIdResp.vendor);
                LogUtil.log(TAG, "receive reserved :" + chipIdResp.reserved);
                // Four string fields are copied into a map with the keys "chipid", "model",
                // "vendor" and "reserved".
                if (mPromise != null) {
                    WritableMap map = Arguments.createMap();
                    map.putString("chipid", chipIdResp.chlperID);
                    map.putString("model", chipIdResp.model);
                    map.putString("vendor", chipIdResp.vendor);
                    map.putString("reserved", chipIdResp.reserved);
                    mPromise.resolve(map);
                    mPromise = null;
                }
                break;
            }
            case 39224: {
                LogUtil.log(TAG, "receive get CameraLight response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive get CameraLight response len ：" + data.length);
                P2PGetCameraLight cameraLight = new P2PGetCameraLight(data);
                LogUtil.log(TAG, "receive get CameraLight is:" + cameraLight.toString());
                if (mPromise != null) {
                    // Resolves the enable field directly instead of converting it to a string,
                    // unlike the set-light reply below.
                    mPromise.resolve(cameraLight.enable);
                    mPromise = null;
                }
                break;
            }
            case 39222: {
                LogUtil.log(TAG, "receive set CameraLight response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive set CameraLight response len ：" + data.length);
                P2PSetCameraLight cameraLight = new P2PSetCameraLight(data);
                LogUtil.log(TAG, "receive set CameraLight is:" + cameraLight.toString());
                if (mPromise != null) {
                    mPromise.resolve(cameraLight.result+"");
                    mPromise = null;
                }
                break;
            }
            case 39220: {
                LogUtil.log(TAG, "receive get MotionDetect info response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive get MotionDetect info response len ：" + data.length);
                P2PGetMotionDetectPlan devInfoCMD = new P2PGetMotionDetectPlan(data);
                LogUtil.log(TAG, "receive get MotionDetect info is:" + devInfoCMD.toString());
                if (mPromise != null) {
                    // The plan comes back as an array built by the reply class, so JavaScript
                    // receives a list rather than a result code.
                    mPromise.resolve(devInfoCMD.toArray());
                    mPromise = null;
                }
                break;
            }
            case 39218: {
                LogUtil.log(TAG, "receive set MotionDetect response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive set MotionDetect response len ：" + data.length);
                P2PSetMotionDetectPlan devInfoCMD = new P2PSetMotionDetectPlan(data);
                if (mPromise != null) {
                    mPromise.resolve(devInfoCMD.result+"");
                    mPromise = null;
                }
                break;
            }
            case 39202: {
                LogUtil.log(TAG, "receive get video pixel response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive get video pixel response len ：" + data.length);
                P2PGetVideoPixelCMD devInfoCMD = new P2PGetVideoPixelCMD(data);
                LogUtil.log(TAG, "receive get video pixel is:" + devInfoCMD.toString());
                if (mPromise != null) {
                    mPromise.resolve(devInfoCMD.toMap());
                    mPromise = null;
                }
               break;
            }
            case 39192: {
                LogUtil.log(TAG, "receive set rtsp user pwd response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive set rtsp user pwd response len ：" + data.length);
                P2PSetUser2PwdCMD devInfoCMD = new P2PSetUser2PwdCMD(data);
                LogUtil.log(TAG, "receive set rtsp user pwd is:" + devInfoCMD.toString());
                if (mPromise != null) {
                    mPromise.resolve(devInfoCMD.result+"");
                    mPromise = null;
                }
                break;
            }
            case 39200: {
                LogUtil.log(TAG, "receive get rtsp user pwd response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive get rtsp user pwd response len ：" + data.length);
                P2PGetUser2PwdCMD devInfoCMD = new P2PGetUser2PwdCMD(data);
                LogUtil.log(TAG, "receive get rtsp user pwd is:" + devInfoCMD.toString());
                if (mPromise != null) {
                    mPromise.resolve(devInfoCMD.toMap());
                    mPromise = null;
                }
                break;
            }
            case 39190: {
                LogUtil.log(TAG, "receive set rtsp response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive set rtsp response len ：" + data.length);
                P2PSetRTSPInfo info = new P2PSetRTSPInfo(data);
                if (mPromise != null) {
                    mPromise.resolve(info.result+"");
                    mPromise = null;
                }
                break;
            }
            case 39188: {
                LogUtil.log(TAG, "receive get rtsp info response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive get rtsp info response len ：" + data.length);
                P2PGetRTSPInfo devInfoCMD = new P2PGetRTSPInfo(data);
                LogUtil.log(TAG, "receive get rtsp info is:" + devInfoCMD.toString());
                if (mPromise != null) {
                    mPromise.resolve(devInfoCMD.toMap());
                    mPromise = null;
                }
                break;
            }
            case 1138: {
                LogUtil.log(TAG, "receive get time zone response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive get time zone model response len ：" + data.length);
                int zoneHour = 0; int zoneMinu = 0; long utcTime = 0;
                // Replies shorter than 272 bytes are dropped and the promise stays pending. That
                // length covers the 4-byte read at offset 268.
                if (data.length < 272) {
                    break;
                }
                // The zone hour is a little-endian int at offset 8.
                zoneHour = Packet.byteArrayToInt_Little(
                    data, 8);
                // zone_minu
                byte minuteFlag = data[data.length - 4];
                // The minute field is taken from the fourth-to-last byte. Only 0 and 1 are copied,
                // and any other value leaves zoneMinu at 0. For example, with a 276-byte reply the
                // byte at index 272 is used.
                if (minuteFlag == 0) {
                    zoneMinu = 0;
                } else if (minuteFlag == 1) {
                    zoneMinu = 1;
                }
                // UTCtime
                utcTime = Packet.byteArrayToInt_Little(data,
                    268);
                if (mPromise != null) {
                    WritableMap map = Arguments.createMap();
                    map.putInt("timeZoneHour", zoneHour);
                    map.putInt("timeZoneMinu", zoneMinu);
                    // utcTime is sent as a string, so JavaScript gets the full long value
                    // unchanged.
                    map.putString("utcTime", utcTime+"");
                    mPromise.resolve(map);
                    mPromise = null;
                }
                break;
            }
            case 1140: {
                LogUtil.log(TAG, "receive set time zone response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive set time zone model response len ：" + data.length);
                // The set-time-zone result is the first little-endian int. Shorter replies are
                // ignored and the promise stays pending.
                if (data.length < 4) {
                    break;
                }
                int result = 0;result = DataTransUtil.byteArrayToInt_Little(data, 0);
                if (mPromise != null) {
                    mPromise.resolve(result+"");
                    mPromise = null;
                }
                break;
            }
            case 33141: {
                LogUtil.log(TAG, "receive set plan response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive set plan response len ：" + data.length);
                P2PSetTimePlan timePlan = new P2PSetTimePlan(data);
                if (mPromise != null) {
                    mPromise.resolve(timePlan.result+"");
                    mPromise = null;
                }
                break;
            }
            case 33143: {
                LogUtil.log(TAG, "receive delete plan response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive delete plan response len ：" + data.length);
                P2PDeleteTimePlan timePlan = new P2PDeleteTimePlan(data);
                if (mPromise != null) {
                    mPromise.resolve(timePlan.result+"");
                    mPromise = null;
                }
                break;
            }
            case 33139:{
                LogUtil.log(TAG, "receive get plan info response ：" + Arrays.toString(data));
                LogUtil.log(TAG, "receive get plan info response len ：" + data.length);
                P2PGetTimePlan timePlan = new P2PGetTimePlan(data);
                LogUtil.log(TAG, "receive get plan info is:" + timePlan.toString());
                if (mPromise != null) {
                    mPromise.resolve(timePlan.toArray());
                    mPromise = null;
                }
                break;
            }
            case 1794: {
                P2PAppVersionCMD p2PAppVersionCMD = new P2PAppVersionCMD(data);
                LogUtil.log(TAG, "onReceiveCMD p2PAppVersionCMD.type : " + p2PAppVersionCMD.type +
                        " , p2PAppVersionCMD.data : " + p2PAppVersionCMD.data);
                if (mPromise != null) {
                    // Only the type echoed by the camera is resolved. The data field is logged.
                    mPromise.resolve(p2PAppVersionCMD.type + "");
                    mPromise = null;
                }
                break;
            }
        }
    }

    /**
     * Custom messages use request code 1793, which is also the code of their reply. The promise
     * settles only on a reply whose event is 2.
     */
    public void sendCustomCMD(int type, int status, Promise promise) {
        byte[] data = P2PCustomCMD.createBuffer(type, status);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 1793, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        LogUtil.log(TAG, "set custom msg " + type + " event " + status);
        // The promise is stored after sendCmd, so a reply handled on another thread before this
        // assignment would find mPromise empty. Most senders below follow the same order.
        mPromise = promise;
    }

    /**
     * Sends both values under code 1794, which is also handled as the reply code. The reply
     * resolves with the echoed type.
     */
    public void sendAppVersionCMD(int cmdType, int appType, Promise promise) {
        LogUtil.log(TAG, "sendAppVersionCMD type : " + cmdType + " , data : " + appType);
        byte[] data = P2PAppVersionCMD.createBuffer(cmdType, appType);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 1794, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }

    /**
     * Request 33132 produces reply 33133, which resolves a map of four string fields.
     */
    public void sendRequestCameraInfoCMD(Promise promise) {
        byte[] data = P2PGetCameraInfoCMD.createBuffer();
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0,
                33132, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        LogUtil.log(TAG, "already send RequestChipidCMD");
        mPromise = promise;
    }

    /**
     * Forwards the mode, login and QR code strings and the encryption value in one payload built
     * by the command class. The reply on 33131 resolves its result. The log line records every
     * argument as given.
     */
    public void sendGalreNexParamsCMD(String selectedMode, String login, String qrCode,int mEncryption, Promise promise) {
        LogUtil.log(TAG, "will send GalreNexParamsCMD:" + selectedMode + "--" + login + "--" + qrCode + "--" + mEncryption);
        byte[] data = P2PSendGalreNexParamsCMD.createBuffer(selectedMode,login,qrCode, mEncryption);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0,
                33130, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        LogUtil.log(TAG, "already send GalreNexParamsCMD");
        mPromise = promise;
    }

    /**
     * The new password is kept in mNewPwd only until a successful 819 reply. A failed reply leaves
     * it set, and the next update call overwrites it.
     */
    public void sendUpdatePwdCMD(String oldPwd, String newPwd, Promise promise) {
        byte[] data = P2PUpdatePwdCmd.createBuffer(oldPwd, newPwd);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 818, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        LogUtil.log(TAG, "already send UpdatePwdCMD");
        mNewPwd = newPwd;
        mPromise = promise;
    }

    public void sendOverTurnCMD(boolean set, Promise promise) {
        // Sets the image orientation on channel 0 with value 3 when set is true and 0 when it is
        // false. The reply on 881 resolves the result.
        byte[] data = P2POverTurnCMD.createBuff(0, set ? 3 : 0);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 880, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        LogUtil.log(TAG, "already send sendOverTurnCMD");
        mPromise = promise;

    }

    /**
     * This overload, with no flag, reads the current orientation (882 → 883) and uses the keyed
     * slot, not mPromise.
     */
    public void sendOverTurnCMD(Promise promise) {
        byte[] data = P2PGetOverTurnCMD.createBuff(0);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 882, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        LogUtil.log(TAG, "already send GetOverTurnCMD");
        mPromiseMap.put(getOverTurnKey, promise);
    }

    /**
     * Reads motion-detection status for channel 0. The reply on 807 resolves a two-field map
     * through the keyed slot.
     */
    public void sendGetMotionCMD(Promise promise) {
        byte[] data = P2PGetMotionCMD.createBuff(0);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 806, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        LogUtil.log(TAG, "already send GetMotionCMD");
        mPromiseMap.put(getMotionKey, promise);
    }

    /**
     * The reply on 805 resolves the camera's result code as a string.
     */
    public void sendSetMotionCMD(int channel, int status, Promise promise) {
        byte[] data = P2PSetMotionCMD.createBuff(channel, status);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 804, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        LogUtil.log(TAG, "already send Set Motion CMD");
        mPromise = promise;
    }

    /**
     * Passes 1 to the reset helper, while sendRebootCameraCMD passes 0 under the same code. The
     * camera distinguishes the two actions only by that value.
     */
    public void sendResetCMD(Promise promise) {
        byte[] data = P2PCameraResetCMD.createBuffer(1);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 33044, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        LogUtil.log(TAG, "already send sendResetCMD");
        mPromise = promise;
    }

    /**
     * Requests an OTA upgrade with argument 0. The camera's acknowledgement on 33047 settles the
     * promise, not the completion of the upgrade.
     */
    public void sendUpgradeCMD(Promise promise) {
        byte[] data = P2PUpgradeOTA.createBuffer(0);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 33046, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        LogUtil.log(TAG, "already send sendUpgradeCMD");
        mPromise = promise;
    }

    /**
     * The reply on 787 resolves recodetype through the getRecordKey slot.
     */
    public void sendLocalRecordGetCMD(Promise promise) {
        byte[] data = P2PGetRecordCMD.createBuffer(0);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 786, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        LogUtil.log(TAG, "already send get local record cmd");
        mPromiseMap.put(getRecordKey, promise);
    }

    public void sendLocalRecordSetCMD(boolean start, Promise promise) {
        // Channel 0 with 1 to start recording or 0 to stop. The reply on 785 resolves the result.
        byte[] data = P2PSetRecordCMD.createBuffer(0, start ? 1 : 0);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 784, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        LogUtil.log(TAG, "already send set local record cmd");
        mPromise = promise;
    }

    /**
     * Clearing the parser first makes sure packets from an earlier list request do not merge into
     * the new list.
     */
    public void getRecordList(Promise promise) {
        mRecordListResp = null;
        Calendar startCalendar = Calendar.getInstance();
        // The window runs back 1825 days (5 × 365) from now to the present moment. Both ends go to
        // the command builder as epoch milliseconds from the device's clock.
        startCalendar.add(Calendar.DAY_OF_YEAR, -1825);
        Calendar endCalendar = Calendar.getInstance();
        LogUtil.log(TAG, "time is :" + startCalendar + " --- " + endCalendar);
        byte[] data = P2PGetRecordListCMD.createBuffer(0, startCalendar.getTimeInMillis(),
                endCalendar.getTimeInMillis(), (byte) 0, (byte) 0);
        LogUtil.log(TAG, "ready to send buffer:" + Arrays.toString(data));
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 792, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        LogUtil.log(TAG, "already send get record list cmd");
        mPromise = promise;
    }

    /**
     * Stores the callback before checking the state, so replies are routed even when this call
     * sends nothing. The command goes out only while online is 2. Otherwise checkHostState may
     * start a reconnect, and the request is dropped rather than queued.
     */
    public void sendRecordPlayCMD(byte[] recordUID, int playType, int playControlAction, int startPos, RecordViewController.RecordCallBack callBack) {
        mRecordCallBack = callBack;
        // anything other than 1 is sent as play type 2
        if (playType != 1) {
            playType = 2;
        }
        if (checkHostState(mDevice)) {
            byte[] data = P2PRecordPlayControlCMD.createBuffer(0, playControlAction, startPos, recordUID, (byte) playType);
            CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 794, data);
            IpCamManager.getInstance().sendCmd(cmdHead);
        }
    }

    private void getAudioCodec(HostDevBean hostDevBean) {
        LogUtil.log(TAG, "getAudioCodec hostDevBean:" + hostDevBean);
        if (checkHostState(hostDevBean)) {
            LogUtil.log(TAG, "sendCmd IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ");
            // Request 810 asks the camera for its audio output format. No case in onReceiveCMD
            // handles a reply code for it.
            CMD_Head cmdHead = new CMD_Head(hostDevBean.did, 0, 810, IoCtrl.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
            IpCamManager.getInstance().sendCmd(cmdHead);
        }
    }

    /**
     * Returns true only for online 2. For 1, 3 and 5, and for any other unlisted value, it returns
     * false without acting.
     */
    public boolean checkHostState(HostDevBean host) {
        LogUtil.log(TAG, " checkHostState host:" + host);
        if (host.online ==2) {
            return true;
        }
        if (host.online ==1) {
            return false;
        }
        if (host.online ==3) {//密码错误
            return false;
        }
        if (host.online ==5) {//密码错误
            return false;
        }
        // An offline device is reconnected as a side effect. Old listeners for the did are removed
        // first, then a new API is created and connect is called with the stored password. The
        // caller still gets false, so the current command is not sent.
        if (host.online ==0) { //设置监听，并初始化链接
            P2PListenerController.getInstance().removeAllApi(host.did);
            IpCamManager.getInstance().initP2PApi(host.did);
            IpCamManager.getInstance().connect(host.did, host.pw);
            return false;
        }
        return false;
    }

    /**
     * Emits the numeric online value and the did under "host_status" and "host_did". JavaScript
     * must read the numbers 0, 1, 2, 3 and 5 with the meanings set in the two handlers above.
     */
    public void sendConnectStatus() {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("host_status", mDevice.online);
        writableMap.putString("host_did", mDevice.did);
        LogUtil.log(TAG,"send event to js:" + mDevice.did + " online: " + mDevice.online);
        sendJSEvent("SY_CONNECT_STATUS_CHANGED", writableMap);
    }

    /**
     * Goes through React Native's device event emitter. The context must have an active JavaScript
     * instance for getJSModule to deliver the event.
     */
    private void sendJSEvent(String eventName, WritableMap writableMap) {
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, writableMap);
    }

    public void sendSetSpeakerVolumeCMD(int speaker, Promise promise) {
        // Only the speaker value is meaningful here. -1 fills the microphone position, and
        // sendSetMicVolumeCMD mirrors this the other way round. Both use code 33050, so their
        // replies (33051) share mPromise.
        byte[] data = P2PSetCameraVolumeCMD.createBuffer(-1, speaker);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 33050, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }

    public void sendSetMicVolumeCMD(int micVolume, Promise promise) {
        byte[] data = P2PSetCameraVolumeCMD.createBuffer(micVolume, -1);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 33050, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }

    public void sendDiskFormatCMD(Promise promise) {
        // Disk format uses argument 0. The reply on 897 resolves mResult as a string.
        byte[] data = P2PDiskFormatCMD.createBuffer(0);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 896, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }

    public void sendRebootCameraCMD(Promise promise) {
        byte[] data = P2PCameraResetCMD.createBuffer(0);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 33044, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }

    public void sendSetEnvironmentalModelCMD(int type, Promise promise) {
        // The mode is cast to a byte, so only its low 8 bits are sent. For example, 257 is sent as
        // 1.
        byte[] data = P2PEnvironmentalModelCMD.createBuffer(0, (byte) type);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 864, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }

    /**
     * Device info uses the keyed getSystemInfoKey slot. The reply on 817 resolves only its total
     * field.
     */
    public void sendGetDevInfoCMD(Promise promise) {
        byte[] data = P2PGetDevInfoCMD.createBuffer();
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 816, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromiseMap.put(getSystemInfoKey, promise);
    }

    /**
     * The reply on 33049 resolves a map with micVolume and speakerVolume.
     */
    public void getCameraVolume(Promise promise) {
        byte[] data = P2PGetCameraVolumeCMD.createBuffer();
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 33048, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromiseMap.put(getCameraVolumeKey, promise);
    }

    public void getEnvironmentalModel(Promise promise) {
        // Request 866 is answered on 867 with the current mode as a string.
        byte[] data = P2PGetEnvironmentalModelCMD.createBuffer(0);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 866, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }

    public void getTimeZone(Promise promise) {
        // The payload comes from the IoCtrl time-zone structure. Request 1137 is answered on 1138,
        // which is parsed only when the reply is at least 272 bytes.
        byte[] data = IoCtrl.SMsgAVIoctrlTimeZone.parseContent();
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 1137, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }

    public void setTimeZone(int zoneHour, int zoneMinu, Promise promise) {
        byte[] data;
        long utcTime = System.currentTimeMillis();
        // The formatter renders the phone's current time in the requested offset, so the camera
        // receives local wall-clock text together with UTC seconds.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd;HH:mm:ss", Locale.getDefault());
        // A positive hour gets an explicit "+" and a negative one keeps its own "-". Minutes are
        // padded to two digits. For example, 8 and 0 give "GMT+8:00", -5 and 30 give "GMT-5:30",
        // and 0 and 0 give "GMT0:00" with no sign.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT" + (zoneHour > 0 ? "+"+zoneHour : zoneHour)
                + ":" + (zoneMinu >= 10 ? zoneMinu+"" : "0" + zoneMinu)));
        String szTimeString = timeFormat.format(new Date());
        try {
            byte[] bytes = szTimeString.getBytes("utf-8");
            // The structure is built with 276, 0, the zone hour, the UTF-8 time text, UTC time in
            // seconds (milliseconds divided by 1000) and the zone minutes. The reply arrives on
            // 1140.
            data = IoCtrl.SMsgAVIoctrlTimeZoneExt.parseContent(
                276, 0, zoneHour,
                bytes, utcTime/1000, zoneMinu);
            LogUtil.log(TAG, "set time zone params:" + szTimeString + " zoneHour " + zoneHour + " zoneMinu " + zoneMinu);
            CMD_Head cmdHead = new CMD_Head(mDevice.did, 0,
                1139, data);
            IpCamManager.getInstance().sendCmd(cmdHead);
            mPromise = promise;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 is always supported on Java platforms, so this rejection with code "02" is in
            // practice not reached. If it were, the promise would be rejected and not parked.
            promise.reject("02", "szTimeZoneString get byte error");
        }
    }

    /**
     * Request 39219 is answered on 39220, which resolves the plan as an array.
     */
    public void getMotionDetectPlan(Promise promise) {
        byte[] data = P2PGetMotionDetectPlan.createBuffer(0);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 39219, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }

    public void setMotionDetectPlan(ReadableArray timeArray, Promise promise) {
        // The JavaScript array of time entries is serialized by the command class. The reply on
        // 39218 resolves the camera's result code.
        byte[] data = P2PSetMotionDetectPlan.createBuffer(timeArray);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 39217, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }

    /**
     * Reads the light setting (39223 → 39224). The enable value is resolved as is, not as a
     * string.
     */
    public void getCameraLightStatus(Promise promise) {
        byte[] data = P2PGetCameraLight.createBuffer(0);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 39223, data);
        LogUtil.log(TAG,"heaw getCameraLightStatus: " + cmdHead);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }

    /**
     * The reply on 39222 resolves the set result as a string.
     */
    public void setCameraLightStatus(int status, Promise promise) {
        byte[] data = P2PSetCameraLight.createBuffer(status);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 39221, data);
        LogUtil.log(TAG,"heaw setCameraLightStatus: " + cmdHead);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }

    /**
     * The timer plan list comes back on 33139 as an array built by the reply class.
     */
    public void getTimerPlan(Promise promise) {
        byte[] data = P2PGetTimePlan.createBuffer(0);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 33138, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }

    /**
     * Adding a plan (33140 → 33141) and deleting one (33142 → 33143) both take a JavaScript map
     * that the command classes serialize.
     */
    public void setTimerPlan(ReadableMap map, Promise promise) {
        byte[] data = P2PSetTimePlan.createBuffer(map);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 33140, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }

    public void deleteTimerPlan(ReadableMap map, Promise promise) {
        byte[] data = P2PDeleteTimePlan.createBuffer(map);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 33142, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }

    /**
     * Request 836 is answered on 837, which resolves a map built by the wifi reply class.
     */
    public void getWifi(Promise promise) {
        byte[] data = P2PGetWifiInfo.createBuffer(0);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 836, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }

    /**
     * Applying new wifi settings can drop the current link. The promise settles only if the 835
     * reply arrives before that happens.
     */
    public void setWifi(ReadableMap map, Promise promise) {
        byte[] data = P2PSetWifiInfo.createBuffer(map);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 834, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }

    /**
     * RTSP info (39187 → 39188) resolves a map. Setting it (39189 → 39190) resolves a result
     * string.
     */
    public void getRTSPInfo(Promise promise) {
        byte[] data = P2PGetRTSPInfo.createBuffer(0);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 39187, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }

    public void setRTSPInfo(ReadableMap map, Promise promise) {
        byte[] data = P2PSetRTSPInfo.createBuffer(map);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 39189, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }

    /**
     * Reads the RTSP credentials (39193 → 39200), the only pair here not one code apart. The reply
     * resolves a map.
     */
    public void getRTSPUserPwd(Promise promise) {
        byte[] data = P2PGetUser2PwdCMD.createBuffer(0);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 39193, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }

    /**
     * The status string is serialized by the command class. The reply on 39192 resolves the
     * result.
     */
    public void setRTSPUserPwd(String status, Promise promise) {
        byte[] data = P2PSetUser2PwdCMD.createBuffer(status);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 39191, data);
        LogUtil.log(TAG, "set rtsp pwd data :" + Arrays.toString(data));
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }

    /**
     * The stream type chooses which resolution is reported. The reply on 39202 resolves a map
     * built by the reply class.
     */
    public void getVideoPixel(int type, Promise promise) {
        byte[] data = P2PGetVideoPixelCMD.createBuffer(type);
        CMD_Head cmdHead = new CMD_Head(mDevice.did, 0, 39201, data);
        IpCamManager.getInstance().sendCmd(cmdHead);
        mPromise = promise;
    }
}
