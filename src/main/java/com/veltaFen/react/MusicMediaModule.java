/*
 * Plays app sounds for the React Native side and maps a 0–100 volume scale onto Android's music
 * and voice-call stream indexes. Short bundled .wav clips are loaded ahead of time into a
 * SoundPool by initMusicPool and then fired by sound id from startMusicPlay. Longer assets and
 * custom clock ringtones from app storage are streamed through one reused MediaPlayer. The two
 * players share state: soundPoolId remembers the last pool stream so any later start or stop can
 * silence it. The MediaPlayer is reset before each start, set to null by stopMusicPlay, and
 * recreated on the next start.
 */
package com.veltaFen.react;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.veltaFen.MainActivity;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

/**
 * Registered with React Native under MODULE_NAME. A Java-side reference is also handed to
 * MainActivity, which can then call releaseMediaPlayer.
 */
public class MusicMediaModule extends ReactContextBaseJavaModule  {

    private String TAG = this.getClass().getSimpleName();

    public static final String MODULE_NAME = "MusicMediaModule";

    private ReactApplicationContext reactContext;

    private static int count;

    private MediaPlayer mediaPlayer;

    private AudioManager mAudioManager;

    /**
     * Highest music-stream index on this device, used in every 0–100 conversion for the music
     * stream.
     */
    private int maxMusicVolume;

    /**
     * Music-stream index read once at construction; it is the fallback whenever a requested volume
     * is above MAX_VOLUME.
     */
    private int defaultMusicVolume;

    /**
     * Top of the scale the JavaScript side uses for volumes.
     */
    private final int MAX_VOLUME = 100;

    private final int maxVoiceCallVolume;

    private final int defaultVoiceCallVolume;

    public SoundPool soundPool;

    /**
     * Maps a bare clip file name such as closeDefense.wav to the SoundPool sound id returned by
     * load; only initMusicPool fills it.
     */
    HashMap musicId = new HashMap();

