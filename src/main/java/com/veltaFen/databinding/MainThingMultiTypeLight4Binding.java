/*
 * Ties the views of the main_thing_multi_type_light_4 layout to typed fields, two of which are
 * bindings of included layouts: the slider and the handler block. inflate builds the tree and
 * passes its root to bind. bind resolves six children in a fixed order and either returns a filled
 * binding or throws, naming the first absent id. Nothing changes after construction.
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

public final class MainThingMultiTypeLight4Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LightHorizontalBrightSliderBinding brightSliderContainer;

  @NonNull
  public final CKCCTPalletView cctPicker;

  /**
   * Wraps the child under handlerContainer; its inner views come from
   * MainLightHandler2Binding.bind, not from this class.
   */
  @NonNull
  public final MainLightHandler2Binding handlerContainer;

  @NonNull
  public final FrameLayout operationContainer;

  @NonNull
  public final CKColorPallet rgbPicker;

  @NonNull
  public final TextView titleText;

  private MainThingMultiTypeLight4Binding(@NonNull ConstraintLayout rootView,
      @NonNull LightHorizontalBrightSliderBinding brightSliderContainer,
      @NonNull CKCCTPalletView cctPicker, @NonNull MainLightHandler2Binding handlerContainer,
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
  public static MainThingMultiTypeLight4Binding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent, so the root gets no container-derived layout params
    // and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainThingMultiTypeLight4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. The root is added to it below when attachToParent is
    // true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.main_thing_multi_type_light_4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainThingMultiTypeLight4Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.brightSliderContainer;
      View brightSliderContainer = ViewBindings.findChildViewById(rootView, id);
      if (brightSliderContainer == null) {
        break missingId;
      }
      // The nested bind runs right after its view is found, so a failure inside it stops the chain
      // before cctPicker is searched.
      LightHorizontalBrightSliderBinding brightSliderContainerBinding = LightHorizontalBrightSliderBinding.bind(brightSliderContainer);

      id = R.id.cctPicker;
      CKCCTPalletView cctPicker = ViewBindings.findChildViewById(rootView, id);
      if (cctPicker == null) {
        break missingId;
      }

      id = R.id.handlerContainer;
      // Looked up as a plain View because only its nested binding is kept; the raw view stays
      // reachable through that binding's getRoot.
      View handlerContainer = ViewBindings.findChildViewById(rootView, id);
      if (handlerContainer == null) {
        break missingId;
      }
      MainLightHandler2Binding handlerContainerBinding = MainLightHandler2Binding.bind(handlerContainer);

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

      // Reached only when all six lookups succeed; the cast needs a ConstraintLayout root.
      return new MainThingMultiTypeLight4Binding((ConstraintLayout) rootView,
          brightSliderContainerBinding, cctPicker, handlerContainerBinding, operationContainer,
          rgbPicker, titleText);
    }
    // For example, with operationContainer absent, id still holds R.id.operationContainer, and
    // getResourceName turns it into the full package:id/name string used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
