/*
 * Binds the temperature-source edit layout: a navigation bar plus a nested binding for a step view
 * inside it. Inflating loads the layout and passes its root to bind. bind finds the navigation
 * bar, then finds the step view and hands it to the nested binding's own bind, so the whole tree
 * is checked in one call. A missing view in this layout stops the chain with an exception that
 * names that view's id.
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

public final class FragmentThermostatSystemTempSourceEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final ViewThermostatSystemStepSelectTempSourceBinding stepSelectTempSource;

  private FragmentThermostatSystemTempSourceEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomNavBar navBar,
      @NonNull ViewThermostatSystemStepSelectTempSourceBinding stepSelectTempSource) {
    this.rootView = rootView;
    this.navBar = navBar;
    this.stepSelectTempSource = stepSelectTempSource;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThermostatSystemTempSourceEditBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThermostatSystemTempSourceEditBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent,
    // which is what bind expects.
    View root = inflater.inflate(R.layout.fragment_thermostat_system_temp_source_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThermostatSystemTempSourceEditBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id so it can be reported.
    int id;
    missingId: {
      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.stepSelectTempSource;
      // Fetched as a plain View because the nested binding, not this class, checks its type and
      // its children.
      View stepSelectTempSource = ViewBindings.findChildViewById(rootView, id);
      if (stepSelectTempSource == null) {
        break missingId;
      }
      // An exception from the nested bind propagates unchanged; the missingId block below only
      // reports ids looked up in this method.
      ViewThermostatSystemStepSelectTempSourceBinding binding_stepSelectTempSource = ViewThermostatSystemStepSelectTempSourceBinding.bind(stepSelectTempSource);

      return new FragmentThermostatSystemTempSourceEditBinding((ConstraintLayout) rootView, navBar,
          binding_stepSelectTempSource);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
