/*
 * Binds the activity_diy_camera_creator layout to typed fields for its three required views.
 * inflate builds the view tree from the layout and passes its root to bind. bind finds each view
 * by ID under that root, in a fixed order, and only then calls the private constructor. As a
 * result, a binding exists only when every view was found, and a missing ID ends in an exception
 * instead of a partly filled object.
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

public final class ActivityDiyCameraCreatorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CKTouchableItem deviceNameSettingOption;

  @NonNull
  public final CustomNavBar diyCameraCreatorNavBar;

  @NonNull
  public final CKTouchableItem imagePathSettingOption;

  /**
   * Private, so instances come only from bind, which has already rejected any null view; the
   * fields are final and never change after this.
   */
  private ActivityDiyCameraCreatorBinding(@NonNull ConstraintLayout rootView,
      @NonNull CKTouchableItem deviceNameSettingOption,
      @NonNull CustomNavBar diyCameraCreatorNavBar,
      @NonNull CKTouchableItem imagePathSettingOption) {
    this.rootView = rootView;
    this.deviceNameSettingOption = deviceNameSettingOption;
    this.diyCameraCreatorNavBar = diyCameraCreatorNavBar;
    this.imagePathSettingOption = imagePathSettingOption;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDiyCameraCreatorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDiyCameraCreatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true inflate would return the parent, not the layout
    // root that bind needs. Attaching is done by addView below instead, while parent can still
    // supply layout params during inflation.
    View root = inflater.inflate(R.layout.activity_diy_camera_creator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDiyCameraCreatorBinding bind(@NonNull View rootView) {
    // id is set before each lookup so the failure message names the missing view.
    int id;
    // Labelled block: a failed lookup breaks out to the throw below with id still naming that
    // view, while a full match returns from inside, so the throw runs only when a view is missing.
    missingId: {
      id = R.id.deviceNameSettingOption;
      CKTouchableItem deviceNameSettingOption = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameSettingOption == null) {
        break missingId;
      }

      id = R.id.diyCameraCreatorNavBar;
      CustomNavBar diyCameraCreatorNavBar = ViewBindings.findChildViewById(rootView, id);
      if (diyCameraCreatorNavBar == null) {
        break missingId;
      }

      id = R.id.imagePathSettingOption;
      CKTouchableItem imagePathSettingOption = ViewBindings.findChildViewById(rootView, id);
      if (imagePathSettingOption == null) {
        break missingId;
      }

      // The cast expects the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivityDiyCameraCreatorBinding((ConstraintLayout) rootView,
          deviceNameSettingOption, diyCameraCreatorNavBar, imagePathSettingOption);
    }
    // getResourceName turns the numeric ID into its full resource name, so a missing image path
    // item gives a message ending in id/imagePathSettingOption.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
