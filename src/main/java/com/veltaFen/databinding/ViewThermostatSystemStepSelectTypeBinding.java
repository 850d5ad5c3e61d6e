/*
 * Gives typed access to a layout whose ConstraintLayout root holds a single RecyclerView. inflate
 * builds the tree and attaches it if asked, and bind fetches the list by id. bind returns a
 * binding only when the list exists and the root is a ConstraintLayout.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class ViewThermostatSystemStepSelectTypeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvTypeList;

  private ViewThermostatSystemStepSelectTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvTypeList) {
    this.rootView = rootView;
    this.rvTypeList = rvTypeList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewThermostatSystemStepSelectTypeBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, leaving the root detached and without container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewThermostatSystemStepSelectTypeBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the attach step is done below by addView, which
    // needs parent to be non-null.
    View root = inflater.inflate(R.layout.view_thermostat_system_step_select_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewThermostatSystemStepSelectTypeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.rvTypeList;
      RecyclerView rvTypeList = ViewBindings.findChildViewById(rootView, id);
      if (rvTypeList == null) {
        break missingId;
      }

      // Reached only after the lookup found the list; the cast still requires a ConstraintLayout
      // root.
      return new ViewThermostatSystemStepSelectTypeBinding((ConstraintLayout) rootView, rvTypeList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
