/*
 * Holds typed references to the RTSP camera test screen's views: a LinearLayout root, a URL text
 * field and a test button. Both inflate overloads end in bind, and callers with an already
 * inflated root can call bind directly. bind finds each child by ID and builds the object only
 * after every lookup succeeds, so each public field is non-null on any instance.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class ActivityRtspCameraTestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText rtspUrlEditText;

  @NonNull
  public final Button testButton;

  private ActivityRtspCameraTestBinding(@NonNull LinearLayout rootView,
      @NonNull EditText rtspUrlEditText, @NonNull Button testButton) {
    this.rootView = rootView;
    this.rtspUrlEditText = rtspUrlEditText;
    this.testButton = testButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRtspCameraTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRtspCameraTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so the parent only supplies layout params; the next
    // line does the attaching, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_rtsp_camera_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRtspCameraTestBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.rtspUrlEditText;
      EditText rtspUrlEditText = ViewBindings.findChildViewById(rootView, id);
      if (rtspUrlEditText == null) {
        break missingId;
      }

      id = R.id.testButton;
      Button testButton = ViewBindings.findChildViewById(rootView, id);
      if (testButton == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout; any other root type throws ClassCastException
      // here.
      return new ActivityRtspCameraTestBinding((LinearLayout) rootView, rtspUrlEditText,
          testButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Lookups stop at the first null, so only one missing view is ever reported; for example, a
    // layout without only the button yields the testButton resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
