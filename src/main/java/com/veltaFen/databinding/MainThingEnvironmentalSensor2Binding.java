/*
 * Gives typed access to the main_thing_environmental_sensor_2 layout: a titleText and three
 * included views, co2Wrapper, pm10Wrapper and pm25Wrapper, under a MaterialCardView root. inflate
 * creates the tree and calls bind, which finds each wrapper by id and binds it with
 * ItemWithIconUnitBinding, then finds titleText. A single null lookup stops the sequence with a
 * NullPointerException naming that id. The private constructor is only reached with all four views
 * present.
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

public final class MainThingEnvironmentalSensor2Binding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ItemWithIconUnitBinding co2Wrapper;

  @NonNull
  public final ItemWithIconUnitBinding pm10Wrapper;

  @NonNull
  public final ItemWithIconUnitBinding pm25Wrapper;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so every instance comes from bind with all four views already found.
   */
  private MainThingEnvironmentalSensor2Binding(@NonNull MaterialCardView rootView,
      @NonNull ItemWithIconUnitBinding co2Wrapper, @NonNull ItemWithIconUnitBinding pm10Wrapper,
      @NonNull ItemWithIconUnitBinding pm25Wrapper, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.co2Wrapper = co2Wrapper;
    this.pm10Wrapper = pm10Wrapper;
    this.pm25Wrapper = pm25Wrapper;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static MainThingEnvironmentalSensor2Binding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root comes back unattached and the caller must place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainThingEnvironmentalSensor2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_thing_environmental_sensor_2, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainThingEnvironmentalSensor2Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.co2Wrapper;
      View co2Wrapper = ViewBindings.findChildViewById(rootView, id);
      if (co2Wrapper == null) {
        break missingId;
      }
      ItemWithIconUnitBinding binding_co2Wrapper = ItemWithIconUnitBinding.bind(co2Wrapper);

      id = R.id.pm10Wrapper;
      View pm10Wrapper = ViewBindings.findChildViewById(rootView, id);
      if (pm10Wrapper == null) {
        break missingId;
      }
      // Built before pm25Wrapper and titleText are checked, so a later failure discards it.
      ItemWithIconUnitBinding binding_pm10Wrapper = ItemWithIconUnitBinding.bind(pm10Wrapper);

      id = R.id.pm25Wrapper;
      View pm25Wrapper = ViewBindings.findChildViewById(rootView, id);
      if (pm25Wrapper == null) {
        break missingId;
      }
      ItemWithIconUnitBinding binding_pm25Wrapper = ItemWithIconUnitBinding.bind(pm25Wrapper);

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new MainThingEnvironmentalSensor2Binding((MaterialCardView) rootView,
          binding_co2Wrapper, binding_pm10Wrapper, binding_pm25Wrapper, titleText);
    }
    // If only titleText were missing, every wrapper would already be bound and id would name
    // titleText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
