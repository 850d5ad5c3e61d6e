/*
 * Binds the fragment_thermostat_system_exec_device_edit layout, which has a CustomNavBar and an
 * included block held as a nested ViewThermostatSystemStepSelectExecutionBinding instead of a raw
 * View. inflate loads the layout and defers to bind. bind finds the nav bar, then finds the
 * include's root and binds it with the nested type before it constructs this object. A missing id
 * throws NullPointerException naming that id.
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

public final class FragmentThermostatSystemExecDeviceEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomNavBar navBar;

  /**
   * Wraps the included sub-layout, so its inner views are reached through this field and not as
   * direct fields of this class.
   */
  @NonNull
  public final ViewThermostatSystemStepSelectExecutionBinding stepSelectExecution;

  private FragmentThermostatSystemExecDeviceEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomNavBar navBar,
      @NonNull ViewThermostatSystemStepSelectExecutionBinding stepSelectExecution) {
    this.rootView = rootView;
    this.navBar = navBar;
    this.stepSelectExecution = stepSelectExecution;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThermostatSystemExecDeviceEditBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThermostatSystemExecDeviceEditBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params, and adding the view is left to the
    // check below.
    View root = inflater.inflate(R.layout.fragment_thermostat_system_exec_device_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThermostatSystemExecDeviceEditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.stepSelectExecution;
      // Fetched as a plain View because its children are resolved by the nested binding's bind on
      // the next step.
      View stepSelectExecution = ViewBindings.findChildViewById(rootView, id);
      if (stepSelectExecution == null) {
        break missingId;
      }
      // Runs only after the null check above, so the nested bind always receives an existing
      // include root.
      ViewThermostatSystemStepSelectExecutionBinding binding_stepSelectExecution = ViewThermostatSystemStepSelectExecutionBinding.bind(stepSelectExecution);

      return new FragmentThermostatSystemExecDeviceEditBinding((ConstraintLayout) rootView, navBar,
          binding_stepSelectExecution);
    }
    // Reached only through a break, when id is the resource id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
