/*
 * Wraps the alarm ringtone item layout, whose root is itself a CKTouchableItem. There are no child
 * fields, so bind validates and casts the root without any id lookups.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.veltaFen.R;

/**
 * ViewBinding for alarm_ringtone_item.xml
 */
public final class AlarmRingtoneItemBinding implements ViewBinding {

  @NonNull
  private final CKTouchableItem rootView;

  private AlarmRingtoneItemBinding(@NonNull CKTouchableItem rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CKTouchableItem getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmRingtoneItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmRingtoneItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the item root is returned. Attaching it afterwards requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.alarm_ringtone_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmRingtoneItemBinding bind(@NonNull View rootView) {
    // Guards at runtime against a null root, which the annotation alone does not prevent.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException unless the root is a CKTouchableItem.
    return new AlarmRingtoneItemBinding((CKTouchableItem) rootView);
  }
}
