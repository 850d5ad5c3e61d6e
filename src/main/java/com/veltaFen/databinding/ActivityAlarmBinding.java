/*
 * Binds the alarm screen's layout to typed fields. inflate builds the tree from
 * R.layout.activity_alarm and passes it to bind, which finds two touchable items, a fragment
 * container and a nav bar by ID, throwing if any is missing. The root must be a ConstraintLayout
 * and is returned by getRoot. The remaining views are exposed as public final fields set once in
 * the private constructor.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class ActivityAlarmBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CKTouchableItem alarmItem;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final CKTouchableItem timerItem;

  private ActivityAlarmBinding(@NonNull ConstraintLayout rootView,
      @NonNull CKTouchableItem alarmItem, @NonNull FrameLayout fragmentContainer,
      @NonNull CustomNavBar navBar, @NonNull CKTouchableItem timerItem) {
    this.rootView = rootView;
    this.alarmItem = alarmItem;
    this.fragmentContainer = fragmentContainer;
    this.navBar = navBar;
    this.timerItem = timerItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout params, while the attachToParent
    // flag below decides whether to attach.
    View root = inflater.inflate(R.layout.activity_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlarmBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported below.
    int id;
    // Lookups run in the order alarmItem, fragmentContainer, navBar, timerItem. The first null one
    // breaks out with id still set, so if both navBar and timerItem were absent, only navBar would
    // be reported.
    missingId: {
      id = R.id.alarmItem;
      CKTouchableItem alarmItem = ViewBindings.findChildViewById(rootView, id);
      if (alarmItem == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.timerItem;
      CKTouchableItem timerItem = ViewBindings.findChildViewById(rootView, id);
      if (timerItem == null) {
        break missingId;
      }

      // This is reached only when all four lookups succeeded, so every view the constructor stores
      // is non-null.
      return new ActivityAlarmBinding((ConstraintLayout) rootView, alarmItem, fragmentContainer,
          navBar, timerItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
