/*
 * Binds the main_simple_grid_weather_2 layout: a LinearLayout root holding a temperature TextView
 * and a weather ImageView. Either inflate overload inflates the resource and then calls bind,
 * which can also be used on an existing tree. weatherLayout is the root view itself rather than a
 * looked-up child, so it and getRoot() refer to one object.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class MainSimpleGridWeather2Binding implements ViewBinding {
    /**
     * Shared with weatherLayout; both fields hold the root passed to bind.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView temperatureText;

    @NonNull
    public final ImageView weatherIcon;

    @NonNull
    public final LinearLayout weatherLayout;

    private MainSimpleGridWeather2Binding(@NonNull LinearLayout rootView, @NonNull TextView temperatureText,
                                          @NonNull ImageView weatherIcon, @NonNull LinearLayout weatherLayout) {
        this.rootView = rootView;
        this.temperatureText = temperatureText;
        this.weatherIcon = weatherIcon;
        this.weatherLayout = weatherLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainSimpleGridWeather2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainSimpleGridWeather2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                        boolean attachToParent) {
        // Attach is false so the inflater only builds layout params from the parent. A true
        // attachToParent then adds the root with addView and so needs a non-null parent.
        View root = inflater.inflate(R.layout.main_simple_grid_weather_2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainSimpleGridWeather2Binding bind(@NonNull View rootView) {
        // Assigned before each search; when temperatureText is found but weatherIcon is not, it
        // still holds weatherIcon's id at the throw.
        int id;
        missingId:
        {
            id = R.id.temperatureText;
            TextView temperatureText = ViewBindings.findChildViewById(rootView, id);
            if (temperatureText == null) {
                break missingId;
            }

            id = R.id.weatherIcon;
            ImageView weatherIcon = ViewBindings.findChildViewById(rootView, id);
            if (weatherIcon == null) {
                break missingId;
            }

            // The root cannot be found through findChildViewById, which looks only below it, so it
            // is cast and reused. A root of any other type throws ClassCastException.
            LinearLayout weatherLayout = (LinearLayout) rootView;

            return new MainSimpleGridWeather2Binding((LinearLayout) rootView, temperatureText, weatherIcon,
                    weatherLayout);
        }
        // getResourceName yields the package:type/entry form, so the message for a missing
        // temperatureText ends in id/temperatureText.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
