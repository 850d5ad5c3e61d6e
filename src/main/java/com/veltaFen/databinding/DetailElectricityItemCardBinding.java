/*
 * Binds the detail_electricity_item_card layout: a ConstraintLayout root that also serves as the
 * card container, an icon, a LinearLayout, and three DataItemView children named left, center and
 * right. inflate produces the root, optionally attaches it, and calls bind. bind takes the
 * container directly from the root, then looks up the five remaining views by their snake_case
 * ids. The first missing view ends the lookup with a NullPointerException naming it. The container
 * is never looked up by id, so it cannot be reported as missing.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.DataItemView;
import com.veltaFen.R;

public final class DetailElectricityItemCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView, because bind assigns the cast root to both fields.
   */
  @NonNull
  public final ConstraintLayout cartContainer;

  @NonNull
  public final DataItemView dataCenter;

  @NonNull
  public final DataItemView dataLeft;

  @NonNull
  public final DataItemView dataRight;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final LinearLayout llDataContainer;

  /**
   * Receives the root twice, once as rootView and once as cartContainer, so both getRoot() and
   * cartContainer return the same object.
   */
  private DetailElectricityItemCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cartContainer, @NonNull DataItemView dataCenter,
      @NonNull DataItemView dataLeft, @NonNull DataItemView dataRight, @NonNull ImageView ivIcon,
      @NonNull LinearLayout llDataContainer) {
    this.rootView = rootView;
    this.cartContainer = cartContainer;
    this.dataCenter = dataCenter;
    this.dataLeft = dataLeft;
    this.dataRight = dataRight;
    this.ivIcon = ivIcon;
    this.llDataContainer = llDataContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailElectricityItemCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a binding whose root has no parent yet. The caller must place getRoot() in a view
    // tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailElectricityItemCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached. Attaching, if requested, happens only through the
    // explicit addView that follows, which needs a non-null parent.
    View root = inflater.inflate(R.layout.detail_electricity_item_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailElectricityItemCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The container is the root itself, so no lookup is done. A root that is not a
      // ConstraintLayout throws ClassCastException here, before any id is checked.
      ConstraintLayout cartContainer = (ConstraintLayout) rootView;

      // The three DataItemView lookups run center, left, right, which is the order in which
      // absences are reported. This differs from the field order.
      id = R.id.data_center;
      DataItemView dataCenter = ViewBindings.findChildViewById(rootView, id);
      if (dataCenter == null) {
        break missingId;
      }

      id = R.id.data_left;
      DataItemView dataLeft = ViewBindings.findChildViewById(rootView, id);
      if (dataLeft == null) {
        break missingId;
      }

      id = R.id.data_right;
      DataItemView dataRight = ViewBindings.findChildViewById(rootView, id);
      if (dataRight == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      // This is the last check. Reaching the constructor means all five looked-up children exist
      // under rootView.
      id = R.id.ll_data_container;
      LinearLayout llDataContainer = ViewBindings.findChildViewById(rootView, id);
      if (llDataContainer == null) {
        break missingId;
      }

      return new DetailElectricityItemCardBinding((ConstraintLayout) rootView, cartContainer,
          dataCenter, dataLeft, dataRight, ivIcon, llDataContainer);
    }
    // The resource name uses the layout's snake_case entry, e.g. ll_data_container, not the
    // camelCase field name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
