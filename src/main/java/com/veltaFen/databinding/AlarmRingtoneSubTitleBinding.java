/*
 * Wraps the alarm ringtone subtitle layout, whose root is a single TextView. The binding exposes
 * only that root: bind checks it for null and casts it, with no child lookups.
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
 * ViewBinding for alarm_ringtone_sub_title.xml
 */
public final class AlarmRingtoneSubTitleBinding implements ViewBinding {

  @NonNull
  private final TextView rootView;

  private AlarmRingtoneSubTitleBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmRingtoneSubTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmRingtoneSubTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the returned view is the TextView itself. parent must be non-null if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.alarm_ringtone_sub_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmRingtoneSubTitleBinding bind(@NonNull View rootView) {
    // The NonNull annotation is not enforced at runtime, so a null root is rejected here
    // explicitly.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a TextView, or this cast throws ClassCastException.
    return new AlarmRingtoneSubTitleBinding((TextView) rootView);
  }
}