    /**
     * Stream id of the last clip started from the pool, or -1 before any has played; every
     * soundPool.stop call checks it first.
     */
    private int soundPoolId = -1;

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    public MusicMediaModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);


        mediaPlayer = new MediaPlayer();

        // The pool can mix up to five clips at once on the music stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        this.reactContext = reactApplicationContext;
        // Registration only happens if an activity is attached when the module is built, and the
        // cast requires that activity to be MainActivity.
        MainActivity currentActivity = (MainActivity) getReactApplicationContext().getCurrentActivity();
        if (currentActivity != null) {
            currentActivity.setMusicMediaModuleNative(this);
        }


        mAudioManager = (AudioManager) reactContext.getSystemService(Context.AUDIO_SERVICE);


        // Both values are read only once here, so later volume changes made elsewhere on the
        // device do not update the fallback.
        maxMusicVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        defaultMusicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        Log.d("MusicMediaModule", "maxMusicVolume is " + maxMusicVolume);
        Log.d("MusicMediaModule", "defaultMusicVolume is " + defaultMusicVolume);


        maxVoiceCallVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        defaultVoiceCallVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

        Log.d("MusicMediaModule", "maxVoiceCallVolume is " + maxVoiceCallVolume);
        Log.d("MusicMediaModule", "defaultVoiceCallVolume is " + defaultVoiceCallVolume);
        Log.d("MusicMediaModule", "reactContext is " + reactContext);

    }


    @ReactMethod
    public void setSystemVolume(int volume) {

        Log.d("MusicMediaModule","volume is " + volume);

        // Integer scaling truncates: with a maximum index of 15, a request of 50 gives 15 * 50 /
        // 100 = 7.
        int volumePerValue = (maxMusicVolume * volume)/MAX_VOLUME;
        // Requests above 100 ignore the scale and restore the volume read in the constructor.
        if(volume>MAX_VOLUME) {
            volumePerValue = defaultMusicVolume;
        }

        Log.d("MusicMediaModule","volumePerValue is " + volumePerValue);

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volumePerValue,4);
    }

    @ReactMethod
    public void getSystemVolume(Promise promise) {
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d("MusicMediaModule","volume is " + volume);
        // Inverse of setSystemVolume, and it also truncates: index 7 of 15 reports 7 * 100 / 15 =
        // 46, so a volume set as 50 reads back as 46.
        int volumeValue = volume *MAX_VOLUME/maxMusicVolume;
        Log.d("MusicMediaModule","volumeValue is " +volumeValue);
        promise.resolve(volumeValue);
    }

    @ReactMethod
    public void setVoiceCallVolume(int volume) {
        Log.d("MusicMediaModule","set voice call volume to " + volume);
        int volumePerValue = (maxVoiceCallVolume * volume)/MAX_VOLUME;
        if(volume>MAX_VOLUME) {
            volumePerValue = defaultVoiceCallVolume;
        }
        // Small requests that truncate to index 0 are raised to 1, for example 10 on a stream
        // whose maximum is 5 (50 / 100 = 0). So this method never sets the voice-call stream to 0.
        if(volumePerValue == 0) {
            volumePerValue = 1;
        }
        Log.d("MusicMediaModule","finally set voice call volume to " + volumePerValue);
        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,volumePerValue,4);
    }


    @ReactMethod
    public void startMusicPlay(String type, String music, Boolean isLoop, int volume) {
        // After stopMusicPlay, mediaPlayer is null and is recreated here. Otherwise reset returns
        // it to the idle state that setDataSource needs.
        if (mediaPlayer != null){
            mediaPlayer.reset();
        } else {
            mediaPlayer = new MediaPlayer();
        }
        // Stopping the previous pool stream first makes a new request replace any clip still
        // sounding, even when this call returns early below.
        if (soundPoolId != -1) {
            soundPool.stop(soundPoolId);
        }

        // Only clock sounds whose name starts with customRingtone are read from app storage; all
        // others come from the bundled assets.
        boolean isFromCard = "clock".equals(type) && music.startsWith("customRingtone");

        String fileName;
        if (isFromCard) {
            File file = new File(reactContext.getFilesDir() + "/ckAudio/", music);
            fileName = file.getAbsolutePath();
            // A missing custom ringtone ends the call after the earlier sound has already been
            // stopped, so nothing plays.
            if(!file.exists()){
                Log.e("MusicMediaModule", "File does not exist: " + file.getAbsolutePath());
                return;
            }
        } else {
            // Asset path built from category and name: type defense and music closeDefense.wav
            // give music/defense/closeDefense.wav.
            fileName = "music/" + type + "/" + music;
        }
        Log.d("MusicMediaModule", "music is " + fileName);

        int volumePerValue = (maxMusicVolume * volume)/MAX_VOLUME;
        if(volume>MAX_VOLUME) {
            volumePerValue = defaultMusicVolume;
        }

        Log.d("MusicMediaModule","volumePerValue is " + volumePerValue);


        try {
            // A .wav clip goes through the preloaded pool unless it is one of these three names or
            // a custom file; everything else is streamed.
            if (music.contains(".wav")
                    && !"launcher.wav".equals(music)
                    && !"ringtone3.wav".equals(music)
                    && !"ringtone5.wav".equals(music)
                    && !isFromCard) {
                // The switch needs initMusicPool to have run first. A missing map entry unboxes
                // null and throws, the catch below handles it, and nothing plays.
                int id = -1;
                switch (music) {
                    case "closeDefense.wav":
                        id = (Integer) musicId.get("closeDefense.wav");
                        break;
                    case "openDefense.wav":
                        id = (Integer) musicId.get("openDefense.wav");
                        break;
                    case "searchSuc.wav":
                        id = (Integer) musicId.get("searchSuc.wav");
                        break;
                    case "ringtone1.wav":
                        id = (Integer) musicId.get("ringtone1.wav");
                        break;
                    case "ringtone2.wav":
                        id = (Integer) musicId.get("ringtone2.wav");
                        break;
                    case "bootComplete.wav":
                        id = (Integer) musicId.get("bootComplete.wav");
                        break;
                    case "deviceDiscovered.wav":
                        id = (Integer) musicId.get("deviceDiscovered.wav");
                        break;
                    case "systemArmed.wav":
                        id = (Integer) musicId.get("systemArmed.wav");
                        break;
                    case "systemDisarmed.wav":
                        id = (Integer) musicId.get("systemDisarmed.wav");
                        break;
                }
                Log.d("MusicMediaModule", "======== id is ======== " + id);
                // SoundPool treats -1 as loop forever and 0 as play once.
                int loop = isLoop ? -1 : 0;
                // The pool takes a 0.0–1.0 gain rather than a stream index, so index 7 of 15
                // becomes about 0.47. The system stream volume itself is left unchanged on this
                // path.
                float vol = (float) volumePerValue / (float) maxMusicVolume;
                soundPoolId = soundPool.play(id, vol, vol, 0, loop, 1.0f);
            } else {
                // The streamed path sets the system music volume itself, so the chosen volume
                // stays in effect after playback.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volumePerValue,4);
                if (isFromCard) {
                    FileInputStream fd = new FileInputStream(fileName);
                    mediaPlayer.setDataSource(fd.getFD());
                    fd.close();
                    Log.d("MusicMediaModule", "fd is " + fd.getFD());
                } else {
                    // Assets sit inside the application package, so the descriptor is passed with
                    // its start offset and length. A null current activity throws here and ends in
                    // the catch.
                    AssetFileDescriptor fd = getReactApplicationContext().getCurrentActivity().getAssets().openFd(fileName);
                    Log.d("MusicMediaModule", "fd is " + fd);

                    mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
                mediaPlayer.setLooping(isLoop);
                // prepare is synchronous and must finish before start; any failure here is
                // reported only through the log.
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MusicMediaModule", "play fail" + e);
        }
    }

    /**
     * Must run before startMusicPlay can play any pooled clip, and needs a current activity. Each
     * clip is loaded with priority 1, and its id is stored under the bare file name that
     * startMusicPlay receives. All loads run in order inside one try, so the first asset that
     * fails leaves every later clip unregistered.
     */
    @ReactMethod
    public void initMusicPool() {
        try {
            Log.d("MusicMediaModule", "initMusicPool is " +  reactContext);
            AssetManager assetManager = getReactApplicationContext().getCurrentActivity().getAssets();
            AssetFileDescriptor afd1 = assetManager.openFd("music/defense/closeDefense.wav");
            musicId.put("closeDefense.wav",soundPool.load(afd1.getFileDescriptor(), afd1.getStartOffset(), afd1.getLength(), 1));
            AssetFileDescriptor afd2 = assetManager.openFd("music/defense/openDefense.wav");
            musicId.put("openDefense.wav",soundPool.load(afd2.getFileDescriptor(), afd2.getStartOffset(), afd2.getLength(), 1));
            AssetFileDescriptor afd3 = assetManager.openFd("music/zigbee/searchSuc.wav");
            musicId.put("searchSuc.wav",soundPool.load(afd3.getFileDescriptor(), afd3.getStartOffset(), afd3.getLength(), 1));
            AssetFileDescriptor afd4 = assetManager.openFd("music/clock/ringtone1.wav");
            musicId.put("ringtone1.wav",soundPool.load(afd4.getFileDescriptor(), afd4.getStartOffset(), afd4.getLength(), 1));
            AssetFileDescriptor afd5 = assetManager.openFd("music/clock/ringtone2.wav");
            musicId.put("ringtone2.wav",soundPool.load(afd5.getFileDescriptor(), afd5.getStartOffset(), afd5.getLength(), 1));
            AssetFileDescriptor afd6 = assetManager.openFd("music/speakerBeep/bootComplete.wav");
            musicId.put("bootComplete.wav",soundPool.load(afd6.getFileDescriptor(), afd6.getStartOffset(), afd6.getLength(), 1));
            AssetFileDescriptor afd7 = assetManager.openFd("music/speakerBeep/deviceDiscovered.wav");
            musicId.put("deviceDiscovered.wav",soundPool.load(afd7.getFileDescriptor(), afd7.getStartOffset(), afd7.getLength(), 1));
            AssetFileDescriptor afd8 = assetManager.openFd("music/speakerBeep/systemArmed.wav");
            musicId.put("systemArmed.wav",soundPool.load(afd8.getFileDescriptor(), afd8.getStartOffset(), afd8.getLength(), 1));
            AssetFileDescriptor afd9 = assetManager.openFd("music/speakerBeep/systemDisarmed.wav");
            musicId.put("systemDisarmed.wav",soundPool.load(afd9.getFileDescriptor(), afd9.getStartOffset(), afd9.getLength(), 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the player and leaves it null so the next start builds a fresh one. It then stops
     * the last pool stream and sets the music stream from the given 0–100 volume, using
     * setSystemVolume's scaling.
     */
    @ReactMethod
    public void stopMusicPlay(int volume) {
        if (mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (soundPoolId != -1) {
            soundPool.stop(soundPoolId);
        }
        setSystemVolume(volume);
    }

    /**
     * Called from the Java side rather than from JavaScript. Unlike stopMusicPlay it also releases
     * the SoundPool, and nothing in this class builds a new pool afterwards.
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (soundPoolId != -1) {
            soundPool.stop(soundPoolId);
        }
        soundPool.release();
    }


    /**
     * Emits an event to JavaScript through the device event emitter. If the emitter cannot be
     * obtained, the failure is logged and the event is dropped.
     */
    private void sendEvent(String eventName, Object params) {


        DeviceEventManagerModule.RCTDeviceEventEmitter jsModule = null;

        try {
            jsModule = getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        } catch (Exception e) {
            Log.i(TAG, "can not get emitter jsModule");
        }
        if (jsModule != null) {
            Log.i(TAG, "send emmit name :" + eventName + " object : " + params);
            jsModule.emit(eventName, params);
        }

    }
}
