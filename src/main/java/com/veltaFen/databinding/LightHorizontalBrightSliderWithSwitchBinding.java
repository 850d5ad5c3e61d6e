/*
 * Wraps the layout light_horizontal_bright_slider_with_switch, binding the brightSlider and
 * brightSliderText ids plus a semiSwitchButton card, all under a ConstraintLayout root. bind
 * checks the three ids in order and builds an instance only once all are found, so callers never
 * see a partial binding.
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
import com.google.android.material.card.MaterialCardView;

public final class LightHorizontalBrightSliderWithSwitchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonSlider brightSlider;

  @NonNull
  public final TextView brightSliderText;

  /**
   * Typed as MaterialCardView, so the view with this id must be a card; any other type fails at
   * the assignment in bind.
   */
  @NonNull
  public final MaterialCardView semiSwitchButton;

  private LightHorizontalBrightSliderWithSwitchBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonSlider brightSlider, @NonNull TextView brightSliderText,
      @NonNull MaterialCardView semiSwitchButton) {
    this.rootView = rootView;
    this.brightSlider = brightSlider;
    this.brightSliderText = brightSliderText;
    this.semiSwitchButton = semiSwitchButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LightHorizontalBrightSliderWithSwitchBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root is unattached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LightHorizontalBrightSliderWithSwitchBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and is only added afterwards when attachToParent is true, in
    // which case parent must be non-null.
    View root = inflater.inflate(R.layout.light_horizontal_bright_slider_with_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LightHorizontalBrightSliderWithSwitchBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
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

      // Checked last: when slider and text exist but this id does not, the exception names
      // semiSwitchButton.
      id = R.id.semiSwitchButton;
      MaterialCardView semiSwitchButton = ViewBindings.findChildViewById(rootView, id);
      if (semiSwitchButton == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root.
      return new LightHorizontalBrightSliderWithSwitchBinding((ConstraintLayout) rootView,
          brightSlider, brightSliderText, semiSwitchButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
