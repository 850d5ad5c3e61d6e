package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

/**
 * Contains references to the active views in the given layout. This allows
 * direct class-safe access to methods of each view without having to search
 * them using findViewById method calls.
 */
public final class PageMainBinding implements ViewBinding {
  /**
   * This field contains the root view of the inflated layout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Here container is a GridLayout found by ID inside the root, not the root itself as in the
   * other page bindings.
   */
  @NonNull
  public final GridLayout container;

  @NonNull
  public final ImageView ivDnd;

  private PageMainBinding(@NonNull FrameLayout rootView, @NonNull GridLayout container,
      @NonNull ImageView ivDnd) {
    this.rootView = rootView;
    this.container = container;
    this.ivDnd = ivDnd;
  }

  /**
   * This method returns the root view of the inflated layout.
   */
  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that bind gets the page_main FrameLayout root.
    @NonNull View root = inflater.inflate(R.layout.page_main, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageMainBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the ID that was not found.
    int id;
    // id tracks the current lookup, so the code after the block reports which of the two views was
    // missing.
    missingId: {
      id = R.id.container;
      // The lookup searches only descendants, so this GridLayout must be a child of the root and
      // not the root itself.
      GridLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.iv_dnd;
      ImageView ivDnd = ViewBindings.findChildViewById(rootView, id);
      if (ivDnd == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws ClassCastException.
      return new PageMainBinding((FrameLayout) rootView, container, ivDnd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
