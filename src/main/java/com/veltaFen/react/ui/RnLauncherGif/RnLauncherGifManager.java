/*
 * Registers the GIF container as the RnLauncherGif native component. Props from JavaScript are
 * forwarded to the container's setters, and string command ids are mapped to reset, stop and
 * pause. The container's completion event is exported so JavaScript can handle it through an
 * onAnimationCompleted prop.
 */
package com.veltaFen.react.ui.RnLauncherGif;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class RnLauncherGifManager extends SimpleViewManager<ReactLauncherGifContainer> {
    public static final String REACT_CLASS = "RnLauncherGif";
    public static final String TAG = "RnLauncherGif";
    ReactApplicationContext mReactContext;
    /**
     * Command ids that JavaScript sends as strings: 1 resets, 2 stops and 3 pauses.
     */
    public final int COMMAND_RE_SET_ANIMATION = 1;
    public final int COMMAND_STOP_ANIMATION = 2;
    public final int COMMAND_PAUSE_ANIMATION = 3;

    public RnLauncherGifManager(ReactApplicationContext reactContext) {
        mReactContext = reactContext;
    }

    @Override
    public void receiveCommand(ReactLauncherGifContainer root, String commandIdStr, ReadableArray args) {
        Log.i(TAG, "receiveCommand commandId:" + commandIdStr);
        // A non-numeric id throws here; numeric ids other than 1 to 3 are ignored.
        int commandId = Integer.parseInt(commandIdStr);
        switch (commandId) {
            case COMMAND_RE_SET_ANIMATION:
                root.resetGifDrawable();
                break;
            case COMMAND_STOP_ANIMATION:
                root.stopGifDrawable();
                break;
            case COMMAND_PAUSE_ANIMATION:
                root.pauseGifDrawable();
                break;
            default:
                break;
        }
    }

    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Maps the event name the container emits to the bubbling JavaScript handler prop of the
        // same name.
        return MapBuilder.builder()
                .put(
                        "onAnimationCompleted",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onAnimationCompleted")))
                .build();
    }


    @Override
    protected ReactLauncherGifContainer createViewInstance(ThemedReactContext reactContext) {
        return new ReactLauncherGifContainer(reactContext);
    }

    @ReactProp(name = "loop", defaultInt = 0)
    public void setLoop(ReactLauncherGifContainer view, int value) {
        Log.i(TAG, "setLoop value:" + value);
        view.setLoopCount(value);
    }

    @ReactProp(name = "radius", defaultFloat = 0)
    public void setCornerRadius(ReactLauncherGifContainer view, float value) {
        Log.i(TAG, "setCornerRadius value:" + value);
        view.setCornerRadius(value);
    }

    /**
     * Defaults to normal speed 1.0, and each change rewinds the animation before the new speed
     * takes effect.
     */
    @ReactProp(name = "speed", defaultFloat = 1.0f)
    public void setAnimationSpeed(ReactLauncherGifContainer view, float value) {
        Log.i(TAG, "setAnimationSpeed value:" + value);
        view.setGifDrawableSpeed(value);
    }

    /**
     * Has no default, so clearing the prop passes null to the container.
     */
    @ReactProp(name = "fileName")
    public void setGifName(ReactLauncherGifContainer view, String gifFileName) {
        Log.i(TAG, "setGifName value:" + gifFileName);
        view.setGifFileName(gifFileName);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
