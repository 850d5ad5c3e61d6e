/*
 * Binds the add-device screen's layout to typed fields. inflate builds the tree from
 * R.layout.activity_add_device and passes it to bind, which finds the nav bar, the description
 * text and the fragment container by ID and throws if any is absent. The root must be a
 * ConstraintLayout and is exposed through both getRoot and the main field.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class ActivityAddDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomNavBar addDeviceDetailHeader;

  @NonNull
  public final TextView desc;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * This field is not looked up: bind sets it to the root view itself, so main and getRoot return
   * the same object.
   */
  @NonNull
  public final ConstraintLayout main;

  private ActivityAddDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomNavBar addDeviceDetailHeader, @NonNull TextView desc,
      @NonNull FrameLayout fragmentContainer, @NonNull ConstraintLayout main) {
    this.rootView = rootView;
    this.addDeviceDetailHeader = addDeviceDetailHeader;
    this.desc = desc;
    this.fragmentContainer = fragmentContainer;
    this.main = main;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so its layout params come from parent. It is
    // attached only through addView when attachToParent is true, and then bind runs on the new
    // root.
    View root = inflater.inflate(R.layout.activity_add_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddDeviceBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported below.
    int id;
    missingId: {
      id = R.id.addDeviceDetailHeader;
      CustomNavBar addDeviceDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (addDeviceDetailHeader == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      // The resource ID uses the underscore name while the field is called fragmentContainer.
      // Renaming the ID in the layout means changing this constant.
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      ConstraintLayout main = (ConstraintLayout) rootView;

      return new ActivityAddDeviceBinding((ConstraintLayout) rootView, addDeviceDetailHeader, desc,
          fragmentContainer, main);
    }
    // This is reached only when a lookup breaks out, and id then holds that lookup's ID. For
    // example, it holds R.id.desc if the header was found but the description was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
