/*
 * Binds the activity_calling_detail layout, exposing its header and two CKTouchableItem controls
 * as typed fields. Both inflate overloads end in bind, which finds each child by its own id and
 * then builds the binding through the private constructor. A missing child stops bind with an
 * exception that names that child's id.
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

public final class ActivityCallingDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CKTouchableItem callsButton;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final CKTouchableItem recordBtn;

  private ActivityCallingDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull CKTouchableItem callsButton, @NonNull DetailHeaderView detailHeaderView,
      @NonNull CKTouchableItem recordBtn) {
    this.rootView = rootView;
    this.callsButton = callsButton;
    this.detailHeaderView = detailHeaderView;
    this.recordBtn = recordBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form: no parent and no attaching.
   */
  @NonNull
  public static ActivityCallingDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, because addView is called on it.
   */
  @NonNull
  public static ActivityCallingDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes root the layout's top view, which bind expects;
    // attaching is handled below.
    View root = inflater.inflate(R.layout.activity_calling_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * callsButton and recordBtn share a type and differ only by id, so each is found separately; the
   * order callsButton, detailHeaderView, recordBtn decides which id is reported first.
   */
  @NonNull
  public static ActivityCallingDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.callsButton;
      CKTouchableItem callsButton = ViewBindings.findChildViewById(rootView, id);
      if (callsButton == null) {
        break missingId;
      }

      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.recordBtn;
      CKTouchableItem recordBtn = ViewBindings.findChildViewById(rootView, id);
      if (recordBtn == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ActivityCallingDetailBinding((ConstraintLayout) rootView, callsButton,
          detailHeaderView, recordBtn);
    }
    // For example, a missing recordBtn leaves id as R.id.recordBtn, and its resource name is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
