/*
 * Binds the main_thing_sensor card layout: an icon and two text views under a MaterialCardView
 * root. inflate builds the tree and passes it to bind. bind resolves the three ids in order and
 * either returns the binding or throws, naming the first one absent.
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

public final class MainThingSensorBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView centerIcon;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView titleText;

  private MainThingSensorBinding(@NonNull MaterialCardView rootView, @NonNull ImageView centerIcon,
      @NonNull TextView statusText, @NonNull TextView titleText) {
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
  public static MainThingSensorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainThingSensorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with parent for layout params only. It is attached below when
    // requested, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.main_thing_sensor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainThingSensorBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // centerIcon is checked first, so if every child is missing the message names centerIcon.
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

      // Casting requires a MaterialCardView root; other root types fail with ClassCastException
      // instead of the missing-view error.
      return new MainThingSensorBinding((MaterialCardView) rootView, centerIcon, statusText,
          titleText);
    }
    // getResourceName gives the full name for the id left over from the failed lookup, and that
    // name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
