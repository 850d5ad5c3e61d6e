/*
 * Binds the settings screen, a ConstraintLayout root holding a RecyclerView list and a
 * CustomNavBar header. Both inflate overloads funnel into bind, which finds the list and then the
 * header and constructs the binding only when both exist. As a result, neither public field is
 * ever null, and the root is exposed only through getRoot.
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

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class ActivitySettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView settingList;

  @NonNull
  public final CustomNavBar settingsHeader;

  private ActivitySettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView settingList, @NonNull CustomNavBar settingsHeader) {
    this.rootView = rootView;
    this.settingList = settingList;
    this.settingsHeader = settingsHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, supplies layout params only; a true attachToParent requires a non-null
    // parent for the addView call.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the error.
    int id;
    // The list is checked first, so when both views are missing the error names settingList.
    missingId: {
      id = R.id.settingList;
      RecyclerView settingList = ViewBindings.findChildViewById(rootView, id);
      if (settingList == null) {
        break missingId;
      }

      id = R.id.settingsHeader;
      CustomNavBar settingsHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingsHeader == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other type throws ClassCastException here.
      return new ActivitySettingBinding((ConstraintLayout) rootView, settingList, settingsHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a layout that has settingList but lacks settingsHeader reaches here with id
    // equal to R.id.settingsHeader, and that resource name ends the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
