/*
 * Wraps the alarm ringtone tips layout, whose root is a single TextView. bind skips id lookups and
 * only null-checks and casts the root, so the binding exposes nothing but getRoot.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.veltaFen.R;

/**
 * ViewBinding for alarm_ringtone_tips.xml
 */
public final class AlarmRingtoneTipsBinding implements ViewBinding {

  @NonNull
  private final TextView rootView;

  private AlarmRingtoneTipsBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmRingtoneTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmRingtoneTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the TextView root is returned instead of parent. Attaching
    // afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.alarm_ringtone_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmRingtoneTipsBinding bind(@NonNull View rootView) {
    // Rejects a null root at runtime, since the annotation alone does not stop one.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than TextView throws ClassCastException here.
    return new AlarmRingtoneTipsBinding((TextView) rootView);
  }
}
