package android.os;

import android.app.ISmatekListener;
import android.view.InputEvent;

interface ISmatekService {
    void shutdown();
    void reboot();
    void screenshots(String path, String name);
    void setBrightness(int brightness);
    void setRotation(String rotationDegrees);
    void setLcdBlackLight(boolean on);
    void setSysDate(int year, int month, int day);
    void setSysTime(int hour, int minute);
    void setSysVolume(int volume);
    void setDateTime24hour(boolean use24HourFormat);
    String getEthernetIpAddress();
    int getEthernetLinkStatus();
    String getNetmask();
    String getGateway();
    String getDns();
    void disconnectEth(String interfaceName);
    void connectEth(String interfaceName);
    void switchDHCP();
    String getPrimaryStoragePath();
    String getSdcardPath();
    String getUSBPath();
    void registerSmatekListener(ISmatekListener listener);
    void unRegisterSmatekListener(ISmatekListener listener);
    void setStaticIpConfiguration(String ip, String netmask, String gateway, String dns, String dns1);
    void goToSleep();
    void wakeUp();
    void openOrCloseScreen(boolean on);
    void eraseAllData();
    void setFilterPermissionPackageName(String packageName);
    void writeToNode(String node, String data);
    String getDataFromNode(String node);
    void injectInputEvent(in InputEvent inputEvent);
}
