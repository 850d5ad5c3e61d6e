package com.veltaFen.utils;

import android.util.Log;

import com.veltaFen.react.LogUtilModule;

/**
 * Static log calls of the native side; nativeLog also hands the line to JS through the
 * LogUtilModule that registered itself.
 */
public class LogUtil {

    /**
     * Null until a LogUtilModule registers; until then nativeLog writes to logcat only.
     */
    private static LogUtilModule logModule;

    public static void setLogModule(LogUtilModule module) {
        logModule = module;
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void nativeLog(String tag, String msg) {
        Log.i(tag, msg);
        // The field is read once into a local, so a concurrent setLogModule cannot change it
        // between the null check and the call.
        LogUtilModule module = logModule;
        if (module != null) {
            module.sendLog(tag + ": " + msg);
        }
    }
}
