/*
 * Binds the second air-quality item layout: a LinearLayout root holding start and end status texts
 * and start and end status images. Inflating loads the layout and passes its root to bind. bind
 * treats the root itself as the airQuality view and looks up the four other children by id. The
 * first absent child stops the lookup and is reported by resource name; otherwise every field is
 * filled and the binding is returned.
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

public final class ItemAirQuality2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Set to the same object as the root, so this field and getRoot refer to one view.
   */
  @NonNull
  public final LinearLayout airQuality;

  @NonNull
  public final TextView airQualityStatusEndText;

  @NonNull
  public final TextView airQualityStatusStartText;

  @NonNull
  public final ImageView statusEndImage;

  @NonNull
  public final ImageView statusStartImage;

  private ItemAirQuality2Binding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout airQuality, @NonNull TextView airQualityStatusEndText,
      @NonNull TextView airQualityStatusStartText, @NonNull ImageView statusEndImage,
      @NonNull ImageView statusStartImage) {
    this.rootView = rootView;
    this.airQuality = airQuality;
    this.airQualityStatusEndText = airQualityStatusEndText;
    this.airQualityStatusStartText = airQualityStatusStartText;
    this.statusEndImage = statusEndImage;
    this.statusStartImage = statusStartImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAirQuality2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAirQuality2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching returns the item's own LinearLayout root,
    // which bind needs.
    View root = inflater.inflate(R.layout.item_air_quality_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAirQuality2Binding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id so it can be reported.
    LinearLayout airQuality = (LinearLayout) rootView;

    // airQuality is not looked up, so it can never be the reported missing id; only the four
    // children below can.
    int id;
    missingId: {
      id = R.id.airQualityStatusEndText;
      TextView airQualityStatusEndText = ViewBindings.findChildViewById(rootView, id);
      if (airQualityStatusEndText == null) {
        break missingId;
      }

      id = R.id.airQualityStatusStartText;
      TextView airQualityStatusStartText = ViewBindings.findChildViewById(rootView, id);
      if (airQualityStatusStartText == null) {
        break missingId;
      }

      id = R.id.statusEndImage;
      ImageView statusEndImage = ViewBindings.findChildViewById(rootView, id);
      if (statusEndImage == null) {
        break missingId;
      }

      id = R.id.statusStartImage;
      // Last check: reaching the return means all four children exist.
      ImageView statusStartImage = ViewBindings.findChildViewById(rootView, id);
      if (statusStartImage == null) {
        break missingId;
      }

      // A root that is not a LinearLayout has already failed with ClassCastException at the first
      // cast, before any lookup ran.
      return new ItemAirQuality2Binding((LinearLayout) rootView, airQuality,
          airQualityStatusEndText, airQualityStatusStartText, statusEndImage, statusStartImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
