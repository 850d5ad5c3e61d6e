/*
 * Finds devices on the local network over UDP broadcast: sendGetUserMsg broadcasts a 4-byte query
 * to port 18523, and the receiver thread started by join reads replies on the same socket that
 * sent it. Replies whose first two bytes read 18521 in little-endian order are parsed for an IP
 * and a did string, which go to the CallBack. The sender socket is shared state: both sending and
 * receiving need it, and closesender nulls it, which ends the receive loop.
 */
package com.raltazo.ihomecare.module;

import com.veltaFen.utils.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Arrays;

public class LanSearchModule {
    private static final int BROADCAST_INT_PORT = 18523;//广播端口
    private static final String BROADCAST_IP = "255.255.255.255";//广播地址

    /**
     * Opened on the broadcast port in the constructor but never read from here; replies are read
     * from sender instead.
     */
    MulticastSocket broadSocket;//组播套接字
    InetAddress broadAddress;//广播的地址
    /**
     * Bound to an ephemeral port, so devices answering the query reply to this socket, which the
     * GetPacket thread reads.
     */
    DatagramSocket sender;//消息发送者
    private CallBack mCallBack;

    /**
     * If any step throws, the fields after it stay null, including mCallBack, so parsed replies
     * would not be reported.
     */
    public LanSearchModule(CallBack callBack) {
        try {
            broadSocket = new MulticastSocket(BROADCAST_INT_PORT);
            broadAddress = InetAddress.getByName(BROADCAST_IP);
            // 用来向局域网主机广播询问命令
            sender = new DatagramSocket();
            mCallBack = callBack;
        } catch (Exception e) {
            System.out.println("*****lanSend初始化失败*****" + e.toString());
        }
    }

    /**
     * Call after construction succeeds; the thread exits at once if sender is already null.
     */
    public void join() {
        try {
            //广播消息接收者
            GetPacket packet = new GetPacket();
            Thread receiver = new Thread(packet);
            receiver.start();
        } catch (Exception e) {
            System.out.println("*****加入组播失败*****");
        }
    }

    /**
     * Closing makes a blocked receive throw; the loop then sees the null field and stops.
     */
    public void closesender(){
        if(sender!=null){
            sender.close();
            sender = null;
        }
    }

    /*
     * 接收消息.
     */
    class GetPacket implements Runnable {

        /**
         * 运行线程，指令
         */
        public void run() {
            byte[] temByte = new byte[2];
            // Each pass blocks in receive; a caught exception just logs and loops again while
            // sender is set.
            while (sender != null) {
                try {
                    byte[] receBuf = new byte[280];
                    DatagramPacket pack = new DatagramPacket(receBuf, receBuf.length);
                    sender.receive(pack); // 接收广播包
                    // getData returns the whole 280-byte buffer, not just the received length, so
                    // data.length is 280 here.
                    byte[] data = pack.getData();
                    if (data.length > 0) {
                        System.arraycopy(data, 0, temByte, 0, 2);
                        int startcode = bytes2int(temByte);
                        System.out.println("startcode:" + startcode);
                        if (startcode == 18521) {
                            // The six bytes at offsets 84 to 89 are only logged.
                            byte[] mac = Arrays.copyOfRange(data, 84, 90);
                            System.out.println("mac:" + mac);
                            String ip = new String(Arrays.copyOfRange(data, 4, 20)).trim();  //ip是16byte
                            // With the 280-byte buffer this takes offsets 256 to 275, counted from
                            // the buffer end regardless of packet size.
                            String did = new String(Arrays.copyOfRange(data, data.length - 24, data.length - 4)).trim();  //did是20byte
                            LogUtil.i("aaaa", "ip:" + ip.trim() + "--did:" + did.trim());
                            if (mCallBack != null) {
                                mCallBack.onReceiveData(did.trim(), ip.trim());
                            }
                        }

                    }else{
                        LogUtil.i("aaaa","resp data error");
					}
                } catch (Exception e) {
                    System.out.println("线程出错 " + e);
                }
            }
        }
    }

    /**
     * Bytes to hex string.
     *
     * @param src src
     * @return hex string, or null if src is null or empty
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking turns a negative byte into 0 to 255, so -1 becomes "ff " and 5 is padded to
            // "05 ".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv).append(" ");
        }
        return stringBuilder.toString();
    }

    public void sendGetUserMsg() {
        try {
            byte[] sendByte = null;
            int startcode = 18521;
            // The 4-byte array holds 18521 high byte first, which the reply check reads back in
            // the opposite byte order.
            sendByte = short2bytes(startcode);
            //字节数组的第2、3位都设为1
            sendByte[2] = 1;
            sendByte[3] = 1;

            DatagramPacket pack = new DatagramPacket(sendByte, sendByte.length,
                    broadAddress, BROADCAST_INT_PORT);// 组合要发送的数据
            System.out.println(bytesToHexString(sendByte));
            sender.send(pack);// 发送封包
            System.out.println("*****已发送请求*****");
        } catch (Exception e) {
            System.out.println("*****查找出错*****");
        }
    }

    /**
     * 字节数组转short *
     */
    public static int bytes2int(byte[] data) {
        // Little-endian: data[0] is the low byte, so {0x01, 0x02} gives 0x0201 = 513; any length
        // other than 2 yields 0.
        int i = 0;
        if (data.length == 2) {
            i = (data[1] & 0xff) << 8 | data[0] & 0xff;
        }
        return i;
    }

    /**
     * Big-endian over exactly six bytes, e.g. {0,0,0,0,1,0} gives 256; any other length returns 0.
     */
    public static long bytes2long(byte[] data) {
        long i = 0;
        if (data.length == 6) {
            i = (long) (data[0] & 0xff) << 40 | (long) (data[1] & 0xff) << 32 | (long) (data[2] & 0xff) << 24 | (long) (data[3] & 0xff) << 16 |
                    (long) (data[4] & 0xff) << 8 | (long) (data[5] & 0xff);
        }
        return i;
    }


    public interface CallBack {
        void onReceiveData(String did, String ip);
    }

    /**
     * short转字节数组，在内存中倒过来存放
     */
    public static byte[] short2bytes(int value) {
        // Only the low 16 bits of value are stored, e.g. 513 becomes {0x02, 0x01, 0, 0}; slots 2
        // and 3 are left for the caller.
        byte[] data = new byte[4];//一int为4个字节
        data[0] = (byte) ((value >>> 8) & 0xFF);
        data[1] = (byte) ((value >>> 0) & 0xFF);
        return data;//把int型的数的高8位保存在byte数组的低位,把int型的数的低8位保存在byte数组的高位
    }
}
