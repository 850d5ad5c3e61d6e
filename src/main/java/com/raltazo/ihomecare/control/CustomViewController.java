/*
 * Bridges one camera's live view to React Native. As JS calls setPlayView, preparePlay and
 * startPlay, it moves the player through initStatus, createdView, parperPlay and playing, sending
 * P2P command heads through IpCamManager for the device held by the P2PConnectController.
 * Listening, talking, snapshots and MP4 recording are each switched on and off by further command
 * heads and IpCamManager calls, and each runs only while the device's online value is 2. Results
 * come back through the RealLiveInfoInterface and OpenGL callbacks and leave as
 * onVideoStatusChanged events keyed by did and cmd. Snapshot and recording share one pending
 * Promise field, which those callbacks settle.
 */
package com.raltazo.ihomecare.control;

import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.view.View;

import com.veltaFen.utils.LogUtil;
import com.veltaFen.utils.StorageUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraInfterface;
import com.raltazo.ihomecare.AudioUtils;
import com.raltazo.ihomecare.CommUtil;
import com.raltazo.ihomecare.HostDevBean;
import com.raltazo.ihomecare.IoCtrl;
import com.raltazo.ihomecare.view.CameraViewContainer;

import java.io.File;
import java.util.Date;

public class CustomViewController implements RealLiveInfoInterface, OpenGLCameraInfterface {

    private final static String TAG=CustomViewController.class.getSimpleName();

    private CameraViewContainer mCameraViewContainer;

    private ReactApplicationContext mContext;

    private P2PConnectController mConnectInfo;
    /**
     * Volatile because the delayed thread started in stopPlay reads it to decide whether to reset
     * the audio mode again.
     */
    private volatile playStatus mPlayStatus;
    private SharpnessLevel mSharpnessLevel;

    private AudioManager mAudioManager;

    /**
     * Static, so every controller shares one stream type for its start-live requests;
     * sendLiveStart reads it when building the buffer.
     */
    public static int playAudioType = IoCtrl.ENUM_STREAM_TYPE.SIO_TYPE_VIDEO
            .getValue();

    /**
     * Set by startVideoRecord to the directory path plus the millisecond time and .mp4.
     * stopVideoRecord reuses it to stop, media-scan and report the same file.
     */
    private String mVideoRecordFilePath;

    /**
     * Single pending promise shared by snapshot and startVideoRecord. A new call replaces any
     * earlier one, and onSnapshot or onInitMp4Res settles it and then sets it to null.
     */
    private Promise mPromise;
    private AudioUtils.HeadsetPlugReceiver mHeadsetPlugReceiver;
    /**
     * Track the open audio channels; stopPlay reads both to decide what to shut down for dev_type
     * "03".
     */
    private boolean mIsListening,mIsTalking;

