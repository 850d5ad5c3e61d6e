/*
 * Binds the color_picker_view layout, a FrameLayout with two ImageViews and a CommonMask, to typed
 * fields. Both inflate methods pass through bind. bind finds colorPickerCircle, colorPickerImage
 * and colorPickerMask by id in that order, and throws a NullPointerException naming the first one
 * missing. The root is cast and the binding built only after all three are found.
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
 * ColorPickerViewBinding class for viewBinding.
 */
public final class ColorPickerViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView colorPickerCircle;

  @NonNull
  public final ImageView colorPickerImage;

  /**
   * Checked last, so the error names it only when the circle and the image were both found.
   */
  @NonNull
  public final CommonMask colorPickerMask;

  private ColorPickerViewBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView colorPickerCircle, @NonNull ImageView colorPickerImage,
      @NonNull CommonMask colorPickerMask) {
    this.rootView = rootView;
    this.colorPickerCircle = colorPickerCircle;
    this.colorPickerImage = colorPickerImage;
    this.colorPickerMask = colorPickerMask;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorPickerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent throws NullPointerException from addView. Inflating
   * with attachToRoot false keeps the returned view as the layout root.
   */
  @NonNull
  public static ColorPickerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.color_picker_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * For example, if colorPickerImage is removed from the layout, its lookup returns null, id stays
   * R.id.colorPickerImage, and colorPickerMask is never looked up.
   */
  @NonNull
  public static ColorPickerViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.colorPickerCircle;
      ImageView colorPickerCircle = ViewBindings.findChildViewById(rootView, id);
      if (colorPickerCircle == null) {
        break missingId;
      }

      id = R.id.colorPickerImage;
      ImageView colorPickerImage = ViewBindings.findChildViewById(rootView, id);
      if (colorPickerImage == null) {
        break missingId;
      }

      id = R.id.colorPickerMask;
      CommonMask colorPickerMask = ViewBindings.findChildViewById(rootView, id);
      if (colorPickerMask == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here, after the three lookups,
      // not before them.
      return new ColorPickerViewBinding((FrameLayout) rootView, colorPickerCircle, colorPickerImage,
          colorPickerMask);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
