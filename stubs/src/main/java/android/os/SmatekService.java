package android.os;

import android.app.ISmatekListener;
import android.view.InputEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Stand-in for the panel ROM's "smatek" system service (the binder behind android.app.SmatekManager).
 * Network facts come from this machine (its interfaces, /proc/net/route, /etc/resolv.conf), node
 * reads and writes go to the files named, and the screen, power and clock requests are kept as
 * state, since this machine has no panel to drive.
 */
public class SmatekService extends ISmatekService.Stub {
    private final RemoteCallbackList<ISmatekListener> listeners = new RemoteCallbackList<>();

    private int brightness = -1;
    private String rotation = "0";
    private boolean lcdBackLightOn = true;
    private boolean screenOn = true;
    private boolean sleeping = false;
    private int volume = -1;
    private boolean use24HourFormat = true;
    private int[] date;
    private int[] time;
    private String filterPermissionPackageName;
    private boolean ethernetConnected = true;
    private boolean dhcp = true;
    private String[] staticIp;
    private InputEvent lastInputEvent;
    private String lastRequest;

    @Override
    public void shutdown() {
        lastRequest = "shutdown";
    }

    @Override
    public void reboot() {
        lastRequest = "reboot";
    }

    @Override
    public void screenshots(String path, String name) {
        lastRequest = "screenshots " + path + "/" + name;
    }

    @Override
    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public void setRotation(String rotationDegrees) {
        this.rotation = rotationDegrees;
    }

    @Override
    public void setLcdBlackLight(boolean on) {
        this.lcdBackLightOn = on;
    }

    @Override
    public void setSysDate(int year, int month, int day) {
        this.date = new int[] {year, month, day};
    }

    @Override
    public void setSysTime(int hour, int minute) {
        this.time = new int[] {hour, minute};
    }

    @Override
    public void setSysVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public void setDateTime24hour(boolean use24HourFormat) {
        this.use24HourFormat = use24HourFormat;
    }

    private NetworkInterface ethernet() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.isUp() && !nif.isLoopback() && ipv4Of(nif) != null) {
                    return nif;
                }
            }
        } catch (SocketException e) {
            return null;
        }
        return null;
    }

    private static InterfaceAddress ipv4Of(NetworkInterface nif) {
        for (InterfaceAddress address : nif.getInterfaceAddresses()) {
            if (address.getAddress() instanceof Inet4Address) {
                return address;
            }
        }
        return null;
    }

    @Override
    public String getEthernetIpAddress() {
        NetworkInterface nif = ethernetConnected ? ethernet() : null;
        return nif == null ? null : ipv4Of(nif).getAddress().getHostAddress();
    }

    @Override
    public int getEthernetLinkStatus() {
        return ethernetConnected && ethernet() != null ? 1 : 0;
    }

    @Override
    public String getNetmask() {
        NetworkInterface nif = ethernetConnected ? ethernet() : null;
        if (nif == null) return null;
        int prefix = ipv4Of(nif).getNetworkPrefixLength();
        long mask = prefix == 0 ? 0 : (0xffffffffL << (32 - prefix)) & 0xffffffffL;
        return ((mask >> 24) & 0xff) + "." + ((mask >> 16) & 0xff) + "." + ((mask >> 8) & 0xff) + "." + (mask & 0xff);
    }

    @Override
    public String getGateway() {
        NetworkInterface nif = ethernetConnected ? ethernet() : null;
        if (nif == null) return null;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/route"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                // Iface Destination Gateway ...: the default route of this interface
                if (fields.length > 2 && fields[0].equals(nif.getName()) && fields[1].equals("00000000")) {
                    long gw = Long.parseLong(fields[2], 16);
                    return (gw & 0xff) + "." + ((gw >> 8) & 0xff) + "." + ((gw >> 16) & 0xff) + "." + ((gw >> 24) & 0xff);
                }
            }
        } catch (IOException | NumberFormatException e) {
            return null;
        }
        return null;
    }

    @Override
    public String getDns() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/etc/resolv.conf"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length > 1 && fields[0].equals("nameserver")) {
                    return fields[1];
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    @Override
    public void disconnectEth(String interfaceName) {
        ethernetConnected = false;
    }

    @Override
    public void connectEth(String interfaceName) {
        ethernetConnected = true;
    }

    @Override
    public void switchDHCP() {
        dhcp = true;
        staticIp = null;
    }

    @Override
    public String getPrimaryStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    @Override
    public String getSdcardPath() {
        return null;
    }

    @Override
    public String getUSBPath() {
        return null;
    }

    @Override
    public void registerSmatekListener(ISmatekListener listener) {
        listeners.register(listener);
    }

    @Override
    public void unRegisterSmatekListener(ISmatekListener listener) {
        listeners.unregister(listener);
    }

    @Override
    public void setStaticIpConfiguration(String ip, String netmask, String gateway, String dns, String dns1) {
        dhcp = false;
        staticIp = new String[] {ip, netmask, gateway, dns, dns1};
    }

    @Override
    public void goToSleep() {
        sleeping = true;
        screenOn = false;
    }

    @Override
    public void wakeUp() {
        sleeping = false;
        screenOn = true;
    }

    @Override
    public void openOrCloseScreen(boolean on) {
        screenOn = on;
    }

    @Override
    public void eraseAllData() {
        lastRequest = "eraseAllData";
    }

    @Override
    public void setFilterPermissionPackageName(String packageName) {
        filterPermissionPackageName = packageName;
    }

    @Override
    public void writeToNode(String node, String data) {
        File file = new File(node);
        if (!file.exists() || data == null) return;
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(data);
        } catch (IOException e) {
            lastRequest = "writeToNode failed " + node;
        }
    }

    @Override
    public String getDataFromNode(String node) {
        try (BufferedReader reader = new BufferedReader(new FileReader(node))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void injectInputEvent(InputEvent inputEvent) {
        lastInputEvent = inputEvent;
    }
}
