/*
 * Binds the activity_diy_camera_detail layout to typed fields for its seven views: a player
 * container, a reverse image, a header, an error view, a loading block with its progress bar, and
 * an MJPEG surface. Either inflate overload builds the tree and hands its root to bind. bind looks
 * up every ID under that root before it builds anything. The binding holds all seven views, or
 * bind throws on the first one it cannot find.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.galrenex.nspanelpro.ui.layout.Empty;
import com.veltaFen.R;
import com.github.niqdev.mjpeg.MjpegSurfaceView;

public final class ActivityDiyCameraDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout cameraPlayerContainer;

  @NonNull
  public final ImageView cameraReverse;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final Empty errorLayout;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final ProgressBar loadingProgress;

  /**
   * Comes from the com.github.niqdev mjpeg library, a SurfaceView subclass, and is found by ID
   * like the plain Android views.
   */
  @NonNull
  public final MjpegSurfaceView mjpegView;

  /**
   * Parameter order must match the argument order in bind's constructor call, since five of the
   * views share no type that would catch a swap.
   */
  private ActivityDiyCameraDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout cameraPlayerContainer, @NonNull ImageView cameraReverse,
      @NonNull DetailHeaderView detailHeaderView, @NonNull Empty errorLayout,
      @NonNull LinearLayout loadingLayout, @NonNull ProgressBar loadingProgress,
      @NonNull MjpegSurfaceView mjpegView) {
    this.rootView = rootView;
    this.cameraPlayerContainer = cameraPlayerContainer;
    this.cameraReverse = cameraReverse;
    this.detailHeaderView = detailHeaderView;
    this.errorLayout = errorLayout;
    this.loadingLayout = loadingLayout;
    this.loadingProgress = loadingProgress;
    this.mjpegView = mjpegView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDiyCameraDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent, so the returned root is detached and has
    // no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDiyCameraDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root even when a parent is given; with
    // true, inflate would return the parent and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.activity_diy_camera_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDiyCameraDetailBinding bind(@NonNull View rootView) {
    // id is set before each lookup so the failure message names the missing view.
    int id;
    // Any failed lookup breaks out with id holding the missing view's resource, and a complete
    // match returns from inside the block.
    missingId: {
      // Lookups run in this fixed order and stop at the first null. If both cameraReverse and
      // mjpegView were absent, the exception would name only cameraReverse.
      id = R.id.cameraPlayerContainer;
      FrameLayout cameraPlayerContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerContainer == null) {
        break missingId;
      }

      id = R.id.cameraReverse;
      ImageView cameraReverse = ViewBindings.findChildViewById(rootView, id);
      if (cameraReverse == null) {
        break missingId;
      }

      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.errorLayout;
      Empty errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.loadingProgress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.mjpegView;
      // findChildViewById casts to the declared type, so a view with this ID that is not an
      // MjpegSurfaceView throws ClassCastException here rather than returning null.
      MjpegSurfaceView mjpegView = ViewBindings.findChildViewById(rootView, id);
      if (mjpegView == null) {
        break missingId;
      }

      // The root cast needs the layout's top element to be a ConstraintLayout, or it throws
      // ClassCastException.
      return new ActivityDiyCameraDetailBinding((ConstraintLayout) rootView, cameraPlayerContainer,
          cameraReverse, detailHeaderView, errorLayout, loadingLayout, loadingProgress, mjpegView);
    }
    // Reached only after a break, so id is the one ID that was not found; getResourceName gives
    // its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
