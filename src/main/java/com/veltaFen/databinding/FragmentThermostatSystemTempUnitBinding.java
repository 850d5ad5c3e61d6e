/*
 * Binds the temperature-unit choice layout, exposing a Celsius item, a Fahrenheit item and a
 * navigation bar under a ConstraintLayout root. The inflate overloads load the layout and defer to
 * bind. bind looks up the three children in turn and builds the binding only when all of them are
 * present. The first absent child ends the lookup and is reported by resource name in a
 * NullPointerException.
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

public final class FragmentThermostatSystemTempUnitBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CKTouchableItem btnCelsius;

  @NonNull
  public final CKTouchableItem btnFahrenheit;

  @NonNull
  public final CustomNavBar navBar;

  private FragmentThermostatSystemTempUnitBinding(@NonNull ConstraintLayout rootView,
      @NonNull CKTouchableItem btnCelsius, @NonNull CKTouchableItem btnFahrenheit,
      @NonNull CustomNavBar navBar) {
    this.rootView = rootView;
    this.btnCelsius = btnCelsius;
    this.btnFahrenheit = btnFahrenheit;
    this.navBar = navBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThermostatSystemTempUnitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThermostatSystemTempUnitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; attaching, if requested, happens below with
    // addView, so the returned root is the layout's own.
    View root = inflater.inflate(R.layout.fragment_thermostat_system_temp_unit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThermostatSystemTempUnitBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id so it can be reported.
    int id;
    missingId: {
      // Checked first, so if both unit items are absent the error names btnCelsius, not
      // btnFahrenheit.
      id = R.id.btnCelsius;
      CKTouchableItem btnCelsius = ViewBindings.findChildViewById(rootView, id);
      if (btnCelsius == null) {
        break missingId;
      }

      id = R.id.btnFahrenheit;
      CKTouchableItem btnFahrenheit = ViewBindings.findChildViewById(rootView, id);
      if (btnFahrenheit == null) {
        break missingId;
      }

      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if bind is given a root that is not a
      // ConstraintLayout.
      return new FragmentThermostatSystemTempUnitBinding((ConstraintLayout) rootView, btnCelsius,
          btnFahrenheit, navBar);
    }
    // getResourceName turns the numeric id into a readable name, such as one ending in id/navBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
