/*
 * Binds the activity_diy_camera_settings layout to typed fields for a delete button, two setting
 * items and a nav bar. inflate builds the tree and calls bind on its root. bind checks each ID in
 * a fixed order and stops at the first one that is missing. The private constructor stores the
 * views only after all four lookups succeed, so every field of a returned binding is non-null.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class ActivityDiyCameraSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button deleteDeviceBtn;

  @NonNull
  public final CKTouchableItem deviceNameSettingOption;

  @NonNull
  public final CustomNavBar diyCameraSettingNavBar;

  @NonNull
  public final CKTouchableItem imagePathSettingOption;

  /**
   * Reachable only through bind, which passes four views it has already checked for null.
   */
  private ActivityDiyCameraSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button deleteDeviceBtn, @NonNull CKTouchableItem deviceNameSettingOption,
      @NonNull CustomNavBar diyCameraSettingNavBar,
      @NonNull CKTouchableItem imagePathSettingOption) {
    this.rootView = rootView;
    this.deleteDeviceBtn = deleteDeviceBtn;
    this.deviceNameSettingOption = deviceNameSettingOption;
    this.diyCameraSettingNavBar = diyCameraSettingNavBar;
    this.imagePathSettingOption = imagePathSettingOption;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDiyCameraSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the caller must add getRoot to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDiyCameraSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root; with true inflate would return the parent. A
    // true attachToParent is handled by addView after inflation.
    View root = inflater.inflate(R.layout.activity_diy_camera_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDiyCameraSettingsBinding bind(@NonNull View rootView) {
    // id is set before each lookup so the failure message names the missing view.
    int id;
    // Labelled block: a null lookup breaks out to the throw with id still set to that view's ID;
    // if all four are found, the return inside exits first.
    missingId: {
      // Lookups run in this order, so when deleteDeviceBtn and imagePathSettingOption are both
      // absent the exception names deleteDeviceBtn.
      id = R.id.deleteDeviceBtn;
      Button deleteDeviceBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteDeviceBtn == null) {
        break missingId;
      }

      // findChildViewById searches only under this rootView. The same ID names used in other
      // layouts therefore resolve to this layout's views.
      id = R.id.deviceNameSettingOption;
      CKTouchableItem deviceNameSettingOption = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameSettingOption == null) {
        break missingId;
      }

      id = R.id.diyCameraSettingNavBar;
      CustomNavBar diyCameraSettingNavBar = ViewBindings.findChildViewById(rootView, id);
      if (diyCameraSettingNavBar == null) {
        break missingId;
      }

      id = R.id.imagePathSettingOption;
      CKTouchableItem imagePathSettingOption = ViewBindings.findChildViewById(rootView, id);
      if (imagePathSettingOption == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout; a layout with another root type throws
      // ClassCastException here.
      return new ActivityDiyCameraSettingsBinding((ConstraintLayout) rootView, deleteDeviceBtn,
          deviceNameSettingOption, diyCameraSettingNavBar, imagePathSettingOption);
    }
    // Turns the numeric ID left by the break into its resource name, e.g. one ending in
    // id/deleteDeviceBtn, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
