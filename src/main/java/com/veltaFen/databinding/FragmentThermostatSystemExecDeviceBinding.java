/*
 * Holds typed references to the views of the fragment_thermostat_system_exec_device layout: the
 * root ConstraintLayout, a CustomNavBar, a RecyclerView and a TextView. Both inflate overloads
 * load the layout and then hand the root to bind. bind looks up each child by id and builds an
 * instance only when all three are found, so every public field is non-null on any object that
 * exists.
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

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class FragmentThermostatSystemExecDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final RecyclerView rvExecDeviceList;

  @NonNull
  public final TextView tvExecDeviceTip;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private FragmentThermostatSystemExecDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomNavBar navBar, @NonNull RecyclerView rvExecDeviceList,
      @NonNull TextView tvExecDeviceTip) {
    this.rootView = rootView;
    this.navBar = navBar;
    this.rvExecDeviceList = rvExecDeviceList;
    this.tvExecDeviceTip = tvExecDeviceTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the caller must add the returned root to a hierarchy itself.
   */
  @NonNull
  public static FragmentThermostatSystemExecDeviceBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThermostatSystemExecDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot forced to false lets the inflater take layout params from
    // the parent without adding the view, so attachToParent alone decides attachment.
    View root = inflater.inflate(R.layout.fragment_thermostat_system_exec_device, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThermostatSystemExecDeviceBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labelled block with id still holding the id just tried,
    // so the code below reports the first missing view.
    missingId: {
      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.rvExecDeviceList;
      RecyclerView rvExecDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (rvExecDeviceList == null) {
        break missingId;
      }

      id = R.id.tvExecDeviceTip;
      TextView tvExecDeviceTip = ViewBindings.findChildViewById(rootView, id);
      if (tvExecDeviceTip == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a ConstraintLayout.
      return new FragmentThermostatSystemExecDeviceBinding((ConstraintLayout) rootView, navBar,
          rvExecDeviceList, tvExecDeviceTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
