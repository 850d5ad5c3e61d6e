/*
 * Wraps the item_matter_bridge_supported_device_tips layout, whose root is itself a TextView, so
 * the binding holds only that view. inflate creates it and passes it to bind, which rejects null
 * and casts the root to TextView. getRoot returns the same object.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.veltaFen.R;

public final class ItemMatterBridgeSupportedDeviceTipsBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemMatterBridgeSupportedDeviceTipsBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMatterBridgeSupportedDeviceTipsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMatterBridgeSupportedDeviceTipsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_matter_bridge_supported_device_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMatterBridgeSupportedDeviceTipsBinding bind(@NonNull View rootView) {
    // Without this check, a null argument would pass the cast and yield a binding whose getRoot
    // returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemMatterBridgeSupportedDeviceTipsBinding((TextView) rootView);
  }
}
