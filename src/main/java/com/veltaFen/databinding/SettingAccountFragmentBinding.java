/*
 * Binds the setting_account_fragment layout, which has four CKTouchableItem rows, a text view,
 * three plain View children, and a nested ConstraintLayout. inflate inflates the resource without
 * attaching, optionally adds it to a parent, then calls bind. bind looks up all nine children by
 * ID in declaration order and stops at the first one missing, reporting its resource name in a
 * NullPointerException. A successful bind returns a holder of final references whose root is the
 * layout's own ConstraintLayout.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.veltaFen.R;

public final class SettingAccountFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CKTouchableItem accountAboutCastLayout;

  @NonNull
  public final CKTouchableItem accountAboutCubeLayout;

  @NonNull
  public final TextView accountBottomDesc;

  @NonNull
  public final CKTouchableItem accountHomeNameLayout;

  @NonNull
  public final CKTouchableItem accountNameLayout;

  /**
   * Typed only as View, so it is looked up and null-checked like the others, but no subclass is
   * required.
   */
  @NonNull
  public final View settingAccountAboutCastSplitView;

  /**
   * An inner ConstraintLayout found by ID, separate from rootView, which is the layout's outermost
   * view.
   */
  @NonNull
  public final ConstraintLayout settingAccountConstraintLayout;

  @NonNull
  public final View settingAccountHomeNameSplitView;

  @NonNull
  public final View settingAccountNameSplitView;

  /**
   * Private, so every instance comes from bind with all nine children already found.
   */
  private SettingAccountFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull CKTouchableItem accountAboutCastLayout,
      @NonNull CKTouchableItem accountAboutCubeLayout, @NonNull TextView accountBottomDesc,
      @NonNull CKTouchableItem accountHomeNameLayout, @NonNull CKTouchableItem accountNameLayout,
      @NonNull View settingAccountAboutCastSplitView,
      @NonNull ConstraintLayout settingAccountConstraintLayout,
      @NonNull View settingAccountHomeNameSplitView, @NonNull View settingAccountNameSplitView) {
    this.rootView = rootView;
    this.accountAboutCastLayout = accountAboutCastLayout;
    this.accountAboutCubeLayout = accountAboutCubeLayout;
    this.accountBottomDesc = accountBottomDesc;
    this.accountHomeNameLayout = accountHomeNameLayout;
    this.accountNameLayout = accountNameLayout;
    this.settingAccountAboutCastSplitView = settingAccountAboutCastSplitView;
    this.settingAccountConstraintLayout = settingAccountConstraintLayout;
    this.settingAccountHomeNameSplitView = settingAccountHomeNameSplitView;
    this.settingAccountNameSplitView = settingAccountNameSplitView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingAccountFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to resolve layout params against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingAccountFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root; with true it would return the parent,
    // and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.setting_account_fragment, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingAccountFragmentBinding bind(@NonNull View rootView) {
    // Any missing child breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      // Each lookup first writes its ID into id, so after a break the handler below knows which
      // child was absent; if accountBottomDesc is missing, id is R.id.accountBottomDesc and
      // accountHomeNameLayout onward are never searched.
      id = R.id.accountAboutCastLayout;
      CKTouchableItem accountAboutCastLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountAboutCastLayout == null) {
        break missingId;
      }

      id = R.id.accountAboutCubeLayout;
      CKTouchableItem accountAboutCubeLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountAboutCubeLayout == null) {
        break missingId;
      }

      id = R.id.accountBottomDesc;
      TextView accountBottomDesc = ViewBindings.findChildViewById(rootView, id);
      if (accountBottomDesc == null) {
        break missingId;
      }

      id = R.id.accountHomeNameLayout;
      CKTouchableItem accountHomeNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountHomeNameLayout == null) {
        break missingId;
      }

      id = R.id.accountNameLayout;
      CKTouchableItem accountNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountNameLayout == null) {
        break missingId;
      }

      id = R.id.settingAccountAboutCastSplitView;
      View settingAccountAboutCastSplitView = ViewBindings.findChildViewById(rootView, id);
      if (settingAccountAboutCastSplitView == null) {
        break missingId;
      }

      id = R.id.settingAccountConstraintLayout;
      // Matched by ID under rootView, like every other child.
      ConstraintLayout settingAccountConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingAccountConstraintLayout == null) {
        break missingId;
      }

      id = R.id.settingAccountHomeNameSplitView;
      View settingAccountHomeNameSplitView = ViewBindings.findChildViewById(rootView, id);
      if (settingAccountHomeNameSplitView == null) {
        break missingId;
      }

      id = R.id.settingAccountNameSplitView;
      View settingAccountNameSplitView = ViewBindings.findChildViewById(rootView, id);
      if (settingAccountNameSplitView == null) {
        break missingId;
      }

      // Reached only if all nine lookups succeeded; the cast needs the root to be a
      // ConstraintLayout.
      return new SettingAccountFragmentBinding((ConstraintLayout) rootView,
          accountAboutCastLayout, accountAboutCubeLayout, accountBottomDesc, accountHomeNameLayout,
          accountNameLayout, settingAccountAboutCastSplitView, settingAccountConstraintLayout,
          settingAccountHomeNameSplitView, settingAccountNameSplitView);
    }
    // The resource name gives a readable identifier in the message instead of the raw integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
