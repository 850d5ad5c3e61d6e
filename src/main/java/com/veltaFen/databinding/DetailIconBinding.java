/*
 * Binds the detail_icon layout, whose root is a MaterialCardView wrapping a single ImageView.
 * inflate creates the card detached, optionally adds it to a parent, and passes it to bind. bind
 * requires that one child and otherwise throws with its resource name.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;
import com.google.android.material.card.MaterialCardView;

public final class DetailIconBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView detailImageView;

  /**
   * Only bind calls this, after confirming the image view exists.
   */
  private DetailIconBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView detailImageView) {
    this.rootView = rootView;
    this.detailImageView = detailImageView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailIconBinding inflate(@NonNull LayoutInflater inflater) {
    // The card is returned without a parent; the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is handled by the explicit addView rather than by the inflater. attachToParent
    // true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.detail_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailIconBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, any failure always names detailImageView.
    missingId: {
      id = R.id.detailImageView;
      ImageView detailImageView = ViewBindings.findChildViewById(rootView, id);
      if (detailImageView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a MaterialCardView. Any other root raises
      // ClassCastException.
      return new DetailIconBinding((MaterialCardView) rootView, detailImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
