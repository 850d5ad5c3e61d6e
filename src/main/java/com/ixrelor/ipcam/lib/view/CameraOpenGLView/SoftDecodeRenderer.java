package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws software-decoded YUV420 planar frames (Y, then U, then V) onto the whole view; the shader
 * turns them into RGB.
 */
public class SoftDecodeRenderer implements GLSurfaceView.Renderer {
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = aTexCoord;\n" +
            "}\n";
    /**
     * The coefficients are the full-range BT.601 (JPEG) YCbCr-to-RGB conversion, with U and V
     * centred on 0.5.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D yTexture;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform sampler2D vTexture;\n" +
            "void main() {\n" +
            "  float y = texture2D(yTexture, vTexCoord).r;\n" +
            "  float u = texture2D(uTexture, vTexCoord).r - 0.5;\n" +
            "  float v = texture2D(vTexture, vTexCoord).r - 0.5;\n" +
            "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
            "}\n";

    private final FloatBuffer vertices = GlQuad.vertices();
    /**
     * Flipped, so the first row of the Y plane is drawn at the top.
     */
    private final FloatBuffer texCoords = GlQuad.texCoords(true);
    private final int[] textures = new int[3];
    private int program;
    private int viewWidth;
    private int viewHeight;
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;
    private boolean released = false;

    public boolean snapshotRequested = false;
    public OpenGLCameraInfterface snapshotListener;

    public synchronized void setYuvFrame(byte[] data, int width, int height) {
        // Needs at least width*height*3/2 bytes: 640x480 is 307,200 Y + 76,800 U + 76,800 V =
        // 460,800. Short or invalid frames are ignored, and the previous frame stays shown.
        if (data == null || width <= 0 || height <= 0 || data.length < width * height * 3 / 2) {
            return;
        }
        // The array is kept, not copied; writing to it afterwards changes what the next draw
        // shows.
        frame = data;
        frameWidth = width;
        frameHeight = height;
    }

    public synchronized void release() {
        // Never reset. After this, frames can still be set but are never drawn.
        released = true;
        frame = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Chroma rows of odd width (a width of 642 gives 321 bytes) are not 4-byte multiples; the
        // default alignment of 4 would skew those rows.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        program = GlQuad.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (released || frame == null) {
            return;
        }
        int ySize = frameWidth * frameHeight;
        // Odd dimensions round down, matching the U and V plane sizes that setYuvFrame's length
        // check assumes.
        int chromaWidth = frameWidth / 2;
        int chromaHeight = frameHeight / 2;
        int chromaSize = chromaWidth * chromaHeight;
        GLES20.glUseProgram(program);
        upload(0, "yTexture", ByteBuffer.wrap(frame, 0, ySize), frameWidth, frameHeight);
        upload(1, "uTexture", ByteBuffer.wrap(frame, ySize, chromaSize), chromaWidth, chromaHeight);
        upload(2, "vTexture", ByteBuffer.wrap(frame, ySize + chromaSize, chromaSize), chromaWidth, chromaHeight);
        GlQuad.draw(program, vertices, texCoords);

        if (snapshotRequested) {
            snapshotRequested = false;
            // The snapshot is the view's size, not the frame's.
            Bitmap snapshot = GlQuad.readPixels(viewWidth, viewHeight);
            if (snapshot != null && snapshotListener != null) {
                snapshotListener.onSnapshot(snapshot);
            }
        }
    }

    private void upload(int unit, String sampler, ByteBuffer plane, int width, int height) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
        // GL_LUMINANCE puts each byte into .r, which the shader reads. slice() makes index 0 the
        // start of the plane.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane.slice());
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, sampler), unit);
    }
}
