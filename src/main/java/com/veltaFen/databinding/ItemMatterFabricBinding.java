/*
 * Wraps the item_matter_fabric layout, whose root is a CKTouchableItem and which has no children
 * bound by id. The inflate overloads build the view and hand it to bind. bind rejects null and
 * casts the root, so a root of another type throws ClassCastException.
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

public final class ItemMatterFabricBinding implements ViewBinding {
  @NonNull
  private final CKTouchableItem rootView;

  private ItemMatterFabricBinding(@NonNull CKTouchableItem rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CKTouchableItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMatterFabricBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMatterFabricBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root is returned because attachToRoot is false. Adding it to parent is left to
    // the flag below.
    View root = inflater.inflate(R.layout.item_matter_fabric, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMatterFabricBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemMatterFabricBinding((CKTouchableItem) rootView);
  }
}
