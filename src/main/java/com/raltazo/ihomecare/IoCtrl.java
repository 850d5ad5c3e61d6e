package com.raltazo.ihomecare;

import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamManager;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The camera's io-control request bodies (little-endian C structs) and the helpers the commands use.
 */
public class IoCtrl {

    private static final int PTZ_COMMAND = 0x1001;

    public enum ENUM_STREAM_TYPE {
        SIO_TYPE_VIDEO(1), SIO_TYPE_AUDIO(2), SIO_TYPE_ALL(3);

        private final int value;

        ENUM_STREAM_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Each value becomes 4 little-endian bytes, in argument order, so the result is 4 × count
     * bytes long. For example, ints(1, 2) gives 01 00 00 00 02 00 00 00, and no arguments give an
     * empty array.
     */
    static byte[] ints(int... values) {
        byte[] buf = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            System.arraycopy(DataTransUtil.intToByteArray_Little(values[i]), 0, buf, i * 4, 4);
        }
        return buf;
    }

    /** The text of a zero-terminated C string. */
    public static String getString2(byte[] data) {
        int len = 0;
        while (len < data.length && data[len] != 0) len++;
        // Stops at the first zero byte, or at the end when there is none. The trim also drops
        // leading and trailing spaces, and the bytes are decoded with the platform's default
        // charset.
        return new String(data, 0, len).trim();
    }

    /** action: the PTZ control code (0 stops, 1 up, 2 down, 3 left, 6 right); the camera moves until stopped. */
    public static void controlPTZ(String did, int action) {
        // The body is 8 bytes, and only the first one is set: action is cut to its low byte and
        // the rest stays zero.
        byte[] buf = new byte[8];
        buf[0] = (byte) action;
        IpCamManager.getInstance().sendCmd(new CMD_Head(did, 0, PTZ_COMMAND, buf));
    }

    public static class SLOGINReq {
        public static byte[] createBuff(byte[] pwd) {
            byte[] buf = new byte[32];
            // At most 31 bytes are copied, so byte 31 always stays zero and terminates the string.
            // A longer password is cut.
            System.arraycopy(pwd, 0, buf, 0, Math.min(pwd.length, 31));
            return buf;
        }
    }

    public static class SIoctrlStartLiveReq {
        public static byte[] createBuff(int channel, int streamType, int resolution) {
            return ints(channel, streamType, resolution);
        }
    }

    public static class SIoctrlStopLiveReq {
        public static byte[] createBuff(int channel) {
            // The trailing zero int fills the 8-byte struct.
            return ints(channel, 0);
        }
    }

    public static class SIoctrlStopAudioReq {
        public static byte[] createBuff(int channel) {
            return ints(channel, 0);
        }
    }

    public static class SIoctrlTalkStartReq {
        public static byte[] createBuff(int channel, int codec, int frameSize) {
            return ints(channel, codec, frameSize);
        }
    }

    public static class SIoctrlTalkStopReq {
        public static byte[] createBuff(int channel) {
            return ints(channel, 0);
        }
    }

    public static class SMsgAVIoctrlGetAudioOutFormatReq {
        public static byte[] parseContent() {
            return ints(0, 0);
        }
    }

    /** cbSize, nIsSupportTimeZone, nGMTDiff, szTimeZoneString[256]. */
    public static class SMsgAVIoctrlTimeZone {
        public static byte[] parseContent() {
            // 268 = cbSize (4) + nIsSupportTimeZone (4) + nGMTDiff (4) + 256 name bytes. Only
            // cbSize is filled; the rest goes out zero.
            byte[] buf = new byte[268];
            System.arraycopy(DataTransUtil.intToByteArray_Little(268), 0, buf, 0, 4);
            return buf;
        }
    }

    /** cbSize, nIsSupportTimeZone, nGMTDiff, szTimeZoneString[256], UTC seconds, minutes of the offset. */
    public static class SMsgAVIoctrlTimeZoneExt {
        public static byte[] parseContent(int cbSize, int isSupportTimeZone, int gmtDiff, byte[] timeZone,
                                          long utcSeconds, int gmtMinutes) {
            // 276 = the 268 bytes of SMsgAVIoctrlTimeZone + two more ints. At most 255 name bytes
            // are copied, so byte 267 stays a zero terminator.
            byte[] buf = new byte[276];
            System.arraycopy(ints(cbSize, isSupportTimeZone, gmtDiff), 0, buf, 0, 12);
            System.arraycopy(timeZone, 0, buf, 12, Math.min(timeZone.length, 255));
            // The cast keeps only the low 32 bits of utcSeconds.
            System.arraycopy(ints((int) utcSeconds, gmtMinutes), 0, buf, 268, 8);
            return buf;
        }
    }

    /** year (2 bytes), month, day, week day, hour, minute, second. */
    public static class STimeDay {
        private final byte[] data = new byte[8];
        public final int year;
        public final int month;
        public final int day;
        public final int hour;
        public final int minute;
        public final int second;

        public STimeDay(byte[] bytes) {
            // Input shorter than 8 bytes leaves the rest zero, so its fields read 0. Byte 4, the
            // week day, is kept in data but has no field.
            System.arraycopy(bytes, 0, data, 0, Math.min(bytes.length, 8));
            // The year is little-endian: E4 07 gives 0x07E4 = 2020.
            year = (data[0] & 0xff) | ((data[1] & 0xff) << 8);
            month = data[2] & 0xff;
            day = data[3] & 0xff;
            hour = data[5] & 0xff;
            minute = data[6] & 0xff;
            second = data[7] & 0xff;
        }

        public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second) {
            // Each value is cut to its low byte; the year takes two bytes, low byte first.
            return new byte[]{(byte) year, (byte) (year >> 8), (byte) month, (byte) day, (byte) wday,
                    (byte) hour, (byte) minute, (byte) second};
        }

        public byte[] toByteArray() {
            // A copy, so callers cannot change this object's bytes.
            return data.clone();
        }

        /** The time as the camera keeps it (UTC). */
        public long getTimeInMillis() {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Clearing zeroes the milliseconds, which would otherwise keep those of the current
            // time. Calendar months start at 0, hence month - 1.
            calendar.clear();
            calendar.set(year, month - 1, day, hour, minute, second);
            return calendar.getTimeInMillis();
        }
    }

    /** STimeDay utctime, event, status, reserved[2]. */
    public static class SAvEvent {
        public final byte[] utctime = new byte[8];
        public final int event;
        public final int status;

        public SAvEvent(byte[] data) {
            // data needs at least 10 bytes. event and status are read as signed bytes, so values
            // above 127 come out negative.
            System.arraycopy(data, 0, utctime, 0, 8);
            event = data[8];
            status = data[9];
        }

        public static int getTotalSize() {
            // 12 = 8 (utctime) + event + status + 2 reserved bytes.
            return 12;
        }
    }
}
