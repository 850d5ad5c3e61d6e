/*
 * Gives typed access to the header, button list and current-message text of the activity_button
 * layout. The inflate overloads inflate the layout detached, add it to a parent only when asked,
 * and pass the root to bind. bind either returns a binding with all three children resolved or
 * throws naming the first absent one.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

public final class ActivityButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final RecyclerView rvButtonList;

  @NonNull
  public final TextView tvCurrentMsg;

  private ActivityButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull DetailHeaderView detailHeaderView, @NonNull RecyclerView rvButtonList,
      @NonNull TextView tvCurrentMsg) {
    this.rootView = rootView;
    this.detailHeaderView = detailHeaderView;
    this.rvButtonList = rvButtonList;
    this.tvCurrentMsg = tvCurrentMsg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Produces a root with no parent and no attaching.
   */
  @NonNull
  public static ActivityButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, since addView is called on it.
   */
  @NonNull
  public static ActivityButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the layout's own root for bind; the parent, if given, only
    // supplies layout params here.
    View root = inflater.inflate(R.layout.activity_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups go detailHeaderView, rvButtonList, tvCurrentMsg; when more than one is missing, the
   * earliest is the one reported.
   */
  @NonNull
  public static ActivityButtonBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.rvButtonList;
      RecyclerView rvButtonList = ViewBindings.findChildViewById(rootView, id);
      if (rvButtonList == null) {
        break missingId;
      }

      id = R.id.tvCurrentMsg;
      TextView tvCurrentMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentMsg == null) {
        break missingId;
      }

      // A root other than ConstraintLayout makes this cast throw ClassCastException.
      return new ActivityButtonBinding((ConstraintLayout) rootView, detailHeaderView, rvButtonList,
          tvCurrentMsg);
    }
    // For example, if only tvCurrentMsg is absent, the message ends with a resource name of the
    // form package:id/tvCurrentMsg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
