/*
 * Binds the notification_banner layout, an icon, a message, a close image and a LinearLayout
 * block, to typed fields through the usual inflate-then-bind path. Unlike the other children,
 * bannerContainer is not looked up by id but is the root itself.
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

public final class NotificationBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bannerClose;

  @NonNull
  public final ConstraintLayout bannerContainer;

  @NonNull
  public final ImageView bannerIcon;

  @NonNull
  public final TextView bannerMessage;

  @NonNull
  public final LinearLayout messageBlock;

  /**
   * rootView and bannerContainer receive the same object from bind, so a change made through
   * either field is seen through the other.
   */
  private NotificationBannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bannerClose, @NonNull ConstraintLayout bannerContainer,
      @NonNull ImageView bannerIcon, @NonNull TextView bannerMessage,
      @NonNull LinearLayout messageBlock) {
    this.rootView = rootView;
    this.bannerClose = bannerClose;
    this.bannerContainer = bannerContainer;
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
  public static NotificationBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the banner root itself; when asked, the root
    // is added to the parent afterwards.
    View root = inflater.inflate(R.layout.notification_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationBannerBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.bannerClose;
      ImageView bannerClose = ViewBindings.findChildViewById(rootView, id);
      if (bannerClose == null) {
        break missingId;
      }

      // The banner container is the root view itself.
      ConstraintLayout bannerContainer = (ConstraintLayout) rootView;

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

      // The root is passed twice, once as rootView and once as bannerContainer.
      return new NotificationBannerBinding((ConstraintLayout) rootView, bannerClose,
          bannerContainer, bannerIcon, bannerMessage, messageBlock);
    }
    // The id here is always one of the four looked-up children, since bannerContainer never breaks
    // out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
