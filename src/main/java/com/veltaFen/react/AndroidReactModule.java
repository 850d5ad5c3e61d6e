/*
 * Bridges device helpers to JavaScript: gzip packing of files, a multipart form upload with
 * progress events, splash screen and audio control, launching an external reset activity, crash
 * logging and logcat capture. The bridge calls the @ReactMethod entry points. The upload and the
 * continuous logcat capture move their blocking work onto new threads. Upload progress returns to
 * JavaScript as device events through sendEvent. The crash handler and getCrashLogFilePath share
 * the "log" folder in the app files directory; the handler appends only to a dated log file that
 * already exists there and never creates one. Logcat output goes to Logcat.log and
 * LogcatSnapshot.log in the files directory.
 */
package com.veltaFen.react;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.veltaFen.SplashScreen;
import com.veltaFen.utils.LogUtil;
import com.veltaFen.utils.RunTimeUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.galrenex.nspanelpro.apis.upload.FileProgressRequestBody;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Registered under MODULE_NAME, which getName also returns, so JavaScript reaches it as
 * NativeModules.AndroidReactModule.
 */
@ReactModule(name = AndroidReactModule.MODULE_NAME)
public class AndroidReactModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "AndroidReactModule";
    private String TAG = this.getClass().getSimpleName();
    private ReactApplicationContext reactContext;
    /**
     * Event name that JavaScript listeners must subscribe to in order to receive upload progress.
     */
    private static final String EVENT_UPLOAD_PROGRESS = "EVENT_UPLOAD_PROGRESS";
    /**
     * 30 * 1024 * 1024 = 31,457,280 bytes, computed in int and widened. Once Logcat.log grows past
     * this, the capture thread empties it.
     */
    public static final long LOCAT_FILE_SIZE_MAX = 30 * 1024 * 1024;


    @Override
    public String getName() {
        return MODULE_NAME;
    }

    public AndroidReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * Feeds every listed file, in array order, into one gzip stream, so the output is a single
     * concatenated byte stream with no file boundaries or names. It gives nothing back to
     * JavaScript; failures are only logged.
     */
    @ReactMethod
    public void compressFiles(ReadableArray filePathArray,String targetFilePath){

        GZIPOutputStream zipOutputStream= null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            // Opening without append truncates any existing target file.
            fos = new FileOutputStream(targetFilePath);
            zipOutputStream = new GZIPOutputStream(fos);
            for (int i = 0 ;i < filePathArray.size(); i ++){
                String filePath = filePathArray.getString(i);
                //创建一个文件个输入流
                fis = new FileInputStream(filePath);
                //创建一个缓存区
                byte[] bytes=new byte[1024];
                //创建一个长度
                int length;
                //循环读取数据
                while((length=fis.read(bytes))!=-1) {
                    //写到文件输出流中
                    zipOutputStream.write(bytes, 0, length);
                }
            }
        } catch (IOException e) {
            // A path that cannot be opened or read stops the loop, so later files are skipped. The
            // finally block still finishes the stream, so the target holds a gzip of the bytes
            // read before the failure.
            Log.i(TAG,"createGzip exception:"+e.getLocalizedMessage());
        }finally {
            try {
                if(zipOutputStream != null){
                    // Closing the gzip stream writes its trailer and also closes the underlying
                    // file stream.
                    zipOutputStream.close();
                }
                if(fis != null){
                    fis.close();
                }
            } catch (IOException e) {
                Log.i(TAG,"createGzip close exception:"+e.getLocalizedMessage());
            }
        }
    }
    /**
     * 实现字节数组的gzip压缩，失败时返回null
     */
    private byte[] createGzip(byte[] data){
        ByteArrayOutputStream bout=new ByteArrayOutputStream();
        OutputStream out;
        //使用默认缓冲区大小创建新的输出流
        try{
            out=new GZIPOutputStream(bout);
            out.write(data);
            // close must come before toByteArray. It flushes the remaining deflated data and
            // writes the gzip trailer; reading bout earlier would give truncated output.
            out.close();
        }catch(IOException e){
            return null;
        }
        return bout.toByteArray();
    }

    /**
     * fileUrl is treated as a local file path and uploadUrl as the POST target. If either key is
     * absent, the promise is rejected at once. The form fields are copied from the "fields" map,
     * and the file part is added after all of them.
     */
    @ReactMethod
    public void uploadFileToS3(ReadableMap uploadPram,Promise promise){
        if (!uploadPram.hasKey("fileUrl") || !uploadPram.hasKey("uploadUrl")){
            promise.reject("-100001","not have fileUrl or uploadUrl");
            return;
        }
        String userFilePath = uploadPram.getString("fileUrl");
        String uploadUrl = uploadPram.getString("uploadUrl");
        ReadableMap fieldMap = uploadPram.getMap("fields");

        // 构建要上传的文件
        File file = new File(userFilePath);

        // execute below blocks until the server answers, so the whole request runs on a new thread
        // and the promise is settled from there.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileProgressRequestBody fileParamRequestBody = new FileProgressRequestBody(file, "application/octet-stream", new FileProgressRequestBody.ProgressListener() {
                    @Override
                    public void transferred(long num, long total) {
                        Log.i(TAG,"upload file progress :" + num);
                        // Progress is sent as a decimal string of the first transferred argument,
                        // not as a number.
                        sendEvent(EVENT_UPLOAD_PROGRESS,""+num);
                    }
                });
                // A missing "fields" map leaves fieldMap null. Its first getString then throws
                // inside this try, and the call ends in the reject below.
                try {
                //构建RequestBody对象
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("key", fieldMap.getString("key"))
                        .addFormDataPart("bucket",fieldMap.getString("bucket"))
                        .addFormDataPart("X-Amz-Algorithm", fieldMap.getString("X-Amz-Algorithm"))
                        .addFormDataPart("X-Amz-Credential",fieldMap.getString("X-Amz-Credential"))
                        .addFormDataPart("X-Amz-Date", fieldMap.getString("X-Amz-Date"))
                        .addFormDataPart("X-Amz-Security-Token",fieldMap.getString("X-Amz-Security-Token"))
                        .addFormDataPart("Policy",fieldMap.getString("Policy"))
                        .addFormDataPart("X-Amz-Signature",fieldMap.getString("X-Amz-Signature"))
                        .addFormDataPart("file", file.getName(), fileParamRequestBody)
                        .build();
                //构建请求
                Request request = new Request.Builder()
                        .url(uploadUrl)//地址
                        .method("POST", requestBody)//添加请求体
                        .build();
                OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)//设置连接超时时间
                        .writeTimeout(50, TimeUnit.SECONDS)//设置写入超时时间
                        .build();
                    // Any HTTP status, including error codes, resolves the promise with code,
                    // message and body; only exceptions lead to a reject.
                    Response response = okHttpClient.newCall(request).execute();
                    WritableMap wm = Arguments.createMap();
                    wm.putInt("code",response.code());
                    wm.putString("message",response.message());
                    // string() reads the entire response body into memory and closes it.
                    wm.putString("body",response.body().string());
                    promise.resolve(wm); //回调ok
                } catch (Exception e) {
                    //请求异常
                    e.printStackTrace();
                    promise.reject("-100000","upload s3 fail");
                }

            }
        });
        thread.start();
    }

    /**
     * Returns null for a missing file, a zero-length file or any I/O error. Otherwise the buffer
     * is sized from available() and filled with a single read call.
     */
    private byte[] readFileToByteArray(String filePath){
        File file = new File(filePath);
        if(!file.exists() || file.length() == 0){
            return null;
        }
        FileInputStream fileInputStream = null;
        byte byteArray[] = null;
        try {
            fileInputStream = new FileInputStream(file);
            byteArray = new byte[fileInputStream.available()];
            fileInputStream.read(byteArray);
        }catch (FileNotFoundException e){
            e.printStackTrace();
            return null;
        }catch (IOException e){
            e.printStackTrace();
            return null;
        }finally {
            try {
                fileInputStream.close();
            }catch (IOException e){
                return null;
            }
        }
        return byteArray;
    }

    /**
     * getJSModule can throw while no JavaScript context is ready. In that case the event is logged
     * as undeliverable and dropped.
     */
    private void sendEvent(String eventName, Object params) {
        DeviceEventManagerModule.RCTDeviceEventEmitter jsModule = null;
        try {
            jsModule = getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        }catch (Exception e ){
            Log.i(TAG,"can not get emitter jsModule");
        }
        if (jsModule != null){
            Log.i(TAG,"send emmit name :" + eventName + " object : "+params);
            jsModule
                    .emit(eventName, params);
        }
    }

    @ReactMethod
    public void showSplashScreen(){
        SplashScreen.show(getCurrentActivity());
    }

    @ReactMethod
    public void hideSplashScreen(){
        SplashScreen.hide(getCurrentActivity());
    }

    /**
     * Starts a fixed activity in another package. NEW_TASK is needed to start an activity from the
     * application context, and CLEAR_TASK clears that task before the activity launches.
     */
    @ReactMethod
    public void enterFactoryMode(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("com.eWeLinkNSPro.dev","com.eWeLinkNSPro.dev.ResetActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        reactContext.startActivity(intent); //启动
    }

    //modify voip audioManager
    @ReactMethod
    public void getAudioManagerSetting(Promise promise){
        AudioManager am =  (AudioManager)reactContext.getSystemService(Context.AUDIO_SERVICE);
        WritableMap params = Arguments.createMap();
        params.putInt("mode",am.getMode());
        params.putBoolean("speakerOn",am.isSpeakerphoneOn());
        promise.resolve(params);
    }

    /**
     * When semiDuplexFullLink is true, the mode and speakerOn arguments are ignored and the device
     * is forced into MODE_IN_COMMUNICATION with the speaker on.
     */
    @ReactMethod
    public void setAudioManager(int mode,boolean speakerOn,boolean semiDuplexFullLink){
        AudioManager am =  (AudioManager)reactContext.getSystemService(Context.AUDIO_SERVICE);
        // 半双工
        if (semiDuplexFullLink){
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
            am.setSpeakerphoneOn(true);
        }else {
            am.setMode(mode);
            am.setSpeakerphoneOn(speakerOn);
        }
    }

    @ReactMethod
    public void setHandlerForNativeException(){
        LogUtil.nativeLog("CrashManager","setHandlerForNativeException");
        // The previous handler is captured before it is replaced, so the normal crash handling
        // still runs after the trace is written. Each call wraps whatever handler is current, so
        // calling this twice writes the trace twice.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable exception) {
                String anr = Log.getStackTraceString(exception);
                Log.e("CrashManager",anr);
                // The path is "" when no dated log file exists, and appendToFileInfo then writes
                // nothing.
                String filePath = getCrashLogFilePath();
                Log.e("CrashManager","filePath:"+filePath);
                appendToFileInfo(filePath,anr, "app crash start log", "app crash end log");
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, exception);
                }
            }
        });
    }

    /**
     * Picks, from the files directory's "log" folder, the .log file whose name holds today's
     * yyyyMMdd date and has the highest numeric suffix. It returns "" when the folder is missing
     * or no file qualifies.
     */
    public String getCrashLogFilePath(){
        String crashLogPath = "";
        String fileDir = getReactApplicationContext().getFilesDir().getAbsolutePath()+"/log";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String dateStr = formatter.format(new Date());
        try {
            final File fileDirFile = new File(fileDir);
            if (fileDirFile.exists()){
                File[] files = fileDirFile.listFiles();
                if (files != null){
                    int indexMax = 1;
                    for (File file :files){
                        String[] fileNameArr = file.getName().split("\\.");
                        String name = fileNameArr.length > 0 ?  fileNameArr[0]:"";
                        String extension = fileNameArr.length > 1 ?  fileNameArr[1]:"";
                        if (file.isDirectory()){
                            continue;
                        }
                        // name is the text before the first dot and extension the text between the
                        // first and second dots. Example: "app_DATE_2.log" splits by "_" into
                        // three parts, giving index 2. "app_DATE.log" has two parts, gets index 0,
                        // and can never reach indexMax (starting at 1). A non-numeric third part
                        // makes parseInt throw; the outer catch keeps the path chosen so far.
                        if (name.contains(dateStr) && "log".equals(extension)){
                            String[] indexStrArr = name.split("_");
                            int index = indexStrArr.length == 3? Integer.parseInt(indexStrArr[2]):0;
                            // Using >= lets a later file with an equal index replace an earlier
                            // one, and listFiles gives no guaranteed order.
                            if (index >= indexMax){
                                indexMax = index;
                                crashLogPath = file.getAbsolutePath();
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return crashLogPath;
    }

    /**
     * Opens the file in append mode, creating it if absent, and writes the content between two "$
     * ===== tag =====" marker lines. A null or empty path writes nothing, and write errors are
     * printed rather than thrown.
     */
    public void appendToFileInfo(String filePath,String content,String startTag ,String endTag){
        if (filePath == null || "".equals(filePath)){
            return;
        }
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath,true)));

            StringBuilder builder = new StringBuilder();

            builder.append("$ ===== "+startTag+" =====").append("\n");
            builder.append(content).append("\n");
            builder.append("$ ===== "+endTag+" =====").append("\n");


            bufferedWriter.write(builder.toString());
            bufferedWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resolves true even when the snapshot throws; the error is only logged.
     */
    @ReactMethod
    public void startGetLogcatSnapshot(Promise promise){
        try {
            getLogcatSnapshot();
        }catch (Exception e){
            Log.i("startGetLogcatSnapshot","catch error:"+e.getLocalizedMessage());
        }
        promise.resolve(true);
    }

    /**
     * Each call starts another logcat process and writer thread, and all of them append to the
     * same Logcat.log.
     */
    @ReactMethod
    public void startLogcat(){
        startReadLog();
    }

    private void startReadLog(){
        // Filter specs for logcat: tags DMG, EM and CTL are silenced (:S), and every other tag is
        // shown from verbose up.
        String cmds[] = {"logcat","DMG:S", "EM:S","CTL:S","*:V"};
        try {
            final Process process = Runtime.getRuntime().exec(cmds);
            final InputStream inputStream = process.getInputStream();
            final String filePath = getReactApplicationContext().getFilesDir().getAbsolutePath()+"/Logcat.log";
            Log.d("writeLog","create file "+filePath);
            new Thread(){
                @Override
                public void run() {
                    FileOutputStream fos = null;
                    try {
                        File file = new File(filePath);
                        fos = new FileOutputStream(file,true);
                        byte[] buffer = new byte[1024];
                        int len;
                        // This loop has no normal exit; only an exception ends the thread.
                        while (true) {

                            //将文件流输出到指定的文本文件中
                            if ((len = inputStream.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                                fos.flush();
                            }
                            //超过30M的话，清空
                            if (file.length() > LOCAT_FILE_SIZE_MAX){
                                file.delete();
                                file.createNewFile();
                                fos = new FileOutputStream(file);
                            }
                            // The 500 ms sleep runs only once the stream has reached its end.
                            if (len == -1) {
                                sleep(500);
                            }
                        }
                    } catch (Exception e) {
                        Log.d("writeLog", "read logcat process failed. message: " + e.getMessage());
                        // On failure, startReadLog runs again, which starts a fresh logcat process
                        // and thread. This thread then closes its stream and ends.
                        startReadLog();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                    Log.d("writeLog","stop thread ");
                }
            }.start();

        } catch (IOException e) {
            Log.d("IOException e", e.getMessage());
        }
    }

    /**
     * Asks a superuser shell to dump the latest 10000 logcat lines (-d dumps and exits, -t limits
     * the count). The > redirect overwrites the snapshot file. The trailing newline ends the
     * command line for the shell.
     */
    private void getLogcatSnapshot(){
        Log.i("getLastSystemLog","=== start ===");
        String filePath = getReactApplicationContext().getFilesDir().getAbsolutePath() + "/LogcatSnapshot.log";
        String command = "logcat -d -t 10000 > "+ filePath + "\n";
        RunTimeUtil.runShellWithSu(command);
        // Both tags are empty, so the marker lines read "$ =====  =====" around the end text.
        appendToFileInfo(filePath, "$end ===== LogcatSnapshot ===== end", "","");
    }
}
