/*
 * Shows a camera stream from a P2P API on a GL surface, using one of three decode paths that
 * initView(api) picks: 0 draws YUV frames that were already decoded in software through
 * SoftDecodeRenderer, 1 feeds H.264 into a MediaCodec decoder that renders into the
 * MediaCodecRenderer's SurfaceTexture, and 2 does the same on a GLES 3 CameraRenderer whose view
 * modes react to gestures. As a FrameListener, the view gets onFrameChange when the stream size
 * changes; that call creates or reconfigures the decoder and sets flg_mediacode_init_over.
 * sendRawBuf passes each buffer to setFramDaya only once that flag is set. decodeWay decides which
 * renderer class the snapshot, listener, display and release methods cast to, so initView must run
 * before them. With auto-sizing on, size changes post a handler message that sets the view height
 * to match the frame's aspect ratio.
 */
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import app.render.CameraRenderer;
import app.render.mode.ModeRenderer;
import app.gesture.GestureHandler;

import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.FrameListener;
import com.ixrelor.ipcam.lib.control.RawBuffer;
import com.tutk.IOTC.Packet;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Map;

public class OpenGLCameraView extends GLSurfaceView implements SurfaceHolder.Callback, FrameListener {
    /**
     * Message code the handler uses to recompute the view height from the frame size.
     */
    private static final int MSG_SetViewSize = 100;
    private static final float ZOOM_MAX = 5.0f;//最大缩放倍数
    private GestureDetector mGestureDetector;

    private ScaleGestureDetector mScaleGestureDetector;
    private byte[] buf;
    private Surface mOutputSurface;
    /**
     * Concrete class follows decodeWay: 0 is SoftDecodeRenderer, 1 is MediaCodecRenderer, 2 is
     * CameraRenderer. Every cast in this class relies on that pairing.
     */
    private GLSurfaceView.Renderer m_OpenGLRender = null;
    private boolean m_isAutoChange = false;
    private int m_dataWidth = 0;
    private int m_dataHeight = 0;
    /**
     * Width the caller asked for; auto-sizing keeps it and only derives the height.
     */
    private int m_viewWidth = 0;
    private int m_viewHeight = 0;
    private int decodeWay = 0;
    private MediaCodec decoder = null;
    private Context mContext;
    /**
     * Frame counter; multiplied by TIME_INTERNAL it gives each queued input a rising presentation
     * time.
     */
    private int mCount = 1;
    /**
     * Step between presentation times, so frame n is queued at n * 20.
     */
    private static final int TIME_INTERNAL = 20;
    private OpenGLCameraInfterface openGLCameraInfterface;
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    /**
     * Gate for sendRawBuf. It is set right away on the software path, and on the decoder paths
     * only after onFrameChange has prepared the codec.
     */
    private boolean flg_mediacode_init_over = false;
    private boolean m_isZoom = true;
    private float m_XDiff = 0;
    private float m_YDiff = 0;
    private float m_Scale = 1.0f;

    private Calendar m_touchDownT;//按下时间
    private GestureHandler mGestureRecognizer;
    /**
     * 拖动与点击的差值判断
     **/
    private final int DIFF = 100;
    private float m_x = 0, m_y = 0, m_dis = 300;
    private String did;
    private ModeRenderer mCurrentMode;
    private CameraCallback mCallback;
    /**
     * Set when onFrame fails while a listener is registered. It stops further decoding in
     * setFramDaya and makes reConfigDecoder replace the codec instead of flushing it.
     * onFrameChange clears it.
     */
    private boolean decode_fail = false;

