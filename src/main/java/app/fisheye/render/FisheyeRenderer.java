/*
 * Draws a textured mesh through a fisheye shader with OpenGL ES 3.0, and its GL calls need a
 * current context on the calling thread. The constructor compiles the program and looks up its
 * locations, then calls initBuffers to fill the position and texture-coordinate buffers and
 * vertexCount; subclasses override initBuffers with other meshes. draw optionally rebuilds those
 * buffers, pushes camera values from a SceneState and issues one triangle draw.
 */
package app.fisheye.render;

import app.gesture.GlUtil;
import app.gesture.SceneState;

import android.content.Context;
import android.opengl.GLES30;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FisheyeRenderer {
    /**
     * Three position floats and two texture floats per vertex, written by initBuffers and read by
     * draw; vertexCount must match what they hold.
     */
    FloatBuffer vertexBuffer;
    FloatBuffer texCoordBuffer;
    int vertexCount = 0;
    /**
     * Set by loadProgram; a name that is not active in the linked shader yields -1.
     */
    int program;
    int aPosition;
    int aTexCoor;
    int uMVPMatrix;
    int sTexture;
    int pramK;
    int centerX;
    int centerY;
    int radius;
    String fragment;
    String vertex;

    /**
     * Right-edge u of the flat quad; 0.5 shows the left half of the texture.
     */
    float texCoordScale = 0.5f;
    float texCoordOffset = 0.0f;

    public FisheyeRenderer(Context context) {
        // The initBuffers call here dispatches to a subclass override, before that subclass's own
        // field initializers have run.
        loadProgram(context);
        initBuffers();
    }

    public void initBuffers() {
        vertexCount = 6;
        float[] vertexArr = {
                -1.0f, 1.0f, 0.0f,  // top left
                -1.0f, -1.0f, 0.0f, // bottom left
                1.0f, 1.0f, 0.0f,   // top right
                -1.0f, -1.0f, 0.0f, // bottom left
                1.0f, 1.0f, 0.0f,   // top right
                1.0f, -1.0f, 0.0f,  // bottom right
        };
        int bytes = vertexArr.length * 4;
        ByteBuffer bb = ByteBuffer.allocateDirect(bytes);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertexArr);
        vertexBuffer.position(0);

        float[] texCoordArr = {
                0.0f, 0.0f, // top left
                0.0f, 1.0f, // bottom left
                texCoordScale, 0.0f, // top right
                0.0f, 1.0f, // bottom left
                texCoordScale, 0.0f, // top right
                texCoordScale, 1.0f,  // bottom right
        };
        // Only u shifts: scale 0.5 with offset 0.5 gives u from 0.5 to 1.0, the right half.
        for (int i = 0; i < texCoordArr.length; i += 2) {
            texCoordArr[i] += texCoordOffset;
        }

        bytes = texCoordArr.length * 4;
        bb = ByteBuffer.allocateDirect(bytes);
        bb.order(ByteOrder.nativeOrder());
        texCoordBuffer = bb.asFloatBuffer();
        texCoordBuffer.put(texCoordArr);
        texCoordBuffer.position(0);
    }


    /**
     * Stored only; applied at the next initBuffers, such as draw with updateBuffer true.
     */
    public void setTexCoordOffset(float texCoordOffset) {
        this.texCoordOffset = texCoordOffset;
    }

    public void loadProgram(Context context) {
        Log.e("VR360", "is_supported_GL_OES_EGL_image_external_essl3=true");
        vertex = GlUtil.readShaderSource("vertex.sh",
                context.getResources());
        fragment = GlUtil.readShaderSource("frag_fisheye.sh",
                context.getResources());
        // A result of 0 counts as failure: the same vertex shader is retried with
        // frag_fisheye_2.sh, and if that fails too, program stays 0.
        program = GlUtil.createProgram(vertex, fragment);
        if (program == 0) {
            Log.e("VR360", "reset is_supported_GL_OES_EGL_image_external_essl3=false");
            fragment = GlUtil.readShaderSource("frag_fisheye_2.sh",
                    context.getResources());
            program = GlUtil.createProgram(vertex, fragment);
        }
        aPosition = GLES30.glGetAttribLocation(program, "aPosition");
        aTexCoor = GLES30.glGetAttribLocation(program, "aTexCoor");
        uMVPMatrix = GLES30.glGetUniformLocation(program, "uMVPMatrix");
        sTexture = GLES30.glGetUniformLocation(program, "sTexture");
        pramK = GLES30.glGetUniformLocation(program, "pramK");
        centerX = GLES30.glGetUniformLocation(program, "centerX");
        centerY = GLES30.glGetUniformLocation(program, "centerY");
        radius = GLES30.glGetUniformLocation(program, "radius");
    }


    public void draw(int textureId, float[] projectionMatrix, SceneState sceneState, boolean updateBuffer) {
        if (updateBuffer) {
            initBuffers();
        }
        GLES30.glUseProgram(program);
        GLES30.glUniformMatrix4fv(uMVPMatrix, 1, false,
                projectionMatrix, 0);
        // paramK goes in as a 3x3 matrix without transposing; center coordinates are divided by
        // frame width and height, and radius by the width alone.
        GLES30.glUniformMatrix3fv(pramK, 1, false, sceneState.paramK, 0);
        GLES30.glUniform1f(centerX, sceneState.centerX / sceneState.width);
        GLES30.glUniform1f(centerY, sceneState.centerY / sceneState.height);
        GLES30.glUniform1f(radius, sceneState.radius / sceneState.width);
        GLES30.glVertexAttribPointer(aPosition, 3,
                GLES30.GL_FLOAT, false, 3 * 4, vertexBuffer);
        GLES30.glVertexAttribPointer(aTexCoor, 2,
                GLES30.GL_FLOAT, false, 2 * 4, texCoordBuffer);
        GLES30.glEnableVertexAttribArray(aPosition);
        GLES30.glEnableVertexAttribArray(aTexCoor);

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);
        GLES30.glUniform1i(sTexture, 0);
        // Draws vertexCount vertices as separate triangles, three vertices per triangle.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, vertexCount);
    }

    public void setTexCoordScale(float texCoordScale) {
        this.texCoordScale = texCoordScale;
    }
}
