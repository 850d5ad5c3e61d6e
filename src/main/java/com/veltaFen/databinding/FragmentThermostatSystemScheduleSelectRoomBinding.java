/*
 * Binds the room-selection schedule layout and gives typed access to its ConstraintLayout root,
 * its navigation bar and its room list. Both inflate overloads load the layout and pass the new
 * root to bind. bind looks up each required child by id in a fixed order and stops at the first
 * one that is absent. The constructor is private, so every instance comes from bind and holds both
 * children.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class FragmentThermostatSystemScheduleSelectRoomBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final RecyclerView rvRoomList;

  private FragmentThermostatSystemScheduleSelectRoomBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomNavBar navBar, @NonNull RecyclerView rvRoomList) {
    this.rootView = rootView;
    this.navBar = navBar;
    this.rvRoomList = rvRoomList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThermostatSystemScheduleSelectRoomBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from one and is left detached for
    // the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThermostatSystemScheduleSelectRoomBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed so the inflater returns the layout's own root rather than the parent, which
    // is what bind must receive; attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_thermostat_system_schedule_select_room, parent, false);
    if (attachToParent) {
      // When attachToParent is true the parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThermostatSystemScheduleSelectRoomBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id so it can be reported.
    int id;
    missingId: {
      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.rvRoomList;
      RecyclerView rvRoomList = ViewBindings.findChildViewById(rootView, id);
      if (rvRoomList == null) {
        break missingId;
      }

      return new FragmentThermostatSystemScheduleSelectRoomBinding((ConstraintLayout) rootView,
          navBar, rvRoomList);
    }
    // id still holds the value set just before the failed lookup, so a missing rvRoomList is
    // reported under its own name, ending in id/rvRoomList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
