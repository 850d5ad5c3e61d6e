/*
 * Binds a view inflated from R.layout.main_thing_multi_type_light_1, whose root is a
 * ConstraintLayout holding a title, a CKCCTPalletView, a CKColorPallet, a FrameLayout and two
 * included sub-layouts. The sub-layouts are exposed as nested bindings:
 * LightVerticalBrightSliderBinding for the brightness slider and MainLightHandler1Binding for the
 * handler. The inflate overloads funnel into bind, which finds each child by ID in field order.
 * bind calls the private constructor only after all of them are found, and throws otherwise.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKCCTPalletView;
import com.galrenex.nspanelpro.ui.layout.CKColorPallet;
import com.veltaFen.R;

public final class MainThingMultiTypeLight1Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LightVerticalBrightSliderBinding brightSliderContainer;

  @NonNull
  public final CKCCTPalletView cctPicker;

  @NonNull
  public final MainLightHandler1Binding handlerContainer;

  @NonNull
  public final FrameLayout operationContainer;

  @NonNull
  public final CKColorPallet rgbPicker;

  @NonNull
  public final TextView titleText;

  /**
   * Private; bind passes it only references it has already checked for null.
   */
  private MainThingMultiTypeLight1Binding(@NonNull ConstraintLayout rootView,
      @NonNull LightVerticalBrightSliderBinding brightSliderContainer,
      @NonNull CKCCTPalletView cctPicker, @NonNull MainLightHandler1Binding handlerContainer,
      @NonNull FrameLayout operationContainer, @NonNull CKColorPallet rgbPicker,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.brightSliderContainer = brightSliderContainer;
    this.cctPicker = cctPicker;
    this.handlerContainer = handlerContainer;
    this.operationContainer = operationContainer;
    this.rgbPicker = rgbPicker;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainThingMultiTypeLight1Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainThingMultiTypeLight1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here, and attaching is done separately so the root can
    // be handed to bind in both cases.
    View root = inflater.inflate(R.layout.main_thing_multi_type_light_1, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainThingMultiTypeLight1Binding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; on a miss, id holds the missing view's ID.
    int id;
    // Each lookup that returns null breaks to the throw below. Nested bindings are created as soon
    // as their view is found, so a failure inside MainLightHandler1Binding.bind happens before
    // operationContainer is checked.
    missingId: {
      id = R.id.brightSliderContainer;
      View brightSliderContainer = ViewBindings.findChildViewById(rootView, id);
      if (brightSliderContainer == null) {
        break missingId;
      }
      LightVerticalBrightSliderBinding binding_brightSliderContainer = LightVerticalBrightSliderBinding.bind(brightSliderContainer);

      id = R.id.cctPicker;
      // The generic findChildViewById infers CKCCTPalletView from the assignment, so a view of
      // another class under this ID causes a ClassCastException rather than a null.
      CKCCTPalletView cctPicker = ViewBindings.findChildViewById(rootView, id);
      if (cctPicker == null) {
        break missingId;
      }

      id = R.id.handlerContainer;
      View handlerContainer = ViewBindings.findChildViewById(rootView, id);
      if (handlerContainer == null) {
        break missingId;
      }
      MainLightHandler1Binding binding_handlerContainer = MainLightHandler1Binding.bind(handlerContainer);

      id = R.id.operationContainer;
      FrameLayout operationContainer = ViewBindings.findChildViewById(rootView, id);
      if (operationContainer == null) {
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

      // The layout's root must be a ConstraintLayout for this cast to succeed.
      return new MainThingMultiTypeLight1Binding((ConstraintLayout) rootView,
          binding_brightSliderContainer, cctPicker, binding_handlerContainer, operationContainer,
          rgbPicker, titleText);
    }
    // The resource name, in package:id/name form, makes the message identify the missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
