/*
 * Binds the ck_fold_touchable_item layout, a ConstraintLayout root holding a LinearLayout named
 * childContainer and a CKTouchableItem named parentItem. inflate builds the tree and passes the
 * root to bind. bind finds both children by id, childContainer first, and throws a
 * NullPointerException naming the first one it cannot find.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.veltaFen.R;

/**
 * CkFoldTouchableItemBinding class for viewBinding.
 */
public final class CkFoldTouchableItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout childContainer;

  @NonNull
  public final CKTouchableItem parentItem;

  private CkFoldTouchableItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout childContainer, @NonNull CKTouchableItem parentItem) {
    this.rootView = rootView;
    this.childContainer = childContainer;
    this.parentItem = parentItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CkFoldTouchableItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets inflation give the root layout params from parent even when it is not
   * attached. Attaching is done afterwards with addView, so bind gets the layout root rather than
   * parent, which must be non-null if attachToParent is true.
   */
  @NonNull
  public static CkFoldTouchableItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ck_fold_touchable_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * When both children are absent, the message names childContainer, because that lookup runs
   * first and the block is left before parentItem is searched.
   */
  @NonNull
  public static CkFoldTouchableItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.childContainer;
      LinearLayout childContainer = ViewBindings.findChildViewById(rootView, id);
      if (childContainer == null) {
        break missingId;
      }

      id = R.id.parentItem;
      CKTouchableItem parentItem = ViewBindings.findChildViewById(rootView, id);
      if (parentItem == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, so a root of another type throws
      // ClassCastException once both lookups succeed.
      return new CkFoldTouchableItemBinding((ConstraintLayout) rootView, childContainer,
          parentItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
