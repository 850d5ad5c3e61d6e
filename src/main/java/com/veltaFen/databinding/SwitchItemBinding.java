/*
 * Binds the switch_item layout, whose root card is also exposed as the switchItem field, plus an
 * ImageView and a TextView found by id. inflate creates the tree and hands its root to bind. bind
 * resolves ivOutletIcon and then tvOutletStatus, throwing a NullPointerException with the first
 * missing id's name. Otherwise it returns a holder of fixed references.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;
import com.google.android.material.card.MaterialCardView;

public final class SwitchItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView ivOutletIcon;

  /**
   * The same object that getRoot returns; bind takes it straight from rootView instead of
   * searching by id.
   */
  @NonNull
  public final MaterialCardView switchItem;

  @NonNull
  public final TextView tvOutletStatus;

  private SwitchItemBinding(@NonNull MaterialCardView rootView, @NonNull ImageView ivOutletIcon,
      @NonNull MaterialCardView switchItem, @NonNull TextView tvOutletStatus) {
    this.rootView = rootView;
    this.ivOutletIcon = ivOutletIcon;
    this.switchItem = switchItem;
    this.tvOutletStatus = tvOutletStatus;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwitchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below so that bind receives the card root. A true attachToParent
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.switch_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitchItemBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.ivOutletIcon;
      ImageView ivOutletIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivOutletIcon == null) {
        break missingId;
      }

      // No lookup or null check happens here; the root is reused. A root that is not a
      // MaterialCardView throws ClassCastException at this point, before tvOutletStatus is
      // checked.
      MaterialCardView switchItem = (MaterialCardView) rootView;

      id = R.id.tvOutletStatus;
      TextView tvOutletStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvOutletStatus == null) {
        break missingId;
      }

      return new SwitchItemBinding((MaterialCardView) rootView, ivOutletIcon, switchItem,
          tvOutletStatus);
    }
    // Reached only after a break, with id still holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
