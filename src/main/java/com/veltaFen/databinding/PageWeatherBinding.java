/*
 * Wraps the page_weather layout, whose root is a FrameLayout, and binds no child views. inflate
 * passes the inflated root to bind, which only checks it for null and casts it.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.veltaFen.R;

public final class PageWeatherBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private PageWeatherBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageWeatherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageWeatherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment stays false so the FrameLayout root itself reaches bind; addView attaches it, and
    // throws NullPointerException if attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.page_weather, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageWeatherBinding bind(@NonNull View rootView) {
    // With no child lookups to fail first, this explicit check is the only null guard; a
    // non-FrameLayout root throws ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PageWeatherBinding((FrameLayout) rootView);
  }
}
