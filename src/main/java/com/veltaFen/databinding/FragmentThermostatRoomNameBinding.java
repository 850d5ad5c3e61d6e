/*
 * Binds the fragment_thermostat_room_name layout, a ConstraintLayout root with a navigation bar
 * and an EditText for the room name. The inflate overloads create the root and hand it to bind.
 * bind finds both children by id and returns the binding, or throws naming the first one that is
 * missing.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class FragmentThermostatRoomNameBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind obtains it by casting its argument to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomNavBar navBar;

  /**
   * Holds the editable field itself, so reading or setting its text goes straight through this
   * reference.
   */
  @NonNull
  public final EditText roomName;

  private FragmentThermostatRoomNameBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomNavBar navBar, @NonNull EditText roomName) {
    this.rootView = rootView;
    this.navBar = navBar;
    this.roomName = roomName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThermostatRoomNameBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false: the root is neither attached nor given parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThermostatRoomNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes layout params. Attaching happens through addView below and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_thermostat_room_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThermostatRoomNameBinding bind(@NonNull View rootView) {
    // Assigned before each of the two lookups. If navBar is missing, roomName is not searched and
    // the message names navBar.
    int id;
    missingId: {
      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.roomName;
      EditText roomName = ViewBindings.findChildViewById(rootView, id);
      if (roomName == null) {
        break missingId;
      }

      return new FragmentThermostatRoomNameBinding((ConstraintLayout) rootView, navBar, roomName);
    }
    // Only reachable by break, with id set to the missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
