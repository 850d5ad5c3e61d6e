/*
 * Binds the item_thermostat_system_exec_device_multi_channel layout, a FrameLayout root wrapping
 * one CKFoldTouchableItem. inflate creates the view tree from the layout and defers to bind, which
 * locates foldItem by id and returns a holder exposing it. If foldItem is absent, bind throws
 * instead.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKFoldTouchableItem;
import com.veltaFen.R;

/**
 * View Binding class for {@code R.layout.item_thermostat_system_exec_device_multi_channel}.
 *
 * <p>Note: The view binding class name is formed by taking the XML file name,
 * removing all underscores and converting to upper camel case, and adding
 * "Binding" at the end.</p>
 */
public final class ItemThermostatSystemExecDeviceMultiChannelBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CKFoldTouchableItem foldItem;

  private ItemThermostatSystemExecDeviceMultiChannelBinding(@NonNull FrameLayout rootView,
      @NonNull CKFoldTouchableItem foldItem) {
    this.rootView = rootView;
    this.foldItem = foldItem;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThermostatSystemExecDeviceMultiChannelBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThermostatSystemExecDeviceMultiChannelBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own root, which bind needs. The optional
    // addView that follows attaches it to parent, which then must not be null.
    View root = inflater.inflate(R.layout.item_thermostat_system_exec_device_multi_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThermostatSystemExecDeviceMultiChannelBinding bind(@NonNull View rootView) {
    int id;
    // With a single required view, the labeled block exits early only when foldItem is missing, so
    // id is always R.id.foldItem on the error path.
    missingId: {
      id = R.id.foldItem;
      CKFoldTouchableItem foldItem = ViewBindings.findChildViewById(rootView, id);
      if (foldItem == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails with ClassCastException here, not with the
      // missing-view message.
      return new ItemThermostatSystemExecDeviceMultiChannelBinding((FrameLayout) rootView, foldItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
