/*
 * Binds the views of a single water value screen, an action control, header, info block and two
 * touchable items, to typed fields. inflate inflates the layout and passes the root to bind, or a
 * caller can call bind on a view it already has. bind either returns a binding whose fields are
 * all non-null or throws, naming the first child it could not find.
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

import com.galrenex.nspanelpro.ui.details.water_value.view.SmartWaterValueActionControl;
import com.galrenex.nspanelpro.ui.details.water_value.view.SmartWaterValueInfoBlock;
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

/**
 * Only bind creates instances; the fields never change afterwards.
 */
public final class ActivitySmartWaterValueBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SmartWaterValueActionControl actionControl;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final SmartWaterValueInfoBlock infoBlockContainer;

  /**
   * This holds the root view itself, the same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final CKTouchableItem touchableHistory;

  @NonNull
  public final CKTouchableItem touchableUnit;

  private ActivitySmartWaterValueBinding(@NonNull ConstraintLayout rootView,
      @NonNull SmartWaterValueActionControl actionControl,
      @NonNull DetailHeaderView detailHeaderView,
      @NonNull SmartWaterValueInfoBlock infoBlockContainer, @NonNull ConstraintLayout main,
      @NonNull CKTouchableItem touchableHistory, @NonNull CKTouchableItem touchableUnit) {
    this.rootView = rootView;
    this.actionControl = actionControl;
    this.detailHeaderView = detailHeaderView;
    this.infoBlockContainer = infoBlockContainer;
    this.main = main;
    this.touchableHistory = touchableHistory;
    this.touchableUnit = touchableUnit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySmartWaterValueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySmartWaterValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the inflated root, which bind
    // needs. The parent only supplies layout params, and attaching happens on the next lines.
    View root = inflater.inflate(R.layout.activity_smart_water_value, parent, false);
    // If attachToParent is true with a null parent, addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySmartWaterValueBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.actionControl;
      SmartWaterValueActionControl actionControl = ViewBindings.findChildViewById(rootView, id);
      if (actionControl == null) {
        break missingId;
      }

      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.infoBlockContainer;
      SmartWaterValueInfoBlock infoBlockContainer = ViewBindings.findChildViewById(rootView, id);
      if (infoBlockContainer == null) {
        break missingId;
      }

      // The cast fails with ClassCastException, not the missing-view message, if the first three
      // lookups succeed but the root is not a ConstraintLayout.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.touchableHistory;
      CKTouchableItem touchableHistory = ViewBindings.findChildViewById(rootView, id);
      if (touchableHistory == null) {
        break missingId;
      }

      id = R.id.touchableUnit;
      CKTouchableItem touchableUnit = ViewBindings.findChildViewById(rootView, id);
      if (touchableUnit == null) {
        break missingId;
      }

      return new ActivitySmartWaterValueBinding((ConstraintLayout) rootView, actionControl,
          detailHeaderView, infoBlockContainer, main, touchableHistory, touchableUnit);
    }
    // id still holds the last value assigned before the break, which is the id of the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
