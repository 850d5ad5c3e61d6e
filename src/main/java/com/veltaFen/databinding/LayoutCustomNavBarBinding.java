/*
 * Wraps the layout layout_custom_nav_bar in typed references to nine child views: a left image and
 * its container, a title, right-hand text, and two icon buttons each paired with a LinearLayout
 * holder. inflate creates the tree and passes the root to bind, which checks all nine ids in
 * sequence and constructs an instance only when every one is found. Callers thus get either a
 * complete set of non-null views or an exception naming the first absent one.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class LayoutCustomNavBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnNavLeft;

  @NonNull
  public final ImageButton btnNavOtherRightIcon;

  @NonNull
  public final LinearLayout btnNavOtherRightIconLayout;

  @NonNull
  public final ImageButton btnNavRightIcon;

  @NonNull
  public final LinearLayout btnNavRightIconLayout;

  @NonNull
  public final LinearLayout leftContainer;

  @NonNull
  public final LinearLayout rightLayout;

  @NonNull
  public final TextView tvNavRightText;

  @NonNull
  public final TextView tvNavTitle;

  /**
   * Private, so instances come only from bind, and each public field is final and set once here.
   */
  private LayoutCustomNavBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnNavLeft, @NonNull ImageButton btnNavOtherRightIcon,
      @NonNull LinearLayout btnNavOtherRightIconLayout, @NonNull ImageButton btnNavRightIcon,
      @NonNull LinearLayout btnNavRightIconLayout, @NonNull LinearLayout leftContainer,
      @NonNull LinearLayout rightLayout, @NonNull TextView tvNavRightText,
      @NonNull TextView tvNavTitle) {
    this.rootView = rootView;
    this.btnNavLeft = btnNavLeft;
    this.btnNavOtherRightIcon = btnNavOtherRightIcon;
    this.btnNavOtherRightIconLayout = btnNavOtherRightIconLayout;
    this.btnNavRightIcon = btnNavRightIcon;
    this.btnNavRightIconLayout = btnNavRightIconLayout;
    this.leftContainer = leftContainer;
    this.rightLayout = rightLayout;
    this.tvNavRightText = tvNavRightText;
    this.tvNavTitle = tvNavTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCustomNavBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCustomNavBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false here lets the inflater build the root's layout params from parent without
    // adding it, so the binding is built on the layout root itself; the optional addView follows.
    // With attachToParent true the parent must not be null.
    View root = inflater.inflate(R.layout.layout_custom_nav_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCustomNavBarBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      // Order matters only for error reporting: the nine lookups run top to bottom and the first
      // null stops the chain. If btnNavLeft and btnNavOtherRightIcon exist but
      // btnNavOtherRightIconLayout does not, the third assignment to id is the last one made, so
      // that name appears in the exception.
      id = R.id.btnNavLeft;
      ImageView btnNavLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnNavLeft == null) {
        break missingId;
      }

      id = R.id.btnNavOtherRightIcon;
      // findChildViewById returns the found view cast to the declared type, so these icon views
      // must be ImageButton instances in the layout, or the assignment throws ClassCastException.
      ImageButton btnNavOtherRightIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnNavOtherRightIcon == null) {
        break missingId;
      }

      id = R.id.btnNavOtherRightIconLayout;
      LinearLayout btnNavOtherRightIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnNavOtherRightIconLayout == null) {
        break missingId;
      }

      id = R.id.btnNavRightIcon;
      ImageButton btnNavRightIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnNavRightIcon == null) {
        break missingId;
      }

      id = R.id.btnNavRightIconLayout;
      LinearLayout btnNavRightIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnNavRightIconLayout == null) {
        break missingId;
      }

      id = R.id.leftContainer;
      LinearLayout leftContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftContainer == null) {
        break missingId;
      }

      id = R.id.rightLayout;
      LinearLayout rightLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightLayout == null) {
        break missingId;
      }

      id = R.id.tvNavRightText;
      TextView tvNavRightText = ViewBindings.findChildViewById(rootView, id);
      if (tvNavRightText == null) {
        break missingId;
      }

      id = R.id.tvNavTitle;
      TextView tvNavTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNavTitle == null) {
        break missingId;
      }

      // All nine references are passed in the same order as the constructor's parameters, and the
      // root must be a ConstraintLayout for the cast to hold.
      return new LayoutCustomNavBarBinding((ConstraintLayout) rootView, btnNavLeft,
          btnNavOtherRightIcon, btnNavOtherRightIconLayout, btnNavRightIcon, btnNavRightIconLayout,
          leftContainer, rightLayout, tvNavRightText, tvNavTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
