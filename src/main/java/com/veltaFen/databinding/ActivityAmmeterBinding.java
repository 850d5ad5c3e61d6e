/*
 * Binds the views of the activity_ammeter layout to typed fields so callers can reach them without
 * repeated lookups. Each inflate overload builds the layout and passes its root to bind. bind
 * finds each required child by id, wraps the two channel views in nested ItemAmmeterBinding
 * objects, and builds the instance through the private constructor. If any required child is
 * absent, bind throws rather than return a partly filled binding, so every field is non-null once
 * an instance exists.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

public final class ActivityAmmeterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final ImageView ivRefresh;

  @NonNull
  public final ItemAmmeterBinding layoutChannel1;

  @NonNull
  public final ItemAmmeterBinding layoutChannel2;

  @NonNull
  public final ScrollView scrollArea;

  private ActivityAmmeterBinding(@NonNull ConstraintLayout rootView,
      @NonNull DetailHeaderView detailHeaderView, @NonNull ImageView ivRefresh,
      @NonNull ItemAmmeterBinding layoutChannel1, @NonNull ItemAmmeterBinding layoutChannel2,
      @NonNull ScrollView scrollArea) {
    this.rootView = rootView;
    this.detailHeaderView = detailHeaderView;
    this.ivRefresh = ivRefresh;
    this.layoutChannel1 = layoutChannel1;
    this.layoutChannel2 = layoutChannel2;
    this.scrollArea = scrollArea;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a detached root: parent is null and attachToParent is false, so the view is not
   * added anywhere.
   */
  @NonNull
  public static ActivityAmmeterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static ActivityAmmeterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the layout's own root, which is what
    // bind needs; attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_ammeter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, so when several views are missing, only the first in that order is
   * named in the exception.
   */
  @NonNull
  public static ActivityAmmeterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.ivRefresh;
      ImageView ivRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ivRefresh == null) {
        break missingId;
      }

      id = R.id.layoutChannel1;
      View layoutChannel1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutChannel1 == null) {
        break missingId;
      }
      // The found view goes to ItemAmmeterBinding.bind, so channel contents are reached through
      // layoutChannel1 rather than through a plain View.
      ItemAmmeterBinding binding_layoutChannel1 = ItemAmmeterBinding.bind(layoutChannel1);

      id = R.id.layoutChannel2;
      View layoutChannel2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutChannel2 == null) {
        break missingId;
      }
      ItemAmmeterBinding binding_layoutChannel2 = ItemAmmeterBinding.bind(layoutChannel2);

      id = R.id.scrollArea;
      ScrollView scrollArea = ViewBindings.findChildViewById(rootView, id);
      if (scrollArea == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException.
      return new ActivityAmmeterBinding((ConstraintLayout) rootView, detailHeaderView, ivRefresh,
          binding_layoutChannel1, binding_layoutChannel2, scrollArea);
    }
    // id still holds the failed lookup's id; for example, a missing ivRefresh gives a message
    // ending in a name of the form package:id/ivRefresh.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
