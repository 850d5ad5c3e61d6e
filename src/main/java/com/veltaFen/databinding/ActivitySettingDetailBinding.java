/*
 * Binds the settings detail screen: a ConstraintLayout root with a FrameLayout fragment container
 * and a CustomNavBar header. Both inflate overloads lead to bind, which finds the container and
 * then the header. The binding is created only when both are found, so neither public field is
 * null and the root is available through getRoot.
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

public final class ActivitySettingDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final CustomNavBar settingDetailHeader;

  /**
   * Private so that only bind, after its null checks, creates instances.
   */
  private ActivitySettingDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull CustomNavBar settingDetailHeader) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.settingDetailHeader = settingDetailHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; when attachToParent is true the parent must be
    // non-null for the addView below.
    View root = inflater.inflate(R.layout.activity_setting_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingDetailBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the error.
    int id;
    // Breaking out of this block skips the constructor, leaving id on the first view that could
    // not be found.
    missingId: {
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.settingDetailHeader;
      CustomNavBar settingDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingDetailHeader == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after both lookups
      // have passed.
      return new ActivitySettingDetailBinding((ConstraintLayout) rootView, fragmentContainer,
          settingDetailHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, with fragmentContainer present but settingDetailHeader absent, id is
    // R.id.settingDetailHeader at the break, and that resource name is appended to the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
