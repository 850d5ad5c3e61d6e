/*
 * Wraps the alarm list item layout, whose root is itself a CKTouchableItem. The binding therefore
 * has no child fields, and bind makes no id lookups: it checks the root and casts it.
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
 * ViewBinding for alarm_list_item.xml
 */
public final class AlarmListItemBinding implements ViewBinding {

  @NonNull
  private final CKTouchableItem rootView;

  private AlarmListItemBinding(@NonNull CKTouchableItem rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CKTouchableItem getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the item root, not parent. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.alarm_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmListItemBinding bind(@NonNull View rootView) {
    // Checked at runtime because the NonNull annotation does not stop a null from being passed,
    // and no lookup runs that would otherwise fail.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The view must be a CKTouchableItem, or this cast throws ClassCastException.
    return new AlarmListItemBinding((CKTouchableItem) rootView);
  }
}
