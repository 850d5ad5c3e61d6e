/*
 * Manages one camera session over a P2P SDK. A background connect thread alternates between
 * connecting and checking the session every 2.5 seconds, and posts each status change to a Handler
 * as a P2p_Action_Response. Frames placed in frameQueue are drained by a separate playback thread.
 * While reading is on, that thread hands codec-matched frames to a FrameListener, announcing the
 * output size once per reset. readingVideo and the outWidth/outHeight pair are the state shared
 * between the control calls and that thread; stopping reading or calling reGetIFrame zeroes the
 * size so the next frame announces it again.
 */
package com.ixrelor.ipcam.lib.control;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.decoder.util.DecADPCM;
import com.p2p.pppp_api.PPCS_APIs;

import java.util.concurrent.ArrayBlockingQueue;

public class Base_P2P_Api {
    protected Handler handler = null;
    public String base_did = "";
    public String pw = "";
    public Context mContext;
    public int model = 1;
    public boolean isnormalnet = true;
    /**
     * Counts session-check passes of the connect loop; it is incremented before each
     * IpCamManager.sessionCheck call.
     */
    protected int sessionCheckCount = 0;
    /**
     * Last status posted to the handler. Starting at -1, unlike the initial connectStatus of 1,
     * lets the first report go out.
     */
    protected int lastReportedStatus = -1;
    /**
     * Values set here: 1 before and during a connect attempt, 3 after stopCheckSession and 0 after
     * disConnect. A value of 2 makes the loop run session checks instead of connecting; other
     * values come from IpCamManager.
     */
    protected int connectStatus = 1;
    protected ArrayBlockingQueue<CMD_Head> commandQueue;
    protected Thread reconnectThread;
    protected Thread sessionThread;
    protected Thread decodeThread;
    protected ArrayBlockingQueue<RawBuffer> frameQueue;
    public int base_FrameWidth;
    public int base_FrameHeight;
    public int frameBufferSize;
    private int frameType;
    public boolean base_InitAudio;
    public int fps;
    public AudioTrack base_AudioTrack;
    public int decodeWayFlg;
    /**
     * Loop condition for the connect thread; cleared by stopCheckSession and disConnect, set again
     * by baseConnect.
     */
    private boolean connectLoopEnabled;
    private Thread playbackThread;
    private Thread connectThread;
    private FrameListener frameChangeListener;
    public boolean isIFrame_RealLive;
    public int videoWidth;
    public int videoHeight;
    public boolean isreturnaudio;
    public int retunetype;
    /**
     * Read by the playback thread on each pass: true makes it poll frames, false makes it clear
     * the queue and exit.
     */
    private boolean readingVideo;
    /**
     * Output size announced to the listener. A zero in either dimension means not yet chosen, so
     * the next accepted frame picks and announces it.
     */
    private int outWidth;
    private int outHeight;
    /**
     * When true, the output size is fixed at 960 by 960 instead of following videoWidth and
     * videoHeight.
     */
    private boolean fixedSizeOutput;



    public Base_P2P_Api(String did, Handler handler) {
        this.handler = null;
        // Capacities are fixed: the command queue holds at most 20 pending commands and the frame
        // queue at most 40 frames.
        this.commandQueue = new ArrayBlockingQueue<>(20);
        this.reconnectThread = null;
        this.sessionThread = null;
        this.decodeThread = null;
        this.frameQueue = new ArrayBlockingQueue<>(40);
        this.base_FrameWidth = 0;
        this.base_FrameHeight = 0;
        // 1048576 / 4 = 262144 bytes, a quarter of a mebibyte.
        this.frameBufferSize = 1048576 / 4;
        this.base_InitAudio = false;
        this.fps = 10;
        this.base_AudioTrack = null;
        this.decodeWayFlg = 0;
        this.connectLoopEnabled = true;
        this.playbackThread = null;
        this.connectThread = null;
        this.isIFrame_RealLive = false;
        this.videoWidth = 1080;
        this.videoHeight = 1920;
        this.isreturnaudio = false;
        this.retunetype = 0;
        this.readingVideo = false;
        this.outWidth = 0;
        this.outHeight = 0;
        this.fixedSizeOutput = false;
        this.base_did = "";
        this.handler = null;
        this.pw = "";
        this.base_did = did;
        // Only the did and handler come from the arguments; pw stays empty until it is assigned
        // directly.
        this.handler = handler;
    }

