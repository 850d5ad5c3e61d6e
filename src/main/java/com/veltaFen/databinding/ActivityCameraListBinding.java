/*
 * Connects the activity_camera_list layout to typed fields for its navigation bar, camera
 * RecyclerView and empty-state view. Each inflate overload inflates the layout and routes the root
 * to bind. bind finds all three children by id and throws instead of returning a binding when one
 * is absent, so a returned binding never has null fields.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.galrenex.nspanelpro.ui.layout.Empty;
import com.veltaFen.R;

public final class ActivityCameraListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomNavBar cameraListNavBar;

  @NonNull
  public final RecyclerView cameraRecyclerView;

  @NonNull
  public final Empty emptyCameraLayout;

  private ActivityCameraListBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomNavBar cameraListNavBar, @NonNull RecyclerView cameraRecyclerView,
      @NonNull Empty emptyCameraLayout) {
    this.rootView = rootView;
    this.cameraListNavBar = cameraListNavBar;
    this.cameraRecyclerView = cameraRecyclerView;
    this.emptyCameraLayout = emptyCameraLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent and no attaching; the caller places the returned root.
   */
  @NonNull
  public static ActivityCameraListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent requires a non-null parent, because addView is called on it.
   */
  @NonNull
  public static ActivityCameraListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps root as the layout's top view for bind, whether or not a parent
    // is given.
    View root = inflater.inflate(R.layout.activity_camera_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups go cameraListNavBar, cameraRecyclerView, emptyCameraLayout; only the first missing
   * view in that order is reported.
   */
  @NonNull
  public static ActivityCameraListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.cameraListNavBar;
      CustomNavBar cameraListNavBar = ViewBindings.findChildViewById(rootView, id);
      if (cameraListNavBar == null) {
        break missingId;
      }

      id = R.id.cameraRecyclerView;
      RecyclerView cameraRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (cameraRecyclerView == null) {
        break missingId;
      }

      id = R.id.emptyCameraLayout;
      Empty emptyCameraLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyCameraLayout == null) {
        break missingId;
      }

      // If the layout's root is not a ConstraintLayout, this cast throws ClassCastException.
      return new ActivityCameraListBinding((ConstraintLayout) rootView, cameraListNavBar,
          cameraRecyclerView, emptyCameraLayout);
    }
    // For example, with emptyCameraLayout absent, id equals R.id.emptyCameraLayout and the message
    // ends in a name of the form package:id/emptyCameraLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
