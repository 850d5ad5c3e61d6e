/*
 * Gives callers typed references to five required child views of the activity_detail_fan_light
 * layout, whose root is a LinearLayout. inflate creates the tree and passes it to bind. bind
 * resolves the ids in order and builds the instance only when all are found, so the final fields
 * are never null.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

public final class ActivityDetailFanLightBinding implements ViewBinding {
  /**
   * Typed as LinearLayout to match the cast in bind, and returned unchanged by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final CKTouchableItem fanSwitch;

  @NonNull
  public final CKTouchableItem lightSwitch;

  @NonNull
  public final GridLayout modeButtonsContainer;

  @NonNull
  public final TextView title;

  /**
   * Only stores the references; bind, its only caller, has already checked each one.
   */
  private ActivityDetailFanLightBinding(@NonNull LinearLayout rootView,
      @NonNull DetailHeaderView detailHeaderView, @NonNull CKTouchableItem fanSwitch,
      @NonNull CKTouchableItem lightSwitch, @NonNull GridLayout modeButtonsContainer,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.detailHeaderView = detailHeaderView;
    this.fanSwitch = fanSwitch;
    this.lightSwitch = lightSwitch;
    this.modeButtonsContainer = modeButtonsContainer;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailFanLightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailFanLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means parent only provides layout parameters; attachment happens in the next
    // step if requested.
    View root = inflater.inflate(R.layout.activity_detail_fan_light, parent, false);
    // A true flag with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A root that is not a LinearLayout passes the lookups and then throws ClassCastException at the
   * final cast.
   */
  @NonNull
  public static ActivityDetailFanLightBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error below.
    int id;
    // The first missing view ends the search. If fanSwitch is absent, id stays R.id.fanSwitch and
    // lightSwitch and the rest are never looked up.
    missingId: {
      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.fanSwitch;
      CKTouchableItem fanSwitch = ViewBindings.findChildViewById(rootView, id);
      if (fanSwitch == null) {
        break missingId;
      }

      id = R.id.lightSwitch;
      CKTouchableItem lightSwitch = ViewBindings.findChildViewById(rootView, id);
      if (lightSwitch == null) {
        break missingId;
      }

      id = R.id.modeButtonsContainer;
      GridLayout modeButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (modeButtonsContainer == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the return skips the error path.
      return new ActivityDetailFanLightBinding((LinearLayout) rootView, detailHeaderView, fanSwitch,
          lightSwitch, modeButtonsContainer, title);
    }
    // The last attempted id is turned into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
