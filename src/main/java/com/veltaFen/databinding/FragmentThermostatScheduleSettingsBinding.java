/*
 * Binds the fragment_thermostat_schedule_settings layout, a ConstraintLayout root holding add and
 * import buttons, an empty-state container, a navigation bar, a schedule RecyclerView, and a
 * horizontal scroll view with a week-day selector. The inflate overloads build the tree and call
 * bind. bind resolves all seven children by id and then calls the private constructor. A missing
 * child stops bind at once with an exception that names it, so callers never receive a binding
 * with unset views.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.galrenex.nspanelpro.ui.layout.WeekDaySelector;
import com.veltaFen.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentThermostatScheduleSettingsBinding implements ViewBinding {
  /**
   * The bound view cast to ConstraintLayout. It is distinct from emptyContainer, which is a child
   * found by id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnAddSchedule;

  @NonNull
  public final MaterialButton btnImport;

  /**
   * Also a ConstraintLayout, but found by id as a child, so it is never the same object as
   * rootView.
   */
  @NonNull
  public final ConstraintLayout emptyContainer;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final RecyclerView rvSchedules;

  /**
   * Both the scroll view and the selector are held separately, and each must exist on its own for
   * bind to succeed.
   */
  @NonNull
  public final HorizontalScrollView weekDayScrollView;

  @NonNull
  public final WeekDaySelector weekDaySelector;

  private FragmentThermostatScheduleSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnAddSchedule, @NonNull MaterialButton btnImport,
      @NonNull ConstraintLayout emptyContainer, @NonNull CustomNavBar navBar,
      @NonNull RecyclerView rvSchedules, @NonNull HorizontalScrollView weekDayScrollView,
      @NonNull WeekDaySelector weekDaySelector) {
    this.rootView = rootView;
    this.btnAddSchedule = btnAddSchedule;
    this.btnImport = btnImport;
    this.emptyContainer = emptyContainer;
    this.navBar = navBar;
    this.rvSchedules = rvSchedules;
    this.weekDayScrollView = weekDayScrollView;
    this.weekDaySelector = weekDaySelector;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThermostatScheduleSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThermostatScheduleSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached during inflation. With attachToParent true, it is attached by
    // addView below, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_thermostat_schedule_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThermostatScheduleSettingsBinding bind(@NonNull View rootView) {
    // Holds the current lookup id, checked in the order btnAddSchedule, btnImport, emptyContainer,
    // navBar, rvSchedules, weekDayScrollView, weekDaySelector.
    int id;
    missingId: {
      id = R.id.btnAddSchedule;
      MaterialButton btnAddSchedule = ViewBindings.findChildViewById(rootView, id);
      if (btnAddSchedule == null) {
        break missingId;
      }

      id = R.id.btnImport;
      MaterialButton btnImport = ViewBindings.findChildViewById(rootView, id);
      if (btnImport == null) {
        break missingId;
      }

      id = R.id.emptyContainer;
      ConstraintLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyContainer == null) {
        break missingId;
      }

      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.rvSchedules;
      RecyclerView rvSchedules = ViewBindings.findChildViewById(rootView, id);
      if (rvSchedules == null) {
        break missingId;
      }

      id = R.id.weekDayScrollView;
      HorizontalScrollView weekDayScrollView = ViewBindings.findChildViewById(rootView, id);
      if (weekDayScrollView == null) {
        break missingId;
      }

      // Searched from rootView like every other child, so it is found by id even when it sits
      // deeper in the tree, such as inside weekDayScrollView.
      id = R.id.weekDaySelector;
      WeekDaySelector weekDaySelector = ViewBindings.findChildViewById(rootView, id);
      if (weekDaySelector == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. The argument order must follow the
      // constructor, because both buttons share the type MaterialButton.
      return new FragmentThermostatScheduleSettingsBinding((ConstraintLayout) rootView, btnAddSchedule,
          btnImport, emptyContainer, navBar, rvSchedules, weekDayScrollView, weekDaySelector);
    }
    // Reports the first absent view. For example, a layout without btnImport fails here with
    // R.id.btnImport, after btnAddSchedule was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
