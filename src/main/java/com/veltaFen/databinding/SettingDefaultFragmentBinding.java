/*
 * Binds the setting_default_fragment layout, whose only exposed view is its ConstraintLayout root,
 * so bind needs no child lookups. inflate inflates the resource, attaches it on request, and
 * passes it to bind, which rejects null and casts the root.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.veltaFen.R;

public final class SettingDefaultFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private SettingDefaultFragmentBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingDefaultFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingDefaultFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout root, and the attach is done by hand on the next
    // lines.
    View root = inflater.inflate(R.layout.setting_default_fragment, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingDefaultFragmentBinding bind(@NonNull View rootView) {
    // With no child lookups, this is the only null check; it reports a null argument explicitly
    // instead of letting the cast pass null through into the binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a ConstraintLayout.
    return new SettingDefaultFragmentBinding((ConstraintLayout) rootView);
  }
}
