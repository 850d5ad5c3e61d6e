/*
 * Binds the common_edit_search layout, a ConstraintLayout root with an EditText and an ImageView,
 * to typed fields. inflate builds the tree and hands the root to bind. bind looks up
 * searchEditText and then searchImage by id, and throws a NullPointerException naming the first
 * one it cannot find.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

/**
 * CommonEditSearchBinding class for viewBinding.
 */
public final class CommonEditSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText searchEditText;

  @NonNull
  public final ImageView searchImage;

  private CommonEditSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText searchEditText, @NonNull ImageView searchImage) {
    this.rootView = rootView;
    this.searchEditText = searchEditText;
    this.searchImage = searchImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonEditSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with attachToRoot false and then calling addView keeps the returned view as the
   * layout root. A null parent is allowed only when attachToParent is false.
   */
  @NonNull
  public static CommonEditSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.common_edit_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If only searchImage is absent, the first lookup succeeds, id becomes R.id.searchImage, and the
   * message names that id.
   */
  @NonNull
  public static CommonEditSearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.searchEditText;
      EditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.searchImage;
      ImageView searchImage = ViewBindings.findChildViewById(rootView, id);
      if (searchImage == null) {
        break missingId;
      }

      // The root cast comes after both lookups, so a wrong root type is reported only once both
      // children are found.
      return new CommonEditSearchBinding((ConstraintLayout) rootView, searchEditText, searchImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
