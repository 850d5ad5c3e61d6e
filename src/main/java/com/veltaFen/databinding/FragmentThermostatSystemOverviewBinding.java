/*
 * Binds the fragment_thermostat_system_overview layout: five CKTouchableItem rows and a
 * CustomNavBar inside a root ConstraintLayout. inflate loads the layout and defers to bind. bind
 * resolves the six children in the same order as the constructor parameters and stops at the first
 * null. The stored id then feeds a NullPointerException message, so a bound instance always
 * carries all six views and a failed bind returns nothing.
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

public final class FragmentThermostatSystemOverviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CKTouchableItem antifrostTempItem;

  @NonNull
  public final CKTouchableItem execDeviceItem;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final CKTouchableItem roomTempControllerItem;

  @NonNull
  public final CKTouchableItem systemNameItem;

  @NonNull
  public final CKTouchableItem tempUnitItem;

  /**
   * The parameter order is the order bind finds the views, with navBar between execDeviceItem and
   * roomTempControllerItem. Callers must keep positions aligned, because five parameters share one
   * type and a swap would still compile.
   */
  private FragmentThermostatSystemOverviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull CKTouchableItem antifrostTempItem, @NonNull CKTouchableItem execDeviceItem,
      @NonNull CustomNavBar navBar, @NonNull CKTouchableItem roomTempControllerItem,
      @NonNull CKTouchableItem systemNameItem, @NonNull CKTouchableItem tempUnitItem) {
    this.rootView = rootView;
    this.antifrostTempItem = antifrostTempItem;
    this.execDeviceItem = execDeviceItem;
    this.navBar = navBar;
    this.roomTempControllerItem = roomTempControllerItem;
    this.systemNameItem = systemNameItem;
    this.tempUnitItem = tempUnitItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThermostatSystemOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThermostatSystemOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so the parent only supplies layout params and the
    // attachToParent check below does the adding.
    View root = inflater.inflate(R.layout.fragment_thermostat_system_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThermostatSystemOverviewBinding bind(@NonNull View rootView) {
    int id;
    // The order decides which id is reported: if execDeviceItem and tempUnitItem are both absent,
    // the first break happens at execDeviceItem, and that name appears in the message.
    missingId: {
      id = R.id.antifrostTempItem;
      CKTouchableItem antifrostTempItem = ViewBindings.findChildViewById(rootView, id);
      if (antifrostTempItem == null) {
        break missingId;
      }

      id = R.id.execDeviceItem;
      CKTouchableItem execDeviceItem = ViewBindings.findChildViewById(rootView, id);
      if (execDeviceItem == null) {
        break missingId;
      }

      // navBar is checked third in this file, after the two items before it.
      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.roomTempControllerItem;
      CKTouchableItem roomTempControllerItem = ViewBindings.findChildViewById(rootView, id);
      if (roomTempControllerItem == null) {
        break missingId;
      }

      id = R.id.systemNameItem;
      CKTouchableItem systemNameItem = ViewBindings.findChildViewById(rootView, id);
      if (systemNameItem == null) {
        break missingId;
      }

      id = R.id.tempUnitItem;
      CKTouchableItem tempUnitItem = ViewBindings.findChildViewById(rootView, id);
      if (tempUnitItem == null) {
        break missingId;
      }

      // Called only after all six null checks pass, so no field is set to null.
      return new FragmentThermostatSystemOverviewBinding((ConstraintLayout) rootView,
          antifrostTempItem, execDeviceItem, navBar, roomTempControllerItem, systemNameItem,
          tempUnitItem);
    }
    // Reached only by a break, with id still set to the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
