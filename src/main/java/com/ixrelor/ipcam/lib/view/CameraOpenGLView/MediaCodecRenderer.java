package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the frames a MediaCodec decoder renders into this renderer's SurfaceTexture (an external
 * OES texture) onto the whole view, and reads snapshots back from the frame buffer.
 */
public class MediaCodecRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";
    private static final int THUMBNAIL_WIDTH = 320;

    private final Context context;
    /**
     * Refilled every frame from the SurfaceTexture and applied to the texture coordinates in the
     * vertex shader.
     */
    private final float[] texMatrix = new float[16];
    private final FloatBuffer vertices = GlQuad.vertices();
    /**
     * Unflipped, because orientation comes from uTexMatrix.
     */
    private final FloatBuffer texCoords = GlQuad.texCoords(false);
    private SurfaceTexture surfaceTexture;
    private int textureId;
    private int program;
    private int width;
    private int height;
    private boolean thumbnailRequested = false;
    private Bitmap snapshot = null;

    public boolean snapshotRequested = false;
    public boolean bigScreen = false;
    public OpenGLCameraInfterface snapshotListener;

    public MediaCodecRenderer(Context context) {
        this.context = context;
    }

    /**
     * Synchronized with release and onDrawFrame. Returns null before onSurfaceCreated and after
     * release.
     */
    public synchronized SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * The next drawn frame is read back and scaled to 320 pixels wide; a snapshot requested at the
     * same time wins and stays full size.
     */
    public void takeThumbnail() {
        thumbnailRequested = true;
    }

    /**
     * Re-sends the last captured bitmap; does nothing before the first capture.
     */
    public void deliverSnapshot() {
        if (snapshot != null && snapshotListener != null) {
            snapshotListener.onSnapshot(snapshot);
        }
    }

    /**
     * After this, onDrawFrame only clears the screen until onSurfaceCreated makes a new
     * SurfaceTexture.
     */
    public synchronized void release() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // SurfaceTexture needs an external OES texture, which the fragment shader samples through
        // samplerExternalOES.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        surfaceTexture = new SurfaceTexture(textureId);
        // onFrameAvailable does nothing, so a new decoded frame shows only when the view redraws.
        surfaceTexture.setOnFrameAvailableListener(this);
        program = GlQuad.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (surfaceTexture == null) {
            return;
        }
        // Latches the newest decoded frame; it must be called on the GL thread, which onDrawFrame
        // runs on.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GlQuad.draw(program, vertices, texCoords);

        if (snapshotRequested || thumbnailRequested) {
            // Both flags are cleared and a single read-back serves them; a full snapshot takes
            // precedence over a thumbnail.
            boolean thumbnail = thumbnailRequested && !snapshotRequested;
            snapshotRequested = false;
            thumbnailRequested = false;
            Bitmap bitmap = GlQuad.readPixels(width, height);
            if (bitmap != null && thumbnail && width > THUMBNAIL_WIDTH) {
                // Keeps the aspect ratio with integer division: 1280x720 becomes 320x180.
                bitmap = Bitmap.createScaledBitmap(bitmap, THUMBNAIL_WIDTH, THUMBNAIL_WIDTH * height / width, true);
            }
            // Kept so deliverSnapshot can send it again later.
            snapshot = bitmap;
            deliverSnapshot();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }
}
