/*
 * Binds a view inflated from R.layout.main_thing_illumination_sensor, a MaterialCardView root
 * holding three TextViews: a title, a value and a unit. Both inflate overloads end in bind, which
 * looks up each TextView by ID and builds the instance only when all three are present. If any is
 * missing, bind throws a NullPointerException naming it.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;
import com.google.android.material.card.MaterialCardView;

public final class MainThingIlluminationSensorBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView illuminationText;

  @NonNull
  public final TextView illuminationUnitText;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so bind is the only way to obtain an instance.
   */
  private MainThingIlluminationSensorBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView illuminationText, @NonNull TextView illuminationUnitText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.illuminationText = illuminationText;
    this.illuminationUnitText = illuminationUnitText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static MainThingIlluminationSensorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the root unattached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainThingIlluminationSensorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_thing_illumination_sensor, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainThingIlluminationSensorBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; on a miss, id holds the missing view's ID.
    int id;
    // The checks run in field order: illuminationText, illuminationUnitText, then titleText. If
    // the first two are both absent, the error names illuminationText.
    missingId: {
      id = R.id.illuminationText;
      TextView illuminationText = ViewBindings.findChildViewById(rootView, id);
      if (illuminationText == null) {
        break missingId;
      }

      id = R.id.illuminationUnitText;
      TextView illuminationUnitText = ViewBindings.findChildViewById(rootView, id);
      if (illuminationUnitText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a MaterialCardView; otherwise it throws a
      // ClassCastException.
      return new MainThingIlluminationSensorBinding((MaterialCardView) rootView, illuminationText,
          illuminationUnitText, titleText);
    }
    // Resource name lookup turns the int ID into a readable package:id/name string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
