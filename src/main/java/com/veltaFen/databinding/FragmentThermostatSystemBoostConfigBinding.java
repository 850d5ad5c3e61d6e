/*
 * Binds the fragment_thermostat_system_boost_config layout, a ConstraintLayout root with a
 * navigation bar and two CKTouchableItem rows, one for duration and one for target temperature.
 * The inflate overloads produce the root and call bind. bind finds the three children by id and
 * constructs the binding, or throws naming the first child it could not find.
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

public final class FragmentThermostatSystemBoostConfigBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind sets it by casting its argument, which must therefore be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Shares its type with targetTempItem, so only its id in bind separates the two rows.
   */
  @NonNull
  public final CKTouchableItem durationItem;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final CKTouchableItem targetTempItem;

  private FragmentThermostatSystemBoostConfigBinding(@NonNull ConstraintLayout rootView,
      @NonNull CKTouchableItem durationItem, @NonNull CustomNavBar navBar,
      @NonNull CKTouchableItem targetTempItem) {
    this.rootView = rootView;
    this.durationItem = durationItem;
    this.navBar = navBar;
    this.targetTempItem = targetTempItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThermostatSystemBoostConfigBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given parent-based layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThermostatSystemBoostConfigBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached. When attachToParent is true, addView below does the attach, and parent
    // must not be null.
    View root = inflater.inflate(R.layout.fragment_thermostat_system_boost_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThermostatSystemBoostConfigBinding bind(@NonNull View rootView) {
    // Set before each lookup, in the order durationItem, navBar, targetTempItem. For example, if
    // navBar is absent, durationItem is already found, targetTempItem is skipped, and id is
    // R.id.navBar.
    int id;
    missingId: {
      id = R.id.durationItem;
      CKTouchableItem durationItem = ViewBindings.findChildViewById(rootView, id);
      if (durationItem == null) {
        break missingId;
      }

      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.targetTempItem;
      CKTouchableItem targetTempItem = ViewBindings.findChildViewById(rootView, id);
      if (targetTempItem == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The two CKTouchableItem arguments must stay in
      // constructor order, since a swap would still compile.
      return new FragmentThermostatSystemBoostConfigBinding((ConstraintLayout) rootView,
          durationItem, navBar, targetTempItem);
    }
    // Converts the first missing id into its resource name, so the NullPointerException message
    // names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
