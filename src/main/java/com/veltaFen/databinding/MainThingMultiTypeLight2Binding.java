/*
 * Binds a view inflated from R.layout.main_thing_multi_type_light_2, a ConstraintLayout root
 * holding a title, a CKCCTPalletView, a CKColorPallet and an included slider sub-layout. Compared
 * with the first multi-type light binding, it has no handler or operation container, and its
 * slider is bound through LightVerticalBrightSliderWithSwitchBinding. Both inflate overloads end
 * in bind, which checks the four children in field order and constructs the instance only when all
 * are present.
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

public final class MainThingMultiTypeLight2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LightVerticalBrightSliderWithSwitchBinding brightSliderContainer;

  @NonNull
  public final CKCCTPalletView cctPicker;

  @NonNull
  public final CKColorPallet rgbPicker;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so bind is the only caller and passes references it has already checked for null.
   */
  private MainThingMultiTypeLight2Binding(@NonNull ConstraintLayout rootView,
      @NonNull LightVerticalBrightSliderWithSwitchBinding brightSliderContainer,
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
  public static MainThingMultiTypeLight2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainThingMultiTypeLight2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to the addView below, so the freshly inflated root is what bind
    // receives.
    View root = inflater.inflate(R.layout.main_thing_multi_type_light_2, parent, false);
    // A null parent with attachToParent set to true fails here, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainThingMultiTypeLight2Binding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; on a miss, id holds the missing view's ID.
    int id;
    // The first missing ID in the order brightSliderContainer, cctPicker, rgbPicker, titleText
    // breaks to the throw and is the one reported.
    missingId: {
      id = R.id.brightSliderContainer;
      View brightSliderContainer = ViewBindings.findChildViewById(rootView, id);
      if (brightSliderContainer == null) {
        break missingId;
      }
      LightVerticalBrightSliderWithSwitchBinding binding_brightSliderContainer = LightVerticalBrightSliderWithSwitchBinding.bind(brightSliderContainer);

      id = R.id.cctPicker;
      CKCCTPalletView cctPicker = ViewBindings.findChildViewById(rootView, id);
      if (cctPicker == null) {
        break missingId;
      }

      id = R.id.rgbPicker;
      // The cast to CKColorPallet is implied by the assignment, so a view of another type under
      // this ID causes a ClassCastException instead of a null result.
      CKColorPallet rgbPicker = ViewBindings.findChildViewById(rootView, id);
      if (rgbPicker == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The layout's root must be a ConstraintLayout, or this cast throws a ClassCastException.
      return new MainThingMultiTypeLight2Binding((ConstraintLayout) rootView,
          binding_brightSliderContainer, cctPicker, rgbPicker, titleText);
    }
    // The ID is resolved to its full resource name so the error message identifies the missing
    // child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
