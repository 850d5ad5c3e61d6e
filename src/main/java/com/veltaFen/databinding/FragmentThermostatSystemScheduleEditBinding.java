/*
 * Binds the fragment_thermostat_system_schedule_edit layout. It holds four CKTouchableItem rows, a
 * MaterialButton, a CustomNavBar and a WeekDaySelector under a root ConstraintLayout. inflate
 * loads the layout and calls bind. bind looks up seven children in the same order as the
 * constructor's parameters. It returns a fully populated instance, or throws NullPointerException
 * naming the first absent id, so the fields are never partly set.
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
import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.galrenex.nspanelpro.ui.layout.WeekDaySelector;
import com.veltaFen.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentThermostatSystemScheduleEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CKTouchableItem allDayItem;

  /**
   * The only MaterialButton here; the other touchable rows are CKTouchableItem instances.
   */
  @NonNull
  public final MaterialButton btnDelete;

  @NonNull
  public final CKTouchableItem endTimeItem;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final CKTouchableItem startTimeItem;

  @NonNull
  public final CKTouchableItem tempItem;

  /**
   * Typed as WeekDaySelector, so the view with this id must be that class or a subclass, or the
   * assignment in bind fails at runtime with ClassCastException.
   */
  @NonNull
  public final WeekDaySelector weekDaySelector;

  private FragmentThermostatSystemScheduleEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull CKTouchableItem allDayItem, @NonNull MaterialButton btnDelete,
      @NonNull CKTouchableItem endTimeItem, @NonNull CustomNavBar navBar,
      @NonNull CKTouchableItem startTimeItem, @NonNull CKTouchableItem tempItem,
      @NonNull WeekDaySelector weekDaySelector) {
    this.rootView = rootView;
    this.allDayItem = allDayItem;
    this.btnDelete = btnDelete;
    this.endTimeItem = endTimeItem;
    this.navBar = navBar;
    this.startTimeItem = startTimeItem;
    this.tempItem = tempItem;
    this.weekDaySelector = weekDaySelector;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThermostatSystemScheduleEditBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThermostatSystemScheduleEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, and the branch below attaches to parent only on request, so the view is
    // never added twice.
    View root = inflater.inflate(R.layout.fragment_thermostat_system_schedule_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThermostatSystemScheduleEditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups follow the constructor's parameter order. For example, if btnDelete and
      // weekDaySelector are both missing, the search stops at btnDelete, the second lookup, and
      // that name is reported.
      id = R.id.allDayItem;
      CKTouchableItem allDayItem = ViewBindings.findChildViewById(rootView, id);
      if (allDayItem == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.endTimeItem;
      CKTouchableItem endTimeItem = ViewBindings.findChildViewById(rootView, id);
      if (endTimeItem == null) {
        break missingId;
      }

      // navBar sits fourth here, so a missing nav bar is reported only when the three views before
      // it exist.
      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.startTimeItem;
      CKTouchableItem startTimeItem = ViewBindings.findChildViewById(rootView, id);
      if (startTimeItem == null) {
        break missingId;
      }

      id = R.id.tempItem;
      CKTouchableItem tempItem = ViewBindings.findChildViewById(rootView, id);
      if (tempItem == null) {
        break missingId;
      }

      // The last lookup; passing it means all seven children were found.
      id = R.id.weekDaySelector;
      WeekDaySelector weekDaySelector = ViewBindings.findChildViewById(rootView, id);
      if (weekDaySelector == null) {
        break missingId;
      }

      // Four arguments share the CKTouchableItem type, so reordering them would still compile but
      // would bind rows to the wrong fields.
      return new FragmentThermostatSystemScheduleEditBinding((ConstraintLayout) rootView, allDayItem,
          btnDelete, endTimeItem, navBar, startTimeItem, tempItem, weekDaySelector);
    }
    // id holds the value set just before the failing null check, and getResourceName renders it as
    // a readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
