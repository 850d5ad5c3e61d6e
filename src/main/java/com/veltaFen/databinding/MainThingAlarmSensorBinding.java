/*
 * Binds the three required views of the main_thing_alarm_sensor layout, whose root is a
 * MaterialCardView. inflate creates the tree and passes it to bind. bind checks centerIcon,
 * statusText and titleText in that order and constructs the instance only when all three exist.
 * Otherwise it throws a NullPointerException that names the first absent id.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;
import com.google.android.material.card.MaterialCardView;

public final class MainThingAlarmSensorBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView centerIcon;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView titleText;

  private MainThingAlarmSensorBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView centerIcon, @NonNull TextView statusText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.centerIcon = centerIcon;
    this.statusText = statusText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static MainThingAlarmSensorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainThingAlarmSensorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the card itself; a given parent
    // only shapes its layout parameters.
    View root = inflater.inflate(R.layout.main_thing_alarm_sensor, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainThingAlarmSensorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.centerIcon;
      ImageView centerIcon = ViewBindings.findChildViewById(rootView, id);
      if (centerIcon == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Fails with a ClassCastException if the layout's root is not a MaterialCardView.
      return new MainThingAlarmSensorBinding((MaterialCardView) rootView, centerIcon, statusText,
          titleText);
    }
    // With centerIcon present but statusText absent, id holds R.id.statusText and its resource
    // name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
