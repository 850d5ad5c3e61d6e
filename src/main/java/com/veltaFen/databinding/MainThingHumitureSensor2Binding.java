/*
 * Binds a view inflated from R.layout.main_thing_humiture_sensor_2, whose root is a
 * MaterialCardView, exposing its title text, two LinearLayout containers and four nested bindings
 * as final fields. Unlike the sibling humiture bindings, its air-quality child is bound through
 * ItemAirQuality2Binding. Both inflate overloads funnel into bind, which finds every child by ID
 * before calling the private constructor. If a child is missing, bind throws rather than returning
 * a partial binding, so a returned instance has all of its fields filled.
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

public final class MainThingHumitureSensor2Binding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ItemAirQuality2Binding airQualityItem;

  @NonNull
  public final LinearLayout airQualityWrapper;

  @NonNull
  public final DetailIconBinding detailIcon;

  @NonNull
  public final ItemHumidityBinding humidityWrapper;

  /**
   * Holds the nested binding of the child with ID temperatureWrapper; the plain container with a
   * similar name is temperatureWrapperContainer.
   */
  @NonNull
  public final ItemTemperatureBinding temperatureWrapper;

  @NonNull
  public final LinearLayout temperatureWrapperContainer;

  @NonNull
  public final TextView titleText;

  /**
   * Reachable only from bind, which passes references it has already checked for null.
   */
  private MainThingHumitureSensor2Binding(@NonNull MaterialCardView rootView,
      @NonNull ItemAirQuality2Binding airQualityItem, @NonNull LinearLayout airQualityWrapper,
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
  public static MainThingHumitureSensor2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root has no container-derived layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainThingHumitureSensor2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, and attaching is done explicitly below, so the inflated
    // root itself is what reaches bind.
    View root = inflater.inflate(R.layout.main_thing_humiture_sensor_2, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is invoked on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainThingHumitureSensor2Binding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; on a miss, id holds the missing view's ID.
    int id;
    // A miss at any step jumps past the return to the throw below. The checks follow field order,
    // so the first absent ID in that order is the one reported.
    missingId: {
      id = R.id.airQualityItem;
      View airQualityItem = ViewBindings.findChildViewById(rootView, id);
      if (airQualityItem == null) {
        break missingId;
      }
      // The nested binding is created right after its view is found and before the remaining
      // lookups run.
      ItemAirQuality2Binding binding_airQualityItem = ItemAirQuality2Binding.bind(airQualityItem);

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

      // rootView must actually be a MaterialCardView; otherwise this cast throws a
      // ClassCastException after every lookup has succeeded.
      return new MainThingHumitureSensor2Binding((MaterialCardView) rootView, binding_airQualityItem,
          airQualityWrapper, binding_detailIcon, binding_humidityWrapper, binding_temperatureWrapper,
          temperatureWrapperContainer, titleText);
    }
    // The resource name, such as package:id/titleText, makes the error message readable instead of
    // a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
