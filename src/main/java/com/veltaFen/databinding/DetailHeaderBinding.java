/*
 * Binds the detail_header layout: a LinearLayout root containing close, menu and left icons, a
 * family name text, a left text and an image container. Each inflate overload builds the tree
 * detached, adds it to the parent only when asked, and passes the root to bind. bind resolves the
 * six children by their snake_case ids in a fixed order and constructs the binding only when all
 * exist. Otherwise it throws a NullPointerException carrying the first missing resource name. The
 * resulting binding is immutable and exposes the root as a LinearLayout.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class DetailHeaderBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to that type. getRoot returns it without a
   * further cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final TextView familyNameText;

  @NonNull
  public final FrameLayout imgContainer;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final TextView leftText;

  @NonNull
  public final ImageView menuIcon;

  /**
   * Private; bind is the only path in, and it passes each child only after a non-null check.
   */
  private DetailHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeIcon,
      @NonNull TextView familyNameText, @NonNull FrameLayout imgContainer,
      @NonNull ImageView leftIcon, @NonNull TextView leftText, @NonNull ImageView menuIcon) {
    this.rootView = rootView;
    this.closeIcon = closeIcon;
    this.familyNameText = familyNameText;
    this.imgContainer = imgContainer;
    this.leftIcon = leftIcon;
    this.leftText = leftText;
    this.menuIcon = menuIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is involved, so the returned root carries no parent and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent while passing false lets the inflater use the parent for the root's layout
    // parameters without attaching it. The attach step is done explicitly below.
    View root = inflater.inflate(R.layout.detail_header, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow the order close_icon, family_name_text, img_container, left_icon, left_text,
    // menu_icon. Only the first absent one is reported, even if several are missing.
    missingId: {
      id = R.id.close_icon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.family_name_text;
      TextView familyNameText = ViewBindings.findChildViewById(rootView, id);
      if (familyNameText == null) {
        break missingId;
      }

      // Declared as FrameLayout, so the view with this id must be a FrameLayout or one of its
      // subclasses for the typed assignment to succeed.
      id = R.id.img_container;
      FrameLayout imgContainer = ViewBindings.findChildViewById(rootView, id);
      if (imgContainer == null) {
        break missingId;
      }

      id = R.id.left_icon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.left_text;
      TextView leftText = ViewBindings.findChildViewById(rootView, id);
      if (leftText == null) {
        break missingId;
      }

      id = R.id.menu_icon;
      ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, after all six
      // lookups have passed.
      return new DetailHeaderBinding((LinearLayout) rootView, closeIcon, familyNameText,
          imgContainer, leftIcon, leftText, menuIcon);
    }
    // For example, if only menu_icon is absent, all earlier lookups pass and the message ends with
    // the menu_icon resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
