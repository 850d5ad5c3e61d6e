/*
 * Exposes device information and control for the hardware platform to app code, mostly by
 * forwarding calls to the ISmatekService binder held in mSmatekInterface. Each remote call
 * swallows RemoteException, so a failed getter returns null, or 0 for the link status. RAM,
 * storage, kernel version and the Ethernet MAC are read locally from /proc, sysfs, StatFs and
 * Build. The watchdog and GPIO switches write "1" or "0" into sysfs nodes through writeToFile.
 * Service events reach the app through a SmatekCallBackImpl stub that forwards each callback to
 * the ISmatekListener stored at that moment, so events are delivered only between
 * addSmatekListener and removeSmatekListener.
 */
package android.app;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.ISmatekService;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.InputEvent;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmatekManager {
    private static final String FILENAME_PROC_VERSION = "/proc/version";
    /**
     * Sysfs control nodes that receive "1" to enable and "0" to disable through writeToFile, which
     * does nothing if the node does not exist.
     */
    private static final String WATCH_DOG = "/sys/class/watch_dog/enable";
    private static final String GPIO5C1 = "sys/class/smatek_gpio/gpio5c1";
    private static final String GPIO5C2 = "sys/class/smatek_gpio/gpio5c2";
    /**
     * Binder proxy that every remote operation in this class goes through; it is set once by the
     * constructor.
     */
    ISmatekService mSmatekInterface;
    /**
     * App listener that the callback stub reads at each event, so clearing it stops delivery even
     * while the stub is still registered.
     */
    ISmatekListener ismatekListener;
    /**
     * Stub currently registered with the service; removeSmatekListener unregisters this object.
     */
    private SmatekCallBackImpl mSmatekCallBack;
    private static String TAG = "SmatekManager";
    private Context context;

    private StorageManager mStorageManager;

    public SmatekManager(Context context, ISmatekService smatekManager) {
        this.mSmatekInterface = smatekManager;
        this.context = context;
        mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    }


    public String getAPIVersion() {
        // Returns the persisted property if set, otherwise the built-in default string.
        return SystemProperties.get("persist.sys.smatek", "smatek_px30_api_v1.0");
    }

    public  String getDeviceModel(){
        return Build.MODEL;
    }

    public String getAndroidOSVersion(){
        return Build.VERSION.RELEASE;
    }

   public String getRunningMemory(){
       // Uses the field context captured by the constructor; the result is a whole number of
       // gigabytes with a "GB" suffix.
       return getTotalRam(context);
   }

    public String getInternalStorageMemory(){
        return getTotalInternalMemorySize(context);
    }

    public String getInternalFreeStorageMemory(){
        return getSystemStorageFreeSize(context);
    }

    public String getKernelVersion(){
        return getFormattedKernelVersion();
    }

    public String  getBuilderNumberDisplay(){
        return Build.DISPLAY;
    }

    public void shutdown(){
        try {
            // Every void remote operation below follows this pattern: the call is forwarded and a
            // RemoteException is ignored, so the caller gets no signal that it failed.
            mSmatekInterface.shutdown();
        } catch (RemoteException e) {

        }
    }
    public void reboot(){
        try {
            mSmatekInterface.reboot();
        } catch (RemoteException e) {

        }
    }

    public void watchDogEnable(boolean enable){
        // The node gets "1" or "0" followed by a newline, because writeToFile uses println.
        if (enable){
            writeToFile(new File(WATCH_DOG),"1");
        }else{
            writeToFile(new File(WATCH_DOG),"0");
        }
    }

    public void screenshots(String path,String name){
        try {
            mSmatekInterface.screenshots(path,name);
        } catch (RemoteException e) {

        }
    }

    public void setBrightness(int brightness){
        try {
            mSmatekInterface.setBrightness(brightness);
        } catch (RemoteException e) {
        }
    }

    public void setRotation(String rotationDegrees){
        try {
            mSmatekInterface.setRotation(rotationDegrees);
        } catch (RemoteException e) {}
    }

    public int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the full physical display size, without subtracting areas taken
        // by system decorations; the width method below does the same.
        display.getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    public void setLcdBlackLight(boolean on ) {
        try {
            mSmatekInterface.setLcdBlackLight(on);
        } catch (RemoteException e) {

        }
    }

    public void setSystemDate(int year,int month,int day) {
        try {
            mSmatekInterface.setSysDate(year, month, day);
        } catch (RemoteException e) {
        }
    }

    public void setSystemTime(int hour, int minute) {
        try {
            mSmatekInterface.setSysTime(hour, minute);
        } catch (RemoteException e) {

        }
    }

    public void setSystemVolume(int volume){
        try {
            mSmatekInterface.setSysVolume(volume);
        } catch (RemoteException e) {
        }
    }

    public void setDateTime24hour(boolean use24HourFormat){
        try {
            mSmatekInterface.setDateTime24hour(use24HourFormat);
        } catch (RemoteException e) {

        }
    }

    public String getEthMacAddress(){
        // Read locally from sysfs rather than from the service, unlike the other network getters.
        return getEthernetMacAddress();
    }

    public String getEthIPAddress(){
        try {
            return mSmatekInterface.getEthernetIpAddress();
        } catch (RemoteException e) {}
        return  null;
    }

    public int getEthernetLinkStatus(){
        try {
            // A failed remote call returns 0, which the caller cannot tell apart from a status of
            // 0 returned by the service.
            return mSmatekInterface.getEthernetLinkStatus();
        } catch (RemoteException e) {}
        return  0;
    }

    public String getNetmask(){
        try {
            return mSmatekInterface.getNetmask();
        } catch (RemoteException e) {}
        return  null;
    }

    public String getGateway(){
        try {
            return mSmatekInterface.getGateway();
        } catch (RemoteException e) {}
        return  null;
    }

    public String getDns(){
        try {
            return mSmatekInterface.getDns();
        } catch (RemoteException e) {}
        return  null;
    }

    public void disconnectEth(String interfaceName){
        try {
            mSmatekInterface.disconnectEth(interfaceName);
        } catch (RemoteException e) {}
    }

    public void connectEth(String interfaceName){
        try {
            mSmatekInterface.connectEth(interfaceName);
        } catch (RemoteException e) {}
    }

    public void switchDHCP(){
        try {
            mSmatekInterface.switchDHCP();
        } catch (RemoteException e) {}
    }

    public String getPrimaryStoragePath(){
        try {
            return mSmatekInterface.getPrimaryStoragePath();
        } catch (RemoteException e) {}
        return  null;
    }

    public String getSdcardPath(){
        try {
            return mSmatekInterface.getSdcardPath();
        } catch (RemoteException e) {}
        return  null;
    }

    public String getUSBPath(){
        try {
            return mSmatekInterface.getUSBPath();
        } catch (RemoteException e) {}
        return  null;
    }

    public void contorlGpio5c1(boolean enable){
        if (enable){
            writeToFile(new File(GPIO5C1),"1");
        }else{
            writeToFile(new File(GPIO5C1),"0");
        }
    }

    public void contorlGpio5c2(boolean enable){
        if (enable){
            writeToFile(new File(GPIO5C2),"1");
        }else{
            writeToFile(new File(GPIO5C2),"0");
        }
    }

    public void addSmatekListener(ISmatekListener smatekListener){
        // The listener is stored before registering, so events that arrive as soon as registration
        // completes are already forwarded.
        ismatekListener = smatekListener;
        try {
            // Each call creates and registers a new stub and keeps only the newest one in
            // mSmatekCallBack.
            mSmatekCallBack = new SmatekCallBackImpl();
            mSmatekInterface.registerSmatekListener(mSmatekCallBack);
        } catch (RemoteException e) {}
    }

    /**
     * The argument is ignored; the stored listener is cleared and the most recently registered
     * callback object is unregistered from the service.
     */
    public void removeSmatekListener(ISmatekListener smatekListener){
        ismatekListener = null;
        try {
            if (mSmatekCallBack != null) mSmatekInterface.unRegisterSmatekListener(mSmatekCallBack);
        } catch (RemoteException e) {}
        // Cleared even when unregistering throws, so a later removal will not try to unregister
        // the same stub again.
        mSmatekCallBack = null;
    }

    public void setStaticIp(String ip,String netmask,String gateway,String dns,String dns1){
        try {
            mSmatekInterface.setStaticIpConfiguration( ip,netmask,gateway,dns,dns1);
        } catch (RemoteException e) {}
    }

    public void goToSleep(){
        try {
            mSmatekInterface.goToSleep();
        } catch (RemoteException e) {

        }
    }

    public void wakeUp(){
        try {
            mSmatekInterface.wakeUp();
        } catch (RemoteException e) {

        }
    }

    public void openOrCloseScreen(boolean on){
        try {
            mSmatekInterface.openOrCloseScreen(on);
        } catch (RemoteException e) {

        }

    }

    public void eraseAllData(){
        try {
            mSmatekInterface.eraseAllData();
        } catch (RemoteException e) {

        }
    }

    public void setFilterPermissionPackageName(String packageName){
        try {
            mSmatekInterface.setFilterPermissionPackageName(packageName);
        } catch (RemoteException e) {

        }
    }

    public void writeToNode(String node,String data){
        try {
            mSmatekInterface.writeToNode(node,data);
        } catch (RemoteException e) {

        }
    }

    public String getDataFromNode(String node){
        try {
            return mSmatekInterface.getDataFromNode(node);
        } catch (RemoteException e) {

        }
        return null;
    }

    public void injectInputEvent(InputEvent inputEvent){
        try {
            mSmatekInterface.injectInputEvent(inputEvent);
        } catch (RemoteException e) {

        }
    }

    private String getTotalRam(Context context) {
        BufferedReader reader = null;
        String load = null;
        try {
            // The first line of /proc/meminfo has the form "MemTotal: <n> kB", so after splitting
            // on whitespace token 1 is the size in kilobytes.
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            String[] totalMemory = reader.readLine().split("\\s+"); // meminfo第一行是系统物理内存内存的总大小
            load = totalMemory[1];
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        float memTotal = 0;
        if (load != null) {
            // Kilobytes divided by 1024*1024 gives gigabytes; for example, 2010000 kB gives about
            // 1.917, which the ceiling below turns into "2GB".
            memTotal = Float.valueOf(load);
            // If reading or parsing failed, load stays null and memTotal stays 0, so the method
            // returns "0GB".
            memTotal = memTotal / (1024 * 1024);
        }
        //向上取整，因为会有几百KB的一些东西，所以要得到几个G，需要向上取整
        int memTotalGb = (int) Math.ceil(new Double(new Float(memTotal).doubleValue()));
        return memTotalGb + "GB";
    }

    private String getTotalInternalMemorySize(Context context) {
        // Fetches StorageManager again from the passed context, and reports the primary storage
        // size as a human-readable string such as "32 GB".
        long storageSize = ((StorageManager) context.getSystemService(Context.STORAGE_SERVICE))
                .getPrimaryStorageSize();
        return Formatter.formatFileSize(context, storageSize);
    }

    private String getSystemStorageFreeSize(Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Free space is the block size times the number of blocks available to apps on the data
        // partition; for example, 4096 bytes times 1000000 blocks is 4096000000 bytes before
        // formatting.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return Formatter.formatFileSize(context, blockSize * availableBlocks);
    }

    private String getFormattedKernelVersion() {
        try {
            // Only the first line of /proc/version is parsed; an IOException while reading it
            // gives "Unavailable".
            return formatKernelVersion(readLine(FILENAME_PROC_VERSION));
        } catch (IOException e) {
            Log.e(TAG,
                    "IO Exception when getting kernel version for Device Info screen",
                    e);
            return "Unavailable";
        }
    }

    private String formatKernelVersion(String rawKernelVersion) {
        final String PROC_VERSION_REGEX =
                "Linux version (\\S+) " + /* group 1: "3.0.31-g6fb96c9" */
                        "\\((\\S+?)\\) " +        /* group 2: "x@y.com" (kernel builder) */
                        "\\((.+?)\\) " +          /* group 3: "gcc version ..." */
                        "(#\\d+) " +              /* group 4: "#1" */
                        "(?:.*?)?" +              /* ignore: optional SMP, PREEMPT, and any CONFIG_FLAGS */
                        "((Sun|Mon|Tue|Wed|Thu|Fri|Sat).+)"; /* group 5: "Thu Jun 28 11:02:39 PDT 2012" */

        // matches() requires the whole line to fit the pattern, not just a prefix.
        Matcher m = Pattern.compile(PROC_VERSION_REGEX).matcher(rawKernelVersion);
        if (!m.matches()) {
            Log.e(TAG, "Regex did not match on /proc/version: " + rawKernelVersion);
            return "Unavailable";
        } else if (m.groupCount() < 4) {
            Log.e(TAG, "Regex match on /proc/version only returned " + m.groupCount()
                    + " groups");
            return "Unavailable";
        }
        return (new StringBuilder(m.group(1)).append(" (").append(m.group(3)).append(")\n")).append(
                        m.group(2)).append(" ").append(m.group(4)).append("\n")
                .append(m.group(5)).toString();
    }

    private String readLine(String filename) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(filename),
                256);
        try {
            // Only the first line is returned, and the reader is closed in the finally block even
            // when reading throws.
            return reader.readLine();
        } finally {
            reader.close();
        }
    }

    private void writeToFile(File file,String value){
        Log.i(TAG, "-Write2File-value="+value+",file.exists()="+file.exists()+",file="+file.getPath());
        // Returns without writing when the node is absent, because FileOutputStream would
        // otherwise try to create a new file at that path; a null value is skipped too.
        if(file==null || (file!=null && file.exists()==false) || value==null)
            return;
        try {
            FileOutputStream fout = new FileOutputStream(file);
            PrintWriter pWriter  = new PrintWriter(fout);
            // println appends a line separator after the value; flushing before closing pushes the
            // text to the node.
            pWriter.println(value);

            pWriter.flush();
            pWriter.close();
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getEthernetMacAddress() {
        try {
            // A missing node, for example when the device has no eth0, gives null instead of an
            // exception.
            if(!new File("/sys/class/net/eth0/address").exists()){
                return null;
            }
            // Keeps only the first 17 characters, the length of a colon-separated six-byte address
            // such as "AA:BB:CC:DD:EE:FF", which drops anything after it, such as a trailing
            // newline; the address is upper-cased.
            return loadFileAsString("/sys/class/net/eth0/address")
                    .toUpperCase().substring(0, 17);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String loadFileAsString(String fileName) throws java.io.IOException {
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        char[] buf = new char[1024];
        int numRead = 0;
        // Reads 1024-character chunks until read returns -1 and appends only the numRead
        // characters actually filled on each pass.
        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }


    private String executer(String str) {
        StringBuffer sb = new StringBuffer();
        String line = null;
        DataOutputStream os = null;
        Process process = null;
        try {
            // Runs the command by feeding it to a shell's standard input, followed by "exit" so
            // that the shell ends and waitFor can return.
            process = Runtime.getRuntime().exec("sh");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(str + "\n");
            os.writeBytes("exit\n");
            os.flush();
            // Output is read only after the process has ended; each line gets a newline, and the
            // final trim removes the last one.
            process.waitFor();
            BufferedReader read = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            while ((line = read.readLine()) != null) {
                sb.append(line + "\n");
            }
            Log.e("executer","line :"+line);
        } catch (Exception e) {
            // On any failure the method returns whatever output was collected, possibly an empty
            // string.
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }

                if (process != null) {
                    // The stream is closed and the process destroyed in the finally block whether
                    // or not the command succeeded.
                    process.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString().trim();
    }

    /**
     * Binder callback object registered with the service; its methods run on binder threads, not
     * the main thread.
     */
    private class SmatekCallBackImpl extends ISmatekListener.Stub {
        SmatekCallBackImpl(){}

        @Override
        public void onKeyEvent(int keyCode, int actionCode) throws RemoteException {
            // Forwards only while an app listener is stored, so events after removal are dropped.
            if (ismatekListener != null) ismatekListener.onKeyEvent(keyCode, actionCode);
        }

        @Override
        public void ethernetLinkState(int state) throws RemoteException {
            if (ismatekListener != null) ismatekListener.ethernetLinkState(state);
        }

        @Override
        public void dateTimeUseCallBack(CallbackInfo callbackInfo) throws RemoteException {

        }
    }
}
