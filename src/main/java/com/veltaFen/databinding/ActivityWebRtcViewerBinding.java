/*
 * Wraps the WebRTC viewer layout in an object whose final fields point at its child views. inflate
 * builds the tree from R.layout.activity_web_rtc_viewer and hands it to bind, which resolves each
 * required child by ID and then calls the private constructor. The resource IDs mix snake_case and
 * camelCase while every field is camelCase, and bind is the one place that pairs each ID with its
 * field. A missing child makes bind throw, so no instance is ever built with a lookup left empty.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.material.card.MaterialCardView;

import org.webrtc.SurfaceViewRenderer;

/**
 * Only bind creates instances; the inflate overloads also return whatever bind builds.
 */
public final class ActivityWebRtcViewerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bpsTextView;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final ImageView cameraReverse;

  @NonNull
  public final ConstraintLayout detailContainer;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final MaterialCardView enableCamera;

  @NonNull
  public final ImageView ivRetry;

  @NonNull
  public final ImageView listenBtn;

  @NonNull
  public final LinearLayout llRetry;

  @NonNull
  public final LinearLayout loadingContainer;

  @NonNull
  public final ConstraintLayout remoteViewContainer;

  @NonNull
  public final ImageView sleepButton;

  @NonNull
  public final LinearLayout sleepContainer;

  @NonNull
  public final ImageView talkButton;

  @NonNull
  public final TextView txtRetry;

  @NonNull
  public final ProgressBar webrtcLoading;

  /**
   * The class comes from the org.webrtc library; bind only finds this view by ID and sets nothing
   * up on it.
   */
  @NonNull
  public final SurfaceViewRenderer webrtcViewerRemoteView;

  /**
   * The parameter order must line up with the argument list in bind. ImageView, LinearLayout,
   * TextView and ConstraintLayout each appear more than once, so a swap would compile yet attach
   * the wrong view to a field.
   */
  private ActivityWebRtcViewerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView bpsTextView, @NonNull LinearLayout buttonContainer,
      @NonNull ImageView cameraReverse, @NonNull ConstraintLayout detailContainer,
      @NonNull DetailHeaderView detailHeaderView, @NonNull MaterialCardView enableCamera,
      @NonNull ImageView ivRetry, @NonNull ImageView listenBtn, @NonNull LinearLayout llRetry,
      @NonNull LinearLayout loadingContainer, @NonNull ConstraintLayout remoteViewContainer,
      @NonNull ImageView sleepButton, @NonNull LinearLayout sleepContainer,
      @NonNull ImageView talkButton, @NonNull TextView txtRetry, @NonNull ProgressBar webrtcLoading,
      @NonNull SurfaceViewRenderer webrtcViewerRemoteView) {
    this.rootView = rootView;
    this.bpsTextView = bpsTextView;
    this.buttonContainer = buttonContainer;
    this.cameraReverse = cameraReverse;
    this.detailContainer = detailContainer;
    this.detailHeaderView = detailHeaderView;
    this.enableCamera = enableCamera;
    this.ivRetry = ivRetry;
    this.listenBtn = listenBtn;
    this.llRetry = llRetry;
    this.loadingContainer = loadingContainer;
    this.remoteViewContainer = remoteViewContainer;
    this.sleepButton = sleepButton;
    this.sleepContainer = sleepContainer;
    this.talkButton = talkButton;
    this.txtRetry = txtRetry;
    this.webrtcLoading = webrtcLoading;
    this.webrtcViewerRemoteView = webrtcViewerRemoteView;
  }

  /**
   * Returns the ConstraintLayout that bind received, which after inflate is the inflated layout's
   * root.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes produce no LayoutParams until the caller adds it
   * to a container.
   */
  @NonNull
  public static ActivityWebRtcViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attachment is done with addView rather than by the inflater so that the call yields the
   * layout's own root for bind. With attach set to true, inflate would return parent instead.
   */
  @NonNull
  public static ActivityWebRtcViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_web_rtc_viewer, parent, false);
    // A true attachToParent with a null parent fails at this call, since parent is dereferenced
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any ConstraintLayout whose children include all 17 IDs with matching types; the tree
   * is not checked against this layout resource.
   */
  @NonNull
  public static ActivityWebRtcViewerBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing leaves the block with its ID.
    int id;
    missingId: {
      // The resource is named bps_text_view while the field is bpsTextView. Because id is set
      // first, a missing bps_text_view leaves id equal to R.id.bps_text_view, and the message
      // names it.
      id = R.id.bps_text_view;
      TextView bpsTextView = ViewBindings.findChildViewById(rootView, id);
      if (bpsTextView == null) {
        break missingId;
      }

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

      id = R.id.enableCamera;
      // The generic lookup casts the result to MaterialCardView. A view of another class under
      // enableCamera throws ClassCastException instead of the missing-view error.
      MaterialCardView enableCamera = ViewBindings.findChildViewById(rootView, id);
      if (enableCamera == null) {
        break missingId;
      }

      id = R.id.iv_retry;
      ImageView ivRetry = ViewBindings.findChildViewById(rootView, id);
      if (ivRetry == null) {
        break missingId;
      }

      id = R.id.listen_btn;
      ImageView listenBtn = ViewBindings.findChildViewById(rootView, id);
      if (listenBtn == null) {
        break missingId;
      }

      id = R.id.ll_retry;
      LinearLayout llRetry = ViewBindings.findChildViewById(rootView, id);
      if (llRetry == null) {
        break missingId;
      }

      id = R.id.loading_container;
      LinearLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.remote_view_container;
      ConstraintLayout remoteViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (remoteViewContainer == null) {
        break missingId;
      }

      id = R.id.sleep_button;
      ImageView sleepButton = ViewBindings.findChildViewById(rootView, id);
      if (sleepButton == null) {
        break missingId;
      }

      id = R.id.sleep_container;
      LinearLayout sleepContainer = ViewBindings.findChildViewById(rootView, id);
      if (sleepContainer == null) {
        break missingId;
      }

      id = R.id.talk_button;
      ImageView talkButton = ViewBindings.findChildViewById(rootView, id);
      if (talkButton == null) {
        break missingId;
      }

      id = R.id.txt_retry;
      TextView txtRetry = ViewBindings.findChildViewById(rootView, id);
      if (txtRetry == null) {
        break missingId;
      }

      id = R.id.webrtc_loading;
      ProgressBar webrtcLoading = ViewBindings.findChildViewById(rootView, id);
      if (webrtcLoading == null) {
        break missingId;
      }

      id = R.id.webrtc_viewer_remote_view;
      // Last lookup; once past this check, all 17 children are present.
      SurfaceViewRenderer webrtcViewerRemoteView = ViewBindings.findChildViewById(rootView, id);
      if (webrtcViewerRemoteView == null) {
        break missingId;
      }

      // The root is cast only after every child has been found, so a root of the wrong type shows
      // up as ClassCastException.
      return new ActivityWebRtcViewerBinding((ConstraintLayout) rootView, bpsTextView, buttonContainer,
          cameraReverse, detailContainer, detailHeaderView, enableCamera, ivRetry, listenBtn, llRetry,
          loadingContainer, remoteViewContainer, sleepButton, sleepContainer, talkButton, txtRetry,
          webrtcLoading, webrtcViewerRemoteView);
    }
    // getResourceName gives the ID's full package:type/entry name for the message, and the throw
    // that follows means no binding is returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
