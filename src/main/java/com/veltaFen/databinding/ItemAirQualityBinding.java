/*
 * Binds the air-quality item layout: a LinearLayout root with a start status text and an end
 * status text. bind reuses the root as the airQuality view and looks up the two texts by id, end
 * first. It returns the binding only when both texts exist and otherwise throws with the missing
 * text's resource name.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class ItemAirQualityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the root view itself rather than a separate child.
   */
  @NonNull
  public final LinearLayout airQuality;

  @NonNull
  public final TextView airQualityStatusEndText;

  @NonNull
  public final TextView airQualityStatusStartText;

  private ItemAirQualityBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout airQuality,
      @NonNull TextView airQualityStatusEndText, @NonNull TextView airQualityStatusStartText) {
    this.rootView = rootView;
    this.airQuality = airQuality;
    this.airQualityStatusEndText = airQualityStatusEndText;
    this.airQualityStatusStartText = airQualityStatusStartText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAirQualityBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached and without layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAirQualityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_air_quality, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAirQualityBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id so it can be reported.
    LinearLayout airQuality = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.airQualityStatusEndText;
      // Checked before the start text, so when neither text exists the error names
      // airQualityStatusEndText.
      TextView airQualityStatusEndText = ViewBindings.findChildViewById(rootView, id);
      if (airQualityStatusEndText == null) {
        break missingId;
      }

      id = R.id.airQualityStatusStartText;
      TextView airQualityStatusStartText = ViewBindings.findChildViewById(rootView, id);
      if (airQualityStatusStartText == null) {
        break missingId;
      }

      // The same root object fills both the root field and the airQuality field.
      return new ItemAirQualityBinding((LinearLayout) rootView, airQuality,
          airQualityStatusEndText, airQualityStatusStartText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException naming the id left in id; for example, the name ends in
    // id/airQualityStatusStartText when only that text is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
