/*
 * Binds the custom_navigation_bar layout: a ConstraintLayout root with a left button, a right
 * button and a title text. inflate builds the view tree, optionally adds it to a parent, and
 * passes the root to bind. bind resolves the three children by id and wraps them with the root in
 * an immutable binding. A missing child stops bind at that point with a NullPointerException that
 * carries the child's resource name.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class CustomNavigationBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton navLeftButton;

  @NonNull
  public final ImageButton navRightButton;

  @NonNull
  public final TextView navTitle;

  private CustomNavigationBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton navLeftButton, @NonNull ImageButton navRightButton,
      @NonNull TextView navTitle) {
    this.rootView = rootView;
    this.navLeftButton = navLeftButton;
    this.navRightButton = navRightButton;
    this.navTitle = navTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomNavigationBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the bar unattached. Attaching it to a parent later is the caller's job.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomNavigationBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching and then calling addView yields the same tree as attaching
    // directly, but the return value here is always the layout root. With attach true it would be
    // the parent instead.
    View root = inflater.inflate(R.layout.custom_navigation_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomNavigationBarBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets every failed lookup jump to a single error path. id records which
    // lookup failed.
    missingId: {
      id = R.id.navLeftButton;
      ImageButton navLeftButton = ViewBindings.findChildViewById(rootView, id);
      if (navLeftButton == null) {
        break missingId;
      }

      id = R.id.navRightButton;
      ImageButton navRightButton = ViewBindings.findChildViewById(rootView, id);
      if (navRightButton == null) {
        break missingId;
      }

      id = R.id.navTitle;
      TextView navTitle = ViewBindings.findChildViewById(rootView, id);
      if (navTitle == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. A different root type throws ClassCastException
      // rather than the missing-view exception below.
      return new CustomNavigationBarBinding((ConstraintLayout) rootView, navLeftButton,
          navRightButton, navTitle);
    }
    // Runs only after a break. id then holds the first missing id, e.g. navRightButton's when
    // navLeftButton was found but navRightButton was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
