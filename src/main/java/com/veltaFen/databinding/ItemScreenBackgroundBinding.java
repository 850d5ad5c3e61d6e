/*
 * Binds the item_screen_background layout: a FrameLayout root with a plain View borderContainer, a
 * CardView, a ConstraintLayout imageContainer, and two ImageViews, ivSelect and ivTheme. bind()
 * finds the five children by ID in order and builds the binding only if each is present. Otherwise
 * it throws with the first missing resource name. The inflate overloads create the tree for
 * bind().
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class ItemScreenBackgroundBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This field is typed as a plain View, so callers get only View methods on it without a cast.
   */
  @NonNull
  public final View borderContainer;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ConstraintLayout imageContainer;

  @NonNull
  public final ImageView ivSelect;

  @NonNull
  public final ImageView ivTheme;

  private ItemScreenBackgroundBinding(@NonNull FrameLayout rootView,
      @NonNull View borderContainer, @NonNull CardView cardView,
      @NonNull ConstraintLayout imageContainer, @NonNull ImageView ivSelect,
      @NonNull ImageView ivTheme) {
    this.rootView = rootView;
    this.borderContainer = borderContainer;
    this.cardView = cardView;
    this.imageContainer = imageContainer;
    this.ivSelect = ivSelect;
    this.ivTheme = ivTheme;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemScreenBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemScreenBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching, so parent only provides layout params. addView below
    // runs only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_screen_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemScreenBackgroundBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The order is borderContainer, cardView, imageContainer, ivSelect, then ivTheme. A layout
    // lacking both ivSelect and ivTheme reports ivSelect, because the break happens before id is
    // set to ivTheme.
    missingId: {
      id = R.id.borderContainer;
      View borderContainer = ViewBindings.findChildViewById(rootView, id);
      if (borderContainer == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      ConstraintLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.ivSelect;
      ImageView ivSelect = ViewBindings.findChildViewById(rootView, id);
      if (ivSelect == null) {
        break missingId;
      }

      id = R.id.ivTheme;
      ImageView ivTheme = ViewBindings.findChildViewById(rootView, id);
      if (ivTheme == null) {
        break missingId;
      }

      // All children are non-null at this point, and the root must be a FrameLayout or the cast
      // throws.
      return new ItemScreenBackgroundBinding((FrameLayout) rootView, borderContainer, cardView,
          imageContainer, ivSelect, ivTheme);
    }
    // getResourceName maps the ID to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
