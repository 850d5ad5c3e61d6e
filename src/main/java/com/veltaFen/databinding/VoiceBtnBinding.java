/*
 * Wraps a layout whose root is itself a single ImageView, so there are no children to search. bind
 * casts the root and stores it both as the root and as btn.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.veltaFen.R;

public final class VoiceBtnBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView btn;

  private VoiceBtnBinding(@NonNull ImageView rootView, @NonNull ImageView btn) {
    this.rootView = rootView;
    this.btn = btn;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static VoiceBtnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VoiceBtnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.voice_btn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VoiceBtnBinding bind(@NonNull View rootView) {
    // Without this check, a null would pass through the casts and be stored in fields marked
    // non-null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // btn and the root are one object, so a change made through either one shows through the
    // other.
    ImageView btn = (ImageView) rootView;

    return new VoiceBtnBinding((ImageView) rootView, btn);
  }
}
