/*
 * Binds the views of the activity_rtsp_camera_creator layout to typed public fields. The two
 * inflate methods both end in bind, and bind can also be called on a root inflated elsewhere. bind
 * looks up nine views in a fixed order and casts the root to ConstraintLayout only at the end. Any
 * missing view stops the lookups and raises an exception naming it, so a binding that is returned
 * has every field set.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class ActivityRtspCameraCreatorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The fields come in two groups of four with the suffixes Arrow, Label, Option and Value, one
   * group prefixed deviceName and one prefixed rtspUrl. bind looks them up in that same order,
   * with rtspCameraNavBar between the two groups.
   */
  @NonNull
  public final ImageView deviceNameArrow;

  @NonNull
  public final TextView deviceNameLabel;

  @NonNull
  public final ConstraintLayout deviceNameOption;

  @NonNull
  public final TextView deviceNameValue;

  @NonNull
  public final CustomNavBar rtspCameraNavBar;

  @NonNull
  public final ImageView rtspUrlArrow;

  @NonNull
  public final TextView rtspUrlLabel;

  @NonNull
  public final ConstraintLayout rtspUrlOption;

  @NonNull
  public final TextView rtspUrlValue;

  private ActivityRtspCameraCreatorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView deviceNameArrow, @NonNull TextView deviceNameLabel,
      @NonNull ConstraintLayout deviceNameOption, @NonNull TextView deviceNameValue,
      @NonNull CustomNavBar rtspCameraNavBar, @NonNull ImageView rtspUrlArrow,
      @NonNull TextView rtspUrlLabel, @NonNull ConstraintLayout rtspUrlOption,
      @NonNull TextView rtspUrlValue) {
    this.rootView = rootView;
    this.deviceNameArrow = deviceNameArrow;
    this.deviceNameLabel = deviceNameLabel;
    this.deviceNameOption = deviceNameOption;
    this.deviceNameValue = deviceNameValue;
    this.rtspCameraNavBar = rtspCameraNavBar;
    this.rtspUrlArrow = rtspUrlArrow;
    this.rtspUrlLabel = rtspUrlLabel;
    this.rtspUrlOption = rtspUrlOption;
    this.rtspUrlValue = rtspUrlValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and no attaching, so the root has no layout params from a
   * container until the caller adds it somewhere.
   */
  @NonNull
  public static ActivityRtspCameraCreatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRtspCameraCreatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent here only shapes the layout params and attachToRoot is always false. Attaching is
    // done by the explicit addView that follows, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_rtsp_camera_creator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRtspCameraCreatorBinding bind(@NonNull View rootView) {
    // On a missing view, id keeps its resource id for the error below.
    int id;
    // Each failed lookup breaks straight to the code after this block. The views are checked in
    // declaration order, and the first one missing is the one reported.
    missingId: {
      id = R.id.deviceNameArrow;
      ImageView deviceNameArrow = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameArrow == null) {
        break missingId;
      }

      id = R.id.deviceNameLabel;
      TextView deviceNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameLabel == null) {
        break missingId;
      }

      id = R.id.deviceNameOption;
      ConstraintLayout deviceNameOption = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameOption == null) {
        break missingId;
      }

      id = R.id.deviceNameValue;
      TextView deviceNameValue = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameValue == null) {
        break missingId;
      }

      id = R.id.rtspCameraNavBar;
      CustomNavBar rtspCameraNavBar = ViewBindings.findChildViewById(rootView, id);
      if (rtspCameraNavBar == null) {
        break missingId;
      }

      id = R.id.rtspUrlArrow;
      ImageView rtspUrlArrow = ViewBindings.findChildViewById(rootView, id);
      if (rtspUrlArrow == null) {
        break missingId;
      }

      id = R.id.rtspUrlLabel;
      TextView rtspUrlLabel = ViewBindings.findChildViewById(rootView, id);
      if (rtspUrlLabel == null) {
        break missingId;
      }

      id = R.id.rtspUrlOption;
      ConstraintLayout rtspUrlOption = ViewBindings.findChildViewById(rootView, id);
      if (rtspUrlOption == null) {
        break missingId;
      }

      id = R.id.rtspUrlValue;
      TextView rtspUrlValue = ViewBindings.findChildViewById(rootView, id);
      if (rtspUrlValue == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned views. The cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new ActivityRtspCameraCreatorBinding((ConstraintLayout) rootView, deviceNameArrow,
          deviceNameLabel, deviceNameOption, deviceNameValue, rtspCameraNavBar, rtspUrlArrow,
          rtspUrlLabel, rtspUrlOption, rtspUrlValue);
    }
    // Example: if the four deviceName views and rtspCameraNavBar are found but rtspUrlArrow is
    // not, id still equals R.id.rtspUrlArrow when the block is left. getResourceName then yields a
    // name of the form package:id/rtspUrlArrow for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
