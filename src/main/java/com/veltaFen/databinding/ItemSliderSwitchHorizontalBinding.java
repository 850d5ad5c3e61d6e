/*
 * Binds the item_slider_switch_horizontal layout, whose root is itself a SliderSwitch with no
 * children bound by ID. inflate builds the view, and bind() only checks it for null and casts it,
 * so getRoot() is the whole binding.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galrenex.nspanelpro.ui.layout.SliderSwitch;
import com.veltaFen.R;

public final class ItemSliderSwitchHorizontalBinding implements ViewBinding {
  @NonNull
  private final SliderSwitch rootView;

  private ItemSliderSwitchHorizontalBinding(@NonNull SliderSwitch rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public SliderSwitch getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSliderSwitchHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSliderSwitchHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. Attaching is left to the check below, which requires
    // parent when the flag is true.
    View root = inflater.inflate(R.layout.item_slider_switch_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSliderSwitchHorizontalBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails this cast with ClassCastException.
    return new ItemSliderSwitchHorizontalBinding((SliderSwitch) rootView);
  }
}
