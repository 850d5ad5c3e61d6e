package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The full-view quad, shader program and frame-buffer read-back the camera renderers share.
 */
final class GlQuad {
    private static final String TAG = "GlQuad";

    private GlQuad() {
    }

    static FloatBuffer vertices() {
        // Corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right,
        // covering clip space -1 to 1.
        return floats(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    }

    /** Texture coordinates for the quad; flipped puts row 0 of the image at the top. */
    static FloatBuffer texCoords(boolean flipped) {
        return flipped ? floats(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f})
                : floats(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
    }

    private static FloatBuffer floats(float[] values) {
        // glVertexAttribPointer reads from a direct buffer in native byte order; the position is
        // reset to 0 so GL starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * A compile or link failure is only logged. The program id is returned anyway and draws
     * nothing useful.
     */
    static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    static void draw(int program, FloatBuffer vertices, FloatBuffer texCoords) {
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        // Four vertices as a strip make two triangles over the whole viewport. The caller must
        // have the program in use.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    /** Reads the current frame buffer into a bitmap, turned the right way up. */
    static Bitmap readPixels(int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Four bytes per RGBA pixel: 1280x720 needs 3,686,400 bytes. Must run on the GL thread
        // with the context current.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap upsideDown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pixels.position(0);
        // GL_RGBA bytes match ARGB_8888's in-memory R,G,B,A order, so no channel swap is needed;
        // only the bottom-first row order is flipped.
        upsideDown.copyPixelsFromBuffer(pixels);
        android.graphics.Matrix flip = new android.graphics.Matrix();
        flip.preScale(1f, -1f);
        return Bitmap.createBitmap(upsideDown, 0, 0, width, height, flip, false);
    }
}
