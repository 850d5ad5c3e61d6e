/*
 * Binds a card layout with a state text, a title text and an included temperature sub-layout to
 * typed fields. inflate builds the layout and passes its root to bind, which checks the three
 * children in order. bind then either throws naming the first missing one or returns an instance
 * whose fields never change.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;
import com.google.android.material.card.MaterialCardView;

public final class MainThingThermostatSensorBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView stateText;

  /**
   * Nested binding of the included sub-layout, created in bind from the temperatureWrapper child.
   */
  @NonNull
  public final ItemTemperatureBinding temperatureWrapper;

  @NonNull
  public final TextView titleText;

  private MainThingThermostatSensorBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView stateText, @NonNull ItemTemperatureBinding temperatureWrapper,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.stateText = stateText;
    this.temperatureWrapper = temperatureWrapper;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static MainThingThermostatSensorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainThingThermostatSensorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the layout root; with attachToParent true, the parent
    // must be non-null for addView.
    View root = inflater.inflate(R.layout.main_thing_thermostat_sensor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainThingThermostatSensorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Before each lookup, id is set to the view about to be searched, so a break leaves it
    // pointing at the first absent child.
    missingId: {
      id = R.id.stateText;
      TextView stateText = ViewBindings.findChildViewById(rootView, id);
      if (stateText == null) {
        break missingId;
      }

      id = R.id.temperatureWrapper;
      View temperatureWrapper = ViewBindings.findChildViewById(rootView, id);
      if (temperatureWrapper == null) {
        break missingId;
      }
      ItemTemperatureBinding binding_temperatureWrapper = ItemTemperatureBinding.bind(temperatureWrapper);

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new MainThingThermostatSensorBinding((MaterialCardView) rootView, stateText,
          binding_temperatureWrapper, titleText);
    }
    // Example: stateText found but temperatureWrapper missing leaves id at
    // R.id.temperatureWrapper, titleText is never searched, and that resource name ends the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
