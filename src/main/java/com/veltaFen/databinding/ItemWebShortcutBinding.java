/*
 * Wraps the card layout item_web_shortcut in typed view references. inflate builds the tree and
 * passes its root to bind, which finds five required child views by id and stores them with the
 * root card. If any lookup fails, bind throws before constructing, so every instance has all of
 * its fields set.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemWebShortcutBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView ivCardRightIcon;

  @NonNull
  public final ImageView ivShortcutIcon;

  @NonNull
  public final TextView tvCardRightText;

  @NonNull
  public final TextView tvShortcutName;

  @NonNull
  public final TextView tvShortcutUrl;

  private ItemWebShortcutBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView ivCardRightIcon, @NonNull ImageView ivShortcutIcon,
      @NonNull TextView tvCardRightText, @NonNull TextView tvShortcutName,
      @NonNull TextView tvShortcutUrl) {
    this.rootView = rootView;
    this.ivCardRightIcon = ivCardRightIcon;
    this.ivShortcutIcon = ivShortcutIcon;
    this.tvCardRightText = tvCardRightText;
    this.tvShortcutName = tvShortcutName;
    this.tvShortcutUrl = tvShortcutUrl;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWebShortcutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWebShortcutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the layout root, while parent still
    // supplies its layout params; addView then attaches it. attachToParent true needs a non-null
    // parent, since addView is called on it.
    View root = inflater.inflate(R.layout.item_web_shortcut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWebShortcutBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first miss. If ivCardRightIcon is found but
      // ivShortcutIcon is not, id still holds R.id.ivShortcutIcon at the break, so the message
      // names that view.
      id = R.id.ivCardRightIcon;
      ImageView ivCardRightIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCardRightIcon == null) {
        break missingId;
      }

      id = R.id.ivShortcutIcon;
      ImageView ivShortcutIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivShortcutIcon == null) {
        break missingId;
      }

      id = R.id.tvCardRightText;
      TextView tvCardRightText = ViewBindings.findChildViewById(rootView, id);
      if (tvCardRightText == null) {
        break missingId;
      }

      id = R.id.tvShortcutName;
      TextView tvShortcutName = ViewBindings.findChildViewById(rootView, id);
      if (tvShortcutName == null) {
        break missingId;
      }

      id = R.id.tvShortcutUrl;
      TextView tvShortcutUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvShortcutUrl == null) {
        break missingId;
      }

      // The cast needs the root to be a MaterialCardView; any other root type fails here with
      // ClassCastException.
      return new ItemWebShortcutBinding((MaterialCardView) rootView, ivCardRightIcon,
          ivShortcutIcon, tvCardRightText, tvShortcutName, tvShortcutUrl);
    }
    // getResourceName turns the numeric id held at the break into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
