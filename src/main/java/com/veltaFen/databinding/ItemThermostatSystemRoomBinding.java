/*
 * Binds the item_thermostat_system_room layout: an arrow ImageView and five TextViews under a
 * ConstraintLayout root. inflate builds the views and passes the root to bind, which looks up the
 * six children in order and returns the holder only when all exist. Otherwise bind throws an
 * exception naming the first absent id.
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

/**
 * View Binding class for {@code R.layout.item_thermostat_system_room}.
 *
 * <p>Note: The view binding class name is formed by taking the XML file name,
 * removing all underscores and converting to upper camel case, and adding
 * "Binding" at the end.</p>
 */
public final class ItemThermostatSystemRoomBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivArrow;

  /**
   * ivExecDevice, ivExecDeviceTitle, ivTempSource and ivTempSourceTitle are all declared as
   * TextView. The generic lookup in bind casts each found view to TextView, so changing a widget's
   * type in the layout means changing the type here as well.
   */
  @NonNull
  public final TextView ivExecDevice;

  @NonNull
  public final TextView ivExecDeviceTitle;

  @NonNull
  public final TextView ivTempSource;

  @NonNull
  public final TextView ivTempSourceTitle;

  @NonNull
  public final TextView tvRoomName;

  /**
   * The parameter order must match the argument order at the single call in bind. Several
   * parameters share the TextView type, so a swapped pair would compile but bind the wrong views
   * to the fields.
   */
  private ItemThermostatSystemRoomBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivArrow, @NonNull TextView ivExecDevice,
      @NonNull TextView ivExecDeviceTitle, @NonNull TextView ivTempSource,
      @NonNull TextView ivTempSourceTitle, @NonNull TextView tvRoomName) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.ivExecDevice = ivExecDevice;
    this.ivExecDeviceTitle = ivExecDeviceTitle;
    this.ivTempSource = ivTempSource;
    this.ivTempSourceTitle = ivTempSourceTitle;
    this.tvRoomName = tvRoomName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThermostatSystemRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThermostatSystemRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that inflate returns the inflated root, not parent, for bind. The
    // explicit addView performs the attach when requested and fails on a null parent.
    View root = inflater.inflate(R.layout.item_thermostat_system_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThermostatSystemRoomBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in a fixed order, and each one sets id before searching. If ivTempSource is
    // missing, the block exits with id equal to R.id.ivTempSource, and ivTempSourceTitle and
    // tvRoomName are never searched.
    missingId: {
      id = R.id.ivArrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.ivExecDevice;
      TextView ivExecDevice = ViewBindings.findChildViewById(rootView, id);
      if (ivExecDevice == null) {
        break missingId;
      }

      id = R.id.ivExecDeviceTitle;
      TextView ivExecDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (ivExecDeviceTitle == null) {
        break missingId;
      }

      id = R.id.ivTempSource;
      TextView ivTempSource = ViewBindings.findChildViewById(rootView, id);
      if (ivTempSource == null) {
        break missingId;
      }

      id = R.id.ivTempSourceTitle;
      TextView ivTempSourceTitle = ViewBindings.findChildViewById(rootView, id);
      if (ivTempSourceTitle == null) {
        break missingId;
      }

      id = R.id.tvRoomName;
      TextView tvRoomName = ViewBindings.findChildViewById(rootView, id);
      if (tvRoomName == null) {
        break missingId;
      }

      return new ItemThermostatSystemRoomBinding((ConstraintLayout) rootView, ivArrow, ivExecDevice,
          ivExecDeviceTitle, ivTempSource, ivTempSourceTitle, tvRoomName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
