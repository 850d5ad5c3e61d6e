/*
 * Binds the main_thing_dimmable_single_color_light_1 layout, whose ConstraintLayout root holds an
 * included brightSliderContainer and a titleText. bind finds brightSliderContainer first and wraps
 * it in a LightVerticalBrightSliderWithSwitchBinding, then finds titleText. Only when both exist
 * does it build the instance; otherwise it throws a NullPointerException naming the id it could
 * not find.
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

import com.veltaFen.R;

public final class MainThingDimmableSingleColorLight1Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the nested binding, not the container view; the container's children are reached through
   * it.
   */
  @NonNull
  public final LightVerticalBrightSliderWithSwitchBinding brightSliderContainer;

  @NonNull
  public final TextView titleText;

  private MainThingDimmableSingleColorLight1Binding(@NonNull ConstraintLayout rootView,
      @NonNull LightVerticalBrightSliderWithSwitchBinding brightSliderContainer,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.brightSliderContainer = brightSliderContainer;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainThingDimmableSingleColorLight1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainThingDimmableSingleColorLight1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that the returned view is the new root, not parent,
    // which is what bind requires.
    View root = inflater.inflate(R.layout.main_thing_dimmable_single_color_light_1, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainThingDimmableSingleColorLight1Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.brightSliderContainer;
      View brightSliderContainer = ViewBindings.findChildViewById(rootView, id);
      if (brightSliderContainer == null) {
        break missingId;
      }
      LightVerticalBrightSliderWithSwitchBinding binding_brightSliderContainer = LightVerticalBrightSliderWithSwitchBinding.bind(brightSliderContainer);

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new MainThingDimmableSingleColorLight1Binding((ConstraintLayout) rootView,
          binding_brightSliderContainer, titleText);
    }
    // If the container was found but titleText was not, id is R.id.titleText and the message ends
    // with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
