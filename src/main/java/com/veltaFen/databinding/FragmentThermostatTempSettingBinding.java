/*
 * Binds the single-temperature setting layout: a navigation bar and a WheelView picker from the
 * wheelview library, under a ConstraintLayout root. inflate loads the layout and hands its root to
 * bind. bind resolves the bar and then the picker, building the binding only when both exist and
 * otherwise throwing with the missing view's resource name.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

public final class FragmentThermostatTempSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final WheelView tempPicker;

  private FragmentThermostatTempSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomNavBar navBar, @NonNull WheelView tempPicker) {
    this.rootView = rootView;
    this.navBar = navBar;
    this.tempPicker = tempPicker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThermostatTempSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThermostatTempSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets the root take layout params from it while still
    // returning the root itself to bind.
    View root = inflater.inflate(R.layout.fragment_thermostat_temp_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThermostatTempSettingBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id so it can be reported.
    int id;
    missingId: {
      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.tempPicker;
      // The generic lookup result is cast on assignment, so a view with this id that is not a
      // WheelView fails with ClassCastException rather than the missing-view error.
      WheelView tempPicker = ViewBindings.findChildViewById(rootView, id);
      if (tempPicker == null) {
        break missingId;
      }

      // The root cast needs the layout's top element to be a ConstraintLayout.
      return new FragmentThermostatTempSettingBinding((ConstraintLayout) rootView, navBar, tempPicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
