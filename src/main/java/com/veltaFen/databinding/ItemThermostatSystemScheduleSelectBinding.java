/*
 * Binds the item_thermostat_system_schedule_select layout: a selection ImageView and four
 * TextViews under a ConstraintLayout root. The inflate overloads build the tree and call bind,
 * which resolves all five children by id in declaration order and only then constructs the
 * immutable holder. The first absent child aborts binding with an exception naming its id.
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
 * View Binding class for {@code R.layout.item_thermostat_system_schedule_select}.
 *
 * <p>Note: The view binding class name is formed by taking the XML file name,
 * removing all underscores and converting to upper camel case, and adding
 * "Binding" at the end.</p>
 */
public final class ItemThermostatSystemScheduleSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivSelectIcon;

  @NonNull
  public final TextView tvScheduleDay;

  @NonNull
  public final TextView tvScheduleName;

  @NonNull
  public final TextView tvScheduleTemp;

  @NonNull
  public final TextView tvScheduleTime;

  /**
   * Four parameters share the TextView type, so their order must match the argument order in bind
   * exactly. A swap would compile but would bind the wrong views to the fields.
   */
  private ItemThermostatSystemScheduleSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivSelectIcon, @NonNull TextView tvScheduleDay,
      @NonNull TextView tvScheduleName, @NonNull TextView tvScheduleTemp,
      @NonNull TextView tvScheduleTime) {
    this.rootView = rootView;
    this.ivSelectIcon = ivSelectIcon;
    this.tvScheduleDay = tvScheduleDay;
    this.tvScheduleName = tvScheduleName;
    this.tvScheduleTemp = tvScheduleTemp;
    this.tvScheduleTime = tvScheduleTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThermostatSystemScheduleSelectBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without container layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThermostatSystemScheduleSelectBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that inflate returns the inflated root rather than parent, which bind
    // needs. The addView below attaches the root only when requested, and then parent must be
    // non-null.
    View root = inflater.inflate(R.layout.item_thermostat_system_schedule_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThermostatSystemScheduleSelectBinding bind(@NonNull View rootView) {
    int id;
    // If tvScheduleDay is missing, the second lookup breaks out with id equal to
    // R.id.tvScheduleDay. The three later lookups never run, and the ivSelectIcon already found is
    // dropped along with the failed binding.
    missingId: {
      id = R.id.ivSelectIcon;
      ImageView ivSelectIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectIcon == null) {
        break missingId;
      }

      id = R.id.tvScheduleDay;
      TextView tvScheduleDay = ViewBindings.findChildViewById(rootView, id);
      if (tvScheduleDay == null) {
        break missingId;
      }

      id = R.id.tvScheduleName;
      TextView tvScheduleName = ViewBindings.findChildViewById(rootView, id);
      if (tvScheduleName == null) {
        break missingId;
      }

      id = R.id.tvScheduleTemp;
      TextView tvScheduleTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvScheduleTemp == null) {
        break missingId;
      }

      id = R.id.tvScheduleTime;
      TextView tvScheduleTime = ViewBindings.findChildViewById(rootView, id);
      if (tvScheduleTime == null) {
        break missingId;
      }

      return new ItemThermostatSystemScheduleSelectBinding((ConstraintLayout) rootView,
          ivSelectIcon, tvScheduleDay, tvScheduleName, tvScheduleTemp, tvScheduleTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
