/*
 * Binds the temperature-range settings layout, holding items for the maximum and minimum
 * temperature and a navigation bar under a ConstraintLayout root. inflate loads the layout and
 * passes its root to bind. bind looks the three children up by id and returns a binding only if
 * none is missing. On the first absent child it throws a NullPointerException carrying that
 * child's resource name.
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

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class FragmentThermostatTempRangeSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CKTouchableItem maxTempItem;

  @NonNull
  public final CKTouchableItem minTempItem;

  @NonNull
  public final CustomNavBar navBar;

  private FragmentThermostatTempRangeSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull CKTouchableItem maxTempItem, @NonNull CKTouchableItem minTempItem,
      @NonNull CustomNavBar navBar) {
    this.rootView = rootView;
    this.maxTempItem = maxTempItem;
    this.minTempItem = minTempItem;
    this.navBar = navBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThermostatTempRangeSettingBinding inflate(
      @NonNull LayoutInflater inflater) {
    // The one-argument form never attaches, so the caller decides where the returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThermostatTempRangeSettingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_thermostat_temp_range_setting, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true; otherwise addView is called on
      // null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThermostatTempRangeSettingBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id so it can be reported.
    int id;
    missingId: {
      // maxTempItem is checked before minTempItem, so when both are missing only maxTempItem is
      // named.
      id = R.id.maxTempItem;
      CKTouchableItem maxTempItem = ViewBindings.findChildViewById(rootView, id);
      if (maxTempItem == null) {
        break missingId;
      }

      id = R.id.minTempItem;
      CKTouchableItem minTempItem = ViewBindings.findChildViewById(rootView, id);
      if (minTempItem == null) {
        break missingId;
      }

      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      return new FragmentThermostatTempRangeSettingBinding((ConstraintLayout) rootView, maxTempItem,
          minTempItem, navBar);
    }
    // Reached only through a break, with id set to the child that failed; for example, it is
    // R.id.navBar when both items exist but the bar does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
