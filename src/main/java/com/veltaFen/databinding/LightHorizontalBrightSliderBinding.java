/*
 * Wraps the layout light_horizontal_bright_slider, a ConstraintLayout root holding a CommonSlider
 * and a TextView. inflate builds the tree and defers to bind, which resolves both children by id
 * and constructs an instance only if both exist.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CommonSlider;
import com.veltaFen.R;

public final class LightHorizontalBrightSliderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Both fields are public, final and non-null once bind returns, so callers may read them
   * directly.
   */
  @NonNull
  public final CommonSlider brightSlider;

  @NonNull
  public final TextView brightSliderText;

  private LightHorizontalBrightSliderBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonSlider brightSlider, @NonNull TextView brightSliderText) {
    this.rootView = rootView;
    this.brightSlider = brightSlider;
    this.brightSliderText = brightSliderText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LightHorizontalBrightSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LightHorizontalBrightSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params during inflation. The root is attached by the addView
    // below when requested, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.light_horizontal_bright_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LightHorizontalBrightSliderBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      // If the slider is present but brightSliderText is not, id has moved on to
      // R.id.brightSliderText, so that is the name reported.
      id = R.id.brightSlider;
      CommonSlider brightSlider = ViewBindings.findChildViewById(rootView, id);
      if (brightSlider == null) {
        break missingId;
      }

      id = R.id.brightSliderText;
      TextView brightSliderText = ViewBindings.findChildViewById(rootView, id);
      if (brightSliderText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws.
      return new LightHorizontalBrightSliderBinding((ConstraintLayout) rootView, brightSlider,
          brightSliderText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
