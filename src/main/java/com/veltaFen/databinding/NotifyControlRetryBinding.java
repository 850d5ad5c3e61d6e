/*
 * Binds the notify_control_retry layout. The inflate overloads create the view tree and hand its
 * root to bind, which looks up closeBtn, notifyDesc and notifyTitle in that order. A missing view
 * stops binding with a NullPointerException that names the absent ID, so a binding object exists
 * only when all three views are found. The root is cast to ConstraintLayout only after the lookups
 * succeed.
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

import com.veltaFen.R;

public final class NotifyControlRetryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final TextView notifyDesc;

  @NonNull
  public final TextView notifyTitle;

  private NotifyControlRetryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeBtn, @NonNull TextView notifyDesc, @NonNull TextView notifyTitle) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.notifyDesc = notifyDesc;
    this.notifyTitle = notifyTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotifyControlRetryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotifyControlRetryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, since the add below calls it directly.
    View root = inflater.inflate(R.layout.notify_control_retry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotifyControlRetryBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the ID that was not found.
    int id;
    // A break skips the constructor and drops to the throw, with id still set to the view just
    // searched for.
    missingId: {
      id = R.id.closeBtn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.notifyDesc;
      TextView notifyDesc = ViewBindings.findChildViewById(rootView, id);
      if (notifyDesc == null) {
        break missingId;
      }

      id = R.id.notifyTitle;
      TextView notifyTitle = ViewBindings.findChildViewById(rootView, id);
      if (notifyTitle == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs last, so a missing child is reported before a wrong root
      // type would be.
      return new NotifyControlRetryBinding((ConstraintLayout) rootView, closeBtn, notifyDesc,
          notifyTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
