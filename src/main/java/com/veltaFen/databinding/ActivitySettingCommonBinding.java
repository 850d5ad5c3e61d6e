/*
 * Binds the common settings detail screen: a ConstraintLayout root holding a FrameLayout fragment
 * container and a CustomNavBar header. Both inflate overloads end in bind, which resolves the
 * container and then the header. The binding is constructed only if both are found, so the two
 * public fields are never null and the root is reached through getRoot.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class ActivitySettingCommonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final CustomNavBar settingCommonDetailHeader;

  /**
   * Private so instances come only from bind once both views have been checked.
   */
  private ActivitySettingCommonBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull CustomNavBar settingCommonDetailHeader) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.settingCommonDetailHeader = settingCommonDetailHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingCommonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; the parent only lends layout params, and attaching with
    // a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_setting_common, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingCommonBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      // Lookup searches beneath the root only, so an ID carried by the root itself would not be
      // found here.
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.settingCommonDetailHeader;
      // The found view is checked against CustomNavBar on assignment; a view with this ID of
      // another class throws ClassCastException.
      CustomNavBar settingCommonDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingCommonDetailHeader == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivitySettingCommonBinding((ConstraintLayout) rootView, fragmentContainer,
          settingCommonDetailHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Since the container is checked first, a layout missing both views reports fragmentContainer;
    // one missing only the header reports settingCommonDetailHeader.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
