/*
 * Binds the item_thermostat_system_exec_device_single_channel layout: a FrameLayout root holding a
 * single CKTouchableItem. The inflate overloads build the tree and call bind, which finds the
 * child by id and returns a holder whose item field gives direct access to it.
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

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.veltaFen.R;

/**
 * View Binding class for {@code R.layout.item_thermostat_system_exec_device_single_channel}.
 *
 * <p>Note: The view binding class name is formed by taking the XML file name,
 * removing all underscores and converting to upper camel case, and adding
 * "Binding" at the end.</p>
 */
public final class ItemThermostatSystemExecDeviceSingleChannelBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CKTouchableItem item;

  private ItemThermostatSystemExecDeviceSingleChannelBinding(@NonNull FrameLayout rootView,
      @NonNull CKTouchableItem item) {
    this.rootView = rootView;
    this.item = item;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThermostatSystemExecDeviceSingleChannelBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThermostatSystemExecDeviceSingleChannelBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the returned view as the inflated root. addView then attaches it only
    // when attachToParent is true, and a null parent in that case throws.
    View root = inflater.inflate(R.layout.item_thermostat_system_exec_device_single_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThermostatSystemExecDeviceSingleChannelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.item;
      CKTouchableItem item = ViewBindings.findChildViewById(rootView, id);
      if (item == null) {
        break missingId;
      }

      return new ItemThermostatSystemExecDeviceSingleChannelBinding((FrameLayout) rootView, item);
    }
    // Resolves R.id.item to its resource name so the NullPointerException message says which view
    // is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