    /**
     * Only stores references and prepares audio objects; nothing is sent to the device until
     * setPlayView and startPlay run.
     */
    public CustomViewController(ReactApplicationContext context, P2PConnectController connectController){
        LogUtil.log(TAG,"create CustomViewController "+hashCode());
        mContext=context;
        mConnectInfo=connectController;

        mPlayStatus=playStatus.initStatus;
        mHeadsetPlugReceiver = new AudioUtils.HeadsetPlugReceiver();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setPlayView(CameraViewContainer container){
        mCameraViewContainer=container;

        // The status moves to createdView before the wiring below, so it holds even if that wiring
        // throws.
        mPlayStatus=playStatus.createdView;

        IpCamManager.getInstance().useHardWayDecode(mConnectInfo.mDevice.did, 1);
        try
        {
            Base_P2P_Api m_p2p_api = IpCamManager.getInstance().getP2pApi(mConnectInfo.mDevice.did);
            // The camera view becomes the frame receiver and gets the API. This controller becomes
            // both its OpenGL callback and the live-info callback, which is how onShowVideo,
            // onSnapshot and onUpdateFpsAndOnlines reach this class.
            m_p2p_api.setFrameChangeInterface(mCameraViewContainer.getCameraView());
            mCameraViewContainer.getCameraView().initView(m_p2p_api);
            mCameraViewContainer.getCameraView().setOpenGLCameraInterface(this);
            IpCamManager.getInstance().setRealLiveInfoInterface(mConnectInfo.mDevice.did, this);

            WritableMap obj=Arguments.createMap();
            obj.putString("did",mConnectInfo.mDevice.did);
            obj.putString("cmd","viewPrepareSuccess");

            sendJSEventCommod(obj);
        }
        catch (Exception e)
        {
            // A failure is only logged, so JS gets no viewPrepareSuccess event and no failure
            // event either.
            e.printStackTrace();
            LogUtil.log(TAG,"initApi err:"+e);

        }

    }

    public void preparePlay(int sharpness){
        LogUtil.log(TAG,"prepare play "+hashCode());
        // Only 1 selects High; any other value, such as 0 or 2, selects normal.
        mSharpnessLevel=(sharpness==1)? SharpnessLevel.High : SharpnessLevel.normal;
        mPlayStatus=playStatus.parperPlay;
        // The success event is sent only when a device is present; the status changes either way.
        if(mConnectInfo!=null&&mConnectInfo.mDevice!=null){
            WritableMap obj=Arguments.createMap();
            obj.putString("did",mConnectInfo.mDevice.did);
            obj.putString("cmd","preparePlaySuccess");

            sendJSEventCommod(obj);
        }
    }

    public void startPlay(boolean isListening){
        mPlayStatus=playStatus.playing;
        LogUtil.log(TAG,"start play "+hashCode());
        // High gives 1 and normal gives 2; if preparePlay was never called the level is null and
        // the result is 2.
        int fps=(mSharpnessLevel==SharpnessLevel.High)? 1 : 2;
        // Set again here because stopPlay clears the callback for dev_type "03" devices.
        IpCamManager.getInstance().setRealLiveInfoInterface(mConnectInfo.mDevice.did, this);
        IpCamManager.getInstance().setMicSource(android.media.MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        // The value computed above goes into the first parameter, named channel. 15 and 256 fill
        // the fps and bps parameters, and 1 fills the camera index.
        sendLiveStart(fps, (byte) 2, (byte) 0, 15, 256, 1);
        AudioUtils.choiceAudioModel(mContext.getApplicationContext());
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        // getCurrentActivity can return null, in which case the call throws and the catch only
        // logs it; play continues without the receiver.
        try {
            // 注册耳机插拔广播接收
            mContext.getCurrentActivity().registerReceiver(mHeadsetPlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            mContext.getCurrentActivity().registerReceiver(mHeadsetPlugReceiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
            mContext.getCurrentActivity().registerReceiver(mHeadsetPlugReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }catch (Exception exception){
            LogUtil.log(TAG,"register broad fail "+exception.getMessage());
        }
        // afChangeListener is the same instance that stopPlay later hands to AudioUtils.dispose.
        AudioUtils.pauseMusic(mContext.getApplicationContext(),afChangeListener);

        // With true, listening starts right after play, as reConnectAndPlay requests.
        if(isListening){
            startListen();
        }
    }

    public void stopPlay(boolean isReconnect){
        LogUtil.log(TAG,"stop play "+hashCode());
        // Nothing is torn down unless the device's online value is 2; otherwise only a log line is
        // written and the status is left as it was.
        if(mConnectInfo!=null&&checkHostState(mConnectInfo.mDevice)){
            if(mHeadsetPlugReceiver !=null&&mContext.getCurrentActivity()!=null){
                try{
                    // One unregister call removes the receiver for all three filters registered in
                    // startPlay.
                    mContext.getCurrentActivity().unregisterReceiver(mHeadsetPlugReceiver);
                }catch (Exception exception){
                    LogUtil.log(TAG,"un regist fail :"+exception.getMessage());
                }

            }
            AudioUtils.dispose(mContext.getApplicationContext(),afChangeListener);
            mPlayStatus=playStatus.createdView;
            mAudioManager.setMode(AudioManager.MODE_NORMAL);

            // Normal mode is set again 100 ms later on a worker thread, presumably to override a
            // mode change that lands after dispose, unless play has started again meanwhile.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (mPlayStatus != playStatus.playing) {
                        mAudioManager.setMode(AudioManager.MODE_NORMAL);
                    }
                }
            }).start();

            // Local video reading stops before the stop-live command (code 3) is sent to the
            // device.
            IpCamManager.getInstance().readVideo(mConnectInfo.mDevice.did, false, (byte) 0, (byte) 0);
            LogUtil.log(TAG,"m_IpCamManager.getP2PTypeByID(DID):"+IpCamManager.getInstance().getP2PTypeByID(mConnectInfo.mDevice.did));
            byte[] buff = IoCtrl.SIoctrlStopLiveReq.createBuff(0);
            CMD_Head head = new CMD_Head(mConnectInfo.mDevice.did, 0, 3, buff);
            IpCamManager.getInstance().sendCmd(head);
            // Audio channels and the live-info callback are cleaned up only for dev_type "03"; for
            // other types mIsListening and mIsTalking keep their values.
            if (mConnectInfo.mDevice.dev_type.equals("03"))
            {
                LogUtil.log(TAG,"stopLive mIsListening,mIsTalking:"
                        + mIsListening + "," + mIsTalking);

                // Listening stops only on the reconnect path, so a plain stop leaves mIsListening
                // true.
                if (mIsListening&&isReconnect&&checkHostState(mConnectInfo.mDevice))
                {
                    if (IpCamManager.getInstance().getP2PTypeByID(mConnectInfo.mDevice.did) == 1
                           ) {
                        buff = IoCtrl.SIoctrlStopAudioReq.createBuff(0);
                        head = new CMD_Head(mConnectInfo.mDevice.did, 0,
                                5, buff);
                        IpCamManager.getInstance().sendCmd(head);
                    }

                    IpCamManager.getInstance().listen(mConnectInfo.mDevice.did, false);

                    mIsListening = false;
                }
                // Talking stops whenever it is active, whatever isReconnect is.
                if (mIsTalking)
                {
                    IpCamManager.getInstance().speak(mConnectInfo.mDevice.did, false);
                    mIsTalking = false;
                }

                // Clearing the callback means startPlay must set it again, which it does.
                IpCamManager.getInstance().setRealLiveInfoInterface(mConnectInfo.mDevice.did,null);

            }
        }else{
            LogUtil.log(TAG,"not have connect obj");
        }
    }

    public void startListen(){
        LogUtil.log(TAG,"start Listen");
        // The flag is set before the checks, so it reads true even when the device is offline and
        // no command goes out.
        mIsListening = true;
        if(mConnectInfo!=null){
            if (checkHostState(mConnectInfo.mDevice))
            {
                // For P2P type 1, a command head with code 4 is sent before IpCamManager.listen;
                // other types only call listen.
                if (IpCamManager.getInstance().getP2PTypeByID(mConnectInfo.mDevice.did) == 1
                        ) {

                    byte[] buff = IoCtrl.SIoctrlStopAudioReq.createBuff(0);
                    CMD_Head head = new CMD_Head(mConnectInfo.mDevice.did, 0,
                            4, buff);
                    IpCamManager.getInstance().sendCmd(head);
                }

                IpCamManager.getInstance().listen(mConnectInfo.mDevice.did, true);

            }
        }
    }

    public void stopListen(){
        LogUtil.log(TAG,"stop Listen");
        mIsListening=false;
        if(mConnectInfo!=null){
            if (checkHostState(mConnectInfo.mDevice)) {
                // Same pattern as startListen, but the command head uses code 5.
                if (IpCamManager.getInstance().getP2PTypeByID(mConnectInfo.mDevice.did) == 1
                        ) {
                    byte[] buff = IoCtrl.SIoctrlStopAudioReq.createBuff(0);
                    CMD_Head head = new CMD_Head(mConnectInfo.mDevice.did, 0,
                            5, buff);
                    IpCamManager.getInstance().sendCmd(head);
                }
                IpCamManager.getInstance().listen(mConnectInfo.mDevice.did, false);
            }
        }
    }

    public void startTalk(){
        LogUtil.log(TAG,"start Speak");
        mIsTalking = true;
        if(mConnectInfo!=null){
            if (checkHostState(mConnectInfo.mDevice))
            {
                // Talking is paired with the listen channel, so listening is opened first when it
                // is off.
                if (!mIsListening){
                    startListen();
                    mIsListening = true;
                }

                // Blocks the calling thread for one second between opening listen and starting
                // talk.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // For P2P type 1, a talk-start buffer built with the fixed arguments 1281 and 320
                // is sent as code 6 before speak is turned on.
                if (IpCamManager.getInstance().getP2PTypeByID(mConnectInfo.mDevice.did) == 1
                        ) {

                    byte[] buff = IoCtrl.SIoctrlTalkStartReq.createBuff(
                            0,
                            1281,
                            320);
                    CMD_Head head = new CMD_Head(mConnectInfo.mDevice.did, 0,
                            6, buff);
                    IpCamManager.getInstance().sendCmd(head);
                }
                IpCamManager.getInstance().speak(mConnectInfo.mDevice.did, true);
            }

        }
    }

    public void stopTalk(){
        LogUtil.log(TAG,"stop Speak");
        mIsTalking=false;
        if(mConnectInfo!=null){
            if (checkHostState(mConnectInfo.mDevice)) {
                if (IpCamManager.getInstance().getP2PTypeByID(mConnectInfo.mDevice.did) == 1
                        ) {
                    // Code 7 pairs with the code 6 sent in startTalk.
                    byte[] buff = IoCtrl.SIoctrlTalkStopReq.createBuff(0);
                    CMD_Head head = new CMD_Head(mConnectInfo.mDevice.did, 0,
                            7, buff);
                    IpCamManager.getInstance().sendCmd(head);
                }
                IpCamManager.getInstance().speak(mConnectInfo.mDevice.did, false);
            }
        }
    }

    public void snapshot(Promise promise){
        // With no connection, or an online value other than 2, the promise is neither stored nor
        // settled.
        if(mConnectInfo!=null){
            if (checkHostState(mConnectInfo.mDevice)) {
                LogUtil.e("camdebug","snapshot mCameraViewContainer === > "+ mCameraViewContainer);
                LogUtil.e("camdebug","snapshot === > "+ mCameraViewContainer.getCameraView());
                // The promise is stored before the space check so it can be rejected here; on
                // success it stays pending until onSnapshot.
                mPromise=promise;
                LogUtil.log(TAG,"StorageUtil.getSDCardFreeSize():" + StorageUtil.getSDCardFreeSize());
                // Rejects with code "0" when the reported free size is below 10, without touching
                // the view.
                if (StorageUtil.getSDCardFreeSize() < 10) {
                    LogUtil.log(TAG,"StorageUtil.getSDCardFreeSize() < 10 :" + (StorageUtil.getSDCardFreeSize() < 10 ? "true" : "false"));
                    mPromise.reject("0","no free storage");

                    return;
                }

                // The bitmap arrives later in onSnapshot, which saves it and settles mPromise.
                mCameraViewContainer.getCameraView().snapShot2();
            }
        }
    }

    /**
     * Maps the JS direction type to a PTZ action: 1 to 2, 2 to 6, 3 to 3, 4 to 1. Any other type
     * keeps action 0, which is still sent.
     */
    public void devStartMove(int type){
        int action = 0;
        switch (type)
        {
            case 1:
                action = 2;
                break;
            case 2:
                action =6;
                break;
            case 3:
                action =3;
                break;
            case 4:
                action =1;
                break;

        }
        IoCtrl.controlPTZ(mConnectInfo.mDevice.did, action);
    }

    public void startVideoRecord(Promise promise){
        if(mConnectInfo!=null){
            // Recording needs an online device, P2P type 1 and a known live size; otherwise the
            // call does nothing with the promise.
            if (checkHostState(mConnectInfo.mDevice)
                    && IpCamManager.getInstance().getP2PTypeByID(mConnectInfo.mDevice.did) == 1
                    && mConnectInfo.LiveVideoWidth>0&&mConnectInfo.LiveVideoHeight>0){
                try {
                    mPromise=promise;

                    LogUtil.e("camdebug","StorageUtil.getSDCardFreeSize():" + StorageUtil.getSDCardFreeSize());
                    if (StorageUtil.getSDCardFreeSize() < 10) {
                        mPromise.reject("0","no free storage");
                        return;
                    }
                    String path=CommUtil.getDirPath("Record_eWeLink");
                    File fp=new File(path);
                    if(!fp.exists()){
                        fp.mkdirs();
                    }

                    Date date=new Date();
                    // The millisecond time plus .mp4 is appended to path with no separator added,
                    // so path is used as the prefix unchanged.
                    String filename=date.getTime()+".mp4";
                    mVideoRecordFilePath = path+filename;

                    LogUtil.i("camdebug","mVideoRecordFilePath:" + mVideoRecordFilePath);
                    LogUtil.e("camdebug","mConnectInfo.LiveVideoWidth, mConnectInfo.LiveVideoHeight:" + mConnectInfo.LiveVideoWidth + " " + mConnectInfo.LiveVideoHeight);

                    // true starts recording at the live width and height; the result comes back
                    // through onInitMp4Res, which resolves mPromise with it.
                    IpCamManager.getInstance().startRecode(mConnectInfo.mDevice.did, true, mVideoRecordFilePath, mConnectInfo.LiveVideoWidth,mConnectInfo.LiveVideoHeight);
                } catch (Exception e) {
                    LogUtil.log(TAG,"startVideoRecord Exception:" + e.getMessage());
                    // On failure the promise reference is dropped and a videoRecordFail event is
                    // sent in place of a rejection.
                    mPromise=null;
                    WritableMap obj=Arguments.createMap();
                    obj.putString("did",mConnectInfo.mDevice.did);
                    obj.putString("cmd","videoRecordFail");

                    sendJSEventCommod(obj);
                }
            }

        }
    }

    public void stopVideoRecord(){
        LogUtil.i("camdebug","stopVideoRecord mConnectInfo:" + mConnectInfo);
        if(mConnectInfo!=null){
            if (checkHostState(mConnectInfo.mDevice)) {
                LogUtil.i("camdebug","stopVideoRecord IpCamManager.getInstance().getP2PTypeByID(mConnectInfo.mDevice.did):" + IpCamManager.getInstance().getP2PTypeByID(mConnectInfo.mDevice.did));

                if (IpCamManager.getInstance().getP2PTypeByID(mConnectInfo.mDevice.did) == 1
                       ) {
                    LogUtil.i("camdebug","mConnectInfo.LiveVideoWidth mConnectInfo.LiveVideoHeight:" + mConnectInfo.LiveVideoWidth + " " + mConnectInfo.LiveVideoHeight);
                    // Same P2P type and size conditions as startVideoRecord; when they fail, no
                    // event is sent.
                    if (mConnectInfo.LiveVideoWidth > 0 && mConnectInfo.LiveVideoHeight > 0) {
                        WritableMap obj=Arguments.createMap();
                        obj.putString("did",mConnectInfo.mDevice.did);

                        try {
                            // Calling startRecode with false and a zero size stops recording to
                            // the same path.
                            IpCamManager.getInstance().startRecode(mConnectInfo.mDevice.did, false, mVideoRecordFilePath, 0, 0);

                            String[] mFilePathStrings = {mVideoRecordFilePath};
                            // Asks the media scanner to index the finished file so other apps can
                            // see it.
                            MediaScannerConnection.scanFile(mContext,
                                    mFilePathStrings, null, null);
                            LogUtil.i("camdebug","stopVideoRecord");

                            obj.putString("cmd","videoRecordSuccess");
                            obj.putString("path",mVideoRecordFilePath);
                            LogUtil.e("camdebug","mVideoRecordFilePath  : " + mVideoRecordFilePath);
                        } catch (Exception e) {
                            obj.putString("cmd","videoRecordFail");
                        } finally {
                            // Sent from finally, so JS gets either videoRecordSuccess with the
                            // path or videoRecordFail.
                            sendJSEventCommod(obj);
                        }
                    }
                }
            }
        }
    }

    public void setSharpness(SharpnessLevel level){
        // Stopping without the reconnect path keeps listening flagged. Play restarts 300 ms later
        // without listening.
        stopPlay(false);
        mSharpnessLevel=level;
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlay(false);
            }
        },300);
    }

    public void reConnectAndPlay(){
        LogUtil.log(TAG,"reConnectAndPlay");
        // With true, stopPlay closes listening for dev_type "03", and startPlay reopens it.
        stopPlay(true);

        startPlay(true);
    }

    // only online state 2 allows sending commands
    private boolean checkHostState(HostDevBean DeviceBean)
    {
        // The bean must be non-null, since online is read directly.
        if (DeviceBean.online == 2)
        {
            return true;
        } else if (DeviceBean.online == 1)
        {
            return false;
        }
        else if (DeviceBean.online == 3)
        {
            return false;
        }
        else if (DeviceBean.online == 0)
        {
            return false;
        }

        return false;
    }

    /**
     * Sets frame rate, bit rate, camera index, resolution and channel in IpCamManager, then sends
     * start-live as code 1 with the shared playAudioType.
     */
    private void sendLiveStart(int channel, byte talkType, byte resolution, int fps,
                               int bps, int cameraIndex) {
        LogUtil.log(TAG,"CustomCameraView sendLiveStart");
        IpCamManager.getInstance().setCamFpsBps(mConnectInfo.mDevice.did, fps, bps, cameraIndex, resolution, channel);
        byte[] buff = IoCtrl.SIoctrlStartLiveReq.createBuff(channel, playAudioType,
                resolution);
        CMD_Head head = new CMD_Head(mConnectInfo.mDevice.did, 0,
                1, buff);
        IpCamManager.getInstance().sendCmd(head);
    }

    /**
     * Every status event goes to JS under the single name onVideoStatusChanged, and listeners tell
     * events apart by the cmd and did keys.
     */
    private void sendJSEventCommod(WritableMap obj) {
        LogUtil.log(TAG,"sendJSEventCommod cmd :" + obj.getString("cmd"));
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onVideoStatusChanged",obj);
    }

    @Override
    public void onRecvAudioData(byte[] bytes) {

    }

    @Override
    public void onShowVideo(int width, int height) {
        // The width and height are only logged; JS receives startSuccess.
        LogUtil.log(TAG,"on show Video:"+String.valueOf(width)+" i1 :"+String.valueOf(height));
        WritableMap object=Arguments.createMap();
        object.putString("did",mConnectInfo.mDevice.did);
        object.putString("cmd","startSuccess");

        sendJSEventCommod(object);
    }

    @Override
    public void onSnapshot(Bitmap bitmap) {
        // A null bitmap is ignored, so mPromise stays pending.
        if (bitmap != null){
            // Saving runs on a new thread, off the callback thread, and mPromise is cleared in
            // finally whatever the result.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        LogUtil.log(TAG,"onSnapshot");
                        String path=CommUtil.getDirPath("Screenshot_eWeLink");

                        // The name is eWeLink plus the millisecond time and .png, appended to the
                        // screenshot directory path.
                        String filename="eWeLink"+new Date().getTime()+".png";
                        String filepath=path+filename;
                        if (CommUtil.saveBitmap(bitmap, path,filepath)){
                            String[] paths={filepath};
                            MediaScannerConnection.scanFile(mContext,paths,null,null);
                            if(mPromise!=null)mPromise.resolve("0");
                        }else{
                            if(mPromise!=null)mPromise.reject("0","Create File Fail");
                        }
                    }catch (Exception e){
                        LogUtil.log(TAG,"onSnapshot Exception:"+e.getMessage());
                        if(mPromise!=null) mPromise.reject("0","Save File Fail");
                    }finally {
                        mPromise=null;
                    }
                }
            }).start();

        }

    }



    @Override
    public void onShowTimeScale(long timeScale) {

    }

    @Override
    public void onDecodFail(String error) {
        LogUtil.log(TAG,"on decode fail:"+error);
    }

    @Override
    public void onScale(float scale) {
        LogUtil.log(TAG,"on scale:"+String.valueOf(scale));
    }

    @Override
    public void onScaleFinish() {
        LogUtil.log(TAG,"on scale finish");
    }

    @Override
    public void openGLClick(View view, String info) {

    }

    @Override
    public void openGLLongClick(View view, String info) {

    }

    @Override
    public void onUpdateFpsAndOnlines(int fps, int online, int bps) {
        // Forwards the reported frame rate, bit rate and online value to JS as an onVideoInfo
        // event.
        LogUtil.log(TAG,"onVideoInfo: " +fps+" bps: "+bps+" isOnline: "+online+",time:"+System.currentTimeMillis());
        WritableMap map=Arguments.createMap();
        map.putString("did",mConnectInfo.mDevice.did);
        map.putString("cmd","onVideoInfo");
        map.putInt("fps",fps);
        map.putInt("bps",bps);
        map.putInt("isOnline",online);

        sendJSEventCommod(map);
    }

    @Override
    public void onInitMp4Res(int result) {
        // Resolves the pending recording promise with the result as text, so 0 becomes "0", then
        // clears it so a later result is ignored.
        if(mPromise!=null){
            mPromise.resolve(""+result);
            mPromise=null;
        }
    }

    /**
     * Ignores every focus change; it is only passed to AudioUtils.pauseMusic and dispose.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };

    /**
     * The constructor sets initStatus, setPlayView and stopPlay set createdView, preparePlay sets
     * parperPlay and startPlay sets playing.
     */
    public enum playStatus{
        initStatus,parperPlay,createdView,playing
    }

    /**
     * Chosen by preparePlay or setSharpness; startPlay turns High into 1 and normal into 2.
     */
    public enum SharpnessLevel{
        normal,High
    }
}
