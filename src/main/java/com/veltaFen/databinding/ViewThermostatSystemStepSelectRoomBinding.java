/*
 * Binds a layout whose ConstraintLayout root holds one touchable item, found by id. inflate
 * creates the tree and attaches it if asked. bind either returns the binding or throws, naming the
 * missing id.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.veltaFen.R;

public final class ViewThermostatSystemStepSelectRoomBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The lookup's result is assigned without a check, so a view of another type under this id fails
   * with a ClassCastException at the assignment in bind.
   */
  @NonNull
  public final CKTouchableItem roomNameItem;

  private ViewThermostatSystemStepSelectRoomBinding(@NonNull ConstraintLayout rootView,
      @NonNull CKTouchableItem roomNameItem) {
    this.rootView = rootView;
    this.roomNameItem = roomNameItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewThermostatSystemStepSelectRoomBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewThermostatSystemStepSelectRoomBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the parent's layout params on the root and leaves
    // the adding to the branch below.
    View root = inflater.inflate(R.layout.view_thermostat_system_step_select_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewThermostatSystemStepSelectRoomBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.roomNameItem;
      CKTouchableItem roomNameItem = ViewBindings.findChildViewById(rootView, id);
      if (roomNameItem == null) {
        break missingId;
      }

      // Succeeds only when the layout's top view is a ConstraintLayout.
      return new ViewThermostatSystemStepSelectRoomBinding((ConstraintLayout) rootView,
          roomNameItem);
    }
    // Reached only when roomNameItem is absent, since it is the one id checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
