/*
 * Binds the views of the activity_rtsp_camera_detail layout to typed public fields, including a
 * VLCVideoLayout from the LibVLC Android library. Both inflate methods finish in bind, which makes
 * eight child lookups in a fixed order. Partway through, it also casts the root to
 * ConstraintLayout for the rootConstraintLayout field. It returns a fully populated binding or
 * throws at the first view it cannot find.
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

import org.videolan.libvlc.util.VLCVideoLayout;

public final class ActivityRtspCameraDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout cameraPlayerContainer;

  @NonNull
  public final ImageView cameraReverse;

  @NonNull
  public final ImageView cameraSizeToggle;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final Empty errorLayout;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final ProgressBar loadingProgress;

  /**
   * Holds the same object as rootView, because bind fills both from one cast of the given root
   * rather than from a lookup.
   */
  @NonNull
  public final ConstraintLayout rootConstraintLayout;

  /**
   * The LibVLC video layout; this binding only locates it, and nothing here attaches a player to
   * it.
   */
  @NonNull
  public final VLCVideoLayout vlcVideoLayout;

  private ActivityRtspCameraDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout cameraPlayerContainer, @NonNull ImageView cameraReverse,
      @NonNull ImageView cameraSizeToggle, @NonNull DetailHeaderView detailHeaderView,
      @NonNull Empty errorLayout, @NonNull LinearLayout loadingLayout,
      @NonNull ProgressBar loadingProgress, @NonNull ConstraintLayout rootConstraintLayout,
      @NonNull VLCVideoLayout vlcVideoLayout) {
    this.rootView = rootView;
    this.cameraPlayerContainer = cameraPlayerContainer;
    this.cameraReverse = cameraReverse;
    this.cameraSizeToggle = cameraSizeToggle;
    this.detailHeaderView = detailHeaderView;
    this.errorLayout = errorLayout;
    this.loadingLayout = loadingLayout;
    this.loadingProgress = loadingProgress;
    this.rootConstraintLayout = rootConstraintLayout;
    this.vlcVideoLayout = vlcVideoLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and attaches nothing, leaving the root without container layout params until
   * the caller places it.
   */
  @NonNull
  public static ActivityRtspCameraDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRtspCameraDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, and the parent only supplies layout params. When
    // attachToParent is true, the next step adds the root through addView, which fails with a
    // NullPointerException on a null parent.
    View root = inflater.inflate(R.layout.activity_rtsp_camera_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRtspCameraDetailBinding bind(@NonNull View rootView) {
    // On a missing view, id keeps its resource id for the error below.
    int id;
    // A null from any lookup breaks out of this block at once, skipping the later lookups and the
    // return. Control then reaches the throw with id still naming the failed view.
    missingId: {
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

      id = R.id.cameraSizeToggle;
      ImageView cameraSizeToggle = ViewBindings.findChildViewById(rootView, id);
      if (cameraSizeToggle == null) {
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

      // This cast runs after loadingProgress is found but before vlcVideoLayout is looked up. A
      // root that is not a ConstraintLayout therefore throws ClassCastException here, even if
      // vlcVideoLayout would also be missing. It changes no id, since the root is not looked up.
      ConstraintLayout rootConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.vlcVideoLayout;
      VLCVideoLayout vlcVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (vlcVideoLayout == null) {
        break missingId;
      }

      // The root is cast again for rootView, so the first and ninth constructor arguments are the
      // same object.
      return new ActivityRtspCameraDetailBinding((ConstraintLayout) rootView, cameraPlayerContainer,
          cameraReverse, cameraSizeToggle, detailHeaderView, errorLayout, loadingLayout,
          loadingProgress, rootConstraintLayout, vlcVideoLayout);
    }
    // Example: if the first six views are found but loadingProgress is missing, id still holds
    // R.id.loadingProgress. The message ends with its name, of the form
    // package:id/loadingProgress, and the cast and the vlcVideoLayout lookup never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
