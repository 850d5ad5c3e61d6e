/*
 * Binds the weather settings layout to its header, a wrapper around the city choice row, and that
 * row as a nested SettingNormalItemBinding. Both inflate methods end in bind, which looks each
 * view up by id in a fixed order and throws a NullPointerException naming the first one absent.
 * Only a fully resolved set reaches the private constructor.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class SettingWeatherFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout cityChooseIncludeWrapper;

  /**
   * The city choice row is held as its own binding, so its children are read through
   * cityChooseItem rather than through fields here.
   */
  @NonNull
  public final SettingNormalItemBinding cityChooseItem;

  @NonNull
  public final CustomNavBar weatherSettingDetailHeader;

  private SettingWeatherFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout cityChooseIncludeWrapper,
      @NonNull SettingNormalItemBinding cityChooseItem,
      @NonNull CustomNavBar weatherSettingDetailHeader) {
    this.rootView = rootView;
    this.cityChooseIncludeWrapper = cityChooseIncludeWrapper;
    this.cityChooseItem = cityChooseItem;
    this.weatherSettingDetailHeader = weatherSettingDetailHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingWeatherFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingWeatherFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; the parent, when given, supplies layout params and is
    // joined only when attachToParent is true.
    View root = inflater.inflate(R.layout.setting_weather_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingWeatherFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cityChooseIncludeWrapper;
      LinearLayout cityChooseIncludeWrapper = ViewBindings.findChildViewById(rootView, id);
      if (cityChooseIncludeWrapper == null) {
        break missingId;
      }

      id = R.id.cityChooseItem;
      View cityChooseItem = ViewBindings.findChildViewById(rootView, id);
      if (cityChooseItem == null) {
        break missingId;
      }
      // The row's binding is built at once, before the header lookup, so a failure inside the
      // nested bind takes precedence over a missing header.
      SettingNormalItemBinding binding_cityChooseItem = SettingNormalItemBinding.bind(cityChooseItem);

      id = R.id.weatherSettingDetailHeader;
      CustomNavBar weatherSettingDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (weatherSettingDetailHeader == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout for this cast to succeed.
      return new SettingWeatherFragmentBinding((ConstraintLayout) rootView,
          cityChooseIncludeWrapper, binding_cityChooseItem, weatherSettingDetailHeader);
    }
    // Reached only by a break, with id holding the first view that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
