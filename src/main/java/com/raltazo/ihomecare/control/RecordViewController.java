/*
 * Drives playback of one SD-card record from a React Native bridge. setRecord turns the record id
 * into bytes, and startPlay, pause, setProgress and stopPlay send play-control commands carrying
 * those bytes through P2PConnectController. Each reply arrives in mCallBack, which on a successful
 * start switches on video reading and playback listening for the device, then settles the pending
 * promise. Snapshots are requested from the record view and come back through onSnapshot, because
 * setRecordViewContainer registers this object as the view's OpenGL interface. setRecord must run
 * before any command, or the commands carry a null record.
 */
package com.raltazo.ihomecare.control;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.view.View;

import com.veltaFen.utils.LogUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraInfterface;
import com.raltazo.ihomecare.CommUtil;
import com.raltazo.ihomecare.view.RecordViewContainer;

import java.util.Date;

/**
 * Plays one record of the camera's SD card in a RecordView: the play-control commands go out through
 * P2PConnectController, their replies come back through RecordCallBack.
 */
public class RecordViewController implements OpenGLCameraInfterface {
    private static final String TAG = "RecordViewController";
    /**
     * Play-control command codes sent to the camera. A reply's command field carries the same
     * code, and the callback acts only on PLAY_START.
     */
    static final int PLAY_PAUSE = 0;
    static final int PLAY_STOP = 1;
    static final int PLAY_SEEKTIME = 6;
    static final int PLAY_START = 16;

    public interface RecordCallBack {
        void onReceivePlayControlResp(int command, int result, byte[] data);
    }

    private final ReactApplicationContext mContext;
    private final P2PConnectController mConnectInfo;
    private RecordViewContainer mRecordViewContainer;
    private byte[] mRecordTime;
    /**
     * Promise of the last command sent. Each new command replaces it, and the next reply of any
     * command settles it and clears it.
     */
    private Promise mPromise;
    private Promise mSnapshotPromise;
    /**
     * Set by changeRecord and settled only by a PLAY_START reply, alongside mPromise.
     */
    private Promise mChangePromise;

    private final RecordCallBack mCallBack = new RecordCallBack() {
        @Override
        public void onReceivePlayControlResp(int command, int result, byte[] data) {
            LogUtil.log(TAG, "play control " + command + " result " + result);
            String did = mConnectInfo.mDevice.did;
            // A non-negative result means success, and only then are video reading and playback
            // listening switched on.
            if (command == PLAY_START && result >= 0) {
                IpCamManager.getInstance().readPlaybackVideo(did, true, 0);
                IpCamManager.getInstance().listenPlayBack(did, true);
            }
            if (command == PLAY_START && mChangePromise != null) {
                if (result >= 0) {
                    // Resolved with the result code as text: result 0 resolves with "0".
                    // Rejections use the same text as their code.
                    mChangePromise.resolve(result + "");
                } else {
                    mChangePromise.reject(result + "", "play control " + command + " failed");
                }
                mChangePromise = null;
            }
            if (mPromise != null) {
                if (result >= 0) {
                    mPromise.resolve(result + "");
                } else {
                    mPromise.reject(result + "", "play control " + command + " failed");
                }
                mPromise = null;
            }
        }
    };

    public RecordViewController(ReactApplicationContext context, P2PConnectController connectController) {
        mContext = context;
        mConnectInfo = connectController;
    }

    public void setRecordViewContainer(RecordViewContainer container) {
        // Stored before the API wiring, so a failure below is only logged and snapshot still goes
        // to this container's view.
        mRecordViewContainer = container;
        try {
            Base_P2P_Api api = IpCamManager.getInstance().getP2pApi(mConnectInfo.mDevice.did);
            // Frames of this device's P2P API are routed into the record view. The view is then
            // initialised with the API and reports snapshots and decode failures back here.
            api.setFrameChangeInterface(container.getRecordView());
            container.getRecordView().initView(api);
            container.getRecordView().setOpenGLCameraInterface(this);
        } catch (Exception e) {
            LogUtil.log(TAG, "initApi err:" + e);
        }
    }

