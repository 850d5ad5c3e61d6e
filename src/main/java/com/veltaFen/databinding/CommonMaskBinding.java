/*
 * Binds the common_mask layout, whose only bound view is its ConstraintLayout root. bind does no
 * child lookups: it checks the root for null and wraps it, so getRoot and commonMaskView return
 * the same view.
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

/**
 * CommonMaskBinding class for viewBinding.
 */
public final class CommonMaskBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; no child is searched for it.
   */
  @NonNull
  public final ConstraintLayout commonMaskView;

  private CommonMaskBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout commonMaskView) {
    this.rootView = rootView;
    this.commonMaskView = commonMaskView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonMaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is then called on it.
   */
  @NonNull
  public static CommonMaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.common_mask, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonMaskBinding bind(@NonNull View rootView) {
    // With no children to look up there is no missing-id path, so a null root is reported here
    // with the message "rootView". A root of another type still throws ClassCastException at the
    // cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ConstraintLayout commonMaskView = (ConstraintLayout) rootView;

    return new CommonMaskBinding((ConstraintLayout) rootView, commonMaskView);
  }
}
