/*
 * Binds the custom_slider layout: a ConstraintLayout root holding a CommonSlider, an instruction
 * image and a percent text. inflate builds the tree detached, adds it to the parent only on
 * request, and passes the root to bind. bind looks up the three children in a fixed order and
 * builds the binding only when all are present. The first missing child aborts with a
 * NullPointerException that names it. The binding keeps the root and those three views as final
 * fields.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CommonSlider;
import com.veltaFen.R;

public final class CustomSliderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared with the CommonSlider type, so the view carrying this id must be a CommonSlider. A
   * view of another class would fail with ClassCastException at the typed assignment in bind.
   */
  @NonNull
  public final CommonSlider commonCustomSlider;

  @NonNull
  public final ImageView commonCustomSliderInstructionImage;

  @NonNull
  public final TextView commonCustomSliderPercentText;

  private CustomSliderBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonSlider commonCustomSlider,
      @NonNull ImageView commonCustomSliderInstructionImage,
      @NonNull TextView commonCustomSliderPercentText) {
    this.rootView = rootView;
    this.commonCustomSlider = commonCustomSlider;
    this.commonCustomSliderInstructionImage = commonCustomSliderInstructionImage;
    this.commonCustomSliderPercentText = commonCustomSliderPercentText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomSliderBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to calling the three-argument form with a null parent and no attaching. The root
    // then has no parent until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed even when not attaching so that the root's layout attributes can be
    // resolved against it. A null parent is accepted as long as attachToParent is false.
    View root = inflater.inflate(R.layout.custom_slider, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent this throws NullPointerException, so that
      // combination must not be used.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomSliderBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id first, so the error path can name exactly the child that was absent.
    missingId: {
      id = R.id.commonCustomSlider;
      CommonSlider commonCustomSlider = ViewBindings.findChildViewById(rootView, id);
      if (commonCustomSlider == null) {
        break missingId;
      }

      // findChildViewById searches only beneath rootView. Two sliders inflated separately
      // therefore each resolve their own instruction image, even though the id is the same.
      id = R.id.commonCustomSliderInstructionImage;
      ImageView commonCustomSliderInstructionImage = ViewBindings.findChildViewById(rootView, id);
      if (commonCustomSliderInstructionImage == null) {
        break missingId;
      }

      id = R.id.commonCustomSliderPercentText;
      TextView commonCustomSliderPercentText = ViewBindings.findChildViewById(rootView, id);
      if (commonCustomSliderPercentText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, so reusing this binding on a layout with
      // another root type fails at this line.
      return new CustomSliderBinding((ConstraintLayout) rootView, commonCustomSlider,
          commonCustomSliderInstructionImage, commonCustomSliderPercentText);
    }
    // The message ends with the package:type/entry resource name, e.g. the
    // commonCustomSliderPercentText entry when only the slider and image were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
