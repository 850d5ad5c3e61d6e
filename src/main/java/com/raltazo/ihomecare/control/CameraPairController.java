/*
 * Sends Wi-Fi credentials to a nearby device as sound and waits for the device to announce itself
 * over UDP. voiceSearch checks the SSID, opens a 16 kHz audio track at full music volume and
 * encodes the credentials through EchoCancel. It then starts one thread that listens on UDP port
 * 8899 and another that plays the encoded audio repeatedly. The listener reports through CallBack:
 * a received id found in the caller's list gives didReceiveDid, while a mismatch or an error gives
 * didFailed. Both threads poll the shared isstop flag, which voiceSearchStop sets before it
 * releases the track, restores the saved volume and closes the socket.
 */
package com.raltazo.ihomecare.control;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.veltaFen.utils.LogUtil;
import com.raltazo.echo.EchoCancel;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CameraPairController {
    private static final String TAG = "CameraPairController";
    /**
     * Cleared by voiceSearch and set by voiceSearchStop; the listener and player threads check it
     * to end their loops.
     */
    private boolean isstop = false;

    public interface CallBack {
        void didReceiveDid(String did);
        void didFailed();
    }

    /**
     * Ids that count as a successful reply; replaced on each voiceSearch call and read later by
     * the listener thread.
     */
    private List _didArray;
    private Timer timer;
    /**
     * Music-stream volume saved before it is forced to maximum; -1 means nothing is saved, so
     * voiceSearchStop restores it at most once.
     */
    private int curvolume = -1;

    private CameraPairController(){}

    /**
     * The holder class is loaded only on the first getInstance call, which gives lazy, thread-safe
     * creation of the single instance.
     */
    private static class CameraPairControllerHolder {
        private static final CameraPairController instance = new CameraPairController();
    }

    public static CameraPairController getInstance() {
        return CameraPairControllerHolder.instance;
    }

    /**
     * Returns at once; the result arrives later through the callback, on the listener thread.
     */
    public void voiceSearch(String ssid, String pwd, List dids, Context context, CallBack callback) {

        // An empty SSID or one longer than 32 characters returns silently, without invoking the
        // callback.
        if (ssid.length() == 0 || ssid.length() > 32) {
            return;
        }
        isstop = false;
        _didArray = dids;

        prepareAudioTack(context);
        byte[] _voiceData = encodeVoiceMsg(ssid, pwd);

        if (_voiceData != null) {
            LogUtil.log(TAG, " data length" + _voiceData.length);
            startListener(context, callback);
            LogUtil.log(TAG, " start voice");
            startPlayVoice(_voiceData);
            LogUtil.log(TAG, " already start voice");
        }else {
            LogUtil.log(TAG, " start fail");
            if (callback != null){
                callback.didFailed();
            }
        }
    }

    public void voiceSearchStop() {
        isstop = true;
        // Held so the track is not stopped and released while the player thread is inside a write;
        // afterwards the player sees null and skips writing.
        lock.lock();
        try {
            if (m_audioTrack != null) {
                m_audioTrack.stop();
                m_audioTrack.release();
                m_audioTrack = null;
            }
        } finally {
            lock.unlock();
        }
        if (m_audioManager != null && curvolume >= 0) {
            m_audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curvolume, 0);
            curvolume = -1;
        }
        // Closing the socket also makes a blocked receive in the listener throw, which reports
        // didFailed and ends that thread.
        if (sender != null) {
            sender.close();
            sender = null;
        }
    }

    private AudioTrack m_audioTrack = null;
    private AudioManager m_audioManager = null;
    private DatagramSocket sender = null;
    private Lock lock = new ReentrantLock();
    /**
     * Builds the track only when none exists, so the volume is saved and raised once per open
     * track.
     */
    private void prepareAudioTack(Context context){
        if (m_audioTrack == null) {
            LogUtil.log(TAG, "ready to start AudioTrack");

            // 640 bytes of 16-bit mono at 16000 Hz is 320 samples, or 20 ms of audio, which
            // matches the chunk size the player writes.
            m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, 640,
                    AudioTrack.MODE_STREAM);

            LogUtil.log(TAG, " start AudioTrack");
            m_audioTrack.play();

            EchoCancel.setplayertospeaker(context, true);

            AudioManager amanage = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            m_audioManager = amanage;
            // The current volume is stored before it is raised so voiceSearchStop can put it back.
            curvolume = amanage.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVlum = amanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            amanage.setStreamVolume(AudioManager.STREAM_MUSIC,
                    maxVlum, 0);

        }
    }

    private byte[] encodeVoiceMsg(String ssid, String pwd) {
        // For SSID "Home" and password "abc" the message is "SHome\nabc", and 9 characters are
        // passed as its length.
        String ssid_pwd = "S" + ssid + '\n' + pwd;
        LogUtil.log(TAG, "ssid:" + ssid);
        return EchoCancel.voiceEncode(ssid_pwd, ssid_pwd.length());
    }

    private void startListener(Context context, final CallBack callBack){
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);
                // Needed for the Wi-Fi interface to deliver broadcast packets to this app;
                // released after the loop.
                WifiManager.MulticastLock multicasLock = wifiManager.createMulticastLock("nulticase_lock");
                multicasLock.acquire();


                while (!isstop) {
                    try {
                    if (sender == null){
                        // Created on demand and reused until voiceSearchStop or a successful match
                        // closes it.
                        sender = new DatagramSocket(8899, InetAddress.getByName("255.255.255.255"));
                        sender.setReuseAddress(true);
                    }


                        byte[] recv_data = new byte[100];
                        // Only the first 41 of the 100 buffer bytes can be filled by one packet.
                        DatagramPacket dp = new DatagramPacket(recv_data, 41);
                        sender.receive(dp);
                        byte[] lanSearch = dp.getData();

                        if (lanSearch.length > 0) {
                            // Layout: an 11-byte start flag at 0–10, a 17-byte id at 12–28 and an
                            // 11-byte end flag at 30–40; bytes 11 and 29 are skipped and trim
                            // strips padding.
                            String startstr = new String(Arrays.copyOfRange(lanSearch,0,11)).trim();
                            String didstr = new String(Arrays.copyOfRange(lanSearch,12,29)).trim();
                            String endstr = new String(Arrays.copyOfRange(lanSearch,30,41)).trim();
                            LogUtil.log(TAG, "startflag:" + startstr + "--did:" + didstr + "--endflag:" + endstr);
                            boolean contains = _didArray.contains(didstr);
                            LogUtil.log(TAG, "_didArray.contains(did):" + contains);
                            // Both flags must read "iotcare_lan" (case-insensitive) and the id
                            // must be in the caller's list.
                            if (contains && startstr.equalsIgnoreCase("iotcare_lan") && endstr.equalsIgnoreCase("iotcare_lan")) {
                                if (callBack != null){
                                    callBack.didReceiveDid(didstr);
                                }
                                sender.close();
                                sender = null;
                            }else {
                                if (callBack != null){
                                    callBack.didFailed();
                                }
                            }
                        } else {
                            LogUtil.log(TAG, "resp data error");
                            continue;
                        }
                    }catch (Exception e){
                        // Socket creation errors, receive errors and the close done by
                        // voiceSearchStop all arrive here.
                        LogUtil.log(TAG,"线程出错 "+e);
                        if (callBack != null){
                            callBack.didFailed();
                        }
                    }
                    // After a match, a mismatch or an exception, the loop ends after the first
                    // received packet.
                    break;
                }

                multicasLock.release();
            }
        });
        thr.start();
    }

    private InetAddress getBroadcastAddress(Context context) throws UnknownHostException {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        if (dhcp == null) {
            return InetAddress.getByName("255.255.255.255");
        }
        int ipAddr = dhcp.ipAddress & dhcp.netmask ;
        int broadcast = ipAddr | (~dhcp.netmask);
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // DhcpInfo stores the first octet in the low byte, so k = 0 takes bits 0–7 as the
            // first quad.
            quads[k] = (byte) (broadcast >> (k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }

    private void startPlayVoice(final byte[] audiodata) {
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {

                // The whole message is played up to 36 times, with a 2-second pause after each
                // pass, unless stopped earlier.
                for (int i = 0; i < 36; i++) {
                    if (isstop) {
                        break;
                    }
                    int sendtotal = audiodata.length;
                    int offset = 0;
                    while (sendtotal > 0) {
                        if (isstop) {
                            break;
                        }
                        lock.lock();
                        // For example, a 1000-byte message is written as 640 bytes and then the
                        // remaining 360 bytes.
                        if (sendtotal >= 640) {
                            if (m_audioTrack != null) {
                                m_audioTrack.write(audiodata, offset, 640);
                                offset = offset + 640;
                                sendtotal = sendtotal - 640;
                            }
                        } else {// < 640
                            if (m_audioTrack != null) {
                                int leftsize = sendtotal;
                                m_audioTrack.write(audiodata, offset, leftsize);
                                sendtotal = 0;
                            }
                        }
                        lock.unlock();

                        try {
                            // Each 640-byte chunk plays for 20 ms, so an 18 ms pause keeps the
                            // writes slightly ahead of playback.
                            Thread.sleep(18);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                LogUtil.i("aaaa", "voice play end");
            }
        });
        thr.start();

    }
}
