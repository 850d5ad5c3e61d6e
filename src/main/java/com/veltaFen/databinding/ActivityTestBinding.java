/*
 * Binds the activity_test layout to eleven typed child-view fields plus its ConstraintLayout root.
 * Either inflate overload inflates the layout and passes the root to bind; bind looks up each
 * child by id in a fixed order and only then calls the private constructor, so an instance exists
 * only when all eleven were found. If a child is missing, bind throws a NullPointerException
 * naming the first absent id, and getRoot returns the root that was bound.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

/**
 * Every field is final and set once from bind's results, so the instance keeps pointing at the
 * same views for its whole life.
 */
public final class ActivityTestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnClearLog;

  @NonNull
  public final Button btnStartService;

  @NonNull
  public final Button btnStopService;

  /**
   * Bound from R.id.buttonContainer; ActivityTestWebRtcViewerBinding has a field with this name
   * bound from the different id R.id.button_container.
   */
  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final LinearLayout logHeader;

  @NonNull
  public final ScrollView scrollLog;

  @NonNull
  public final TextView tvLastUpdate;

  @NonNull
  public final TextView tvLog;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUserData;

  @NonNull
  public final TextView tvUserDataLabel;

  /**
   * Argument order in bind must match this parameter list, since several parameters share a type
   * and a swap would still compile.
   */
  private ActivityTestBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnClearLog,
      @NonNull Button btnStartService, @NonNull Button btnStopService,
      @NonNull LinearLayout buttonContainer, @NonNull LinearLayout logHeader,
      @NonNull ScrollView scrollLog, @NonNull TextView tvLastUpdate, @NonNull TextView tvLog,
      @NonNull TextView tvTitle, @NonNull TextView tvUserData, @NonNull TextView tvUserDataLabel) {
    this.rootView = rootView;
    this.btnClearLog = btnClearLog;
    this.btnStartService = btnStartService;
    this.btnStopService = btnStopService;
    this.buttonContainer = buttonContainer;
    this.logHeader = logHeader;
    this.scrollLog = scrollLog;
    this.tvLastUpdate = tvLastUpdate;
    this.tvLog = tvLog;
    this.tvTitle = tvTitle;
    this.tvUserData = tvUserData;
    this.tvUserDataLabel = tvUserDataLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument overload with a null parent and no attaching, so the caller must
   * add getRoot to a container.
   */
  @NonNull
  public static ActivityTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always false in the inflate call so the returned view is the layout root
   * itself; when attachToParent is true, addView attaches it, and a null parent then throws before
   * bind runs.
   */
  @NonNull
  public static ActivityTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * bind accepts a root inflated elsewhere, as long as it holds every id below and is a
   * ConstraintLayout, since the final cast requires that type.
   */
  @NonNull
  public static ActivityTestBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // and its id is reported.
    int id;
    missingId: {
      // Order matters only for reporting: with both btnClearLog and tvLog absent, the error names
      // btnClearLog because the search stops at the first miss.
      id = R.id.btnClearLog;
      Button btnClearLog = ViewBindings.findChildViewById(rootView, id);
      if (btnClearLog == null) {
        break missingId;
      }

      id = R.id.btnStartService;
      Button btnStartService = ViewBindings.findChildViewById(rootView, id);
      if (btnStartService == null) {
        break missingId;
      }

      id = R.id.btnStopService;
      Button btnStopService = ViewBindings.findChildViewById(rootView, id);
      if (btnStopService == null) {
        break missingId;
      }

      id = R.id.buttonContainer;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.logHeader;
      LinearLayout logHeader = ViewBindings.findChildViewById(rootView, id);
      if (logHeader == null) {
        break missingId;
      }

      id = R.id.scrollLog;
      ScrollView scrollLog = ViewBindings.findChildViewById(rootView, id);
      if (scrollLog == null) {
        break missingId;
      }

      id = R.id.tvLastUpdate;
      TextView tvLastUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUpdate == null) {
        break missingId;
      }

      id = R.id.tvLog;
      TextView tvLog = ViewBindings.findChildViewById(rootView, id);
      if (tvLog == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvUserData;
      TextView tvUserData = ViewBindings.findChildViewById(rootView, id);
      if (tvUserData == null) {
        break missingId;
      }

      id = R.id.tvUserDataLabel;
      TextView tvUserDataLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvUserDataLabel == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned views; the cast here throws
      // ClassCastException for a root that is not a ConstraintLayout.
      return new ActivityTestBinding((ConstraintLayout) rootView, btnClearLog, btnStartService,
          btnStopService, buttonContainer, logHeader, scrollLog, tvLastUpdate, tvLog, tvTitle,
          tvUserData, tvUserDataLabel);
    }
    // id still holds the last assigned value, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
