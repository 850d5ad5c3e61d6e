/*
 * Binds the ammeter item layout, exposing six LinearLayouts and six TextViews (tvChannel,
 * tvVoltage, tvCurrent, tvRealPower, tvReactivePower, tvApparentPower) under a ConstraintLayout
 * root. Both inflate overloads load the layout and call bind. bind resolves all twelve children by
 * id, one after another, and builds the binding only after the last lookup succeeds. The first
 * absent child aborts the chain and is reported by resource name in a NullPointerException, so a
 * caller never receives a binding with an empty field.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class ItemAmmeterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llApparentPower;

  @NonNull
  public final LinearLayout llCurrent;

  @NonNull
  public final LinearLayout llLine1;

  @NonNull
  public final LinearLayout llReactivePower;

  @NonNull
  public final LinearLayout llRealPower;

  @NonNull
  public final LinearLayout llVoltage;

  @NonNull
  public final TextView tvApparentPower;

  @NonNull
  public final TextView tvChannel;

  @NonNull
  public final TextView tvCurrent;

  @NonNull
  public final TextView tvReactivePower;

  @NonNull
  public final TextView tvRealPower;

  @NonNull
  public final TextView tvVoltage;

  /**
   * Arguments arrive in the same order bind looks them up, all LinearLayouts first and then all
   * TextViews, and each is stored unchanged.
   */
  private ItemAmmeterBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llApparentPower, @NonNull LinearLayout llCurrent,
      @NonNull LinearLayout llLine1, @NonNull LinearLayout llReactivePower,
      @NonNull LinearLayout llRealPower, @NonNull LinearLayout llVoltage,
      @NonNull TextView tvApparentPower, @NonNull TextView tvChannel, @NonNull TextView tvCurrent,
      @NonNull TextView tvReactivePower, @NonNull TextView tvRealPower, @NonNull TextView tvVoltage) {
    this.rootView = rootView;
    this.llApparentPower = llApparentPower;
    this.llCurrent = llCurrent;
    this.llLine1 = llLine1;
    this.llReactivePower = llReactivePower;
    this.llRealPower = llRealPower;
    this.llVoltage = llVoltage;
    this.tvApparentPower = tvApparentPower;
    this.tvChannel = tvChannel;
    this.tvCurrent = tvCurrent;
    this.tvReactivePower = tvReactivePower;
    this.tvRealPower = tvRealPower;
    this.tvVoltage = tvVoltage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAmmeterBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAmmeterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the item's own root, not the parent, for bind
    // to search.
    View root = inflater.inflate(R.layout.item_ammeter, parent, false);
    if (attachToParent) {
      // Adds the root only when asked; parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAmmeterBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id so it can be reported.
    int id;
    missingId: {
      // Lookups follow a fixed order, the six LinearLayouts and then the six TextViews, and that
      // order decides which name is reported when more than one child is missing.
      id = R.id.llApparentPower;
      LinearLayout llApparentPower = ViewBindings.findChildViewById(rootView, id);
      if (llApparentPower == null) {
        break missingId;
      }

      id = R.id.llCurrent;
      LinearLayout llCurrent = ViewBindings.findChildViewById(rootView, id);
      if (llCurrent == null) {
        break missingId;
      }

      id = R.id.llLine1;
      LinearLayout llLine1 = ViewBindings.findChildViewById(rootView, id);
      if (llLine1 == null) {
        break missingId;
      }

      id = R.id.llReactivePower;
      LinearLayout llReactivePower = ViewBindings.findChildViewById(rootView, id);
      if (llReactivePower == null) {
        break missingId;
      }

      id = R.id.llRealPower;
      LinearLayout llRealPower = ViewBindings.findChildViewById(rootView, id);
      if (llRealPower == null) {
        break missingId;
      }

      id = R.id.llVoltage;
      LinearLayout llVoltage = ViewBindings.findChildViewById(rootView, id);
      if (llVoltage == null) {
        break missingId;
      }

      // From here the TextViews are checked; reaching this line means all six LinearLayouts were
      // found.
      id = R.id.tvApparentPower;
      TextView tvApparentPower = ViewBindings.findChildViewById(rootView, id);
      if (tvApparentPower == null) {
        break missingId;
      }

      id = R.id.tvChannel;
      TextView tvChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvChannel == null) {
        break missingId;
      }

      id = R.id.tvCurrent;
      TextView tvCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrent == null) {
        break missingId;
      }

      id = R.id.tvReactivePower;
      TextView tvReactivePower = ViewBindings.findChildViewById(rootView, id);
      if (tvReactivePower == null) {
        break missingId;
      }

      id = R.id.tvRealPower;
      TextView tvRealPower = ViewBindings.findChildViewById(rootView, id);
      if (tvRealPower == null) {
        break missingId;
      }

      id = R.id.tvVoltage;
      TextView tvVoltage = ViewBindings.findChildViewById(rootView, id);
      // Last of the twelve checks; if only tvVoltage is missing, the eleven earlier lookups
      // succeed and id is left at R.id.tvVoltage for the error below.
      if (tvVoltage == null) {
        break missingId;
      }

      // The cast needs the layout's top element to be a ConstraintLayout, or ClassCastException is
      // thrown even after all twelve lookups succeeded.
      return new ItemAmmeterBinding((ConstraintLayout) rootView, llApparentPower, llCurrent,
          llLine1, llReactivePower, llRealPower, llVoltage, tvApparentPower, tvChannel, tvCurrent,
          tvReactivePower, tvRealPower, tvVoltage);
    }
    // For a missing tvVoltage this yields a name ending in id/tvVoltage, which becomes the tail of
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
