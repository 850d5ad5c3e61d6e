/*
 * Binds the views of the activity_rtsp_camera_settings layout to typed public fields. Callers
 * inflate through either inflate method, both of which finish in bind, or call bind on a root they
 * inflated themselves. bind looks up eleven views in declaration order and casts the root to
 * ConstraintLayout last. It returns a binding only when every view is present and otherwise throws
 * a NullPointerException naming the first absent one.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class ActivityRtspCameraSettingsBinding implements ViewBinding {
  /**
   * The layout's top-level view, private and exposed only through getRoot. bind fills it by
   * casting the view it receives, so it is the same object the caller passed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button deleteDeviceBtn;

  /**
   * Two groups of four fields follow the suffix pattern Arrow, Label, Option and Value, one
   * prefixed deviceNameSetting and one prefixed rtspUrlSetting. The nav bar and the options
   * LinearLayout sit between them, matching the lookup order in bind.
   */
  @NonNull
  public final ImageView deviceNameSettingArrow;

  @NonNull
  public final TextView deviceNameSettingLabel;

  @NonNull
  public final ConstraintLayout deviceNameSettingOption;

  @NonNull
  public final TextView deviceNameSettingValue;

  @NonNull
  public final CustomNavBar rtspCameraSettingNavBar;

  @NonNull
  public final LinearLayout rtspCameraSettingOptions;

  @NonNull
  public final ImageView rtspUrlSettingArrow;

  @NonNull
  public final TextView rtspUrlSettingLabel;

  @NonNull
  public final ConstraintLayout rtspUrlSettingOption;

  @NonNull
  public final TextView rtspUrlSettingValue;

  private ActivityRtspCameraSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button deleteDeviceBtn, @NonNull ImageView deviceNameSettingArrow,
      @NonNull TextView deviceNameSettingLabel, @NonNull ConstraintLayout deviceNameSettingOption,
      @NonNull TextView deviceNameSettingValue, @NonNull CustomNavBar rtspCameraSettingNavBar,
      @NonNull LinearLayout rtspCameraSettingOptions, @NonNull ImageView rtspUrlSettingArrow,
      @NonNull TextView rtspUrlSettingLabel, @NonNull ConstraintLayout rtspUrlSettingOption,
      @NonNull TextView rtspUrlSettingValue) {
    this.rootView = rootView;
    this.deleteDeviceBtn = deleteDeviceBtn;
    this.deviceNameSettingArrow = deviceNameSettingArrow;
    this.deviceNameSettingLabel = deviceNameSettingLabel;
    this.deviceNameSettingOption = deviceNameSettingOption;
    this.deviceNameSettingValue = deviceNameSettingValue;
    this.rtspCameraSettingNavBar = rtspCameraSettingNavBar;
    this.rtspCameraSettingOptions = rtspCameraSettingOptions;
    this.rtspUrlSettingArrow = rtspUrlSettingArrow;
    this.rtspUrlSettingLabel = rtspUrlSettingLabel;
    this.rtspUrlSettingOption = rtspUrlSettingOption;
    this.rtspUrlSettingValue = rtspUrlSettingValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and attaches nothing, so the root has no layout params from a
   * container until the caller adds it.
   */
  @NonNull
  public static ActivityRtspCameraSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRtspCameraSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false and the parent only supplies layout params. With
    // attachToParent true, the root is added below through addView, which throws a
    // NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.activity_rtsp_camera_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRtspCameraSettingsBinding bind(@NonNull View rootView) {
    // On a missing view, id keeps its resource id for the error below.
    int id;
    // Each lookup breaks out of this block on its first null, skipping all later lookups and the
    // return, so only one missing view is ever reported per call.
    missingId: {
      // deleteDeviceBtn is checked first, so a layout missing both it and any later view reports
      // deleteDeviceBtn.
      id = R.id.deleteDeviceBtn;
      Button deleteDeviceBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteDeviceBtn == null) {
        break missingId;
      }

      id = R.id.deviceNameSettingArrow;
      ImageView deviceNameSettingArrow = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameSettingArrow == null) {
        break missingId;
      }

      id = R.id.deviceNameSettingLabel;
      TextView deviceNameSettingLabel = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameSettingLabel == null) {
        break missingId;
      }

      id = R.id.deviceNameSettingOption;
      ConstraintLayout deviceNameSettingOption = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameSettingOption == null) {
        break missingId;
      }

      id = R.id.deviceNameSettingValue;
      TextView deviceNameSettingValue = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameSettingValue == null) {
        break missingId;
      }

      // Lookups here run in the same order as the constructor's parameters, which lets the return
      // below pass the locals straight through.
      id = R.id.rtspCameraSettingNavBar;
      CustomNavBar rtspCameraSettingNavBar = ViewBindings.findChildViewById(rootView, id);
      if (rtspCameraSettingNavBar == null) {
        break missingId;
      }

      id = R.id.rtspCameraSettingOptions;
      LinearLayout rtspCameraSettingOptions = ViewBindings.findChildViewById(rootView, id);
      if (rtspCameraSettingOptions == null) {
        break missingId;
      }

      id = R.id.rtspUrlSettingArrow;
      ImageView rtspUrlSettingArrow = ViewBindings.findChildViewById(rootView, id);
      if (rtspUrlSettingArrow == null) {
        break missingId;
      }

      id = R.id.rtspUrlSettingLabel;
      TextView rtspUrlSettingLabel = ViewBindings.findChildViewById(rootView, id);
      if (rtspUrlSettingLabel == null) {
        break missingId;
      }

      id = R.id.rtspUrlSettingOption;
      ConstraintLayout rtspUrlSettingOption = ViewBindings.findChildViewById(rootView, id);
      if (rtspUrlSettingOption == null) {
        break missingId;
      }

      id = R.id.rtspUrlSettingValue;
      TextView rtspUrlSettingValue = ViewBindings.findChildViewById(rootView, id);
      if (rtspUrlSettingValue == null) {
        break missingId;
      }

      // Reached only after all eleven lookups return views. The cast then throws
      // ClassCastException if rootView is not a ConstraintLayout, so a root of another type fails
      // only once every child is found.
      return new ActivityRtspCameraSettingsBinding((ConstraintLayout) rootView, deleteDeviceBtn,
          deviceNameSettingArrow, deviceNameSettingLabel, deviceNameSettingOption,
          deviceNameSettingValue, rtspCameraSettingNavBar, rtspCameraSettingOptions,
          rtspUrlSettingArrow, rtspUrlSettingLabel, rtspUrlSettingOption, rtspUrlSettingValue);
    }
    // Example: if the first ten views are found but rtspUrlSettingValue is not, id still equals
    // R.id.rtspUrlSettingValue. getResourceName produces a name of the form
    // package:id/rtspUrlSettingValue, and concat appends it to the fixed message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
