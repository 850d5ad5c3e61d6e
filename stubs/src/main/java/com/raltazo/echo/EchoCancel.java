// Stands in for the camera SDK's native audio library: speaker routing, the microphone source of
// the talk channel, and the sound-wave encoding of pairing data (16 kHz mono 16-bit PCM, one tone
// per byte).
package com.raltazo.echo;

import android.content.Context;
import android.media.AudioManager;

import java.nio.charset.StandardCharsets;

public class EchoCancel {
    private static final int SAMPLE_RATE = 16000;
    private static final int SAMPLES_PER_SYMBOL = 320;
    private static final double BASE_FREQUENCY = 1000.0;
    private static final double FREQUENCY_STEP = 20.0;
    private static int micSource;

    public static void setplayertospeaker(Context context, boolean flag) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(flag);
        }
    }

    public static void setMicSource(int type) {
        micSource = type;
    }

    /**
     * The first len characters of text as PCM: each UTF-8 byte becomes a 20 ms tone whose
     * frequency rises with the byte's value.
     */
    public static byte[] voiceEncode(String text, int len) {
        byte[] data = text.substring(0, Math.min(len, text.length())).getBytes(StandardCharsets.UTF_8);
        byte[] pcm = new byte[data.length * SAMPLES_PER_SYMBOL * 2];
        int offset = 0;
        for (byte b : data) {
            double frequency = BASE_FREQUENCY + (b & 0xff) * FREQUENCY_STEP;
            for (int i = 0; i < SAMPLES_PER_SYMBOL; i++) {
                short sample = (short) (Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * 0.8 * Short.MAX_VALUE);
                pcm[offset++] = (byte) sample;
                pcm[offset++] = (byte) (sample >> 8);
            }
        }
        return pcm;
    }
}
