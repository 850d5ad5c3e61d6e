/*
 * Binds the welcome_page_header layout: inflate creates the view tree, and bind finds the header
 * indicator, its three step views and the CustomNavBar by id and keeps them in final fields. A
 * missing view fails the whole bind with a NullPointerException naming the first missing id.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class WelcomePageHeaderBinding implements ViewBinding {
  /**
   * Root of the inflated layout. bind casts the given view to ConstraintLayout, so only a root of
   * that type works.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout headerIndicator;

  @NonNull
  public final View headerIndicatorStep1;

  @NonNull
  public final View headerIndicatorStep2;

  @NonNull
  public final View headerIndicatorStep3;

  @NonNull
  public final CustomNavBar pageHeaderWrapper;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private WelcomePageHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout headerIndicator, @NonNull View headerIndicatorStep1,
      @NonNull View headerIndicatorStep2, @NonNull View headerIndicatorStep3,
      @NonNull CustomNavBar pageHeaderWrapper) {
    this.rootView = rootView;
    this.headerIndicator = headerIndicator;
    this.headerIndicatorStep1 = headerIndicatorStep1;
    this.headerIndicatorStep2 = headerIndicatorStep2;
    this.headerIndicatorStep3 = headerIndicatorStep3;
    this.pageHeaderWrapper = pageHeaderWrapper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container.
   */
  @NonNull
  public static WelcomePageHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomePageHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to build the root's layout params, and attaching is done by hand
    // below. When attachToParent is true, this needs a non-null parent.
    View root = inflater.inflate(R.layout.welcome_page_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomePageHeaderBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the shared "missing view" error with the failing id.
    int id;
    missingId: {
      id = R.id.headerIndicator;
      LinearLayout headerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (headerIndicator == null) {
        break missingId;
      }

      // The step views are kept as plain View, so any view type under these ids is accepted.
      id = R.id.headerIndicatorStep1;
      View headerIndicatorStep1 = ViewBindings.findChildViewById(rootView, id);
      if (headerIndicatorStep1 == null) {
        break missingId;
      }

      id = R.id.headerIndicatorStep2;
      View headerIndicatorStep2 = ViewBindings.findChildViewById(rootView, id);
      if (headerIndicatorStep2 == null) {
        break missingId;
      }

      id = R.id.headerIndicatorStep3;
      View headerIndicatorStep3 = ViewBindings.findChildViewById(rootView, id);
      if (headerIndicatorStep3 == null) {
        break missingId;
      }

      id = R.id.pageHeaderWrapper;
      CustomNavBar pageHeaderWrapper = ViewBindings.findChildViewById(rootView, id);
      if (pageHeaderWrapper == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new WelcomePageHeaderBinding((ConstraintLayout) rootView, headerIndicator,
          headerIndicatorStep1, headerIndicatorStep2, headerIndicatorStep3, pageHeaderWrapper);
    }
    // getResourceName gives the full package:type/name form of the id that failed, which the
    // message then carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
