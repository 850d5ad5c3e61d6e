/*
 * Binds the fragment_thermostat_system_antifrost layout, a ConstraintLayout root with a wheel
 * picker, a navigation bar and a tip TextView. Either inflate overload creates the tree and passes
 * its root to bind. bind looks the three children up by id in a fixed order and returns the
 * binding only when all are present, otherwise it throws with the first missing id.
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

public final class FragmentThermostatSystemAntifrostBinding implements ViewBinding {
  /**
   * Returned by getRoot. It comes from casting the view passed to bind, so that view must be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The WheelView itself is held here. Its items and selection are not set by this binding.
   */
  @NonNull
  public final WheelView antifrostTempPicker;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final TextView tvAntifrostTip;

  private FragmentThermostatSystemAntifrostBinding(@NonNull ConstraintLayout rootView,
      @NonNull WheelView antifrostTempPicker, @NonNull CustomNavBar navBar,
      @NonNull TextView tvAntifrostTip) {
    this.rootView = rootView;
    this.antifrostTempPicker = antifrostTempPicker;
    this.navBar = navBar;
    this.tvAntifrostTip = tvAntifrostTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThermostatSystemAntifrostBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThermostatSystemAntifrostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached, so the result is the layout root. An attach is done afterwards
    // by addView and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_thermostat_system_antifrost, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThermostatSystemAntifrostBinding bind(@NonNull View rootView) {
    // Assigned before each lookup: antifrostTempPicker, then navBar, then tvAntifrostTip. For
    // example, if the picker is missing, id stays R.id.antifrostTempPicker and the other two are
    // never searched.
    int id;
    missingId: {
      id = R.id.antifrostTempPicker;
      WheelView antifrostTempPicker = ViewBindings.findChildViewById(rootView, id);
      if (antifrostTempPicker == null) {
        break missingId;
      }

      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.tvAntifrostTip;
      TextView tvAntifrostTip = ViewBindings.findChildViewById(rootView, id);
      if (tvAntifrostTip == null) {
        break missingId;
      }

      // All three children were found, so the binding is built from them.
      return new FragmentThermostatSystemAntifrostBinding((ConstraintLayout) rootView,
          antifrostTempPicker, navBar, tvAntifrostTip);
    }
    // Reached only through a break, and converts the failing id into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
