/*
 * Exposes IP-camera control to React Native JavaScript through three kinds of methods: calls into
 * a live-view controller, calls into a recorded-video controller, and one-off device commands sent
 * over the P2P connection registered for a device id (did). Live view runs in order: startConnect
 * opens the connection, preparePlay builds a CustomViewController for that did, and then play,
 * talk, listen, record and snapshot calls reach it until stopPlay discards it. Playback of stored
 * recordings works the same way through createRecordController and the record methods. Command
 * methods look up the connection controller on every call and hand it the promise, or reject with
 * code "01" when no connection exists. Live-view and record methods simply return while their
 * controller is null.
 */
package com.raltazo.ihomecare;

import android.util.Log;

import com.veltaFen.utils.LogUtil;
import com.galrenex.common.utils.PropUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.raltazo.ihomecare.control.CameraPairController;
import com.raltazo.ihomecare.control.CustomViewController;
import com.raltazo.ihomecare.control.LanSearchConntroller;
import com.raltazo.ihomecare.control.P2PConnectController;
import com.raltazo.ihomecare.control.P2PListenerController;
import com.raltazo.ihomecare.control.RecordViewController;
import com.raltazo.ihomecare.view.CameraViewContainer;
import com.raltazo.ihomecare.view.RecordViewContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers the class with React Native under MODULE_NAME, the name JavaScript uses to find these
 * methods in NativeModules.
 */
@ReactModule(name = CustomCameraModule.MODULE_NAME)
public class CustomCameraModule extends ReactContextBaseJavaModule {

    /**
     * Used both by the annotation above and by getName, so the two always agree; renaming it
     * changes the module name that JavaScript must use.
     */
    public static final String MODULE_NAME = "CustomCameraModule";
    private static final String TAG = "CustomCameraModule";

    /**
     * Holds the same context passed to the base class; it is given to every view and record
     * controller built here.
     */
    private ReactApplicationContext mContext;
    /**
     * Null until preparePlay succeeds and null again after stopPlay; live-view methods return
     * without effect while it is null.
     */
    private CustomViewController mCustomViewController;
    /**
     * Holds the did that mCustomViewController was built for; preparePlay compares against it.
     * stopPlay leaves it set, but the null controller alone already forces a rebuild.
     */
    private String mPlayDid;

    private LanSearchConntroller mLanSearchController;
    /**
     * Set only by createRecordController and replaced on each call; no method here sets it back to
     * null, so record methods keep reaching the last one built.
     */
    private RecordViewController mRecordViewController;
    private P2PListenerController mP2pListenerController;

