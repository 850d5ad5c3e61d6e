/*
 * Shows camera frames through one of four view modes on an OpenGL surface. onSurfaceCreated builds
 * one mode renderer per ViewMode, creates a GL texture and wraps its id in a SurfaceTexture for
 * the frame producer. Each onDrawFrame latches the newest frame into that texture, hands it to the
 * current mode renderer and, when asked, reads the screen back into a Bitmap. release, onDrawFrame
 * and setViewMode share surfaceTexture, renderer and the map under the instance lock.
 * onSurfaceCreated must run before onDrawFrame or setViewMode, because renderer and offscreen are
 * null and the map is empty until then.
 */
package app.render;

import app.render.mode.BinaryScreenRenderer;
import app.render.mode.CylinderRenderer;
import app.render.mode.FourScreenRenderer;
import app.render.mode.HemisphereRenderer;
import app.render.mode.ModeRenderer;
import app.gesture.SceneState;
import app.render.offscreen.GlTexture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.encoder.util.BoostBitmap;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraInfterface;

import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    public enum ViewMode {
        HEMISPHERE(0),
        CYLINDER(1),
        BINARY_SREEN(2),
        FOUR_SREEN(3);

        /**
         * The index argument is discarded, so the enum keeps only its ordinal, whose order happens
         * to match these numbers.
         */
        ViewMode(int index) {}
    }

    private Context context;
    int viewWidth;
    int viewHeight;
    /**
     * Empty until onSurfaceCreated fills it and empty again after release, so a mode lookup in
     * either window yields null.
     */
    private Map<ViewMode, ModeRenderer> renderers = new HashMap<ViewMode, ModeRenderer>();
    private ModeRenderer renderer;
    private SceneState sceneState = new SceneState();
    private ViewMode viewMode = ViewMode.HEMISPHERE;
    private SurfaceTexture surfaceTexture;
    /**
     * Its texture id both backs surfaceTexture and is what every mode renderer samples in
     * onDrawFrame.
     */
    GlTexture offscreen;

    /**
     * Set in onSurfaceChanged and used only as the read-back rectangle for snapshots.
     */
    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;

    public boolean ready;
    /**
     * Consumed by the next onDrawFrame, so one request produces at most one capture.
     */
    public boolean snapshotRequested = false;
    public OpenGLCameraInfterface snapshotListener;
    private Bitmap snapshot = null;

    public CameraRenderer(Context context) {
        this.context = context;
    }

    public SurfaceTexture getSurfaceTexture() {
        Log.i("aaaa", "SurfaceTexture1:" + surfaceTexture);
        return surfaceTexture;
    }

    public ModeRenderer getRenderer() {
        return renderer;
    }

    public SceneState getSceneState() {
        return sceneState;
    }

    public Map<ViewMode, ModeRenderer> getRenderers() {
        return renderers;
    }

    public void release() {
        synchronized (this) {
            if (offscreen != null) {
                offscreen.release();
            }

            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            renderers.clear();
        }
    }

    /**
     * Re-sends the most recent capture; does nothing before the first snapshot has been taken.
     */
    public void deliverSnapshot() {
        if (snapshot != null && snapshotListener != null) {
            snapshotListener.onSnapshot(snapshot);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The clear happens outside the lock, so it does not wait on release or setViewMode.
        GLES30.glClear(GLES30.GL_DEPTH_BUFFER_BIT | GLES30.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            if (surfaceTexture != null) {
                // Latches the most recent producer frame into the texture; without it the renderer
                // would keep drawing a stale image.
                surfaceTexture.updateTexImage();
            }
            // The mode renderer is given the whole surface size, not the viewport fields, and sets
            // its own viewports.
            renderer.draw(offscreen.getTextureId(), viewWidth, viewHeight, sceneState);

            if (snapshotRequested) {
                snapshotRequested = false;
                // Runs on the GL thread inside the lock, so the listener is called there too and
                // blocks setViewMode until it returns.
                snapshot = captureBitmap(viewportX, viewportY, viewportWidth, viewportHeight, gl);
                if (snapshot != null && snapshotListener != null) {
                    snapshotListener.onSnapshot(snapshot);
                }
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Nothing is done here; a new frame is picked up only when onDrawFrame next runs.
        synchronized (this) {
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewHeight = height;
        viewWidth = width;
        // The rectangle starts as the full surface, so both offsets below compute to zero. For
        // example, 1920x1080 gives (1920 - 1920) / 2 = 0 and a viewport of 0,0,1920,1080.
        Rect leftViewport = new Rect(0, 0, width, height);
        if (height < width) {
            leftViewport.offset((width - leftViewport.right) / 2, 0);
            GLES30.glViewport(leftViewport.left, 0, leftViewport.width(), leftViewport.height());

            viewportX = leftViewport.left;
            viewportY = 0;
            viewportWidth = leftViewport.width();
            viewportHeight = leftViewport.height();
        } else {
            leftViewport.offset(0, (height - leftViewport.bottom) / 2);
            GLES30.glViewport(0, height - leftViewport.bottom,
                    leftViewport.width(), leftViewport.height());

            viewportX = 0;
            viewportY = leftViewport.top;
            viewportWidth = leftViewport.width();
            viewportHeight = leftViewport.height();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // Built on the GL thread. A recreated surface replaces every entry, and renderer is
        // re-picked from viewMode, so a previously chosen mode survives.
        renderers.put(ViewMode.HEMISPHERE, new HemisphereRenderer(context));
        renderers.put(ViewMode.CYLINDER, new CylinderRenderer(context));
        renderers.put(ViewMode.BINARY_SREEN, new BinaryScreenRenderer(context));
        renderers.put(ViewMode.FOUR_SREEN, new FourScreenRenderer(context));

        renderer = renderers.get(viewMode);


        offscreen = new GlTexture();
        offscreen.load();

        // Until this runs, getSurfaceTexture returns null, so a frame producer must fetch it only
        // after the surface exists.
        surfaceTexture = new SurfaceTexture(offscreen.getTextureId());
        surfaceTexture.setOnFrameAvailableListener(this);
        Log.i("aaaa", "SurfaceTexture2:" + surfaceTexture);
        GLES30.glEnable(GLES30.GL_DEPTH_TEST);
        GLES30.glDisable(GLES30.GL_CULL_FACE);
    }

    public void setViewMode(ViewMode mode) {
        synchronized (this) {
            this.viewMode = mode;
            this.renderer = getRenderers().get(mode);
            // Resetting makes the new mode start from its default view rather than from the last
            // gesture state it held.
            this.renderer.reset();
        }
    }


    public Bitmap captureBitmap(int x, int y, int width, int height, GL10 gl) {
        // One int per pixel holds the four RGBA bytes; a 1920x1080 capture allocates two arrays of
        // 2,073,600 ints each.
        int[] colorTmpData = new int[width * height];
        int[] colorData = new int[width * height];

        IntBuffer colorBuffer = IntBuffer.wrap(colorTmpData);
        colorBuffer.position(0);
        // glReadPixels counts y from the bottom-left corner, so x and y are in GL window
        // coordinates, not view coordinates.
        gl.glReadPixels(x, y, width, height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, colorBuffer);

        BoostBitmap.Convert(colorTmpData, colorData, width, height);

        Bitmap bmp = Bitmap.createBitmap(colorData, width, height, Bitmap.Config.ARGB_8888);

        return bmp;
    }

}
