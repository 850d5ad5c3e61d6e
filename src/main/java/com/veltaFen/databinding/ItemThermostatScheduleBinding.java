/*
 * Binds the item_thermostat_schedule layout: one ImageView and three TextViews under a
 * ConstraintLayout root. The inflate overloads funnel into bind, which looks up the four children
 * in a fixed order and constructs the holder only when all are present. Callers read the public
 * final fields to fill the row.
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
 * View Binding class for {@code R.layout.item_thermostat_schedule}.
 *
 * <p>Note: The view binding class name is formed by taking the XML file name,
 * removing all underscores and converting to upper camel case, and adding
 * "Binding" at the end.</p>
 */
public final class ItemThermostatScheduleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivScheduleIcon;

  @NonNull
  public final TextView tvScheduleName;

  @NonNull
  public final TextView tvScheduleTemp;

  @NonNull
  public final TextView tvScheduleTime;

  private ItemThermostatScheduleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivScheduleIcon, @NonNull TextView tvScheduleName,
      @NonNull TextView tvScheduleTemp, @NonNull TextView tvScheduleTime) {
    this.rootView = rootView;
    this.ivScheduleIcon = ivScheduleIcon;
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
  public static ItemThermostatScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThermostatScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in the inflater call, because with attach true the inflater returns
    // the parent instead of the inflated root, and bind needs the root. Attaching, when requested,
    // happens through addView.
    View root = inflater.inflate(R.layout.item_thermostat_schedule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThermostatScheduleBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first and breaks out on null, so the first missing view stops the
    // search. If ivScheduleIcon and tvScheduleName are found but tvScheduleTemp is not, id still
    // holds R.id.tvScheduleTemp and the exception names it, while tvScheduleTime is never looked
    // up.
    missingId: {
      id = R.id.ivScheduleIcon;
      ImageView ivScheduleIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivScheduleIcon == null) {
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

      return new ItemThermostatScheduleBinding((ConstraintLayout) rootView, ivScheduleIcon,
          tvScheduleName, tvScheduleTemp, tvScheduleTime);
    }
    // Reached only through a break, after a lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
