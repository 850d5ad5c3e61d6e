/*
 * Binds the detail_switch_card layout: a LinearLayout root that doubles as the switch container,
 * holding an image and a name text. inflate builds the tree, attaches it to a parent only on
 * request, and calls bind. bind takes the container from the root itself, then looks up the image
 * and the name. If either is absent, it throws a NullPointerException with that id's resource
 * name.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class DetailSwitchCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Always the same object as rootView, since bind assigns the cast root to both fields.
   */
  @NonNull
  public final LinearLayout switchContainer;

  @NonNull
  public final ImageView switchImage;

  @NonNull
  public final TextView switchName;

  private DetailSwitchCardBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout switchContainer, @NonNull ImageView switchImage,
      @NonNull TextView switchName) {
    this.rootView = rootView;
    this.switchContainer = switchContainer;
    this.switchImage = switchImage;
    this.switchName = switchName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailSwitchCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a root without a parent, left for the caller to add to a view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailSwitchCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the return value is always the layout root. A parent given with
    // attachToParent false is used only during inflation.
    View root = inflater.inflate(R.layout.detail_switch_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailSwitchCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taken from the root without an id lookup, so it can never be reported as missing. A
      // non-LinearLayout root throws ClassCastException here first.
      LinearLayout switchContainer = (LinearLayout) rootView;

      // switchImage is checked before switchName. If both are missing, only switchImage is named.
      id = R.id.switchImage;
      ImageView switchImage = ViewBindings.findChildViewById(rootView, id);
      if (switchImage == null) {
        break missingId;
      }

      id = R.id.switchName;
      TextView switchName = ViewBindings.findChildViewById(rootView, id);
      if (switchName == null) {
        break missingId;
      }

      // Passes the root for both rootView and switchContainer, so getRoot() and switchContainer
      // return the same object.
      return new DetailSwitchCardBinding((LinearLayout) rootView, switchContainer, switchImage,
          switchName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