    /**
     * Wraps the renderer's SurfaceTexture in a Surface so that decoded pictures go straight to a
     * GL texture and not into byte buffers. Path 2 expects a CameraRenderer and the others a
     * MediaCodecRenderer. Errors are only printed; if creation throws, decoder stays null and
     * onFrame returns false.
     */
    private void createMeadiaCodec(int width, int height) {
        try {
            if (decodeWay == 2) {
                mOutputSurface = new Surface(((CameraRenderer) m_OpenGLRender).getSurfaceTexture());
            } else {
                mOutputSurface = new Surface(((MediaCodecRenderer) m_OpenGLRender).getSurfaceTexture());
            }

            decoder = MediaCodec.createDecoderByType(MIME_TYPE);
            MediaFormat mediaformat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            mediaformat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,
                    2);
            // A null crypto and flags 0 configure the codec as a decoder that writes to
            // mOutputSurface.
            decoder.configure(mediaformat, mOutputSurface, null, 0);
            decoder.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public interface CameraCallback {

    }


    /**
     * Only stores the context; one of the initView methods must then install a renderer.
     */
    public OpenGLCameraView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Fixed hardware path (decodeWay 1) with no click listeners. Frames are dropped until
     * onFrameChange builds the decoder.
     */
    public void initView() {
        setEGLContextClientVersion(2);
        decodeWay = 1;
        m_OpenGLRender = new MediaCodecRenderer(mContext);
        setRenderer(m_OpenGLRender);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        flg_mediacode_init_over = false;
    }

    public OpenGLCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Created without a Looper, so it runs on the thread that constructs the view, and the layout
     * changes happen there.
     */
    private Handler m_Habdler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SetViewSize:
                    try {

                        // The product is computed in int and the quotient is truncated. For
                        // example, a 1280x720 frame with a view width of 1080 gives 1080*720/1280
                        // = 607.5, so the height is 607.
                        m_viewHeight = (int) ((float) (m_dataHeight * m_viewWidth) / m_dataWidth);

                        setViewSize(m_viewWidth, m_viewHeight);
                    } catch (Exception e) {

                    }
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        ;
    };


