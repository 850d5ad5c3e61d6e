package app.gesture;

import android.content.res.Resources;
import android.opengl.GLES30;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Static helpers for GLES 3.0 shaders and programs. Every call must run on a thread with a current
 * GL context.
 */
public class GlUtil {
    private static final String TAG = "GlUtil";

    /**
     * The text of a shader from the app's assets, or null when it cannot be read.
     */
    public static String readShaderSource(String fileName, Resources resources) {
        try (InputStream in = resources.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // CRLF becomes LF, so a file saved with Windows line endings reaches the compiler with
            // the same lines as one saved with LF.
            return out.toString("UTF-8").replaceAll("\\r\\n", "\n");
        } catch (Exception e) {
            Log.e(TAG, "readShaderSource " + fileName, e);
            return null;
        }
    }

    /**
     * Compiles both shaders and links them; 0 when either step fails.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES30.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) return 0;
        int fragmentShader = loadShader(GLES30.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) return 0;
        int program = GLES30.glCreateProgram();
        if (program == 0) return 0;
        GLES30.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        GLES30.glAttachShader(program, fragmentShader);
        checkGlError("glAttachShader");
        GLES30.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, linkStatus, 0);
        // A failed link deletes the program, so the caller gets 0 and has nothing to release.
        if (linkStatus[0] != GLES30.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES30.glGetProgramInfoLog(program));
            GLES30.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int shaderType, String source) {
        // A null source, from an unreadable asset, fails like a compile error and returns 0.
        if (source == null) return 0;
        int shader = GLES30.glCreateShader(shaderType);
        if (shader == 0) return 0;
        GLES30.glShaderSource(shader, source);
        GLES30.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + shaderType + ": " + GLES30.glGetShaderInfoLog(shader));
            GLES30.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Logs and clears one pending error flag and never throws, so drawing goes on.
     */
    public static void checkGlError(String op) {
        int error = GLES30.glGetError();
        if (error != GLES30.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
