/*
 * Holds typed, final references to the root and seven children of the
 * main_simple_grid_weather_time_1 layout. Either inflate method builds the view tree and passes
 * its root to bind. bind finds each child by id in a fixed order and throws a NullPointerException
 * naming the first id it cannot find. The child under homeHumiture is wrapped in a
 * MainHumitureBinding instead of being kept as a plain view.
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

public final class MainSimpleGridWeatherTime1Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dateText;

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

  @NonNull
  public final LinearLayout weatherLayout;

  private MainSimpleGridWeatherTime1Binding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dateText, @NonNull MainHumitureBinding homeHumiture,
      @NonNull TextView periodText, @NonNull TextView temperatureText, @NonNull TextView timeText,
      @NonNull ImageView weatherIcon, @NonNull LinearLayout weatherLayout) {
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
  public static MainSimpleGridWeatherTime1Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout's root gets no layout params from a container, and the caller
    // must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainSimpleGridWeatherTime1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params; attaching happens in the
    // if below, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.main_simple_grid_weather_time_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainSimpleGridWeatherTime1Binding bind(@NonNull View rootView) {
    // Set before every lookup, so after a break it still holds the id that was missing, which the
    // code after the block reports.
    int id;
    missingId: {
      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.homeHumiture;
      View homeHumiture = ViewBindings.findChildViewById(rootView, id);
      if (homeHumiture == null) {
        break missingId;
      }
      // Built only once the null check has passed, so MainHumitureBinding.bind never gets null;
      // anything it throws leaves this method as is.
      MainHumitureBinding binding_homeHumiture = MainHumitureBinding.bind(homeHumiture);

      // Lookups stop at the first miss: with periodText and weatherIcon both absent, the message
      // names periodText and weatherIcon is never searched.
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
      LinearLayout weatherLayout = ViewBindings.findChildViewById(rootView, id);
      if (weatherLayout == null) {
        break missingId;
      }

      return new MainSimpleGridWeatherTime1Binding((ConstraintLayout) rootView, dateText,
          binding_homeHumiture, periodText, temperatureText, timeText, weatherIcon, weatherLayout);
    }
    // Turns the numeric id into its full resource name in package:id/entry form, so the message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
