/*
 * Ties the views of the main_thing_multi_type_light_3 layout to typed fields. Both inflate
 * overloads build the view tree and hand its root to bind. bind looks up each required child by
 * id, wraps the included slider view in its own binding, and throws at the first child it cannot
 * find. The object only holds these fixed references.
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

import com.galrenex.nspanelpro.ui.layout.CKCCTPalletView;
import com.galrenex.nspanelpro.ui.layout.CKColorPallet;
import com.veltaFen.R;

public final class MainThingMultiTypeLight3Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Built by the slider binding's own bind on the child found under this id, so its inner views
   * are reached through it.
   */
  @NonNull
  public final LightHorizontalBrightSliderWithSwitchBinding brightSliderContainer;

  @NonNull
  public final CKCCTPalletView cctPicker;

  @NonNull
  public final CKColorPallet rgbPicker;

  @NonNull
  public final TextView titleText;

  private MainThingMultiTypeLight3Binding(@NonNull ConstraintLayout rootView,
      @NonNull LightHorizontalBrightSliderWithSwitchBinding brightSliderContainer,
      @NonNull CKCCTPalletView cctPicker, @NonNull CKColorPallet rgbPicker,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.brightSliderContainer = brightSliderContainer;
    this.cctPicker = cctPicker;
    this.rgbPicker = rgbPicker;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainThingMultiTypeLight3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainThingMultiTypeLight3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only to size the root's layout params. Attaching happens below on
    // request, so parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.main_thing_multi_type_light_3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainThingMultiTypeLight3Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.brightSliderContainer;
      // id is set before every lookup, so after a break it names the view that failed; if
      // cctPicker is absent, id holds R.id.cctPicker when the block exits.
      View brightSliderContainer = ViewBindings.findChildViewById(rootView, id);
      if (brightSliderContainer == null) {
        break missingId;
      }
      LightHorizontalBrightSliderWithSwitchBinding brightSliderContainerBinding = LightHorizontalBrightSliderWithSwitchBinding.bind(brightSliderContainer);

      id = R.id.cctPicker;
      CKCCTPalletView cctPicker = ViewBindings.findChildViewById(rootView, id);
      if (cctPicker == null) {
        break missingId;
      }

      id = R.id.rgbPicker;
      CKColorPallet rgbPicker = ViewBindings.findChildViewById(rootView, id);
      if (rgbPicker == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other type fails here with ClassCastException
      // instead of the missing-view message.
      return new MainThingMultiTypeLight3Binding((ConstraintLayout) rootView,
          brightSliderContainerBinding, cctPicker, rgbPicker, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
