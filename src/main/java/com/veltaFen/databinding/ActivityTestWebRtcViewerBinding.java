/*
 * Binds the activity_test_web_rtc_viewer layout, including an org.webrtc SurfaceViewRenderer, to
 * thirteen typed child-view fields and its ConstraintLayout root. Both inflate overloads end in
 * bind, which searches for each child id in a fixed order and passes the results to the private
 * constructor only when none is missing. A missing id makes bind throw a NullPointerException
 * naming the first absent one, so callers either get every view or no object at all.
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

import org.webrtc.SurfaceViewRenderer;

/**
 * Most fields here come from underscore ids, for example webrtcLoading from R.id.webrtc_loading,
 * while cameraReverse and detailHeaderView use ids spelled like their fields; check bind for the
 * exact id before renaming anything in the layout.
 */
public final class ActivityTestWebRtcViewerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bpsTextView;

  /**
   * Bound from R.id.button_container, a different id from the R.id.buttonContainer used by the
   * same-named field in ActivityTestBinding.
   */
  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final ImageView cameraReverse;

  @NonNull
  public final DetailHeaderView detailHeaderView;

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
  public final ImageView talkButton;

  @NonNull
  public final TextView txtRetry;

  @NonNull
  public final ProgressBar webrtcLoading;

  /**
   * Typed as the WebRTC SurfaceViewRenderer, so the layout must declare that class under
   * webrtc_viewer_remote_view; any other type at that id fails the assignment in bind.
   */
  @NonNull
  public final SurfaceViewRenderer webrtcViewerRemoteView;

  /**
   * Parameter order must match the argument order in bind; several parameters share the ImageView,
   * LinearLayout and TextView types, so a swap still compiles.
   */
  private ActivityTestWebRtcViewerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView bpsTextView, @NonNull LinearLayout buttonContainer,
      @NonNull ImageView cameraReverse, @NonNull DetailHeaderView detailHeaderView,
      @NonNull ImageView ivRetry, @NonNull ImageView listenBtn, @NonNull LinearLayout llRetry,
      @NonNull LinearLayout loadingContainer, @NonNull ConstraintLayout remoteViewContainer,
      @NonNull ImageView talkButton, @NonNull TextView txtRetry, @NonNull ProgressBar webrtcLoading,
      @NonNull SurfaceViewRenderer webrtcViewerRemoteView) {
    this.rootView = rootView;
    this.bpsTextView = bpsTextView;
    this.buttonContainer = buttonContainer;
    this.cameraReverse = cameraReverse;
    this.detailHeaderView = detailHeaderView;
    this.ivRetry = ivRetry;
    this.listenBtn = listenBtn;
    this.llRetry = llRetry;
    this.loadingContainer = loadingContainer;
    this.remoteViewContainer = remoteViewContainer;
    this.talkButton = talkButton;
    this.txtRetry = txtRetry;
    this.webrtcLoading = webrtcLoading;
    this.webrtcViewerRemoteView = webrtcViewerRemoteView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and leaves the caller to attach getRoot.
   */
  @NonNull
  public static ActivityTestWebRtcViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so the returned view is the layout root; when attachToParent is
   * true the parent is added to explicitly, and a null parent then throws at addView.
   */
  @NonNull
  public static ActivityTestWebRtcViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_test_web_rtc_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Usable on any root that holds all thirteen ids and is a ConstraintLayout, the type the final
   * cast requires.
   */
  @NonNull
  public static ActivityTestWebRtcViewerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // and its id is reported.
    int id;
    missingId: {
      // Searched first, so when several views are absent the error names bps_text_view ahead of
      // the others.
      id = R.id.bps_text_view;
      TextView bpsTextView = ViewBindings.findChildViewById(rootView, id);
      if (bpsTextView == null) {
        break missingId;
      }

      id = R.id.button_container;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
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

      // Last lookup: the constructor runs only if this and the twelve before it all succeeded.
      id = R.id.webrtc_viewer_remote_view;
      SurfaceViewRenderer webrtcViewerRemoteView = ViewBindings.findChildViewById(rootView, id);
      if (webrtcViewerRemoteView == null) {
        break missingId;
      }

      return new ActivityTestWebRtcViewerBinding((ConstraintLayout) rootView, bpsTextView,
          buttonContainer, cameraReverse, detailHeaderView, ivRetry, listenBtn, llRetry,
          loadingContainer, remoteViewContainer, talkButton, txtRetry, webrtcLoading,
          webrtcViewerRemoteView);
    }
    // id holds the failed lookup; if llRetry is absent the message ends with that id's resource
    // name, and loading_container and later ids are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
