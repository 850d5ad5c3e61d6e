/*
 * Wraps the item_key_press_vertical layout, whose root is a single KeyPress view; no children are
 * looked up. inflate builds the view and hands it to bind. bind rejects null and casts the root,
 * throwing ClassCastException if the layout root is another type.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galrenex.nspanelpro.ui.layout.KeyPress;
import com.veltaFen.R;

public final class ItemKeyPressVerticalBinding implements ViewBinding {
  @NonNull
  private final KeyPress rootView;

  private ItemKeyPressVerticalBinding(@NonNull KeyPress rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public KeyPress getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemKeyPressVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemKeyPressVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters. Attaching happens below when requested, and
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_key_press_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemKeyPressVerticalBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemKeyPressVerticalBinding((KeyPress) rootView);
  }
}
