/*
 * Binds the activity_login layout to typed fields for its ten views. These are a QR image and its
 * frame with mask text, a don't-remind block with its check icon and label, a nav bar, and three
 * tip texts. inflate builds the view tree and passes its root to bind. bind finds every view by ID
 * under that root, in a fixed order. Only when all ten are present does it create the binding, and
 * otherwise it throws on the first one missing.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A LinearLayout holding the check icon and label; bind looks each of the three up separately by
   * ID, so all three must exist.
   */
  @NonNull
  public final LinearLayout dontRemindBlock;

  @NonNull
  public final ImageView ivDontRemindCheck;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final CustomNavBar navBar;

  /**
   * Must be a FrameLayout in the layout, since the lookup casts to this type and throws
   * ClassCastException on any other class.
   */
  @NonNull
  public final FrameLayout qrLayout;

  @NonNull
  public final TextView qrMaskText;

  @NonNull
  public final TextView tvDontRemind;

  @NonNull
  public final TextView tvSignInTip;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView unConnectWifi;

  /**
   * Eleven parameters in bind's argument order. Five are TextViews in a row, so swapping two of
   * them would compile without error.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout dontRemindBlock, @NonNull ImageView ivDontRemindCheck,
      @NonNull ImageView ivQrCode, @NonNull CustomNavBar navBar, @NonNull FrameLayout qrLayout,
      @NonNull TextView qrMaskText, @NonNull TextView tvDontRemind,
      @NonNull TextView tvSignInTip, @NonNull TextView tvTip, @NonNull TextView unConnectWifi) {
    this.rootView = rootView;
    this.dontRemindBlock = dontRemindBlock;
    this.ivDontRemindCheck = ivDontRemindCheck;
    this.ivQrCode = ivQrCode;
    this.navBar = navBar;
    this.qrLayout = qrLayout;
    this.qrMaskText = qrMaskText;
    this.tvDontRemind = tvDontRemind;
    this.tvSignInTip = tvSignInTip;
    this.tvTip = tvTip;
    this.unConnectWifi = unConnectWifi;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the root is detached and gets no layout params from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the inflated layout root, which bind searches; with true
    // inflate would return the parent. addView covers a true attachToParent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // id is set before each lookup so the failure message names the missing view.
    int id;
    // Labelled block: a null lookup breaks out with id still set to that view's resource, and a
    // full match returns from inside, so the throw runs only when a view is missing.
    missingId: {
      // Checks run in this order and stop at the first null. With tvTip and unConnectWifi both
      // missing, the message names tvTip.
      id = R.id.dontRemindBlock;
      LinearLayout dontRemindBlock = ViewBindings.findChildViewById(rootView, id);
      if (dontRemindBlock == null) {
        break missingId;
      }

      id = R.id.ivDontRemindCheck;
      ImageView ivDontRemindCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivDontRemindCheck == null) {
        break missingId;
      }

      id = R.id.ivQrCode;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      // Lookup is scoped to this rootView. The navBar ID also used in other layouts resolves here
      // only to this layout's nav bar.
      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.qrLayout;
      FrameLayout qrLayout = ViewBindings.findChildViewById(rootView, id);
      if (qrLayout == null) {
        break missingId;
      }

      id = R.id.qrMaskText;
      TextView qrMaskText = ViewBindings.findChildViewById(rootView, id);
      if (qrMaskText == null) {
        break missingId;
      }

      id = R.id.tvDontRemind;
      TextView tvDontRemind = ViewBindings.findChildViewById(rootView, id);
      if (tvDontRemind == null) {
        break missingId;
      }

      id = R.id.tvSignInTip;
      TextView tvSignInTip = ViewBindings.findChildViewById(rootView, id);
      if (tvSignInTip == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.unConnectWifi;
      TextView unConnectWifi = ViewBindings.findChildViewById(rootView, id);
      if (unConnectWifi == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout; a different top element type in the layout throws
      // ClassCastException here.
      return new ActivityLoginBinding((ConstraintLayout) rootView, dontRemindBlock, ivDontRemindCheck,
          ivQrCode, navBar, qrLayout, qrMaskText, tvDontRemind, tvSignInTip, tvTip, unConnectWifi);
    }
    // getResourceName turns the ID left by the break into a full resource name, e.g. one ending in
    // id/unConnectWifi, for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
