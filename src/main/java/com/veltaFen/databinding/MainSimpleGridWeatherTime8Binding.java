/*
 * Gives typed access to the views of the main_simple_grid_weather_time_8 layout. Both inflate
 * methods build the view tree and hand its root to bind. bind looks up each required child by id,
 * wraps the homeHumiture view in a MainHumitureBinding, and only then calls the private
 * constructor. If any lookup fails, bind throws instead of returning, so every field of a returned
 * instance is set.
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

public final class MainSimpleGridWeatherTime8Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dateText;

  /**
   * Holds the nested binding for the view with id homeHumiture, not the view itself; that view's
   * children are reached through this binding.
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

  @NonNull
  public final LinearLayout weatherLayout;

  private MainSimpleGridWeatherTime8Binding(@NonNull ConstraintLayout rootView,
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

  /**
   * Passes no parent, so layout attributes on the layout's root are not turned into layout
   * parameters, and the root is returned unattached.
   */
  @NonNull
  public static MainSimpleGridWeatherTime8Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainSimpleGridWeatherTime8Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false because true would return parent instead of the new root,
    // which bind needs; attaching happens separately below.
    View root = inflater.inflate(R.layout.main_simple_grid_weather_time_8, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainSimpleGridWeatherTime8Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Ids are checked in this order, so if dateText and timeText were both missing, only
      // dateText is reported.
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
      LinearLayout weatherLayout = ViewBindings.findChildViewById(rootView, id);
      if (weatherLayout == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout, or a ClassCastException
      // follows even after every id was found.
      return new MainSimpleGridWeatherTime8Binding((ConstraintLayout) rootView, dateText,
          binding_homeHumiture, periodText, temperatureText, timeText, weatherIcon, weatherLayout);
    }
    // Turns the id left by the last assignment into its resource name, for example one ending in
    // id/weatherIcon when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
