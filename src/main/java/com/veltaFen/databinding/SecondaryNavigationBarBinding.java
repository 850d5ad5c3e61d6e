/*
 * Binds the secondary_navigation_bar layout: a RelativeLayout root holding an ImageView and a
 * TextView. inflate builds the tree and calls bind, which resolves the children and then calls the
 * private constructor. Callers therefore get either a complete binding or an exception.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class SecondaryNavigationBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same object as rootView, because bind sets both from the root.
   */
  @NonNull
  public final RelativeLayout customNavBar;

  @NonNull
  public final ImageView rightBtn;

  @NonNull
  public final TextView tvTitle;

  private SecondaryNavigationBarBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout customNavBar, @NonNull ImageView rightBtn,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.customNavBar = customNavBar;
    this.rightBtn = rightBtn;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SecondaryNavigationBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SecondaryNavigationBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.secondary_navigation_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SecondaryNavigationBarBinding bind(@NonNull View rootView) {
    // The root itself serves as customNavBar, so it is cast rather than looked up. A root of
    // another type throws ClassCastException here, before any child search.
    RelativeLayout customNavBar = (RelativeLayout) rootView;

    int id;
    missingId: {
      // Ids are tried in the order rightBtn, then tvTitle. The first one not found breaks out with
      // id still set to it, and that id's resource name goes into the NullPointerException
      // message.
      id = R.id.rightBtn;
      ImageView rightBtn = ViewBindings.findChildViewById(rootView, id);
      if (rightBtn == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new SecondaryNavigationBarBinding((RelativeLayout) rootView, customNavBar, rightBtn,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
