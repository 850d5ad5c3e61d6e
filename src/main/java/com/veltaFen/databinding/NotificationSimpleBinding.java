/*
 * Holds typed references to the views of the notification_simple layout. The inflate overloads
 * build the view tree and pass its root to bind. bind finds each required child by ID and throws a
 * NullPointerException naming the first one that is absent. bannerContainer is the root itself
 * cast to ConstraintLayout, so it and getRoot give the same view.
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

public final class NotificationSimpleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bannerClose;

  @NonNull
  public final ConstraintLayout bannerContainer;

  @NonNull
  public final TextView bannerDesc;

  @NonNull
  public final ImageView bannerIcon;

  @NonNull
  public final TextView bannerMessage;

  @NonNull
  public final LinearLayout messageBlock;

  /**
   * Only bind calls this, after every view is found, and it passes bannerContainer and rootView as
   * the same object.
   */
  private NotificationSimpleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bannerClose, @NonNull ConstraintLayout bannerContainer,
      @NonNull TextView bannerDesc, @NonNull ImageView bannerIcon,
      @NonNull TextView bannerMessage, @NonNull LinearLayout messageBlock) {
    this.rootView = rootView;
    this.bannerClose = bannerClose;
    this.bannerContainer = bannerContainer;
    this.bannerDesc = bannerDesc;
    this.bannerIcon = bannerIcon;
    this.bannerMessage = bannerMessage;
    this.messageBlock = messageBlock;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so the inflater returns the layout root rather than parent. When
    // attachToParent is true, parent must be non-null, because addView is called on it directly.
    View root = inflater.inflate(R.layout.notification_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationSimpleBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the ID that was not found.
    int id;
    // id is set before each search, so a break leaves it on the view that failed. For example, if
    // bannerDesc and bannerMessage are both absent, the lookup stops at bannerDesc and bannerDesc
    // is reported.
    missingId: {
      id = R.id.bannerClose;
      ImageView bannerClose = ViewBindings.findChildViewById(rootView, id);
      if (bannerClose == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because the child search covers only views under
      // the root. At this point id still holds bannerClose's ID, and a root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout bannerContainer = (ConstraintLayout) rootView;

      id = R.id.bannerDesc;
      TextView bannerDesc = ViewBindings.findChildViewById(rootView, id);
      if (bannerDesc == null) {
        break missingId;
      }

      id = R.id.bannerIcon;
      ImageView bannerIcon = ViewBindings.findChildViewById(rootView, id);
      if (bannerIcon == null) {
        break missingId;
      }

      id = R.id.bannerMessage;
      TextView bannerMessage = ViewBindings.findChildViewById(rootView, id);
      if (bannerMessage == null) {
        break missingId;
      }

      id = R.id.messageBlock;
      LinearLayout messageBlock = ViewBindings.findChildViewById(rootView, id);
      if (messageBlock == null) {
        break missingId;
      }

      return new NotificationSimpleBinding((ConstraintLayout) rootView, bannerClose,
          bannerContainer, bannerDesc, bannerIcon, bannerMessage, messageBlock);
    }
    // getResourceName turns the int ID into its package:id/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
