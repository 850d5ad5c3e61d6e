/*
 * Wraps the page_header layout in typed view references. inflate builds the layout, and bind looks
 * up pageBack, pageClose, pageHeaderLeftWrapper, pageRightText and pageTitle beneath the root. If
 * any is missing, bind throws a NullPointerException naming the first one it could not find. No
 * field aliases the root; it is reached only through getRoot.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class PageHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView pageBack;

  @NonNull
  public final ImageView pageClose;

  @NonNull
  public final LinearLayout pageHeaderLeftWrapper;

  @NonNull
  public final TextView pageRightText;

  @NonNull
  public final TextView pageTitle;

  /**
   * pageBack and pageClose are both ImageView, and pageRightText and pageTitle are both TextView,
   * so swapped arguments would still compile; bind passes them in field order.
   */
  private PageHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView pageBack,
      @NonNull ImageView pageClose, @NonNull LinearLayout pageHeaderLeftWrapper,
      @NonNull TextView pageRightText, @NonNull TextView pageTitle) {
    this.rootView = rootView;
    this.pageBack = pageBack;
    this.pageClose = pageClose;
    this.pageHeaderLeftWrapper = pageHeaderLeftWrapper;
    this.pageRightText = pageRightText;
    this.pageTitle = pageTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false in the inflater so it returns the layout root, not parent. The optional
    // add follows and needs a non-null parent.
    View root = inflater.inflate(R.layout.page_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageHeaderBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the ID that was not found.
    int id;
    // A null result breaks to the throw with id naming that view. For example, if only pageTitle
    // is missing, the four earlier lookups succeed and the message names pageTitle.
    missingId: {
      id = R.id.pageBack;
      ImageView pageBack = ViewBindings.findChildViewById(rootView, id);
      if (pageBack == null) {
        break missingId;
      }

      id = R.id.pageClose;
      ImageView pageClose = ViewBindings.findChildViewById(rootView, id);
      if (pageClose == null) {
        break missingId;
      }

      id = R.id.pageHeaderLeftWrapper;
      LinearLayout pageHeaderLeftWrapper = ViewBindings.findChildViewById(rootView, id);
      if (pageHeaderLeftWrapper == null) {
        break missingId;
      }

      id = R.id.pageRightText;
      TextView pageRightText = ViewBindings.findChildViewById(rootView, id);
      if (pageRightText == null) {
        break missingId;
      }

      id = R.id.pageTitle;
      TextView pageTitle = ViewBindings.findChildViewById(rootView, id);
      if (pageTitle == null) {
        break missingId;
      }

      // The root cast happens only after all five children are found, so a missing child is
      // reported before a wrong root type would be.
      return new PageHeaderBinding((ConstraintLayout) rootView, pageBack, pageClose,
          pageHeaderLeftWrapper, pageRightText, pageTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
