/*
 * Gives typed access to the views of the activity_webrtc_calling layout: image buttons with their
 * LinearLayout containers, text views, a CommonSlider and a SurfaceViewRenderer. Both inflate
 * overloads end in bind, which resolves sixteen child ids in a fixed order and builds the instance
 * only if each one is found; otherwise it throws with the resource name of the first id that was
 * absent. mainContent is not looked up as a child: bind takes it from the root view itself, so
 * mainContent and getRoot return the same ConstraintLayout.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CommonSlider;
import com.veltaFen.R;

import org.webrtc.SurfaceViewRenderer;

public final class ActivityWebrtcCallingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomButtons;

  @NonNull
  public final ImageButton btnAnswer;

  @NonNull
  public final LinearLayout btnAnswerContain;

  @NonNull
  public final ImageButton btnHangup;

  @NonNull
  public final ImageButton btnMinimize;

  @NonNull
  public final ImageView btnVolume;

  @NonNull
  public final TextView cancelBtnText;

  @NonNull
  public final LinearLayout leftContainer;

  /**
   * Not a child view: bind sets it to the root itself, so it refers to the same ConstraintLayout
   * that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout mainContent;

  @NonNull
  public final ImageButton micBtn;

  @NonNull
  public final LinearLayout micBtnContain;

  @NonNull
  public final TextView micTitle;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final CommonSlider volumeSlider;

  @NonNull
  public final SurfaceViewRenderer webrtcViewerRemoteView;

  /**
   * Private; only bind calls it, after every child lookup has returned a non-null view.
   */
  private ActivityWebrtcCallingBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomButtons, @NonNull ImageButton btnAnswer,
      @NonNull LinearLayout btnAnswerContain, @NonNull ImageButton btnHangup,
      @NonNull ImageButton btnMinimize, @NonNull ImageView btnVolume,
      @NonNull TextView cancelBtnText, @NonNull LinearLayout leftContainer,
      @NonNull ConstraintLayout mainContent, @NonNull ImageButton micBtn,
      @NonNull LinearLayout micBtnContain, @NonNull TextView micTitle,
      @NonNull LinearLayout toolbar, @NonNull TextView tvDeviceName, @NonNull TextView tvStatus,
      @NonNull CommonSlider volumeSlider, @NonNull SurfaceViewRenderer webrtcViewerRemoteView) {
    this.rootView = rootView;
    this.bottomButtons = bottomButtons;
    this.btnAnswer = btnAnswer;
    this.btnAnswerContain = btnAnswerContain;
    this.btnHangup = btnHangup;
    this.btnMinimize = btnMinimize;
    this.btnVolume = btnVolume;
    this.cancelBtnText = cancelBtnText;
    this.leftContainer = leftContainer;
    this.mainContent = mainContent;
    this.micBtn = micBtn;
    this.micBtnContain = micBtnContain;
    this.micTitle = micTitle;
    this.toolbar = toolbar;
    this.tvDeviceName = tvDeviceName;
    this.tvStatus = tvStatus;
    this.volumeSlider = volumeSlider;
    this.webrtcViewerRemoteView = webrtcViewerRemoteView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebrtcCallingBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the root gets no layout params from a container and
    // is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebrtcCallingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, because an attaching inflate would return the parent rather than
    // the layout's root, which bind needs; a non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_webrtc_calling, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it with no
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebrtcCallingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Sixteen child ids are checked in the order below; with both btnHangup and micBtn absent, id
    // holds R.id.btnHangup at the break and only that name is reported.
    missingId: {
      id = R.id.bottomButtons;
      LinearLayout bottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtons == null) {
        break missingId;
      }

      id = R.id.btnAnswer;
      ImageButton btnAnswer = ViewBindings.findChildViewById(rootView, id);
      if (btnAnswer == null) {
        break missingId;
      }

      id = R.id.btnAnswerContain;
      LinearLayout btnAnswerContain = ViewBindings.findChildViewById(rootView, id);
      if (btnAnswerContain == null) {
        break missingId;
      }

      id = R.id.btnHangup;
      ImageButton btnHangup = ViewBindings.findChildViewById(rootView, id);
      if (btnHangup == null) {
        break missingId;
      }

      id = R.id.btnMinimize;
      ImageButton btnMinimize = ViewBindings.findChildViewById(rootView, id);
      if (btnMinimize == null) {
        break missingId;
      }

      id = R.id.btnVolume;
      ImageView btnVolume = ViewBindings.findChildViewById(rootView, id);
      if (btnVolume == null) {
        break missingId;
      }

      id = R.id.cancelBtnText;
      TextView cancelBtnText = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtnText == null) {
        break missingId;
      }

      id = R.id.leftContainer;
      LinearLayout leftContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftContainer == null) {
        break missingId;
      }

      // Taken from the root by a cast with no null check, so it can never lead to the missing-view
      // path, and id is not updated here: it still holds R.id.leftContainer until micBtn is looked
      // up. A root that is not a ConstraintLayout throws ClassCastException at this line, before
      // the remaining lookups run.
      ConstraintLayout mainContent = (ConstraintLayout) rootView;

      id = R.id.micBtn;
      ImageButton micBtn = ViewBindings.findChildViewById(rootView, id);
      if (micBtn == null) {
        break missingId;
      }

      id = R.id.micBtnContain;
      LinearLayout micBtnContain = ViewBindings.findChildViewById(rootView, id);
      if (micBtnContain == null) {
        break missingId;
      }

      id = R.id.micTitle;
      TextView micTitle = ViewBindings.findChildViewById(rootView, id);
      if (micTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvDeviceName;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.volumeSlider;
      CommonSlider volumeSlider = ViewBindings.findChildViewById(rootView, id);
      if (volumeSlider == null) {
        break missingId;
      }

      // This is the only lookup whose layout id uses underscores; the field name is its
      // camel-cased form.
      id = R.id.webrtc_viewer_remote_view;
      SurfaceViewRenderer webrtcViewerRemoteView = ViewBindings.findChildViewById(rootView, id);
      if (webrtcViewerRemoteView == null) {
        break missingId;
      }

      // The same root object is passed twice, once as rootView and once as mainContent.
      return new ActivityWebrtcCallingBinding((ConstraintLayout) rootView, bottomButtons, btnAnswer,
          btnAnswerContain, btnHangup, btnMinimize, btnVolume, cancelBtnText, leftContainer,
          mainContent, micBtn, micBtnContain, micTitle, toolbar, tvDeviceName, tvStatus,
          volumeSlider, webrtcViewerRemoteView);
    }
    // Reached only through a break; getResourceName converts id to its package:type/entry name, so
    // the exception text names the view rather than showing an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
