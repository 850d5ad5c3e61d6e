/*
 * Gives typed access to the three required children of the fragment_thermostat_hysteresis_setting
 * layout, whose root is a ConstraintLayout: a wheel picker, a navigation bar and a tip text. Both
 * inflate overloads produce the root view and pass it to bind. bind is the one place that resolves
 * the children and constructs the binding, and it throws on the first child it cannot find.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

public final class FragmentThermostatHysteresisSettingBinding implements ViewBinding {
  /**
   * Filled by casting the view passed to bind, so that view must be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WheelView hysteresisPicker;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final TextView tvTip;

  private FragmentThermostatHysteresisSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull WheelView hysteresisPicker, @NonNull CustomNavBar navBar, @NonNull TextView tvTip) {
    this.rootView = rootView;
    this.hysteresisPicker = hysteresisPicker;
    this.navBar = navBar;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThermostatHysteresisSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThermostatHysteresisSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here the parent only supplies layout params. With attachToParent true, the root is added by
    // addView below, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_thermostat_hysteresis_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThermostatHysteresisSettingBinding bind(@NonNull View rootView) {
    // Holds the id currently being searched. Checks run in the order hysteresisPicker, navBar,
    // tvTip, so if both navBar and tvTip are missing, the error names navBar.
    int id;
    missingId: {
      id = R.id.hysteresisPicker;
      WheelView hysteresisPicker = ViewBindings.findChildViewById(rootView, id);
      if (hysteresisPicker == null) {
        break missingId;
      }

      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      // Reached only after all three lookups return non-null views.
      return new FragmentThermostatHysteresisSettingBinding((ConstraintLayout) rootView,
          hysteresisPicker, navBar, tvTip);
    }
    // Turns the numeric id into its resource name, so the NullPointerException message names the
    // layout id instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