    /**
     * Both listener and LAN-search controllers come from getInstance() and receive the React
     * context here, before any bridge call can use them.
     */
    public CustomCameraModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
        mP2pListenerController = P2PListenerController.getInstance();
        mP2pListenerController.setContext(mContext);
        mLanSearchController = LanSearchConntroller.getInstance();
        mLanSearchController.setContext(mContext);
    }


    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Not a React method; it is called from Java. The view is forwarded only to an existing
     * live-view controller and is not stored here, so a view supplied before preparePlay builds
     * the controller is not applied by this module.
     */
    public void setCameraView(CameraViewContainer cameraView) {
        if (mCustomViewController != null) {
            mCustomViewController.setPlayView(cameraView);
        }
    }

    /**
     * Same as setCameraView but for the record controller: a container supplied before
     * createRecordController runs is dropped, and a later rebuilt controller does not receive it
     * again from here.
     */
    public void setRecordView(RecordViewContainer recordView) {
        if (mRecordViewController != null) {
            mRecordViewController.setRecordViewContainer(recordView);
        }
    }

    /**
     * Opens the P2P session and, on success, makes the connection controller report its status;
     * this must run before preparePlay can find a connection for the did.
     */
    @ReactMethod
    public void startConnect(ReadableMap readableMap) {

        LogUtil.log(TAG, "<connectDevice> map:" + readableMap);
        HashMap<String, Object> readableMapMap = readableMap.toHashMap();
        // A missing "did" or "passwd" key yields null; a value that is not a JS string fails the
        // String cast with ClassCastException.
        String did = (String) readableMapMap.get("did");
        String password = (String) readableMapMap.get("passwd");
        // Only a true result leads to sendConnectStatus; on false nothing further is sent from
        // here.
        boolean isConnected = mP2pListenerController.connectDevice(did, password);
        if (isConnected) {
            mP2pListenerController.getConnectCtl(did).sendConnectStatus();
        }

    }

    /**
     * 准备播放
     *
     * @param readableMap did: 设备did    sharpness: 清晰度
     */
    @ReactMethod
    public void preparePlay(ReadableMap readableMap) {
        // Uses toHashMap so the optional sharpness key can be checked for null instead of throwing
        // on a missing key.
        HashMap readableMapMap = readableMap.toHashMap();
        String did = (String) readableMapMap.get("did");
        // Sharpness must arrive as a string such as "1"; toHashMap turns JS numbers into Double,
        // which would fail this cast.
        String sharpnessStr = (String) readableMapMap.get("sharpness");
        if (sharpnessStr == null) {
            LogUtil.log(TAG, "sharpnessStr is null :" + readableMapMap);
            return;
        }
        // A non-numeric string such as "hd" makes parseInt throw NumberFormatException before any
        // controller is touched.
        int sharpness = Integer.parseInt(sharpnessStr);

        LogUtil.log(TAG, "ready to prepare play :" + did);
        // A null did ends the call silently, after the sharpness was already parsed.
        if (did != null) {
            P2PConnectController obj = P2PListenerController.getInstance().getConnectCtl(did);
            Log.d(TAG, "ready connect obj :" + obj);
            // Playback needs a connection controller whose device and device did are all set;
            // otherwise only a log line is written.
            if (obj != null && obj.mDevice != null && obj.mDevice.did != null) {
                // The controller is reused only while it exists and was built for this did;
                // otherwise a new one is built around the looked-up connection.
                if ((mCustomViewController == null) || !did.equals(mPlayDid)) {
                    mCustomViewController = new CustomViewController(mContext, obj);
                    mPlayDid = did;
                }
                // Runs on either the reused or the freshly built controller, so repeat calls for
                // the same did only change the sharpness passed in.
                mCustomViewController.preparePlay(sharpness);
            } else {
                LogUtil.log(TAG, "ready obj is null ");
            }
        }

    }

    /**
     * 开始播放
     *
     * @param isCamera 开始播放的时候是不是连接猫眼
     */
    @ReactMethod
    public void startPlay(int isCamera) {
        // Only 1 becomes true; 0, 2 or any other value becomes false.
        if (mCustomViewController != null) {
            mCustomViewController.startPlay(isCamera == 1);
        }
    }

    /**
     * 停止播放
     */
    @ReactMethod
    public void stopPlay() {
        LogUtil.log(TAG, "stop play " + (mCustomViewController != null));
        if (mCustomViewController != null) {
            // Passes true, then drops the controller so that the next preparePlay builds a new one
            // even for the same did.
            mCustomViewController.stopPlay(true);
            mCustomViewController = null;
        }
    }

    @ReactMethod
    public void startVideoRecord(Promise promise) {
        // The promise is passed through for the controller to settle once recording starts or
        // fails.
        if (mCustomViewController != null) {
            mCustomViewController.startVideoRecord(promise);
        }
    }

    @ReactMethod
    public void stopVideoRecord() {
        if (mCustomViewController != null) {
            mCustomViewController.stopVideoRecord();
        }
    }

    @ReactMethod
    public void startListen() {
        // startListen and stopListen, like startTalk and stopTalk, are thin pass-throughs that
        // need a prepared controller.
        if (mCustomViewController != null) {
            mCustomViewController.startListen();
        }
    }

    @ReactMethod
    public void stopListen() {
        if (mCustomViewController != null) {
            mCustomViewController.stopListen();
        }
    }

    @ReactMethod
    public void startTalk() {
        if (mCustomViewController != null) {
            mCustomViewController.startTalk();
        }
    }

    @ReactMethod
    public void stopTalk() {
        if (mCustomViewController != null) {
            mCustomViewController.stopTalk();
        }
    }

    /**
     * Stops the stream and reconnects from the same map, which must hold isStartListen as well as
     * the did and passwd keys that startConnect reads.
     */
    @ReactMethod
    public void rePlay(ReadableMap readableMap) {
        if (mCustomViewController != null) {
            LogUtil.log(TAG, "start replay");
            boolean isStartListen = readableMap.getBoolean("isStartListen");
            // Unlike stopPlay, this passes the caller's flag and keeps the controller, so a
            // following preparePlay for the same did reuses it.
            mCustomViewController.stopPlay(isStartListen);
            startConnect(readableMap);
        }
    }

    /**
     * 设置分辨率
     *
     * @param angle 1：高清 其他：标清
     */
    @ReactMethod
    public void setSharpness(int angle) {
        // Ignored when nothing is prepared; for example 0 or 2 both map to normal.
        if (mCustomViewController != null) {
            CustomViewController.SharpnessLevel level = CustomViewController.SharpnessLevel.normal;
            if (angle == 1) {
                level = CustomViewController.SharpnessLevel.High;
            }
            mCustomViewController.setSharpness(level);
        }
    }

    @ReactMethod
    public void snapshot(Promise promise) {
        // Grabs a frame from the live view; the record view has its own recordSnapshot.
        if (mCustomViewController != null)
            mCustomViewController.snapshot(promise);
    }


    /**
     * 开始移动
     */
    @ReactMethod
    public void devStartMove(int angle) {
        if (mCustomViewController != null) {
            // The angle value reaches the controller unchanged; no range is checked here.
            mCustomViewController.devStartMove(angle);
        }
    }


    @ReactMethod
    public void recordSnapshot(Promise promise) {
        // Takes the frame from the recorded-video controller, not from the live view.
        if (mRecordViewController != null)
            mRecordViewController.snapshot(promise);
    }

    /**
     * 调节扬声器的音量
     * * @param value 传入得调节值
     */
    @ReactMethod
    public void setSpeakerVolume(int value, String did, Promise promise) {
        // Common pattern for device commands: fetch the connection controller for the did, send
        // through it with the promise, or reject with "01" and "not connected" when the did has no
        // connection.
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            controller.sendSetSpeakerVolumeCMD(value, promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	调节麦克风的音量
     * 	* @param value 传入得调节值
     */
    @ReactMethod
    public void setMicVolume(int value, String did, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // Same lookup and rejection rule as setSpeakerVolume.
            controller.sendSetMicVolumeCMD(value, promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     *	格式化 SD 卡
     */
    @ReactMethod
    public void makeDiskFormat(String did, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // Takes no value; only the did and promise are used.
            controller.sendDiskFormatCMD(promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     *	重启设备
     */
    @ReactMethod
    public void rebootCamera(String did, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // Follows the same no-connection rejection as the other commands.
            controller.sendRebootCameraCMD(promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	设置环境模式
     * 	@param value 传入环境模式值
     */
    @ReactMethod
    public void setEnvironmentalModel(int value, String did, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // The mode value is forwarded unchanged.
            controller.sendSetEnvironmentalModelCMD(value, promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	获取连接类型
     */
    @ReactMethod
    public void getConnectType(String did, Promise promise) {
        // Runs a session check on the did's P2P API before reading the connection mode; this
        // method never rejects and always resolves the mode as a string.
        IpCamManager.sessionCheck(IpCamManager.getInstance().getP2pApi(did));
        promise.resolve(String.valueOf(IpCamManager.getInstance().getConnMode(did)));
    }

    /**
     * 	获取是否连接状态
     */
    @ReactMethod
    public void checkIsP2PConnect(String did, Promise promise) {
        // Resolves the connection status converted to a string, for example the number 1 becomes
        // "1"; it does not check that a connection controller exists.
        promise.resolve(String.valueOf(IpCamManager.getInstance().getConnectStatus(did)));
    }

    /**
     * 	移除连接
     */
    @ReactMethod
    public void removeAllDevice(String did) {
        // Fire-and-forget: no promise, so JavaScript gets no confirmation.
        P2PListenerController.getInstance().removeAllApi(did);
    }


    @ReactMethod
    public void sendFeedBackCMD(String did, int feedback, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        P2PListenerController.getInstance().printAllConnectMsg();
        // As in the other commands, a missing connection rejects with code "01". The connection
        // dump above runs either way.
        if (controller != null) {
            controller.sendCustomCMD(feedback, 1, promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    @ReactMethod
    public void sendAppVersionCMD(String did, int version, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // Sends the version number received from JavaScript together with the integer that
            // PropUtils returns from getVersionNameInt.
            controller.sendAppVersionCMD(version, PropUtils.INSTANCE.getVersionNameInt(), promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    @ReactMethod
    public void voiceSearch(String ssid, String password, ReadableArray didArray, Promise promise) {
        LogUtil.i(TAG, "start voiceSearch method");
        // Copies the ReadableArray into a plain List so the pairing controller does not depend on
        // bridge types.
        List<String> dids = new ArrayList<String>();
        for (int i = 0; i < didArray.size(); i++) {
            dids.add(didArray.getString(i));
        }
        // The callback settles the same promise; a JavaScript promise settles only once, so only
        // the first did received or the first failure reaches the caller.
        CameraPairController.getInstance().voiceSearch(
                ssid,
                password,
                dids,
                getReactApplicationContext(),
                new CameraPairController.CallBack() {

                    @Override
                    public void didReceiveDid(String did) {
                        promise.resolve(did);
                    }

                    @Override
                    public void didFailed() {
                        // Rejects with the message only, so no error code reaches JavaScript.
                        promise.reject("fail for voice");
                    }

                });
    }

    @ReactMethod
    public void voiceSearchStop() {
        // Stops the pairing started by voiceSearch; it does not settle that earlier promise.
        CameraPairController.getInstance().voiceSearchStop();
    }

    /**
     *	请求设备信息
     */
    @ReactMethod
    public void requestCameraInfo(String did, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // Rejects with "01" like the other commands when the did has no connection.
            controller.sendRequestCameraInfoCMD(promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	设置通用指令
     */
    @ReactMethod
    public void sendCameraParams(String did, String cmdtype, String key, String securestr, int serialnum, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // All four values, including serialnum, are forwarded unchanged to the connection
            // controller.
            controller.sendGalreNexParamsCMD(cmdtype, key, securestr, serialnum, promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	修改密码指令
     * 	@param oldPwd 旧密码
     * 	@param newPwd 新密码
     */
    @ReactMethod
    public void updateCameraPwd(String did, String oldPwd, String newPwd, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // Both passwords are passed as given; no check is made here that they differ or are
            // non-empty.
            controller.sendUpdatePwdCMD(oldPwd, newPwd, promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     *	设置翻转状态
     *  @param turn 大于0：开启
     */
    @ReactMethod
    public void isOverTurn(String did, int turn, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // Any value above zero becomes true; 0 and negative values such as -1 become false.
            controller.sendOverTurnCMD(turn > 0, promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     *	获取翻转状态
     */
    @ReactMethod
    public void getOverTurnStatus(String did, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // Uses the single-argument overload of sendOverTurnCMD, while isOverTurn passes a
            // flag.
            controller.sendOverTurnCMD(promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     *	恢复出厂设置
     */
    @ReactMethod
    public void resetCamera(String did, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // Uses the common lookup; on success the promise is settled by the connection
            // controller.
            controller.sendResetCMD(promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     *	获取移动侦测状态
     */
    @ReactMethod
    public void getMotionStatus(String did, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // The result comes back through the promise from the connection controller.
            controller.sendGetMotionCMD(promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     *	设置移动侦测
     */
    @ReactMethod
    public void setMotionStatus(String did, int alertEnable, int areaLevel, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // Both integers are forwarded as given; their allowed ranges are left to the
            // connection controller.
            controller.sendSetMotionCMD(alertEnable, areaLevel, promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     *	获取设备信息
     */
    @ReactMethod
    public void getDeviceInfo(String did, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // Same lookup-then-reject shape as the other getters.
            controller.sendGetDevInfoCMD(promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     *	发送升级指令
     */
    @ReactMethod
    public void sendUpgradeToCamera(String did, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // Sends through the connection controller and rejects with "01" when none exists.
            controller.sendUpgradeCMD(promise);
        } else {
            promise.reject("01", "not connected");
        }
    }


    @ReactMethod
    //搜索局域网内的设备
    public void startSearchLan(Promise promise) {
        // Needs no did and no connection; it uses the LAN-search controller given the context in
        // the constructor.
        mLanSearchController.startSearch(promise);
    }

    /**
     *	    获取本地录像状态
     */
    @ReactMethod
    public void getLocalRecordStatus(String did, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // Rejects with "01" when the did has no connection.
            controller.sendLocalRecordGetCMD(promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     *	设置本地录像开关
     *  @param enable true开启录像  false关闭录像
     */
    @ReactMethod
    public void setLocalRecordStatus(String did, boolean enable, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // The boolean is forwarded unchanged to the connection controller.
            controller.sendLocalRecordSetCMD(enable, promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	请求录像列表
     */
    @ReactMethod
    public void getRecordList(String did, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // Unlike the send*CMD methods, this calls getRecordList directly, but with the same
            // rejection rule.
            controller.getRecordList(promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	创建录像控制器
     */
    @ReactMethod
    public void createRecordController(String did, Promise promise) {
        LogUtil.log(TAG, "create record controller :" + did);
        // A null did does nothing here.
        if (did != null) {
            P2PConnectController obj = P2PListenerController.getInstance().getConnectCtl(did);
            if (obj != null) {
                LogUtil.log(TAG, "ready record connect obj :" + obj);
                // Replaces any earlier record controller; a container given earlier through
                // setRecordView is not passed again by this module.
                mRecordViewController = new RecordViewController(mContext, obj);
                // Resolves with an empty string; the missing-connection case below uses code "-1",
                // not the "01" used by the command methods.
                promise.resolve("");
            } else {
                promise.reject("-1", "no connect obj");
            }
        }
    }


    @ReactMethod
    public void setRecord(ReadableMap readableMap) {
        if (mRecordViewController != null) {
            // Record details from the map are forwarded as is; call this before startPlayRecord.
            mRecordViewController.setRecord(readableMap);
        }
    }

    @ReactMethod
    public void startPlayRecord(Promise promise) {
        if (mRecordViewController != null) {
            // Needs createRecordController first; otherwise the call returns without using the
            // promise.
            mRecordViewController.startPlay(promise);
        }
    }

    @ReactMethod
    public void stopPlayRecord() {
        if (mRecordViewController != null) {
            // Does not discard the record controller, so playback can be started again without
            // rebuilding it.
            mRecordViewController.stopPlay();
        }
    }

    /**
     * 	拖动条快进快退
     *	@param progress 传入拖动条进度
     */
    @ReactMethod
    public void setProgress(int progress, Promise promise) {
        if (mRecordViewController != null) {
            // Progress comes from the slider and is forwarded unchanged; the controller settles
            // the promise.
            mRecordViewController.setProgress(progress, promise);
        }
    }

    @ReactMethod
    public void parseRecordVideo(Promise promise) {
        if (mRecordViewController != null) {
            // Calls pause on the record controller; resumeRecordVideo below continues playback.
            mRecordViewController.pause(promise);
        }
    }

    @ReactMethod
    public void resumeRecordVideo(Promise promise) {
        if (mRecordViewController != null) {
            mRecordViewController.resume(promise);
        }
    }

    /**
     * 	录像之间切换
     */
    @ReactMethod
    public void changeRecord(ReadableMap readableMap, Promise promise) {
        // Order matters: current playback stops first, the promise goes to changeRecord, and the
        // new record from the map is set last.
        if (mRecordViewController != null) {
            mRecordViewController.stopPlay();
            mRecordViewController.changeRecord(promise);
            mRecordViewController.setRecord(readableMap);
        }
    }

    /**
     * 	获取摄像机音量
     */
    @ReactMethod
    public void getCameraVolume(String did, Promise promise) {
        // Same lookup-then-reject rule as the device commands.
        P2PConnectController obj = P2PListenerController.getInstance().getConnectCtl(did);
        if (obj != null) {
            obj.getCameraVolume(promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	获取环境模式
     */
    @ReactMethod
    public void getEnvironmentalModel(String did, Promise promise) {
        // Rejects with "01" when the did has no connection.
        P2PConnectController getEnvironmentalModelObj = P2PListenerController.getInstance().getConnectCtl(did);
        if (getEnvironmentalModelObj != null) {
            getEnvironmentalModelObj.getEnvironmentalModel(promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	获取时区设置
     */
    @ReactMethod
    public void getTimeZone(String did, Promise promise) {
        // Reads through the connection controller, with the usual rejection.
        P2PConnectController getTimeZoneObj = P2PListenerController.getInstance().getConnectCtl(did);
        if (getTimeZoneObj != null) {
            getTimeZoneObj.getTimeZone(promise);
        } else {
            promise.reject("01", "not connected");
        }

    }

    /**
     * 	设置时区设置
     * 	@param tzName 时区
     * 	@param tzValue 值
     */
    @ReactMethod
    public void setTimeZone(String did, int tzName, int tzValue, Promise promise) {
        P2PConnectController connectController = P2PListenerController.getInstance().getConnectCtl(did);
        if (connectController != null) {
            // Both integers are passed unchanged to the connection controller.
            connectController.setTimeZone(tzName, tzValue, promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	获取移动检测计划
     */
    @ReactMethod
    public void getMotionDetectPlan(String did, Promise promise) {
        P2PConnectController getMotionDetectPlanObj = P2PListenerController.getInstance().getConnectCtl(did);
        if (getMotionDetectPlanObj != null) {
            // Rejects with "01" like the others.
            getMotionDetectPlanObj.getMotionDetectPlan(promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	设置移动检测计划
     */
    @ReactMethod
    public void setMotionDetectPlan(String did,  ReadableArray plans, Promise promise) {
        P2PConnectController setMotionDetectPlanObj = P2PListenerController.getInstance().getConnectCtl(did);
        if (setMotionDetectPlanObj != null) {
            // The plan array is passed as a ReadableArray without conversion here.
            setMotionDetectPlanObj.setMotionDetectPlan(plans, promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	获取摄像机灯状态
     */
    @ReactMethod
    public void getCameraLightStatus(String did, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // Reads the light state through the connection controller.
            controller.getCameraLightStatus(promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	设置摄像机灯:开/关
     */
    @ReactMethod
    public void setCameraLightStatus(String did, int onOff, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // The integer is forwarded unchanged; no mapping to on or off happens here.
            controller.setCameraLightStatus(onOff, promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	 获取定时拍摄
     */
    @ReactMethod
    public void getTimerPlan(String did, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // Uses the usual rejection when the did has no connection.
            controller.getTimerPlan(promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	设置定时拍摄
     */
    @ReactMethod
    public void setTimerPlan(String did, ReadableMap readableMap, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // The map is forwarded unchanged, as in deleteTimerPlan below.
            controller.setTimerPlan(readableMap, promise);
        } else {
            promise.reject("01", "not connected");
        }

    }

    /**
     * 	删除定时拍摄
     */
    @ReactMethod
    public void deleteTimerPlan(String did, ReadableMap readableMap, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            controller.deleteTimerPlan(readableMap, promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	获取摄像机无线网络的状态
     */
    @ReactMethod
    public void getWifi(String did, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // Reads the Wi-Fi state through the connection controller.
            controller.getWifi(promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	设置摄像机无线连接状态
     */
    @ReactMethod
    public void setWifi(String did, ReadableMap readableMap, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // The settings map goes to the connection controller as is.
            controller.setWifi(readableMap, promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	获取RTSP Info
     */
    @ReactMethod
    public void getRTSPInfo(String did, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // Reads the RTSP info through the connection controller.
            controller.getRTSPInfo(promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	设置Rtsp Info
     */
    @ReactMethod
    public void setRTSPInfo(String did, ReadableMap map, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // The map is forwarded without checks.
            controller.setRTSPInfo(map, promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	获取RTSP 用户名和密码
     */
    @ReactMethod
    public void getRTSPUserPwd(String did, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // Reads the credentials through the connection controller, with the usual rejection.
            controller.getRTSPUserPwd(promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	设置RTSP 用户名和密码
     * 	@param userPwd 用户名和密码
     */
    @ReactMethod
    public void setRTSPUserPwd(String did, String userPwd, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // Passes the combined user-and-password string unchanged.
            controller.setRTSPUserPwd(userPwd, promise);
        } else {
            promise.reject("01", "not connected");
        }
    }

    /**
     * 	获取视频画面大小
     */
    @ReactMethod
    public void getVideoPixel(String did, int streamType, Promise promise) {
        P2PConnectController controller = P2PListenerController.getInstance().getConnectCtl(did);
        if (controller != null) {
            // The streamType value is forwarded as given; no range is enforced here.
            controller.getVideoPixel(streamType, promise);
        } else {
            promise.reject("01", "not connected");
        }
    }


}
