/*
 * Gives typed access to a layout whose ConstraintLayout root holds a RecyclerView and a TextView.
 * Both inflate overloads end in bind. bind looks up the list first and then the tip text, and only
 * builds the binding when both exist. The fields are set once in the private constructor and hold
 * no other state.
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

public final class ViewThermostatSystemStepSelectTempSourceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvTempSourceList;

  @NonNull
  public final TextView tvSelectTip;

  private ViewThermostatSystemStepSelectTempSourceBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvTempSourceList, @NonNull TextView tvSelectTip) {
    this.rootView = rootView;
    this.rvTempSourceList = rvTempSourceList;
    this.tvSelectTip = tvSelectTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewThermostatSystemStepSelectTempSourceBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Convenience form: no parent, so no container layout params, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewThermostatSystemStepSelectTempSourceBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching is done below rather than by the
    // inflater. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.view_thermostat_system_step_select_temp_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewThermostatSystemStepSelectTempSourceBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Checked first, so when both views are missing, the message names rvTempSourceList rather
      // than tvSelectTip.
      id = R.id.rvTempSourceList;
      RecyclerView rvTempSourceList = ViewBindings.findChildViewById(rootView, id);
      if (rvTempSourceList == null) {
        break missingId;
      }

      id = R.id.tvSelectTip;
      TextView tvSelectTip = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectTip == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed; otherwise a
      // ClassCastException is thrown after both lookups pass.
      return new ViewThermostatSystemStepSelectTempSourceBinding((ConstraintLayout) rootView,
          rvTempSourceList, tvSelectTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
