/*
 * Binds the common_progress_slider layout, a ConstraintLayout root holding one SeekBar,
 * commonCustomProgressSlider. inflate builds the tree and hands its root to bind. bind finds the
 * SeekBar by id and throws a NullPointerException naming that id when it is absent.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

/**
 * CommonProgressSliderBinding class for viewBinding.
 */
public final class CommonProgressSliderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SeekBar commonCustomProgressSlider;

  private CommonProgressSliderBinding(@NonNull ConstraintLayout rootView,
      @NonNull SeekBar commonCustomProgressSlider) {
    this.rootView = rootView;
    this.commonCustomProgressSlider = commonCustomProgressSlider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonProgressSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates unattached and adds the root to parent only when asked, so bind gets the layout root.
   * parent must be non-null if attachToParent is true.
   */
  @NonNull
  public static CommonProgressSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.common_progress_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With a single lookup, any failure message names R.id.commonCustomProgressSlider, as that is
   * the only value id takes.
   */
  @NonNull
  public static CommonProgressSliderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.commonCustomProgressSlider;
      SeekBar commonCustomProgressSlider = ViewBindings.findChildViewById(rootView, id);
      if (commonCustomProgressSlider == null) {
        break missingId;
      }

      // The root is cast only after the SeekBar is found, so a missing slider is reported before a
      // wrong root type.
      return new CommonProgressSliderBinding((ConstraintLayout) rootView,
          commonCustomProgressSlider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