    /**
     * The record as P2PGetRecordListCMD lists it: "buffer" holds its STimeDay bytes as a number.
     */
    public void setRecord(ReadableMap map) {
        // The decimal text is split big-endian into eight bytes, lowest byte last: for 258
        // (0x0102) the array is six zeros followed by 1, 2. A missing or non-numeric buffer throws
        // NumberFormatException.
        long value = Long.parseLong(map.getString("buffer"));
        mRecordTime = new byte[8];
        for (int i = 7; i >= 0; i--) {
            mRecordTime[i] = (byte) value;
            value >>= 8;
        }
    }

    public void startPlay(Promise promise) {
        mPromise = promise;
        mConnectInfo.sendRecordPlayCMD(mRecordTime, 1, PLAY_START, 0, mCallBack);
    }

    public void stopPlay() {
        String did = mConnectInfo.mDevice.did;
        // Stop passes no promise of its own, so its reply settles whichever command promise is
        // still pending. Video reading and listening are switched off at once, without waiting for
        // that reply.
        mConnectInfo.sendRecordPlayCMD(mRecordTime, 1, PLAY_STOP, 0, mCallBack);
        IpCamManager.getInstance().readPlaybackVideo(did, false, 0);
        IpCamManager.getInstance().listenPlayBack(did, false);
    }

    public void setProgress(int progress, Promise promise) {
        mPromise = promise;
        // The seek position travels as the command's parameter. The other commands send 0 there.
        mConnectInfo.sendRecordPlayCMD(mRecordTime, 1, PLAY_SEEKTIME, progress, mCallBack);
    }

    /** The camera's pause command toggles: the same command pauses and resumes. */
    public void pause(Promise promise) {
        mPromise = promise;
        mConnectInfo.sendRecordPlayCMD(mRecordTime, 1, PLAY_PAUSE, 0, mCallBack);
    }

    public void resume(Promise promise) {
        pause(promise);
    }

    /** The promise is settled by the reply to the next start. */
    public void changeRecord(Promise promise) {
        mChangePromise = promise;
    }

    public void snapshot(Promise promise) {
        if (mRecordViewContainer == null) {
            promise.reject("0", "no record view");
            return;
        }
        mSnapshotPromise = promise;
        // The bitmap comes back asynchronously through onSnapshot, which settles the promise
        // stored here.
        mRecordViewContainer.getRecordView().snapShot2();
    }

    @Override
    public void onSnapshot(final Bitmap bitmap) {
        if (bitmap == null || mSnapshotPromise == null) return;
        // The promise is taken and cleared before the save, so another snapshot can start while
        // this file is being written.
        final Promise promise = mSnapshotPromise;
        mSnapshotPromise = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = CommUtil.getDirPath("Screenshot_eWeLink");
                // The file name carries the current time in milliseconds, so successive snapshots
                // get distinct names.
                String filepath = path + "eWeLink" + new Date().getTime() + ".png";
                if (CommUtil.saveBitmap(bitmap, path, filepath)) {
                    // The media scanner is told about the new file so it appears in the device's
                    // media store. The promise is settled without waiting for the scan.
                    MediaScannerConnection.scanFile(mContext, new String[]{filepath}, null, null);
                    promise.resolve("0");
                } else {
                    promise.reject("0", "Create File Fail");
                }
            }
        }).start();
    }

    @Override
    public void openGLClick(View view, String info) {
    }

    @Override
    public void openGLLongClick(View view, String info) {
    }

    @Override
    public void onShowVideo(int width, int height) {
    }

    @Override
    public void onShowTimeScale(long timeScale) {
    }

    @Override
    public void onDecodFail(String error) {
        LogUtil.log(TAG, "decode fail:" + error);
    }

    @Override
    public void onScale(float scale) {
    }

    @Override
    public void onScaleFinish() {
    }
}
