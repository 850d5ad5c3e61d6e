/*
 * Holds typed references to the eleven views of the PPCS camera layout. inflate creates the layout
 * and delegates to bind, which looks up each id in a fixed sequence and throws on the first one
 * that is absent. When every lookup succeeds, the private constructor stores the views in final
 * fields, and getRoot returns the root they were found under.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

public final class ActivityPpcsCameraBinding implements ViewBinding {
  /**
   * Root exposed by getRoot. It must be a ConstraintLayout, because bind casts it to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final ImageView cameraReverse;

  @NonNull
  public final FrameLayout cameraViewContainer;

  @NonNull
  public final ConstraintLayout detailContainer;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final TextView hint;

  @NonNull
  public final ImageView ivRetry;

  @NonNull
  public final ImageView ivSpeaker;

  @NonNull
  public final ImageView ivTalk;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final TextView tvBps;

  /**
   * Reachable only from bind, so each argument has already been checked to be non-null.
   */
  private ActivityPpcsCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout buttonContainer, @NonNull ImageView cameraReverse,
      @NonNull FrameLayout cameraViewContainer, @NonNull ConstraintLayout detailContainer,
      @NonNull DetailHeaderView detailHeaderView, @NonNull TextView hint,
      @NonNull ImageView ivRetry, @NonNull ImageView ivSpeaker, @NonNull ImageView ivTalk,
      @NonNull ProgressBar loading, @NonNull TextView tvBps) {
    this.rootView = rootView;
    this.buttonContainer = buttonContainer;
    this.cameraReverse = cameraReverse;
    this.cameraViewContainer = cameraViewContainer;
    this.detailContainer = detailContainer;
    this.detailHeaderView = detailHeaderView;
    this.hint = hint;
    this.ivRetry = ivRetry;
    this.ivSpeaker = ivSpeaker;
    this.ivTalk = ivTalk;
    this.loading = loading;
    this.tvBps = tvBps;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPpcsCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPpcsCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attachment keeps the returned view as the layout root. The parent argument
    // only shapes its layout parameters.
    View root = inflater.inflate(R.layout.activity_ppcs_camera, parent, false);
    // addView is called on parent directly, so a true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPpcsCameraBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block to the throw below, with id still holding the id
    // that failed.
    missingId: {
      id = R.id.buttonContainer;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.cameraReverse;
      ImageView cameraReverse = ViewBindings.findChildViewById(rootView, id);
      if (cameraReverse == null) {
        break missingId;
      }

      // Several ids in this layout use underscores while the fields use camel case:
      // camera_view_container fills cameraViewContainer. The same holds for iv_retry, iv_speaker,
      // iv_talk and tv_bps.
      id = R.id.camera_view_container;
      FrameLayout cameraViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraViewContainer == null) {
        break missingId;
      }

      id = R.id.detailContainer;
      ConstraintLayout detailContainer = ViewBindings.findChildViewById(rootView, id);
      if (detailContainer == null) {
        break missingId;
      }

      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.iv_retry;
      ImageView ivRetry = ViewBindings.findChildViewById(rootView, id);
      if (ivRetry == null) {
        break missingId;
      }

      id = R.id.iv_speaker;
      ImageView ivSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (ivSpeaker == null) {
        break missingId;
      }

      id = R.id.iv_talk;
      ImageView ivTalk = ViewBindings.findChildViewById(rootView, id);
      if (ivTalk == null) {
        break missingId;
      }

      id = R.id.loading;
      // Stored as a ProgressBar, so a view with this id of a different class fails with a
      // ClassCastException at this assignment.
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.tv_bps;
      TextView tvBps = ViewBindings.findChildViewById(rootView, id);
      if (tvBps == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed. If tv_bps alone were missing, the ten
      // earlier views would be found and the throw would name tv_bps.
      return new ActivityPpcsCameraBinding((ConstraintLayout) rootView, buttonContainer,
          cameraReverse, cameraViewContainer, detailContainer, detailHeaderView, hint, ivRetry,
          ivSpeaker, ivTalk, loading, tvBps);
    }
    // Converts the failing id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing view as a NullPointerException naming that id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