    public int connect(String did, int isPwd) {
        return 0;
    }

    public int sessionCheck() {
        return 0;
    }

    /**
     * Starts the connect loop unless a loop thread is still alive, and returns 0 either way. If
     * the earlier thread is still alive, for instance sleeping after disConnect, setting the flag
     * first lets that thread keep looping rather than ending.
     */
    public int baseConnect() {
        this.connectLoopEnabled = true;
        if(this.connectThread == null || !this.connectThread.isAlive()) {
            this.connectThread = new Thread() {
                public void run() {
                    // The identity check ends a superseded thread: stopCheckSession nulls the
                    // field, so the old thread stops on its next pass even if the flag is set
                    // again.
                    while(Base_P2P_Api.this.connectLoopEnabled && Base_P2P_Api.this.connectThread == this) {
                        try {
                            // Any status other than 2 triggers a new connect attempt. Status 1 is
                            // posted first, so listeners see the attempt before its result.
                            if(Base_P2P_Api.this.connectStatus != 2) {
                                Base_P2P_Api.this.connectStatus = 1;
                                Base_P2P_Api.this.reportStatusChange();
                                Base_P2P_Api.this.connectStatus = IpCamManager.connect(Base_P2P_Api.this);
                                Base_P2P_Api.this.reportStatusChange();
                            } else {
                                ++Base_P2P_Api.this.sessionCheckCount;
                                // The session check's result replaces the status, so if it returns
                                // anything other than 2 the next pass reconnects.
                                Base_P2P_Api.this.connectStatus = IpCamManager.sessionCheck(Base_P2P_Api.this);
                                Base_P2P_Api.this.reportStatusChange();
                                Log.i("aaaa", "sessionCheck end = " + Base_P2P_Api.this.base_did);
                            }

                            // Paces attempts and checks at one per 2.5 seconds; an interrupt only
                            // prints a stack trace and the loop continues.
                            Thread.sleep(2500L);
                            Log.i("aaaa", "wait next connect = " + Base_P2P_Api.this.base_did);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            };
            this.connectThread.start();
            return 0;
        } else {
            return 0;
        }


    }

    /**
     * Nulling the thread field ends the loop through its identity check even if baseConnect later
     * sets the flag again. Status 3 is not posted from here.
     */
    public void stopCheckSession() {
        this.connectLoopEnabled = false;
        this.connectThread = null;
        this.connectStatus = 3;
    }

    /**
     * Stopping only clears the flag and the output size; the playback thread then empties the
     * queue and ends. Starting passes the did to the listener and starts the thread unless one is
     * alive.
     */
    public void startReadVideo(boolean reading, Handler handler, byte ptype, byte ctype) {
        this.readingVideo = reading;
        if(!reading) {
            this.outWidth = 0;
            this.outHeight = 0;
        } else {
            if(this.frameChangeListener != null) {
                this.frameChangeListener.refreshDid(this.base_did);
            }

            startFrameThread();
        }

    }

    public void startReadPlaybackVideo(boolean reading, int channel) {
        this.readingVideo = reading;
        if(!reading) {
            this.outWidth = 0;
            this.outHeight = 0;
        } else {
            if(this.frameChangeListener != null) {
                this.frameChangeListener.refreshDid(this.base_did);
            }

            startFrameThread();
        }

    }

    /**
     * Unlike stopCheckSession, this keeps connectThread, so a baseConnect call while that thread
     * is still alive reuses it. Status 0 is not posted from here.
     */
    public void disConnect() {
        this.connectLoopEnabled = false;
        this.connectStatus = 0;
    }

    public int getConnectStatus() {
        return this.connectStatus;
    }

    public int getDecodeWay() {
        return this.decodeWayFlg;
    }

    /**
     * Posts only changes. For example, a connect pass moving from 1 to 2 posts 1 and then 2, while
     * later session checks returning 2 post nothing. Each message carries a P2p_Action_Response
     * with this did and status, and its what comes from the response's action_Type.
     */
    private void reportStatusChange() {
        if(this.lastReportedStatus != this.connectStatus) {
            this.lastReportedStatus = this.connectStatus;
            P2p_Action_Response actionResponse = new P2p_Action_Response(1, this.base_did, this.connectStatus, 0, false, null, null);
            Message msg = new Message();
            msg.what = actionResponse.action_Type;
            msg.obj = actionResponse;
            this.handler.sendMessage(msg);
        }

    }

    /**
     * The thread runs while reading; once reading stops it drains queued frames and ends, and a
     * restart clears what queued meanwhile, so stale video is not shown on resume. The isAlive
     * guard prevents a second consumer.
     */
    protected synchronized void startFrameThread() {
        if(this.playbackThread == null || !this.playbackThread.isAlive()) {
            this.frameQueue.clear();
            this.playbackThread = new Thread(new Runnable() {
                public void run() {
                    while(true) {
                        // Exit path: clear leftovers, then recheck under the monitor that
                        // startFrameThread holds. A concurrent restart either sees this thread
                        // alive and reading resumes here, or sees a null field and starts a new
                        // thread.
                        if(!Base_P2P_Api.this.readingVideo) {
                            if(Base_P2P_Api.this.frameQueue.size() > 0) {
                                Base_P2P_Api.this.frameQueue.clear();
                                Log.i("aaaa", "停止播放:清除队列:" + Base_P2P_Api.this.frameQueue.remainingCapacity());
                            }

                            synchronized(Base_P2P_Api.this) {
                                if(!Base_P2P_Api.this.readingVideo) {
                                    Base_P2P_Api.this.playbackThread = null;
                                    return;
                                }
                            }

                            try {
                                Thread.sleep(50L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Non-blocking poll with a 50 ms sleep when the queue is empty, so the
                            // reading flag is rechecked between frames and every 50 ms while idle.
                            RawBuffer rawBuf = Base_P2P_Api.this.frameQueue.poll();
                            if(rawBuf != null) {
                                Base_P2P_Api.this.dispatchFrame(rawBuf);
                            } else {
                                try {
                                    Thread.sleep(50L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
            this.playbackThread.start();
        }

    }

    /**
     * Frames whose codec id is not 78, 3 or 5 are only passed to unLockFrame. The others reach the
     * listener only when decodeWayFlg is 1 or 2.
     */
    private void dispatchFrame(RawBuffer rawBuf) {
        if(rawBuf != null) {
            this.frameType = rawBuf.header.codecId;
            if(this.frameType != 78 && this.frameType != 3 && this.frameType != 5) {
                this.unLockFrame(rawBuf);
            } else {
                if(this.decodeWayFlg == 1 || this.decodeWayFlg == 2) {
                    // The first accepted frame after a reset picks the size: 960 by 960 with
                    // fixedSizeOutput, otherwise videoWidth by videoHeight (1080 by 1920 by
                    // default). The listener is told the size with a flag for codec id 5, and if
                    // it returns true this frame is sent at once.
                    if(this.outWidth == 0 || this.outHeight == 0) {
                        if(this.fixedSizeOutput) {
                            this.outHeight = this.outWidth = 960;
                        } else {
                            this.outWidth = this.videoWidth;
                            this.outHeight = this.videoHeight;
                        }

                        if(this.frameChangeListener != null) {
                            Log.i("aaaa", "out_width:" + this.outWidth + "--out_height:" + this.outHeight);
                            if(this.frameChangeListener.onFrameChange(this, this.outWidth, this.outHeight, this.frameType == 5)) {
                                this.frameChangeListener.sendRawBuf(this, rawBuf);
                                this.unLockFrame(rawBuf);
                                return;
                            } else {
                                this.unLockFrame(rawBuf);
                            }
                        } else {
                            this.unLockFrame(rawBuf);
                        }
                    }

                    // Steady state once a size is set: each frame is sent to the listener, then
                    // unlocked.
                    if(this.outWidth > 0 && this.outHeight > 0 && this.frameChangeListener != null) {
                        this.frameChangeListener.sendRawBuf(this, rawBuf);
                        this.unLockFrame(rawBuf);
                    }

                }
            }
        }
    }

    /**
     * Returns false if audio is already open or setup fails. base_InitAudio is set only on
     * success, so a failed call can be retried, and synchronization keeps two callers from both
     * opening a track.
     */
    protected synchronized boolean initAudio(int sampleRate, int channelCount, int bitsPerSample, int codecId) {
        if(this.base_InitAudio) {
            return false;
        } else {
            int channelConfig = channelCount == 1?3:2;
            int sampleFormat = bitsPerSample == 1?2:3;
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, sampleFormat);
            // -2 and -1 are the error codes of AudioTrack.getMinBufferSize; otherwise the track is
            // built with exactly that minimum buffer size.
            if(minBufferSize == -2 || minBufferSize == -1) {
                return false;
            } else {
                try {
                    this.base_AudioTrack = new AudioTrack(3, sampleRate, channelConfig, sampleFormat, minBufferSize, 1);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return false;
                }

                // For codec ids 139 and 140, the DecADPCM decoder is reset before playback starts.
                if(codecId == 139 || codecId == 140) {
                    DecADPCM.ResetDecoder();
                }

                this.base_AudioTrack.setStereoVolume(1.0F, 1.0F);
                this.base_AudioTrack.play();
                this.base_InitAudio = true;
                return true;
            }
        }
    }

    public synchronized void unLockFrame(RawBuffer rawFrame) {
    }

    /**
     * Zeroing the output size makes the next accepted frame announce its size again through
     * onFrameChange.
     */
    public void reGetIFrame() {
        this.isIFrame_RealLive = false;
        this.outWidth = 0;
        this.outHeight = 0;
    }

    /**
     * Returns false only when there is no queue. ArrayBlockingQueue.add throws
     * IllegalStateException once 20 commands are pending, rather than returning false.
     */
    public boolean sendCmd(CMD_Head cmd) {
        return this.commandQueue == null?false:this.commandQueue.add(cmd);
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setDecodeWay(int decodeWay) {
        this.decodeWayFlg = decodeWay;
    }

    public void setFrameChangeInterface(FrameListener changeInterface) {
        this.frameChangeListener = changeInterface;
    }

    public void setVideoWidthAndHeight(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    /**
     * True selects the fixed 960 by 960 output size in dispatchFrame.
     */
    public void set_api_decode_type(boolean isiframe) {
        this.fixedSizeOutput = isiframe;
    }

    public void setdecodeaudiodata(boolean israilaudio, int type) {
        this.isreturnaudio = israilaudio;
        this.retunetype = type;
    }

    /**
     * Shuts down both P2P SDKs and logs the two return codes without acting on them.
     */
    public static void deinitP2P() {
        int ret_ppcs = PPCS_APIs.PPCS_DeInitialize();
        int ret_tutk = P2pCameraController.deinitSdk();
        Log.i("aaaa", "ppcsret:" + ret_ppcs + "--tutkret:" + ret_tutk);
    }

    /**
     * Logs the return code of PPCS_Connect_Break without acting on it.
     */
    public static void conncetBreak() {
        int ruturn = PPCS_APIs.PPCS_Connect_Break();
        Log.i("aaaa", "conncetBreak:" + ruturn);
    }
}
