/*
 * Binds the fragment_thermostat_room_config_edit layout, a ConstraintLayout root holding a
 * navigation bar, six CKTouchableItem rows and a tip TextView. Both inflate overloads build the
 * view tree and pass its root to bind. bind resolves the eight children one after another by id
 * and builds the binding from them, or throws at the first one absent. Because every row has the
 * same type, only its id tells the rows apart.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class FragmentThermostatRoomConfigEditBinding implements ViewBinding {
  /**
   * Set from the view given to bind, which must be a ConstraintLayout or the cast there fails.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * One of six CKTouchableItem fields. Each is matched to its own id in bind, so if two ids were
   * swapped in the layout, the fields would point at the wrong rows without any error.
   */
  @NonNull
  public final CKTouchableItem hysteresisItem;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final CKTouchableItem radiatorSwitchItem;

  @NonNull
  public final CKTouchableItem roomNameItem;

  @NonNull
  public final CKTouchableItem scheduleItem;

  @NonNull
  public final CKTouchableItem tempRangeItem;

  @NonNull
  public final CKTouchableItem tempSourceItem;

  /**
   * The only plain TextView child. It is looked up last, so it is reported only when all seven
   * earlier views exist.
   */
  @NonNull
  public final TextView tvTRVTip;

  private FragmentThermostatRoomConfigEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull CKTouchableItem hysteresisItem, @NonNull CustomNavBar navBar,
      @NonNull CKTouchableItem radiatorSwitchItem, @NonNull CKTouchableItem roomNameItem,
      @NonNull CKTouchableItem scheduleItem, @NonNull CKTouchableItem tempRangeItem,
      @NonNull CKTouchableItem tempSourceItem, @NonNull TextView tvTRVTip) {
    this.rootView = rootView;
    this.hysteresisItem = hysteresisItem;
    this.navBar = navBar;
    this.radiatorSwitchItem = radiatorSwitchItem;
    this.roomNameItem = roomNameItem;
    this.scheduleItem = scheduleItem;
    this.tempRangeItem = tempRangeItem;
    this.tempSourceItem = tempSourceItem;
    this.tvTRVTip = tvTRVTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThermostatRoomConfigEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, leaving the root without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThermostatRoomConfigEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, so the returned view is the layout root. An attach is
    // done by addView only when requested, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_thermostat_room_config_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThermostatRoomConfigEditBinding bind(@NonNull View rootView) {
    // Holds the id being searched. The order is hysteresisItem, navBar, radiatorSwitchItem,
    // roomNameItem, scheduleItem, tempRangeItem, tempSourceItem, tvTRVTip. For example, if
    // tempRangeItem is absent, the five lookups before it succeed, id stays R.id.tempRangeItem,
    // and tempSourceItem and tvTRVTip are never searched.
    int id;
    missingId: {
      id = R.id.hysteresisItem;
      CKTouchableItem hysteresisItem = ViewBindings.findChildViewById(rootView, id);
      if (hysteresisItem == null) {
        break missingId;
      }

      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.radiatorSwitchItem;
      CKTouchableItem radiatorSwitchItem = ViewBindings.findChildViewById(rootView, id);
      if (radiatorSwitchItem == null) {
        break missingId;
      }

      id = R.id.roomNameItem;
      CKTouchableItem roomNameItem = ViewBindings.findChildViewById(rootView, id);
      if (roomNameItem == null) {
        break missingId;
      }

      id = R.id.scheduleItem;
      CKTouchableItem scheduleItem = ViewBindings.findChildViewById(rootView, id);
      if (scheduleItem == null) {
        break missingId;
      }

      id = R.id.tempRangeItem;
      CKTouchableItem tempRangeItem = ViewBindings.findChildViewById(rootView, id);
      if (tempRangeItem == null) {
        break missingId;
      }

      id = R.id.tempSourceItem;
      CKTouchableItem tempSourceItem = ViewBindings.findChildViewById(rootView, id);
      if (tempSourceItem == null) {
        break missingId;
      }

      id = R.id.tvTRVTip;
      TextView tvTRVTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTRVTip == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed. The argument order must match the
      // constructor's parameters, since six of them share the type CKTouchableItem and a swap
      // would still compile.
      return new FragmentThermostatRoomConfigEditBinding((ConstraintLayout) rootView, hysteresisItem,
          navBar, radiatorSwitchItem, roomNameItem, scheduleItem, tempRangeItem, tempSourceItem,
          tvTRVTip);
    }
    // Resolves the last assigned id, the first missing one, to its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
