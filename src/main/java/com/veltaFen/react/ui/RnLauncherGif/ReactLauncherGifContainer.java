/*
 * A React Native view that shows one GIF from the app's assets and reports each finished loop to
 * JavaScript. setGifFileName builds the drawable, and the control methods only act on it once it
 * exists, so calls made before a file has loaded do nothing. Loading another file replaces the
 * drawable, and loop count, radius and speed set on the old one are not copied across.
 */
package com.veltaFen.react.ui.RnLauncherGif;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ReactLauncherGifContainer extends LinearLayout {

    private final Context mContext;
    private GifDrawable gifDrawable;
    private GifImageView gifImageView;

    public ReactLauncherGifContainer(Context context) {
        super(context);
        this.mContext = context;
        gifImageView = new GifImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gifImageView.setLayoutParams(params);
        addView(gifImageView);
    }

    public void setGifFileName(String gifFileName) {
        try {
            // Files are looked up under the gif folder of the assets, so the name intro.gif opens
            // gif/intro.gif.
            String path = "gif/" + gifFileName;
            AssetFileDescriptor assetFileDescriptor = mContext.getAssets().openFd(path);
            gifDrawable = new GifDrawable(assetFileDescriptor);
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    Log.i("LauncherGifContainer", "onAnimationCompleted loopNumber:" + loopNumber);
                    WritableMap map = Arguments.createMap();
                    map.putInt("loopNumber", loopNumber);
                    // Forwarded as the onAnimationCompleted event, carrying the number of the loop
                    // that just ended.
                    onReceiveNativeEvent("onAnimationCompleted", map);
                }
            });
            gifImageView.setImageDrawable(gifDrawable);
        } catch (Exception e) {
            // On failure the previous drawable, if any, stays shown.
            Log.i("LauncherGifContainer", "Exception e: " + e.getLocalizedMessage());
        }
    }

    private void onReceiveNativeEvent(String type, WritableMap params) {
        // Assumes the view was created with a React context, as the view manager does; getId() is
        // the React tag the event is routed by.
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class)
                .receiveEvent(getId(), type, params);
    }

    public GifImageView getGifImageView() {
        return gifImageView;
    }

    public void resetGifDrawable() {
        if (gifDrawable != null) {
            gifDrawable.reset();
        }
    }

    public void stopGifDrawable() {
        if (gifDrawable != null) {
            gifDrawable.stop();
        }
    }

    public void pauseGifDrawable() {
        if (gifDrawable != null) {
            gifDrawable.pause();
        }
    }

    public void setGifDrawableSpeed(float speed) {
        if (gifDrawable != null) {
            // Rewinds the animation before changing speed, so a new speed starts from the first
            // frame.
            resetGifDrawable();
            gifDrawable.setSpeed(speed);
        }
    }

    public void setLoopCount(int value) {
        if (gifDrawable != null) {
            gifDrawable.setLoopCount(value);
        }
    }

    public void setCornerRadius(float value) {
        if (gifDrawable != null) {
            gifDrawable.setCornerRadius(value);
        }
    }
}
