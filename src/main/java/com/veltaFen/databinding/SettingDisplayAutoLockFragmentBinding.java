/*
 * Wraps the views of the setting_display_auto_lock_fragment layout in one immutable object. The
 * inflate overloads build the view tree and pass its root to bind. bind finds the CustomNavBar and
 * the RecyclerView by id and stores them next to the ConstraintLayout root. A returned object
 * therefore always has both views present.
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

public final class SettingDisplayAutoLockFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomNavBar displayAutoLockDetailHeader;

  @NonNull
  public final RecyclerView displayAutoLockList;

  /**
   * Private, so instances come only from bind after every lookup has succeeded, which keeps all
   * three fields non-null.
   */
  private SettingDisplayAutoLockFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomNavBar displayAutoLockDetailHeader, @NonNull RecyclerView displayAutoLockList) {
    this.rootView = rootView;
    this.displayAutoLockDetailHeader = displayAutoLockDetailHeader;
    this.displayAutoLockList = displayAutoLockList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingDisplayAutoLockFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout parameters from the XML have no container to resolve
    // against, so the caller attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingDisplayAutoLockFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so that layout parameters match it, and the explicit addView below
    // does the attaching. attachToParent true with a null parent therefore throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.setting_display_auto_lock_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingDisplayAutoLockFragmentBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be reported by name.
    int id;
    // Each failed lookup breaks out with id still set to the id that was not found. The return
    // inside the block means the lines after it run only when a view is missing.
    missingId: {
      id = R.id.displayAutoLockDetailHeader;
      CustomNavBar displayAutoLockDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (displayAutoLockDetailHeader == null) {
        break missingId;
      }

      id = R.id.displayAutoLockList;
      RecyclerView displayAutoLockList = ViewBindings.findChildViewById(rootView, id);
      if (displayAutoLockList == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      return new SettingDisplayAutoLockFragmentBinding((ConstraintLayout) rootView,
          displayAutoLockDetailHeader, displayAutoLockList);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the missing view in readable form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
