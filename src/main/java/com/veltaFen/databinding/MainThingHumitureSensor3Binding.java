/*
 * Binds a view inflated from R.layout.main_thing_humiture_sensor_3, a MaterialCardView root
 * holding a title TextView, two LinearLayout containers and four included sub-layouts exposed as
 * nested bindings. Its field set and lookup order match the first humiture binding, including its
 * use of ItemAirQualityBinding, and only the inflated layout differs. inflate always delegates to
 * bind, and bind checks every child before the private constructor runs. A missing child turns
 * into an exception naming that child's ID, never into a partially filled instance.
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

public final class MainThingHumitureSensor3Binding implements ViewBinding {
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
   * Private; bind is the only caller and supplies references it has already null-checked.
   */
  private MainThingHumitureSensor3Binding(@NonNull MaterialCardView rootView,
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
  public static MainThingHumitureSensor3Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root receives no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainThingHumitureSensor3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only to derive layout params, while adding the view is left to the
    // explicit addView below.
    View root = inflater.inflate(R.layout.main_thing_humiture_sensor_3, parent, false);
    // Requires a non-null parent when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainThingHumitureSensor3Binding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; on a miss, id holds the missing view's ID.
    int id;
    // Control leaves this block either through the return at its end or through a break that leads
    // to the throw. With several children missing, only the first one in field order is reported.
    missingId: {
      id = R.id.airQualityItem;
      View airQualityItem = ViewBindings.findChildViewById(rootView, id);
      if (airQualityItem == null) {
        break missingId;
      }
      // The nested binding is created immediately from the found child, so any failure inside it
      // surfaces before the later lookups run.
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

      // Casting to MaterialCardView fails with a ClassCastException if the bound view is not a
      // card, even though all children were present.
      return new MainThingHumitureSensor3Binding((MaterialCardView) rootView, binding_airQualityItem,
          airQualityWrapper, binding_detailIcon, binding_humidityWrapper, binding_temperatureWrapper,
          temperatureWrapperContainer, titleText);
    }
    // Resolves the ID to its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
