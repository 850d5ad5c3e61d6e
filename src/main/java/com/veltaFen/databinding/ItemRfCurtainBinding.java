/*
 * Binds the item_rf_curtain layout: a ConstraintLayout root with a nested buttonsContainer, an
 * itemName label, and three image-and-text pairs for open, pause and close. bind() resolves all
 * eight children by ID and returns only once every one is found. Otherwise it throws with the
 * resource name of the first one missing. The inflate overloads create the tree and hand it to
 * bind().
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class ItemRfCurtainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout buttonsContainer;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivOpen;

  @NonNull
  public final ImageView ivPause;

  @NonNull
  public final TextView tvClose;

  @NonNull
  public final TextView tvOpen;

  @NonNull
  public final TextView tvPause;

  private ItemRfCurtainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout buttonsContainer, @NonNull TextView itemName,
      @NonNull ImageView ivClose, @NonNull ImageView ivOpen, @NonNull ImageView ivPause,
      @NonNull TextView tvClose, @NonNull TextView tvOpen, @NonNull TextView tvPause) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.itemName = itemName;
    this.ivClose = ivClose;
    this.ivOpen = ivOpen;
    this.ivPause = ivPause;
    this.tvClose = tvClose;
    this.tvOpen = tvOpen;
    this.tvPause = tvPause;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRfCurtainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRfCurtainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached so that parent can still supply layout params. It is added to
    // parent only on request, and parent must then be non-null.
    View root = inflater.inflate(R.layout.item_rf_curtain, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRfCurtainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The order of lookups matters only for error reporting. buttonsContainer comes first, then
    // itemName, then the ImageViews for close, open and pause, then the TextViews in the same
    // order. The first null breaks out with id still holding that child's ID.
    missingId: {
      id = R.id.buttonsContainer;
      ConstraintLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.itemName;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      // The search covers the root's descendants at any depth, so these views are found even when
      // nested inside buttonsContainer rather than placed directly under the root.
      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivOpen;
      ImageView ivOpen = ViewBindings.findChildViewById(rootView, id);
      if (ivOpen == null) {
        break missingId;
      }

      id = R.id.ivPause;
      ImageView ivPause = ViewBindings.findChildViewById(rootView, id);
      if (ivPause == null) {
        break missingId;
      }

      id = R.id.tvClose;
      TextView tvClose = ViewBindings.findChildViewById(rootView, id);
      if (tvClose == null) {
        break missingId;
      }

      id = R.id.tvOpen;
      TextView tvOpen = ViewBindings.findChildViewById(rootView, id);
      if (tvOpen == null) {
        break missingId;
      }

      id = R.id.tvPause;
      TextView tvPause = ViewBindings.findChildViewById(rootView, id);
      if (tvPause == null) {
        break missingId;
      }

      // Every field is set from a lookup already checked for null, which is what lets the public
      // fields carry @NonNull. The root must be a ConstraintLayout.
      return new ItemRfCurtainBinding((ConstraintLayout) rootView, buttonsContainer, itemName,
          ivClose, ivOpen, ivPause, tvClose, tvOpen, tvPause);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
