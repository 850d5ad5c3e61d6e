package com.raltazo.ihomecare;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.veltaFen.utils.LogUtil;

/**
 * Audio routing of the camera's live sound and talk: a headset when one is connected, otherwise
 * the speaker; other players pause while the camera plays.
 */
public class AudioUtils {
    private static final String TAG = "AudioUtils";

    /**
     * Re-routes the sound whenever a headset is plugged in or out or the output becomes noisy.
     */
    public static class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.log(TAG, "HeadsetPlugReceiver " + intent.getAction());
            // All three broadcasts lead to the same full re-evaluation of the route.
            choiceAudioModel(context.getApplicationContext());
        }
    }

    public static void choiceAudioModel(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter, or no connected HEADSET profile, counts as no Bluetooth headset.
        boolean bluetoothHeadset = adapter != null
                && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        boolean headset = audioManager.isWiredHeadsetOn() || bluetoothHeadset;
        LogUtil.log(TAG, "choiceAudioModel headset:" + headset);
        // The speaker is off whenever any wired or Bluetooth headset is present.
        audioManager.setSpeakerphoneOn(!headset);
        if (bluetoothHeadset) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        } else if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }

    public static void pauseMusic(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Transient focus: other players pause until dispose abandons focus with the same
            // listener.
            audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    public static void dispose(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Only releases focus requested with this same listener.
            audioManager.abandonAudioFocus(listener);
        }
    }
}