    /**
     * Pushes one encoded unit and pulls at most one decoded picture. It waits up to 40 ms for an
     * input slot and 12 ms for output. If no input slot frees up, the unit is skipped but true is
     * still returned. It returns false when there is no decoder or any call throws.
     */
    public boolean onFrame(byte[] buffer, int offset, int length) {
        try {
            if (decoder != null) {
                decoder.getOutputBuffers();
                int bufferIndex = decoder.dequeueInputBuffer(40000);
                if (bufferIndex >= 0) {
                    ByteBuffer inputBuffer = decoder.getInputBuffers()[bufferIndex];
                    inputBuffer.clear();
                    inputBuffer.put(buffer, offset, length);
                    // Frame 3, for example, is queued with a presentation time of 3 * 20 = 60.
                    decoder.queueInputBuffer(bufferIndex, 0, length, mCount * TIME_INTERNAL, 0);
                    mCount++;
                }
                MediaCodec.BufferInfo bufferinfo = new MediaCodec.BufferInfo();
                // Negative results, such as try-again or format-changed codes, are skipped; only a
                // real buffer index is handled.
                bufferIndex = decoder.dequeueOutputBuffer(bufferinfo, 12000);
                if (bufferIndex >= 0) {
                    // Passing true renders the buffer to the output surface, which updates the
                    // renderer's texture.
                    decoder.releaseOutputBuffer(bufferIndex, true);
                }
            } else {
                return false;
            }
            return true;
        } catch (Exception t) {
            t.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean onFrameChange(Base_P2P_Api api, int width, int height, boolean is264) {
        did = api.base_did;
        flg_mediacode_init_over = false;
        if (decoder == null) {
            createMeadiaCodec(width, height);
        } else {
            // decode_fail is still set at this point, so a failed codec is recreated here before
            // the flag is cleared below.
            reConfigDecoder(width, height);
        }
        m_dataWidth = width;
        m_dataHeight = height;
        if (m_isAutoChange) {
            m_Habdler.sendEmptyMessage(MSG_SetViewSize);
        }
        if (openGLCameraInfterface != null) {
            openGLCameraInfterface.onShowVideo(m_dataWidth, m_dataHeight);
        }
        flg_mediacode_init_over = true;
        decode_fail = false;
        return true;
    }

    /**
     * Software-path counterpart of onFrameChange: it records the size and notifies, with no codec
     * to prepare.
     */
    public void onFrameChangeSoftDecode(Base_P2P_Api base_p2p_Api, int width, int height) {
        m_dataWidth = width;
        m_dataHeight = height;
        if (m_isAutoChange) {
            m_Habdler.sendEmptyMessage(MSG_SetViewSize);

        }
        if (openGLCameraInfterface != null) {
            openGLCameraInfterface.onShowVideo(m_dataWidth, m_dataHeight);
        }
    }

    /**
     * Rewrites Annex B start codes in place as 4-byte big-endian lengths. The NAL type comes from
     * byte 4, the first byte after a 4-byte start code. Types 5, 6 and 8 are left as they are. For
     * a type 7 buffer with codes at 0, 14 and 22 and size 40, it writes 10 at 0, 4 at 14 and 14 at
     * 22.
     */
    private void h264tomp4(RawBuffer rawBuf) {
        int i;
        int iNaluType = rawBuf.data[4] & 0x1f;
        switch (iNaluType) {
            case 5:
            case 6:
                break;
            case 7:
                int SPSARRAY[] = new int[4];
                int index = 0;
                // Scans the first 150 offsets for up to four start codes. Reads reach index 152
                // unless four codes are found earlier, so the data must be at least that long.
                for (i = 0; i < 150; i++) {
                    if (index == 4) {
                        break;
                    }
                    if (rawBuf.data[i] == 0x00
                            && rawBuf.data[i + 1] == 0x00
                            && rawBuf.data[i + 2] == 0x00
                            && rawBuf.data[i + 3] == 0x01) {
                        SPSARRAY[index] = i;
                        index++;
                        // Together with the loop's i++, this jumps past the whole 4-byte code.
                        i += 3;
                    }
                }
                if (SPSARRAY[1] == 0) {
                    System.arraycopy(Packet.intToByteArray_Big(rawBuf.size - 4),
                            0,
                            rawBuf.data,
                            0,
                            4);
                }
                System.arraycopy(Packet.intToByteArray_Big(SPSARRAY[1] - (SPSARRAY[0] + 4)),
                        0,
                        rawBuf.data,
                        SPSARRAY[0],
                        4);
                System.arraycopy(Packet.intToByteArray_Big(SPSARRAY[2] - (SPSARRAY[1] + 4)),
                        0,
                        rawBuf.data,
                        SPSARRAY[1],
                        4);
                // A zero here means only three codes were found, so the third unit runs to the end
                // of the buffer.
                if (SPSARRAY[3] == 0) {
                    System.arraycopy(Packet.intToByteArray_Big(rawBuf.size - (SPSARRAY[2] + 4)),
                            0,
                            rawBuf.data,
                            SPSARRAY[2],
                            4);
                } else {
                    System.arraycopy(Packet.intToByteArray_Big(SPSARRAY[3] - (SPSARRAY[2] + 4)),
                            0,
                            rawBuf.data,
                            SPSARRAY[2],
                            4);
                    System.arraycopy(Packet.intToByteArray_Big(rawBuf.size - (SPSARRAY[3] + 4)),
                            0,
                            rawBuf.data,
                            SPSARRAY[3],
                            4);
                }
                break;
            case 8:
                break;
            default:
                // Any other type is one unit starting at 0; a size of 1000, for example, gives a
                // length of 996.
                System.arraycopy(Packet.intToByteArray_Big(rawBuf.size - 4),
                        0,
                        rawBuf.data,
                        0,
                        4);
                break;
        }
    }

    @Override
    public void sendRawBuf(Base_P2P_Api api, RawBuffer rawBuf) {
        if (flg_mediacode_init_over) {
            if (rawBuf != null) {
                if (api != null) {
                    setFramDaya(rawBuf);
                }
            }
        } else {
            Log.i("MKMKMK", "sendRawBuf" + "-------else---" + "did = " + api.base_did);
        }
    }


    /**
     * Setup for path 2: GLES 3, continuous rendering, and gestures routed to the active mode
     * renderer. Each callback checks getRenderer() for null because no mode renderer may be
     * active. A single tap reports a click with the current did.
     */
    private void init() {
        setEGLContextClientVersion(3);
        m_OpenGLRender = new CameraRenderer(mContext);
        setRenderer(m_OpenGLRender);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        mGestureRecognizer = new GestureHandler(getContext(), new GestureHandler.NoOpListener()  {
            @Override
            public boolean singleTap(float x, float y) {
                if (openGLCameraInfterface != null) {
                    openGLCameraInfterface.openGLClick(OpenGLCameraView.this, did);
                }
                return true;
            }

            @Override
            public boolean fling(float x, float y, float x1, float y1) {
                if (m_OpenGLRender != null && ((CameraRenderer) m_OpenGLRender).getRenderer() != null) {
                    ((CameraRenderer) m_OpenGLRender).getRenderer().fling(x, y, x1, y1);
                }
                return true;
            }

            @Override
            public boolean scroll(float x, float y, float x1, float y1) {
                if (m_OpenGLRender != null && ((CameraRenderer) m_OpenGLRender).getRenderer() != null) {
                    ((CameraRenderer) m_OpenGLRender).getRenderer().scroll(x, y, x1, y1);
                }
                return true;
            }

            @Override
            public void touchUp() {
                if (m_OpenGLRender != null && ((CameraRenderer) m_OpenGLRender).getRenderer() != null) {
                    ((CameraRenderer) m_OpenGLRender).getRenderer().scaleEnd();
                }
            }

            @Override
            public boolean scale(float x, float y, float scale) {
                if (m_OpenGLRender != null && ((CameraRenderer) m_OpenGLRender).getRenderer() != null) {
                    ((CameraRenderer) m_OpenGLRender).getRenderer().scale(x, y, scale);
                }
                return true;
            }

        });
        // Asks GLSurfaceView to keep the EGL context across pause, so the renderer's GL objects
        // need not be rebuilt on resume.
        setPreserveEGLContextOnPause(true);
    }

    /**
     * Reconfigures the existing codec for a new size on the same output surface. Errors are
     * printed and swallowed, and the codec is left in whatever state it reached.
     */
    private void reConfigDecoder(int width, int height) {
        try {
            if (decoder != null) {

                Log.i("aaaa", "OLD:" + m_dataWidth + "NEW:" + width);

                try {
                    // After a failure, the old codec is released and a new one created instead of
                    // flushing and stopping it. In both cases it is then reconfigured on the same
                    // output surface.
                    if (!decode_fail) {
                        decoder.flush();
                        decoder.stop();
                    } else {
                        decoder.release();
                        decoder = MediaCodec.createDecoderByType(MIME_TYPE);
                        Log.i("55555 hhhhhh", "RESET DECODE");
                    }
                    MediaFormat mediaformat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
                    decoder.configure(mediaformat, mOutputSurface, null, 0);
                    decoder.start();


                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

            }


        } catch (Exception t) {
            t.printStackTrace();
        }
    }

    /**
     * Chooses the path from api.getDecodeWay(). Path 0 opens the gate at once because it needs no
     * codec; paths 1 and 2 wait for onFrameChange. Only path 1 uses click and long-click
     * listeners, while path 2 uses the gesture handler. Any other value installs no renderer.
     */
    public void initView(Base_P2P_Api api) {
        did = api.base_did;
        decodeWay = api.getDecodeWay();
        if (decodeWay == 0) {
            setEGLContextClientVersion(2);
            m_OpenGLRender = new SoftDecodeRenderer();
            setRenderer(m_OpenGLRender);
            setRenderMode(RENDERMODE_WHEN_DIRTY);
            flg_mediacode_init_over = true;
        } else if (decodeWay == 1) {
            setEGLContextClientVersion(2);
            m_OpenGLRender = new MediaCodecRenderer(mContext);
            setRenderer(m_OpenGLRender);
            setRenderMode(RENDERMODE_WHEN_DIRTY);
            flg_mediacode_init_over = false;
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != openGLCameraInfterface) {
                        openGLCameraInfterface.openGLClick(view, did);
                    }
                }
            });
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (null != openGLCameraInfterface) {
                        openGLCameraInfterface.openGLLongClick(view, did);
                    }
                    return true;
                }
            });
        } else if (decodeWay == 2) {
            init();
            flg_mediacode_init_over = false;
        }
    }

    public void startVideo(Base_P2P_Api api, boolean is264) {

    }


    /**
     * Sends one buffer down the active path. Path 0 copies the YUV bytes from the start of the
     * buffer and hands them to the renderer. Paths 1 and 2 feed the decoder unless it has failed.
     * A failure notifies the listener and skips the timestamp callback.
     */
    public void setFramDaya(RawBuffer rawBuf) {
        if (decodeWay == 0) {
            if (m_isAutoChange) {
                if (m_dataWidth != rawBuf.yuvData.width || m_dataHeight != rawBuf.yuvData.height) {
                    m_dataWidth = rawBuf.yuvData.width;
                    m_dataHeight = rawBuf.yuvData.height;
                    m_Habdler.sendEmptyMessage(MSG_SetViewSize);
                }
            }

            byte dataByte[] = new byte[rawBuf.yuvData.yuvbuffer.remaining()];
            rawBuf.yuvData.yuvbuffer.position(0);
            rawBuf.yuvData.yuvbuffer.get(dataByte);
            ((SoftDecodeRenderer) m_OpenGLRender).setYuvFrame(dataByte, rawBuf.yuvData.width, rawBuf.yuvData.height);
        } else if (decodeWay == 1 || decodeWay == 2) {

            // Copies only the first size bytes, so onFrame gets an array whose length is the
            // payload length.
            buf = new byte[rawBuf.size];
            System.arraycopy(rawBuf.data, 0, buf, 0, rawBuf.size);
            if (!decode_fail) {
                if (!onFrame(buf, 0, buf.length)) {
                    if (openGLCameraInfterface != null) {
                        openGLCameraInfterface.onDecodFail(did);
                        decode_fail = true;
                    }
                    requestRender();
                    return;
                }
            }


            if (openGLCameraInfterface != null) {
                openGLCameraInfterface.onShowTimeScale(rawBuf.header.timeStamp);
            }
        }

        // In RENDERMODE_WHEN_DIRTY the new frame is drawn only after this request.
        requestRender();
    }

    /**
     * Passes the listener on as the renderer's snapshot listener, using the renderer class for the
     * current decodeWay, so initView must come first.
     */
    public void setOpenGLCameraInterface(OpenGLCameraInfterface openGLCameraInfterface) {
        this.openGLCameraInfterface = openGLCameraInfterface;
        if (decodeWay == 0) {
            ((SoftDecodeRenderer) m_OpenGLRender).snapshotListener = openGLCameraInfterface;
        } else if (decodeWay == 1) {
            ((MediaCodecRenderer) m_OpenGLRender).snapshotListener = openGLCameraInfterface;
        } else if (decodeWay == 2) {
            ((CameraRenderer) m_OpenGLRender).snapshotListener = openGLCameraInfterface;
        }


    }

    /**
     * Sets the base size and whether later size changes re-derive the height. If the view has no
     * layout params yet, WRAP_CONTENT ones are created and then overridden.
     */
    public void setAutoSize(int viewWidth, int viewHeight, boolean isAutoChange) {
        m_viewWidth = viewWidth;
        m_viewHeight = viewHeight;
        m_isAutoChange = isAutoChange;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        lp.width = m_viewWidth;
        lp.height = m_viewHeight;
        this.setLayoutParams(lp);
    }

    /**
     * Applies an explicit size and stores it as the base for the next auto-size pass.
     */
    public void setViewSize(int viewWidth, int viewHeight) {
        m_viewWidth = viewWidth;
        m_viewHeight = viewHeight;
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        lp.width = m_viewWidth;
        lp.height = m_viewHeight;
        this.setLayoutParams(lp);
    }


    /**
     * Path 1 takes a thumbnail directly; paths 0 and 2 only set the renderer's snapshotRequested
     * flag.
     */
    public void  snapShotthum() {
        if (decodeWay == 0) {
            ((SoftDecodeRenderer) m_OpenGLRender).snapshotRequested = true;
        } else if (decodeWay == 1) {
            ((MediaCodecRenderer) m_OpenGLRender).takeThumbnail();
        } else if (decodeWay == 2) {
            ((CameraRenderer) m_OpenGLRender).snapshotRequested = true;
        }
    }

    /**
     * Sets snapshotRequested on whichever renderer the current path uses.
     */
    public void  snapShot() {
        if (decodeWay == 0) {
            ((SoftDecodeRenderer) m_OpenGLRender).snapshotRequested = true;
        } else if (decodeWay == 1) {
            ((MediaCodecRenderer) m_OpenGLRender).snapshotRequested = true;
        } else if (decodeWay == 2) {
            ((CameraRenderer) m_OpenGLRender).snapshotRequested = true;
        }
    }

    /**
     * Only paths 1 and 2 deliver a snapshot; path 0 does nothing.
     */
    public void  snapShot2() {
        if (decodeWay == 1) {
            ((MediaCodecRenderer) m_OpenGLRender).deliverSnapshot();
        } else if (decodeWay == 2) {
            ((CameraRenderer) m_OpenGLRender).deliverSnapshot();
        }
    }
    /**
     * Path 1 sets bigScreen and path 2 sets ready; path 0 is unaffected.
     */
    public void setisbigscreen(boolean isonbig) {
        if (decodeWay == 1) {
            ((MediaCodecRenderer) m_OpenGLRender).bigScreen = isonbig;
        } else if (decodeWay == 2) {
            ((CameraRenderer) m_OpenGLRender).ready = isonbig;
        }
    }
    public void setIsSupportZoom(boolean isyes) {
        m_isZoom = isyes;
    }

    /**
     * Releases the output surface, then the codec, then the renderer, picking the renderer's class
     * by instanceof rather than by decodeWay. Fields are nulled so a second call skips those
     * steps. An exception stops the remaining steps and is only printed.
     */
    public void releaseGl() {
        try {
            if (mOutputSurface != null) {
                mOutputSurface.release();
                mOutputSurface = null;
            }
            if (decoder != null) {
                decoder.stop();
                decoder.release();
                decoder = null;
            }
            if (m_OpenGLRender != null) {
                if (m_OpenGLRender instanceof MediaCodecRenderer) {
                    ((MediaCodecRenderer) m_OpenGLRender).release();
                } else if (m_OpenGLRender instanceof SoftDecodeRenderer) {
                    ((SoftDecodeRenderer) m_OpenGLRender).release();
                } else if (m_OpenGLRender instanceof CameraRenderer){
                    ((CameraRenderer) m_OpenGLRender).release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only path 2 has a gesture handler; otherwise the default handling drives the click listeners
     * set for path 1. Returning true consumes every event.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        Log.i("aaaaa", "onTouchEvent");
        if (mGestureRecognizer != null) {
            mGestureRecognizer.handleTouchEvent(ev);
        } else {
            super.onTouchEvent(ev);
        }

        return true;
    }



    @Override
    public void refreshDid(String did) {
        this.did = did;
    }

    /**
     * Runs the task on the GL render thread through queueEvent.
     */
    public void runOnGLThread(Runnable r) {
        queueEvent(r);
    }

    /**
     * Path 2 only, because it casts to CameraRenderer.
     */
    public void setDisplayMode(CameraRenderer.ViewMode mode) {
        ((CameraRenderer) m_OpenGLRender).setViewMode(mode);
    }
    /**
     * Applies the setting to every mode renderer in the map, not only the active one.
     */
    public void setAutoMotion(boolean b) {
        for (Map.Entry<CameraRenderer.ViewMode, ModeRenderer> entry : ((CameraRenderer) m_OpenGLRender).getRenderers().entrySet()) {
            entry.getValue().setAutoMotion(b);
        }
    }
    /**
     * Copies the fisheye geometry into the renderer's scene state. At most the first five
     * coefficients are stored; a shorter array leaves the later entries unchanged.
     */
    public void setFisheyeParams(int centerX, int centerY, int radius, int width, int height, float[] coefficients) {
        ((CameraRenderer) m_OpenGLRender).getSceneState().centerX = centerX;
        ((CameraRenderer) m_OpenGLRender).getSceneState().centerY = centerY;
        ((CameraRenderer) m_OpenGLRender).getSceneState().radius = radius;
        ((CameraRenderer) m_OpenGLRender).getSceneState().width = width;
        ((CameraRenderer) m_OpenGLRender).getSceneState().height = height;
        for (int i = 0; i < coefficients.length; i ++) {
            if (i < 5) ((CameraRenderer) m_OpenGLRender).getSceneState().coefficients[i] = coefficients[i];
        }
    }

    private final float ff = 1.0f;


    private float base = 1.0f;

    private boolean drag_flg = true;

    /**
     * Stores the callback; CameraCallback declares no methods.
     */
    public void setmCallback(CameraCallback mCallback) {
        this.mCallback = mCallback;
    }

}
