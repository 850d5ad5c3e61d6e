/*
 * Binds the smart_water_value_info_block layout: a LinearLayout root holding two info rows and a
 * work-mode view, each of a custom view type. Both inflate overloads end in bind, which finds the
 * three children by id and throws, naming the first absent one.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.details.water_value.view.SmartWaterValueInfoRow;
import com.galrenex.nspanelpro.ui.details.water_value.view.SmartWaterValueWorkMode;
import com.veltaFen.R;

public final class SmartWaterValueInfoBlockBinding implements ViewBinding {
  /**
   * bind casts the supplied root to LinearLayout before storing it here.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Both rows share the SmartWaterValueInfoRow type and differ only in the id used to find them.
   */
  @NonNull
  public final SmartWaterValueInfoRow bottomInfoRow;

  @NonNull
  public final SmartWaterValueInfoRow topInfoRow;

  @NonNull
  public final SmartWaterValueWorkMode workMode;

  private SmartWaterValueInfoBlockBinding(@NonNull LinearLayout rootView,
      @NonNull SmartWaterValueInfoRow bottomInfoRow,
      @NonNull SmartWaterValueInfoRow topInfoRow, @NonNull SmartWaterValueWorkMode workMode) {
    this.rootView = rootView;
    this.bottomInfoRow = bottomInfoRow;
    this.topInfoRow = topInfoRow;
    this.workMode = workMode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartWaterValueInfoBlockBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmartWaterValueInfoBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflater from attaching. With attachToParent true, addView
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.smart_water_value_info_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartWaterValueInfoBlockBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The order is bottomInfoRow, topInfoRow, workMode. With both rows absent, the error names
    // bottomInfoRow.
    missingId: {
      id = R.id.bottomInfoRow;
      SmartWaterValueInfoRow bottomInfoRow = ViewBindings.findChildViewById(rootView, id);
      if (bottomInfoRow == null) {
        break missingId;
      }

      id = R.id.topInfoRow;
      SmartWaterValueInfoRow topInfoRow = ViewBindings.findChildViewById(rootView, id);
      if (topInfoRow == null) {
        break missingId;
      }

      id = R.id.workMode;
      // A view with the workMode id but another class raises a ClassCastException here, not the
      // missing-view exception.
      SmartWaterValueWorkMode workMode = ViewBindings.findChildViewById(rootView, id);
      if (workMode == null) {
        break missingId;
      }

      return new SmartWaterValueInfoBlockBinding((LinearLayout) rootView, bottomInfoRow,
          topInfoRow, workMode);
    }
    // Converts the failing numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
