/*
 * Holds typed references to six child views of an inflated status_classic_card tree, so callers
 * read fields instead of searching by id. Both inflate overloads end in bind, which looks up every
 * child in a fixed order and only then calls the private constructor. If a child is missing, no
 * instance is built and an exception names the first id not found.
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
import com.google.android.material.card.MaterialCardView;

public final class StatusClassicCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final LinearLayout deviceLayout;

  @NonNull
  public final LinearLayout deviceWaveLayout;

  @NonNull
  public final ImageView ivDeviceType;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvLeft;

  @NonNull
  public final TextView tvRight;

  private StatusClassicCardBinding(@NonNull MaterialCardView rootView,
      @NonNull LinearLayout deviceLayout, @NonNull LinearLayout deviceWaveLayout,
      @NonNull ImageView ivDeviceType, @NonNull TextView tvDeviceName, @NonNull TextView tvLeft,
      @NonNull TextView tvRight) {
    this.rootView = rootView;
    this.deviceLayout = deviceLayout;
    this.deviceWaveLayout = deviceWaveLayout;
    this.ivDeviceType = ivDeviceType;
    this.tvDeviceName = tvDeviceName;
    this.tvLeft = tvLeft;
    this.tvRight = tvRight;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StatusClassicCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the card gets no layout params from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatusClassicCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the card here; when attachToParent is true it is added afterwards,
    // so parent must then be non-null.
    View root = inflater.inflate(R.layout.status_classic_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatusClassicCardBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching, so a break leaves id holding the first view not found.
    // For example, if deviceLayout and deviceWaveLayout are found but ivDeviceType is absent, id
    // ends as ivDeviceType's id.
    missingId: {
      id = R.id.deviceLayout;
      LinearLayout deviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceLayout == null) {
        break missingId;
      }

      id = R.id.deviceWaveLayout;
      LinearLayout deviceWaveLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceWaveLayout == null) {
        break missingId;
      }

      id = R.id.ivDeviceType;
      ImageView ivDeviceType = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceType == null) {
        break missingId;
      }

      id = R.id.tvDeviceName;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tvLeft;
      TextView tvLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvLeft == null) {
        break missingId;
      }

      id = R.id.tvRight;
      TextView tvRight = ViewBindings.findChildViewById(rootView, id);
      if (tvRight == null) {
        break missingId;
      }

      // A root of any type other than MaterialCardView fails this cast with a ClassCastException,
      // even when all six children exist.
      return new StatusClassicCardBinding((MaterialCardView) rootView, deviceLayout,
          deviceWaveLayout, ivDeviceType, tvDeviceName, tvLeft, tvRight);
    }
    // Reached only through a break; the numeric id is turned into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
