/*
 * Wraps the alarm repeat-type item layout, whose root is itself a MaterialButton. The binding has
 * no child fields: bind only checks the root for null and casts it.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.veltaFen.R;
import com.google.android.material.button.MaterialButton;

/**
 * ViewBinding for alarm_repeat_type_item.xml
 */
public final class AlarmRepeatTypeItemBinding implements ViewBinding {

  @NonNull
  private final MaterialButton rootView;

  private AlarmRepeatTypeItemBinding(@NonNull MaterialButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaterialButton getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmRepeatTypeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmRepeatTypeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The item is inflated without attaching so that the button root, not parent, is returned.
    // parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.alarm_repeat_type_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmRepeatTypeItemBinding bind(@NonNull View rootView) {
    // An explicit check, because the NonNull annotation is not enforced at runtime and nothing
    // else here would fail on a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root has to be a MaterialButton. A different view type throws ClassCastException.
    return new AlarmRepeatTypeItemBinding((MaterialButton) rootView);
  }
}
