/*
 * Binds the smart_water_value_switch_button layout into a caller-supplied parent, exposing its
 * background, slider and two text buttons. inflate attaches the content to parent and binds
 * parent, so getRoot returns that parent. bind requires all four ids below it.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class SmartWaterValueSwitchButtonBinding implements ViewBinding {
  /**
   * Any View type is accepted, since bind stores the root without a cast.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final TextView offButton;

  @NonNull
  public final TextView onButton;

  @NonNull
  public final View sliderView;

  private SmartWaterValueSwitchButtonBinding(@NonNull View rootView,
      @NonNull View backgroundView, @NonNull TextView offButton, @NonNull TextView onButton,
      @NonNull View sliderView) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.offButton = offButton;
    this.onButton = onButton;
    this.sliderView = sliderView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartWaterValueSwitchButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Throws a NullPointerException with the message parent before any inflating, because the
    // annotation alone does not stop a null argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.smart_water_value_switch_button, parent);
    // parent is the root here, so any other children it already holds are searched by the lookups
    // as well.
    return bind(parent);
  }

  @NonNull
  public static SmartWaterValueSwitchButtonBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The order is backgroundView, offButton, onButton, sliderView. For example, with onButton and
    // sliderView both absent, onButton is reported.
    missingId: {
      id = R.id.backgroundView;
      // backgroundView and sliderView are kept as plain View, so any view class with those ids is
      // accepted. The TextView lookups below do cast.
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.offButton;
      TextView offButton = ViewBindings.findChildViewById(rootView, id);
      if (offButton == null) {
        break missingId;
      }

      id = R.id.onButton;
      TextView onButton = ViewBindings.findChildViewById(rootView, id);
      if (onButton == null) {
        break missingId;
      }

      id = R.id.sliderView;
      View sliderView = ViewBindings.findChildViewById(rootView, id);
      if (sliderView == null) {
        break missingId;
      }

      return new SmartWaterValueSwitchButtonBinding(rootView, backgroundView, offButton, onButton,
          sliderView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
