/*
 * Wraps one external OES texture name, the kind a SurfaceTexture fills, and creates it once with
 * linear filtering, S wrap set to repeat and T clamped to the edge. Both methods need a current GL
 * context on the calling thread.
 */
package app.render.offscreen;

import app.gesture.GlUtil;

import android.opengl.GLES11Ext;
import android.opengl.GLES30;

public class GlTexture {
    private int textureId = 0;
    private boolean loaded = false;

    public int getTextureId() {
        return textureId;
    }

    public void load() {
        // The loaded flag makes repeat calls return the same texture instead of generating
        // another.
        if (loaded) return;
        int[] iArr = new int[1];
        GLES30.glGenTextures(1, iArr, 0);
        textureId = iArr[0];
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Reports any error from binding the new texture.
        GlUtil.checkGlError("glBindTexture mTextureID");
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MIN_FILTER,
                GLES30.GL_LINEAR);
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MAG_FILTER,
                GLES30.GL_LINEAR);
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_S,
                GLES30.GL_REPEAT);
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_T,
                GLES30.GL_CLAMP_TO_EDGE);
        loaded = true;
    }

    public void release() {
        int[] iArr = new int[1];
        iArr[0] = textureId;
        GLES30.glDeleteTextures(1, iArr, 0);
    }
}
