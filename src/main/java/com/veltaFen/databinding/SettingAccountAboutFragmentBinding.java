/*
 * Binds the setting_account_about_fragment layout: inflate inflates the resource and passes the
 * view to bind, which finds four required children (three images and one text view) by ID. If
 * every child is found, bind wraps them with the ConstraintLayout root; otherwise it throws naming
 * the first ID that was not found.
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

public final class SettingAccountAboutFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView accountCastLeftBottomImage;

  @NonNull
  public final TextView accountCastOrCubeAboutText;

  @NonNull
  public final ImageView accountCastOrCubeCenterImage;

  @NonNull
  public final ImageView accountCubeLeftBottomImage;

  /**
   * Only bind calls this, after each child lookup has succeeded.
   */
  private SettingAccountAboutFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView accountCastLeftBottomImage,
      @NonNull TextView accountCastOrCubeAboutText,
      @NonNull ImageView accountCastOrCubeCenterImage,
      @NonNull ImageView accountCubeLeftBottomImage) {
    this.rootView = rootView;
    this.accountCastLeftBottomImage = accountCastLeftBottomImage;
    this.accountCastOrCubeAboutText = accountCastOrCubeAboutText;
    this.accountCastOrCubeCenterImage = accountCastOrCubeCenterImage;
    this.accountCubeLeftBottomImage = accountCubeLeftBottomImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingAccountAboutFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent container and without attaching the result.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingAccountAboutFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout root; a given parent only supplies layout
    // params, and the attach happens on the next line.
    View root = inflater.inflate(R.layout.setting_account_about_fragment, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingAccountAboutFragmentBinding bind(@NonNull View rootView) {
    // Any missing child breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      // Lookups run in this order, and id always holds the ID most recently searched, so a break
      // reports exactly the child that was missing.
      id = R.id.accountCastLeftBottomImage;
      ImageView accountCastLeftBottomImage = ViewBindings.findChildViewById(rootView, id);
      if (accountCastLeftBottomImage == null) {
        break missingId;
      }

      id = R.id.accountCastOrCubeAboutText;
      TextView accountCastOrCubeAboutText = ViewBindings.findChildViewById(rootView, id);
      if (accountCastOrCubeAboutText == null) {
        break missingId;
      }

      id = R.id.accountCastOrCubeCenterImage;
      ImageView accountCastOrCubeCenterImage = ViewBindings.findChildViewById(rootView, id);
      if (accountCastOrCubeCenterImage == null) {
        break missingId;
      }

      id = R.id.accountCubeLeftBottomImage;
      ImageView accountCubeLeftBottomImage = ViewBindings.findChildViewById(rootView, id);
      if (accountCubeLeftBottomImage == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout.
      return new SettingAccountAboutFragmentBinding((ConstraintLayout) rootView,
          accountCastLeftBottomImage, accountCastOrCubeAboutText, accountCastOrCubeCenterImage,
          accountCubeLeftBottomImage);
    }
    // Reached only by a break; getResourceName turns the ID into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
