/*
 * Gives typed access to a layout whose ConstraintLayout root holds a RecyclerView and a TextView.
 * inflate builds the tree, attaches it if asked, and passes the root to bind, which fetches both
 * children by id before calling the private constructor. The fields are final and set only there,
 * so a binding always refers to the tree it was built from. A missing child makes bind throw
 * instead of returning a binding.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class ViewThermostatSystemStepSelectExecutionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvExecDeviceList;

  @NonNull
  public final TextView tvSelectTip;

  private ViewThermostatSystemStepSelectExecutionBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvExecDeviceList, @NonNull TextView tvSelectTip) {
    this.rootView = rootView;
    this.rvExecDeviceList = rvExecDeviceList;
    this.tvSelectTip = tvSelectTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewThermostatSystemStepSelectExecutionBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without container layout params and stays detached
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewThermostatSystemStepSelectExecutionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater; the root is added by hand below. A value
    // of true needs a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.view_thermostat_system_step_select_execution, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewThermostatSystemStepSelectExecutionBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The list is checked before the tip text, so if both are missing, the message names
      // rvExecDeviceList.
      id = R.id.rvExecDeviceList;
      RecyclerView rvExecDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (rvExecDeviceList == null) {
        break missingId;
      }

      id = R.id.tvSelectTip;
      TextView tvSelectTip = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectTip == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout at the top of the layout.
      return new ViewThermostatSystemStepSelectExecutionBinding((ConstraintLayout) rootView,
          rvExecDeviceList, tvSelectTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
