/*
 * Catches uncaught exceptions on the thread that called init and builds a text report of app
 * version name and code, device model, SDK level and the full stack trace with its cause chain.
 * The report goes to the native log, and the exception is then passed to the default handler saved
 * at init. A lazily created singleton holds the Context and that saved handler, so init must run
 * before uncaughtException or saveCatchInfo2File, because both read mContext. saveCatchInfo2File
 * builds a similar report, writes it as a UTF-8 text file under the app's files directory, and
 * returns its path or an empty string.
 */
package com.veltaFen;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.veltaFen.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * 捕捉程序crash的异常信息，保存到文本中
 */
class CrashManager implements Thread.UncaughtExceptionHandler {
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler = null;
    /**
     * volatile makes a fully constructed instance visible to other threads once the unsynchronized
     * first check in getInstance sees it as non-null.
     */
    private volatile static CrashManager instance=null;
    private String TAG="CrashManager";

    /**
     * 获取CrashManager实例
     */
    public static CrashManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (CrashManager.class) {
                if (instance == null) {
                    instance = new CrashManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Installs this handler on the calling thread only; exceptions thrown on other threads
        // still go to the default handler read on the next line.
        Thread.currentThread().setUncaughtExceptionHandler(this);
        // This class never replaces the default handler, so what is saved here is whatever default
        // was installed before init ran, and uncaughtException forwards to it.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        mContext = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        StringBuilder crashReport = new StringBuilder();
        // 记录智能手机简要信息
        HashMap<String, String> deviceInfoMap = obtainSimpleInfo(mContext);
        // The report is a start marker, one "key = value" line per device entry, the stack trace
        // text, and then the end marker.
        crashReport.append("$ ===== app crash start log =====").append("\n");
        // HashMap gives no iteration order, so the order of the four device lines can differ
        // between reports.
        for (Map.Entry<String, String> entry : deviceInfoMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            crashReport.append(key).append(" = ").append(value).append("\n");
        }
        // 获取异常信息
        crashReport.append(obtainExceptionInfo(ex)).append("$ ===== app crash end log =====");
        // The whole report goes out as a single log call under the CrashManager tag.
        LogUtil.nativeLog(TAG,crashReport.toString());

        // If there was no previous default handler, the exception is only logged here and nothing
        // else handles it.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, ex);
        }

    }

    /**
     * Returns the written file's path, or "" when storage is not mounted; if writing throws, the
     * exception is printed and the path is still returned.
     */
    public String saveCatchInfo2File(Throwable ex) {
        StringBuilder crashReport = new StringBuilder();
        // 记录智能手机简要信息
        HashMap<String, String> deviceInfoMap = obtainSimpleInfo(mContext);
        // This header has no trailing newline, so the first "key = value" entry follows it on the
        // same line.
        crashReport.append("$crash start time ");
        for (Map.Entry<String, String> entry : deviceInfoMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            crashReport.append(key).append(" = ").append(value).append("\n");
        }
        // 获取异常信息
        crashReport.append(obtainExceptionInfo(ex));
        String result = "";
        // Writes only when external storage reports MEDIA_MOUNTED, although the target directory
        // is inside the internal files directory; otherwise result stays "".
        if (Objects.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            // 获取日记媒介
            File file = new File(mContext.getFilesDir().toString() + File.separator + "crash" + File.separator);
            // deleteDir returns true without touching the directory, so files from earlier saves
            // are kept.
            if (file.exists()) {
                deleteDir(file);
            }
            if (!file.exists()) {
                // mkdir creates only the final "crash" segment and its boolean result is not
                // checked; a failure shows up as an exception when the stream opens.
                boolean mkdir = file.mkdir();
            }
            // 进行文件命名 年月日.txt
            try {
                // The name follows the pattern yyyy_MM_dd_HH_mm, so two saves within the same
                // minute get the same name, and the second one truncates and overwrites the first.
                result = file.toString() + File.separator + getAssignTime("yyyy_MM_dd_HH_mm") + ".txt";
                FileOutputStream fos = new FileOutputStream(result);
                // The end marker is added just before encoding, so it is part of the bytes
                // written.
                crashReport.append("$crash end time ");
                fos.write(crashReport.toString().getBytes(StandardCharsets.UTF_8));
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void cacheCrashFile(String filePath) {
        // apply() commits the path to the "crash" preferences asynchronously, under the same key
        // that getCrashFile reads.
        mContext.getSharedPreferences("crash", Context.MODE_PRIVATE).edit()
                .putString("CRASH_FILE_NAME", filePath)
                .apply();
    }


    /**
     * 读取缓存的 crash 文件路径, 返回文件
     */
    private File getCrashFile() {
        // Whatever path is stored is wrapped in a File without checking whether it exists.
        String crashFileName = mContext.getSharedPreferences("crash", Context.MODE_PRIVATE)
                .getString("CRASH_FILE_NAME", "");
        return new File(crashFileName);
    }

    // 不删除任何内容, 始终返回 true
    private Boolean deleteDir(File dir) {
        return true;
    }

    /**
     * @param format yyyy-MM-dd HH:mm:ss
     * @return 特定格式时间
     */
    private String getAssignTime(String format) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe, and
        // the default locale is used for its symbols.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        long currentTime = System.currentTimeMillis();
        // DateFormat.format(Object) accepts a Number and treats it as epoch milliseconds, so the
        // long can be passed directly.
        return dateFormat.format(currentTime);
    }

    /**
     * @param ex Throwable异常信息.
     * @return 获取异常信息.
     */
    private String obtainExceptionInfo(Throwable ex) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // printStackTrace already prints nested "Caused by" sections, and the loop below then
        // prints each cause again as its own trace, so causes appear twice in the text.
        ex.printStackTrace(printWriter);
        // 依次打印异常的 cause 链
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // Closing the PrintWriter flushes its buffer into the StringWriter before the text is
        // read.
        printWriter.close();
        return stringWriter.toString();
    }

    /**
     * @return HashMap类型, 得到app版本名称, code, 手机型号, SDK版本
     */
    private HashMap<String, String> obtainSimpleInfo(Context context) {
        HashMap<String, String> map = new HashMap<>();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // GET_ACTIVITIES also loads the activity list, but only versionName and versionCode
            // are read.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup failed, packageInfo stays null and both version entries become
        // empty strings rather than throwing.
        map.put("versionName", packageInfo == null ? "" : packageInfo.versionName);
        map.put("versionCode", packageInfo == null ? "" : packageInfo.versionCode + "");
        map.put("MODEL", Build.MODEL);
        // SDK_INT is turned into a string by concatenation, so every value in the map is a String.
        map.put("SDK_INT", Build.VERSION.SDK_INT + "");
        return map;
    }

    //反射得到手机型号信息
    private String getMobileInfo() {
        StringBuffer sb = new StringBuffer();
        //利用反射获取Build的所有字段
        try {
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                //暴力反射
                field.setAccessible(true);
                String name = field.getName();
                // Field.toString() gives the field's declaration (modifiers, type and qualified
                // name), not its value, so each line reads as name=declaration.
                String value = field.toString();
                sb.append(name).append("=").append(value);
                sb.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
