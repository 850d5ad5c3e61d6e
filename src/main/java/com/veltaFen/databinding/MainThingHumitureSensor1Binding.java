/*
 * Wraps a view inflated from R.layout.main_thing_humiture_sensor_1, whose root is a
 * MaterialCardView, in an object whose final fields expose the title text, two LinearLayout
 * containers and bindings for four included sub-layouts. Both inflate overloads end in bind, and
 * bind can also be called directly on a view already inflated from this layout. bind resolves
 * every child by resource ID before the private constructor runs. If any child is absent, it
 * throws instead of returning a partial binding, and the fields never change after construction.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;
import com.google.android.material.card.MaterialCardView;

public final class MainThingHumitureSensor1Binding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ItemAirQualityBinding airQualityItem;

  @NonNull
  public final LinearLayout airQualityWrapper;

  @NonNull
  public final DetailIconBinding detailIcon;

  @NonNull
  public final ItemHumidityBinding humidityWrapper;

  @NonNull
  public final ItemTemperatureBinding temperatureWrapper;

  @NonNull
  public final LinearLayout temperatureWrapperContainer;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so instances come only from bind, after every looked-up view has been null-checked.
   */
  private MainThingHumitureSensor1Binding(@NonNull MaterialCardView rootView,
      @NonNull ItemAirQualityBinding airQualityItem, @NonNull LinearLayout airQualityWrapper,
      @NonNull DetailIconBinding detailIcon, @NonNull ItemHumidityBinding humidityWrapper,
      @NonNull ItemTemperatureBinding temperatureWrapper,
      @NonNull LinearLayout temperatureWrapperContainer, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.airQualityItem = airQualityItem;
    this.airQualityWrapper = airQualityWrapper;
    this.detailIcon = detailIcon;
    this.humidityWrapper = humidityWrapper;
    this.temperatureWrapper = temperatureWrapper;
    this.temperatureWrapperContainer = temperatureWrapperContainer;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static MainThingHumitureSensor1Binding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no layout params from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainThingHumitureSensor1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params suited to
    // parent without adding the view, so the root is returned here and can be handed to bind in
    // both cases.
    View root = inflater.inflate(R.layout.main_thing_humiture_sensor_1, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainThingHumitureSensor1Binding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; on a miss, id holds the missing view's ID.
    int id;
    // Every failed lookup breaks out to the throw after this block, and only a full pass reaches
    // the return. Lookups run in field order, so if both airQualityWrapper and titleText are
    // absent, the message names airQualityWrapper.
    missingId: {
      id = R.id.airQualityItem;
      View airQualityItem = ViewBindings.findChildViewById(rootView, id);
      if (airQualityItem == null) {
        break missingId;
      }
      // The included layout's own binding is built from the found child before the next lookup
      // runs.
      ItemAirQualityBinding binding_airQualityItem = ItemAirQualityBinding.bind(airQualityItem);

      id = R.id.airQualityWrapper;
      LinearLayout airQualityWrapper = ViewBindings.findChildViewById(rootView, id);
      if (airQualityWrapper == null) {
        break missingId;
      }

      id = R.id.detailIcon;
      View detailIcon = ViewBindings.findChildViewById(rootView, id);
      if (detailIcon == null) {
        break missingId;
      }
      DetailIconBinding binding_detailIcon = DetailIconBinding.bind(detailIcon);

      id = R.id.humidityWrapper;
      View humidityWrapper = ViewBindings.findChildViewById(rootView, id);
      if (humidityWrapper == null) {
        break missingId;
      }
      ItemHumidityBinding binding_humidityWrapper = ItemHumidityBinding.bind(humidityWrapper);

      id = R.id.temperatureWrapper;
      View temperatureWrapper = ViewBindings.findChildViewById(rootView, id);
      if (temperatureWrapper == null) {
        break missingId;
      }
      ItemTemperatureBinding binding_temperatureWrapper = ItemTemperatureBinding.bind(temperatureWrapper);

      id = R.id.temperatureWrapperContainer;
      LinearLayout temperatureWrapperContainer = ViewBindings.findChildViewById(rootView, id);
      if (temperatureWrapperContainer == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast requires this layout's root to be a MaterialCardView, and any other root type
      // fails here with a ClassCastException even after all children were found.
      return new MainThingHumitureSensor1Binding((MaterialCardView) rootView, binding_airQualityItem,
          airQualityWrapper, binding_detailIcon, binding_humidityWrapper, binding_temperatureWrapper,
          temperatureWrapperContainer, titleText);
    }
    // Converts the numeric ID into its full resource name in package:type/entry form, so the
    // exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
