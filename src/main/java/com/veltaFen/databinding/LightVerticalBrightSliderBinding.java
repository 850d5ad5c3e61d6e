/*
 * Wraps the layout light_vertical_bright_slider, a ConstraintLayout root with a CommonSlider and a
 * TextView child. inflate produces the view tree and hands it to bind, which looks up both
 * children and constructs an instance only when neither is missing.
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

public final class LightVerticalBrightSliderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonSlider brightSlider;

  @NonNull
  public final TextView brightSliderText;

  /**
   * Private: bind is the single entry point, and it passes only views it has already checked for
   * null.
   */
  private LightVerticalBrightSliderBinding(@NonNull ConstraintLayout rootView,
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
  public static LightVerticalBrightSliderBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent; the caller attaches the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LightVerticalBrightSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.light_vertical_bright_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LightVerticalBrightSliderBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      // The slider is resolved first; if it is absent, the exception names brightSlider and
      // brightSliderText is never looked up.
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

      // A root that is not a ConstraintLayout fails this cast with ClassCastException, not with
      // the missing-view error.
      return new LightVerticalBrightSliderBinding((ConstraintLayout) rootView, brightSlider,
          brightSliderText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
