/*
 * Wraps the item_key_press_horizontal layout, whose root is a KeyPress view and which has no child
 * views bound by id. The inflate overloads create the view and pass it to bind, which checks for
 * null and casts the root. getRoot returns that same KeyPress.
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

public final class ItemKeyPressHorizontalBinding implements ViewBinding {
  @NonNull
  private final KeyPress rootView;

  private ItemKeyPressHorizontalBinding(@NonNull KeyPress rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public KeyPress getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemKeyPressHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemKeyPressHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_key_press_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemKeyPressHorizontalBinding bind(@NonNull View rootView) {
    // Without this check, a null argument would pass the cast and give a binding whose getRoot
    // returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemKeyPressHorizontalBinding((KeyPress) rootView);
  }
}
