/*
 * Binds the item_thermostat_system_panel_room_card layout: a status ImageView, a ProgressBar and
 * four TextViews under a ConstraintLayout root. inflate creates the views, and bind resolves all
 * six children by id in a set order, building the holder only when every one is found. Callers
 * then update the card through the public final fields without further lookups. The first missing
 * child aborts binding with an exception naming its id.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

/**
 * View Binding class for {@code R.layout.item_thermostat_system_panel_room_card}.
 *
 * <p>Note: The view binding class name is formed by taking the XML file name,
 * removing all underscores and converting to upper camel case, and adding
 * "Binding" at the end.</p>
 */
public final class ItemThermostatSystemPanelRoomCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivRoomStatus;

  @NonNull
  public final ProgressBar retryingBar;

  @NonNull
  public final TextView tvRoomName;

  @NonNull
  public final TextView tvRoomStatus;

  @NonNull
  public final TextView tvSyncTimeDesc;

  @NonNull
  public final TextView tvTargetDesc;

  /**
   * The parameter order matches the order in which bind passes the views. Swapping two TextView
   * parameters here or at the call would still compile but would bind the wrong views to the
   * fields.
   */
  private ItemThermostatSystemPanelRoomCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivRoomStatus, @NonNull ProgressBar retryingBar,
      @NonNull TextView tvRoomName, @NonNull TextView tvRoomStatus,
      @NonNull TextView tvSyncTimeDesc, @NonNull TextView tvTargetDesc) {
    this.rootView = rootView;
    this.ivRoomStatus = ivRoomStatus;
    this.retryingBar = retryingBar;
    this.tvRoomName = tvRoomName;
    this.tvRoomStatus = tvRoomStatus;
    this.tvSyncTimeDesc = tvSyncTimeDesc;
    this.tvTargetDesc = tvTargetDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThermostatSystemPanelRoomCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThermostatSystemPanelRoomCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false, so inflate returns the card root rather than parent, while parent still
    // supplies layout params. addView below attaches the root only on request and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_thermostat_system_panel_room_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThermostatSystemPanelRoomCardBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each of the six lookups, so after a break it names the failing view.
    // For example, a layout lacking retryingBar stops at the second lookup and reports
    // R.id.retryingBar, and the four text views are never searched.
    missingId: {
      id = R.id.ivRoomStatus;
      ImageView ivRoomStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivRoomStatus == null) {
        break missingId;
      }

      id = R.id.retryingBar;
      ProgressBar retryingBar = ViewBindings.findChildViewById(rootView, id);
      if (retryingBar == null) {
        break missingId;
      }

      id = R.id.tvRoomName;
      TextView tvRoomName = ViewBindings.findChildViewById(rootView, id);
      if (tvRoomName == null) {
        break missingId;
      }

      id = R.id.tvRoomStatus;
      TextView tvRoomStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvRoomStatus == null) {
        break missingId;
      }

      id = R.id.tvSyncTimeDesc;
      TextView tvSyncTimeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncTimeDesc == null) {
        break missingId;
      }

      id = R.id.tvTargetDesc;
      TextView tvTargetDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetDesc == null) {
        break missingId;
      }

      return new ItemThermostatSystemPanelRoomCardBinding((ConstraintLayout) rootView, ivRoomStatus,
          retryingBar, tvRoomName, tvRoomStatus, tvSyncTimeDesc, tvTargetDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
