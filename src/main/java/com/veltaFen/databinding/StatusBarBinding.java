/*
 * Binds the status_bar layout, exposing a LinearLayout root with three icons and four text views.
 * Either inflate overload builds the tree and passes its root to bind. bind looks up all seven
 * children by id and constructs the instance only when every one is found. A missing child ends in
 * a NullPointerException naming the first absent id in lookup order.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class StatusBarBinding implements ViewBinding {
  /**
   * Root returned by getRoot. bind casts the supplied root to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * All three ImageView fields and all four TextView fields are required; bind fails if any one is
   * absent from the tree.
   */
  @NonNull
  public final ImageView bluetoothIcon;

  @NonNull
  public final TextView countText;

  @NonNull
  public final ImageView dndModeIcon;

  @NonNull
  public final TextView periodText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView wifiIcon;

  private StatusBarBinding(@NonNull LinearLayout rootView, @NonNull ImageView bluetoothIcon,
      @NonNull TextView countText, @NonNull ImageView dndModeIcon, @NonNull TextView periodText,
      @NonNull TextView timeText, @NonNull TextView titleText, @NonNull ImageView wifiIcon) {
    this.rootView = rootView;
    this.bluetoothIcon = bluetoothIcon;
    this.countText = countText;
    this.dndModeIcon = dndModeIcon;
    this.periodText = periodText;
    this.timeText = timeText;
    this.titleText = titleText;
    this.wifiIcon = wifiIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatusBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached inflate with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatusBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself. Attaching happens at addView, which requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.status_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatusBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups follow alphabetical field order, from bluetoothIcon to wifiIcon. If countText and
    // wifiIcon are both absent, countText is reported.
    missingId: {
      id = R.id.bluetoothIcon;
      ImageView bluetoothIcon = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothIcon == null) {
        break missingId;
      }

      id = R.id.countText;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.dndModeIcon;
      ImageView dndModeIcon = ViewBindings.findChildViewById(rootView, id);
      if (dndModeIcon == null) {
        break missingId;
      }

      id = R.id.periodText;
      TextView periodText = ViewBindings.findChildViewById(rootView, id);
      if (periodText == null) {
        break missingId;
      }

      id = R.id.timeText;
      // A view with this id whose class is not a TextView fails with a ClassCastException at this
      // assignment.
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.wifiIcon;
      ImageView wifiIcon = ViewBindings.findChildViewById(rootView, id);
      if (wifiIcon == null) {
        break missingId;
      }

      // Reached only after all seven lookups returned non-null views.
      return new StatusBarBinding((LinearLayout) rootView, bluetoothIcon, countText, dndModeIcon,
          periodText, timeText, titleText, wifiIcon);
    }
    // The id left by the last assignment before the break is converted to its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
