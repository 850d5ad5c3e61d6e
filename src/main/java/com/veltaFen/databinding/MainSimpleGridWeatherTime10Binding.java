/*
 * Binds the main_simple_grid_weather_time_10 layout: a ConstraintLayout root holding date, period,
 * temperature and time TextViews, a weather ImageView, a weatherLayout LinearLayout, and a block
 * with id homeHumiture. That block is not stored as a raw view: bind passes it to
 * MainHumitureBinding.bind and keeps the nested binding, so its inner views are reached through
 * homeHumiture's own fields. Both inflate overloads end in bind, which throws at the first of its
 * seven ids that it cannot find.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class MainSimpleGridWeatherTime10Binding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView dateText;

    /**
     * The nested binding built from the view with id homeHumiture, not that view itself.
     */
    @NonNull
    public final MainHumitureBinding homeHumiture;

    @NonNull
    public final TextView periodText;

    @NonNull
    public final TextView temperatureText;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final ImageView weatherIcon;

    /**
     * Here weatherLayout is a child found by id, not the root, unlike in the two single-weather
     * bindings.
     */
    @NonNull
    public final LinearLayout weatherLayout;

    private MainSimpleGridWeatherTime10Binding(@NonNull ConstraintLayout rootView, @NonNull TextView dateText,
                                               @NonNull MainHumitureBinding homeHumiture,
                                               @NonNull TextView periodText, @NonNull TextView temperatureText,
                                               @NonNull TextView timeText, @NonNull ImageView weatherIcon,
                                               @NonNull LinearLayout weatherLayout) {
        this.rootView = rootView;
        this.dateText = dateText;
        this.homeHumiture = homeHumiture;
        this.periodText = periodText;
        this.temperatureText = temperatureText;
        this.timeText = timeText;
        this.weatherIcon = weatherIcon;
        this.weatherLayout = weatherLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainSimpleGridWeatherTime10Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainSimpleGridWeatherTime10Binding inflate(@NonNull LayoutInflater inflater,
                                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params during inflation. When attachToParent is true,
        // addView attaches the root and so needs a non-null parent.
        View root = inflater.inflate(R.layout.main_simple_grid_weather_time_10, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainSimpleGridWeatherTime10Binding bind(@NonNull View rootView) {
        // Holds the id of the current lookup. The order is dateText, homeHumiture, periodText,
        // temperatureText, timeText, weatherIcon, weatherLayout, and an early break reports the
        // first missing one in that order.
        int id;
        missingId:
        {
            id = R.id.dateText;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.homeHumiture;
            // Typed as plain View because it is only handed to MainHumitureBinding.bind; a null
            // here is reported as homeHumiture missing.
            View homeHumiture = ViewBindings.findChildViewById(rootView, id);
            if (homeHumiture == null) {
                break missingId;
            }
            // Runs before the remaining lookups, so anything it throws surfaces ahead of the
            // checks on periodText and later views.
            MainHumitureBinding binding_homeHumiture = MainHumitureBinding.bind(homeHumiture);

            id = R.id.periodText;
            TextView periodText = ViewBindings.findChildViewById(rootView, id);
            if (periodText == null) {
                break missingId;
            }

            id = R.id.temperatureText;
            TextView temperatureText = ViewBindings.findChildViewById(rootView, id);
            if (temperatureText == null) {
                break missingId;
            }

            id = R.id.timeText;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            id = R.id.weatherIcon;
            ImageView weatherIcon = ViewBindings.findChildViewById(rootView, id);
            if (weatherIcon == null) {
                break missingId;
            }

            id = R.id.weatherLayout;
            // Found among the root's children, so the root itself does not count as weatherLayout
            // in this layout.
            LinearLayout weatherLayout = ViewBindings.findChildViewById(rootView, id);
            if (weatherLayout == null) {
                break missingId;
            }

            // Reached only after all seven lookups succeed; the cast throws ClassCastException if
            // the root is not a ConstraintLayout.
            return new MainSimpleGridWeatherTime10Binding((ConstraintLayout) rootView, dateText, binding_homeHumiture,
                    periodText, temperatureText, timeText, weatherIcon, weatherLayout);
        }
        // For example, a missing weatherIcon gives a message ending in id/weatherIcon, because
        // getResourceName returns package:type/entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
