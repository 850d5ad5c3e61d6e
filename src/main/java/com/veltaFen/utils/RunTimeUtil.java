package com.veltaFen.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

public class RunTimeUtil {

    private static final String TAG = "RunTimeUtil";

    /**
     * Writes the commands (each ending in a newline) to a root shell's stdin, then exits the shell
     * and waits for it. A failure to run su is logged.
     */
    public static void runShellWithSu(String command) {
        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream outputStream = new DataOutputStream(process.getOutputStream());
            // Written as given, so the caller must end it with a newline or its last command runs
            // together with exit.
            outputStream.writeBytes(command);
            // Without exit the shell keeps reading stdin and waitFor never returns.
            outputStream.writeBytes("exit\n");
            outputStream.flush();
            process.waitFor();
            outputStream.close();
            process.destroy();
        } catch (Exception e) {
            Log.e(TAG, "runShellWithSu failed", e);
        }
    }

    /**
     * Runs the command and returns the last line it printed, or null when it printed nothing.
     */
    public static String playRunTime(String command) throws Exception {
        // exec splits the string on whitespace with no shell quoting, and only stdout is read.
        Process process = Runtime.getRuntime().exec(command);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String result = null;
        String textline;
        while ((textline = bufferedReader.readLine()) != null) {
            Log.i(TAG, textline);
            result = textline;
        }
        process.waitFor();
        bufferedReader.close();
        process.destroy();
        return result;
    }
}
