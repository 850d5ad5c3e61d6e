/*
 * Binds the main_simple_grid_weather_1 layout, whose LinearLayout root contains a temperature
 * TextView and a weather ImageView. inflate builds the tree and bind collects the views.
 * weatherLayout is not a separate child but the root itself, so getRoot() and weatherLayout return
 * the same object.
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

public final class MainSimpleGridWeather1Binding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView temperatureText;

    @NonNull
    public final ImageView weatherIcon;

    @NonNull
    public final LinearLayout weatherLayout;

    private MainSimpleGridWeather1Binding(@NonNull LinearLayout rootView, @NonNull TextView temperatureText,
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
    public static MainSimpleGridWeather1Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainSimpleGridWeather1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                        boolean attachToParent) {
        // The parent is used only to derive layout params; attaching is done by addView, which
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.main_simple_grid_weather_1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainSimpleGridWeather1Binding bind(@NonNull View rootView) {
        // Holds the id being looked up, so the exception names whichever of temperatureText or
        // weatherIcon was not found first.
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

            // No lookup is made here: findChildViewById searches only the root's children, and
            // weatherLayout is the root. The root is cast directly, and one that is not a
            // LinearLayout throws ClassCastException.
            LinearLayout weatherLayout = (LinearLayout) rootView;

            return new MainSimpleGridWeather1Binding((LinearLayout) rootView, temperatureText, weatherIcon,
                    weatherLayout);
        }
        // A missing weatherIcon, for example, yields a message ending in id/weatherIcon.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
