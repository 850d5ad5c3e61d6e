/*
 * Binds a card layout with one icon and two text views to typed fields. Either inflate method
 * inflates the layout and hands its root to bind. bind looks up the three children in order and
 * either returns a filled binding or throws naming the first one missing.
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

public final class MainThingWirelessButtonBinding implements ViewBinding {
  /**
   * The cast in bind requires the root to be a MaterialCardView; otherwise ClassCastException is
   * thrown.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView centerIcon;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView titleText;

  private MainThingWirelessButtonBinding(@NonNull MaterialCardView rootView,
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
  public static MainThingWirelessButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainThingWirelessButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_thing_wireless_button, parent, false);
    // A true attachToParent with a null parent fails at addView with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainThingWirelessButtonBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the id of the lookup in progress, so after a break it identifies the missing
    // view.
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

      return new MainThingWirelessButtonBinding((MaterialCardView) rootView, centerIcon, statusText,
          titleText);
    }
    // Example: if centerIcon and statusText exist but titleText does not, id is R.id.titleText and
    // its resource name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
