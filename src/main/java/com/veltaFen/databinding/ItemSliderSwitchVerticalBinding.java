package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galrenex.nspanelpro.ui.layout.SliderSwitch;
import com.veltaFen.R;

/**
 * View Binding class for {@code R.layout.item_slider_switch_vertical}.
 *
 * <p>Note: The view binding class name is formed by taking the XML file name,
 * removing all underscores and converting to upper camel case, and adding
 * "Binding" at the end.</p>
 */
public final class ItemSliderSwitchVerticalBinding implements ViewBinding {
  @NonNull
  private final SliderSwitch rootView;

  private ItemSliderSwitchVerticalBinding(@NonNull SliderSwitch rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public SliderSwitch getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSliderSwitchVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSliderSwitchVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is not passed as attach target here, so it only supplies layout params; attaching
    // is done separately below when asked.
    View root = inflater.inflate(R.layout.item_slider_switch_vertical, parent, false);
    // Passing true with a null parent fails at addView, so callers must supply a parent whenever
    // attachToParent is set.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSliderSwitchVerticalBinding bind(@NonNull View rootView) {
    // Kept even though the parameter is annotated non-null, so a null from untyped callers fails
    // here with a clear message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast fails with ClassCastException if the root view is not a SliderSwitch; this layout
    // has no child views to look up.
    return new ItemSliderSwitchVerticalBinding((SliderSwitch) rootView);
  }
}
