/*
 * Binds the fragment_thermostat_system_import_schedule layout: a root ConstraintLayout, a
 * CustomNavBar and a RecyclerView. The inflate overloads load that layout and pass its root to
 * bind. bind resolves both children by id and returns a populated instance, or throws
 * NullPointerException naming the first id it could not find.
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

public final class FragmentThermostatSystemImportScheduleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final RecyclerView rvScheduleList;

  /**
   * Takes views that bind has already checked for null, so it does no validation of its own.
   */
  private FragmentThermostatSystemImportScheduleBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomNavBar navBar, @NonNull RecyclerView rvScheduleList) {
    this.rootView = rootView;
    this.navBar = navBar;
    this.rvScheduleList = rvScheduleList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThermostatSystemImportScheduleBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThermostatSystemImportScheduleBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the inflater from attaching the view, so the view is never added
    // twice when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_thermostat_system_import_schedule, parent, false);
    // This branch needs a non-null parent, since the one-argument inflate passes null with false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThermostatSystemImportScheduleBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is navBar then rvScheduleList; if both are missing, the message names
    // navBar.
    missingId: {
      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.rvScheduleList;
      RecyclerView rvScheduleList = ViewBindings.findChildViewById(rootView, id);
      if (rvScheduleList == null) {
        break missingId;
      }

      return new FragmentThermostatSystemImportScheduleBinding((ConstraintLayout) rootView, navBar,
          rvScheduleList);
    }
    // getResourceName turns the numeric id into its package:type/name form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
