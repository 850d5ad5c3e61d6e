/*
 * Binds the main_simple_grid_weather_time_11 layout: a ConstraintLayout root with date, period,
 * temperature and time TextViews, a weather ImageView and weatherLayout. It also holds two
 * LinearLayouts with ids btnLogin and dateLoginLayout, a TextView with id loginBtn, and an
 * included block with id homeHumiture. bind resolves all ten ids in a fixed order and wraps
 * homeHumiture in a MainHumitureBinding instead of storing the raw view. The inflate overloads
 * inflate the resource and end in bind, so every construction path runs the same checks. Any
 * absent id makes bind throw, so a returned binding has all ten references set.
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

public final class MainSimpleGridWeatherTime11Binding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A LinearLayout, distinct from loginBtn below, which is a TextView; both ids must be present.
     */
    @NonNull
    public final LinearLayout btnLogin;

    @NonNull
    public final LinearLayout dateLoginLayout;

    @NonNull
    public final TextView dateText;

    /**
     * The nested binding obtained from the homeHumiture view, so its own child views are reached
     * through this object's fields.
     */
    @NonNull
    public final MainHumitureBinding homeHumiture;

    @NonNull
    public final TextView loginBtn;

    @NonNull
    public final TextView periodText;

    @NonNull
    public final TextView temperatureText;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final ImageView weatherIcon;

    @NonNull
    public final LinearLayout weatherLayout;

    /**
     * Private; bind is the only caller and passes the nested homeHumiture binding rather than its
     * view.
     */
    private MainSimpleGridWeatherTime11Binding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout btnLogin,
                                                 @NonNull LinearLayout dateLoginLayout, @NonNull TextView dateText,
                                                 @NonNull MainHumitureBinding homeHumiture,
                                                 @NonNull TextView loginBtn, @NonNull TextView periodText,
                                                 @NonNull TextView temperatureText, @NonNull TextView timeText,
                                                 @NonNull ImageView weatherIcon, @NonNull LinearLayout weatherLayout) {
        this.rootView = rootView;
        this.btnLogin = btnLogin;
        this.dateLoginLayout = dateLoginLayout;
        this.dateText = dateText;
        this.homeHumiture = homeHumiture;
        this.loginBtn = loginBtn;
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
    public static MainSimpleGridWeatherTime11Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainSimpleGridWeatherTime11Binding inflate(@NonNull LayoutInflater inflater,
                                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached, with the parent used only for layout params. When attachToParent is
        // true, addView attaches the root, which needs a non-null parent.
        View root = inflater.inflate(R.layout.main_simple_grid_weather_time_11, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainSimpleGridWeatherTime11Binding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress. The lookups run btnLogin, dateLoginLayout,
        // dateText, homeHumiture, loginBtn, periodText, temperatureText, timeText, weatherIcon,
        // weatherLayout, so with both dateText and timeText absent only dateText is reported.
        int id;
        missingId:
        {
            id = R.id.btnLogin;
            LinearLayout btnLogin = ViewBindings.findChildViewById(rootView, id);
            if (btnLogin == null) {
                break missingId;
            }

            id = R.id.dateLoginLayout;
            LinearLayout dateLoginLayout = ViewBindings.findChildViewById(rootView, id);
            if (dateLoginLayout == null) {
                break missingId;
            }

            id = R.id.dateText;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.homeHumiture;
            // Kept as a plain View because it is only handed on to MainHumitureBinding.bind; if it
            // is null, homeHumiture is reported as missing.
            View homeHumiture = ViewBindings.findChildViewById(rootView, id);
            if (homeHumiture == null) {
                break missingId;
            }
            // Called before loginBtn and the later views are looked up, so anything it throws
            // comes ahead of those checks.
            MainHumitureBinding binding_homeHumiture = MainHumitureBinding.bind(homeHumiture);

            id = R.id.loginBtn;
            TextView loginBtn = ViewBindings.findChildViewById(rootView, id);
            if (loginBtn == null) {
                break missingId;
            }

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
            // A child of the root found by id; findChildViewById does not match the root view
            // itself.
            LinearLayout weatherLayout = ViewBindings.findChildViewById(rootView, id);
            if (weatherLayout == null) {
                break missingId;
            }

            // Only reached when all ten lookups succeed. The cast throws ClassCastException if the
            // root is not a ConstraintLayout, separately from the missing-id path.
            return new MainSimpleGridWeatherTime11Binding((ConstraintLayout) rootView, btnLogin, dateLoginLayout,
                    dateText, binding_homeHumiture, loginBtn, periodText, temperatureText, timeText, weatherIcon,
                    weatherLayout);
        }
        // getResourceName returns the package:type/entry name, so a missing loginBtn yields a
        // message ending in id/loginBtn.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
