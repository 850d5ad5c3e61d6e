/*
 * Binds the fragment_thermostat_system_room_list layout: an Empty view, a CustomNavBar and a
 * RecyclerView under a root ConstraintLayout. Both inflate overloads load that layout and then
 * call bind. bind finds the three children in that order and builds the instance only when none is
 * null. Otherwise it throws NullPointerException carrying the resource name of the missing id.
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
import com.galrenex.nspanelpro.ui.layout.Empty;
import com.veltaFen.R;

public final class FragmentThermostatSystemRoomListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Both this view and the list are bound together, and this class sets no visibility on either
   * one.
   */
  @NonNull
  public final Empty emptyBlock;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final RecyclerView rvRoomList;

  private FragmentThermostatSystemRoomListBinding(@NonNull ConstraintLayout rootView,
      @NonNull Empty emptyBlock, @NonNull CustomNavBar navBar,
      @NonNull RecyclerView rvRoomList) {
    this.rootView = rootView;
    this.emptyBlock = emptyBlock;
    this.navBar = navBar;
    this.rvRoomList = rvRoomList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThermostatSystemRoomListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThermostatSystemRoomListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params only, and the view is attached below only if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_thermostat_system_room_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThermostatSystemRoomListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // emptyBlock is looked up first, so a layout missing both it and rvRoomList reports
      // emptyBlock.
      id = R.id.emptyBlock;
      Empty emptyBlock = ViewBindings.findChildViewById(rootView, id);
      if (emptyBlock == null) {
        break missingId;
      }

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

      // The cast requires the inflated or passed root to be a ConstraintLayout.
      return new FragmentThermostatSystemRoomListBinding((ConstraintLayout) rootView, emptyBlock,
          navBar, rvRoomList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
