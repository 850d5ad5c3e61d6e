/*
 * Wraps the layout light_vertical_bright_slider_with_switch, binding a CommonSlider, a TextView
 * and a MaterialCardView under a ConstraintLayout root. inflate constructs the tree and hands the
 * root to bind. bind resolves the three ids in sequence and throws at the first absent one, so a
 * returned instance always carries all three views.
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

public final class LightVerticalBrightSliderWithSwitchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonSlider brightSlider;

  @NonNull
  public final TextView brightSliderText;

  /**
   * Public and final, so callers read it directly; bind requires the view with this id to be a
   * MaterialCardView.
   */
  @NonNull
  public final MaterialCardView semiSwitchButton;

  private LightVerticalBrightSliderWithSwitchBinding(@NonNull ConstraintLayout rootView,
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
    // Returns the same root passed to the constructor, typed as ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static LightVerticalBrightSliderWithSwitchBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LightVerticalBrightSliderWithSwitchBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false in the inflater call so that bind receives the layout root. addView then
    // attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.light_vertical_bright_slider_with_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LightVerticalBrightSliderWithSwitchBinding bind(@NonNull View rootView) {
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

      // Reaching this lookup means the slider and text were found; a null here leaves id at
      // R.id.semiSwitchButton for the message.
      id = R.id.semiSwitchButton;
      MaterialCardView semiSwitchButton = ViewBindings.findChildViewById(rootView, id);
      if (semiSwitchButton == null) {
        break missingId;
      }

      return new LightVerticalBrightSliderWithSwitchBinding((ConstraintLayout) rootView,
          brightSlider, brightSliderText, semiSwitchButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
