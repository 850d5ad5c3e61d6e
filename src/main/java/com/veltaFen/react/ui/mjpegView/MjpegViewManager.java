/*
 * Exposes the MJPEG container to React Native as the MjpegView component. Setting sourceUrl opens
 * the stream on a new background thread and, once it opens, attaches it to the container's surface
 * view. Dropping a view stops its playback.
 */
package com.veltaFen.react.ui.mjpegView;

import android.util.Log;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.github.niqdev.mjpeg.Mjpeg;
import com.github.niqdev.mjpeg.MjpegInputStreamDefault;

import java.util.HashMap;

import rx.functions.Action1;

public class MjpegViewManager extends SimpleViewManager<MjpegContainer> {
    private static final String TAG = "MjpegView";
    /**
     * Keyed by each container's hashCode. An entry holds an empty string from creation until a
     * stream opens, then the URL that opened, and it is removed when the view is dropped.
     */
    private HashMap<Integer, String> mCacheMap = new HashMap<>();


    @Override
    protected MjpegContainer createViewInstance(ThemedReactContext reactContext) {
        MjpegContainer view = new MjpegContainer(reactContext);
        Log.i(TAG, "createViewInstance " + view.hashCode());
        mCacheMap.put(view.hashCode(), "");
        return view;
    }

    @Override
    public void onDropViewInstance(MjpegContainer view) {
        super.onDropViewInstance(view);
        Log.i(TAG, "onDropViewInstance " + view.hashCode() + " view.getCameraView().getVisibility() " + view.getCameraView().getVisibility());
        // Playback is stopped so the stream does not keep running for a view that is gone.
        view.getCameraView().stopPlayback();
        mCacheMap.remove(view.hashCode());
    }

    @ReactProp(name = "sourceUrl")
    public void setSourceUrl(final MjpegContainer view, final String urlStr) {
        Log.i(TAG, "setSourceUrl " + urlStr);
        // Opening happens off the calling thread. Each prop change starts another thread, and a
        // failure to open is only logged, leaving the view's current source.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Mjpeg.newInstance()
                        .open(urlStr)
                        .subscribe(new Action1<MjpegInputStreamDefault>() {
                            @Override
                            public void call(MjpegInputStreamDefault mjpegInputStreamDefault) {
                                Log.i(TAG, "subscribe ");
                                view.getCameraView().setSource(mjpegInputStreamDefault);
                                view.getCameraView().setDisplayMode(4);
                                view.getCameraView().showFps(true);
                                // Records the URL only after the stream is attached.
                                mCacheMap.put(view.hashCode(), urlStr);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.i(TAG, "Throwable " + throwable.toString());
                            }
                        });
            }
        }).start();
    }

    @Override
    public String getName() {
        return TAG;
    }
}
