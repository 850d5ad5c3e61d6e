/*
 * Binds the cct_picker_view layout, a FrameLayout holding a CommonMask and two ImageViews, to
 * typed fields. Both inflate methods end in bind. bind looks up cctPalletMask, cctPickerCircle and
 * cctPickerImage in that order and stops at the first missing one with a NullPointerException
 * naming its id. The private constructor only stores the views bind found.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CommonMask;
import com.veltaFen.R;

/**
 * CctPickerViewBinding class for viewBinding.
 */
public final class CctPickerViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Looked up first, so whenever it is among several missing children, the error names this one.
   */
  @NonNull
  public final CommonMask cctPalletMask;

  @NonNull
  public final ImageView cctPickerCircle;

  @NonNull
  public final ImageView cctPickerImage;

  private CctPickerViewBinding(@NonNull FrameLayout rootView, @NonNull CommonMask cctPalletMask,
      @NonNull ImageView cctPickerCircle, @NonNull ImageView cctPickerImage) {
    this.rootView = rootView;
    this.cctPalletMask = cctPalletMask;
    this.cctPickerCircle = cctPickerCircle;
    this.cctPickerImage = cctPickerImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CctPickerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent works only with attachToParent false, because otherwise parent.addView throws.
   * Attaching after inflation keeps the returned view as the layout root.
   */
  @NonNull
  public static CctPickerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cct_picker_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step sets id before the null test, so after a break id is the id that failed. For
   * example, it is R.id.cctPickerCircle when the mask is found but the circle is not.
   */
  @NonNull
  public static CctPickerViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.cctPalletMask;
      CommonMask cctPalletMask = ViewBindings.findChildViewById(rootView, id);
      if (cctPalletMask == null) {
        break missingId;
      }

      id = R.id.cctPickerCircle;
      ImageView cctPickerCircle = ViewBindings.findChildViewById(rootView, id);
      if (cctPickerCircle == null) {
        break missingId;
      }

      id = R.id.cctPickerImage;
      ImageView cctPickerImage = ViewBindings.findChildViewById(rootView, id);
      if (cctPickerImage == null) {
        break missingId;
      }

      // The cast comes last, so a root that is not a FrameLayout throws ClassCastException only
      // after all three children are found.
      return new CctPickerViewBinding((FrameLayout) rootView, cctPalletMask, cctPickerCircle,
          cctPickerImage);
    }
    // Reached only through a break, so id here is always a view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
