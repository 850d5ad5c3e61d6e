/*
 * Binds the single switch screen: a ConstraintLayout root holding a DetailHeaderView and a
 * CKTouchableItem. Both inflate overloads end in bind, which finds the header and then the
 * touchable item. The binding is built only if both exist, so neither public field is null on any
 * instance, and the root is reached through getRoot.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

public final class ActivitySingleSwitchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final CKTouchableItem touchableSwitch;

  /**
   * Private so instances come only from bind, once both views are known to exist.
   */
  private ActivitySingleSwitchBinding(@NonNull ConstraintLayout rootView,
      @NonNull DetailHeaderView detailHeaderView, @NonNull CKTouchableItem touchableSwitch) {
    this.rootView = rootView;
    this.detailHeaderView = detailHeaderView;
    this.touchableSwitch = touchableSwitch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySingleSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySingleSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches on its own; the parent only provides layout params, and attaching
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_single_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySingleSwitchBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.detailHeaderView;
      // The found view is checked against DetailHeaderView on assignment, so a view with this ID
      // of another class throws ClassCastException.
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.touchable_switch;
      CKTouchableItem touchableSwitch = ViewBindings.findChildViewById(rootView, id);
      if (touchableSwitch == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or the cast throws ClassCastException.
      return new ActivitySingleSwitchBinding((ConstraintLayout) rootView, detailHeaderView,
          touchableSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Because the header is checked first, a layout missing both views reports detailHeaderView;
    // one missing only the item reports touchable_switch.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
