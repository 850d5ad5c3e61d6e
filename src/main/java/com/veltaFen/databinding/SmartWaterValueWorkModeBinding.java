/*
 * Binds the smart_water_value_work_mode layout, whose FrameLayout root holds one required text
 * view. Both inflate overloads end in bind.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class SmartWaterValueWorkModeBinding implements ViewBinding {
  /**
   * bind casts the root to FrameLayout, so any other root type fails with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView workModeText;

  private SmartWaterValueWorkModeBinding(@NonNull FrameLayout rootView,
      @NonNull TextView workModeText) {
    this.rootView = rootView;
    this.workModeText = workModeText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartWaterValueWorkModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmartWaterValueWorkModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is not allowed to attach. addView does so only when attachToParent is true,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.smart_water_value_work_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartWaterValueWorkModeBinding bind(@NonNull View rootView) {
    // Holds the single looked-up id, so the message after the block can name it.
    int id;
    missingId: {
      id = R.id.workModeText;
      // findChildViewById searches beneath rootView only. A null result skips the constructor.
      TextView workModeText = ViewBindings.findChildViewById(rootView, id);
      if (workModeText == null) {
        break missingId;
      }

      return new SmartWaterValueWorkModeBinding((FrameLayout) rootView, workModeText);
    }
    // Only workModeText can be named here, since it is the one id looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
