/*
 * Binds the item_relay_log layout, a CardView root containing two icons, a ConstraintLayout and
 * two text views. bind() looks up the five children by ID in a fixed order and stops at the first
 * absent one. It turns that ID into the resource name carried by a NullPointerException. The
 * inflate overloads only create the tree, optionally attach it, and delegate to bind().
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class ItemRelayLogBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ConstraintLayout relayLogContainer;

  @NonNull
  public final TextView relayLogContent;

  @NonNull
  public final TextView relayLogTitle;

  @NonNull
  public final ImageView rightIcon;

  private ItemRelayLogBinding(@NonNull CardView rootView, @NonNull ImageView leftIcon,
      @NonNull ConstraintLayout relayLogContainer, @NonNull TextView relayLogContent,
      @NonNull TextView relayLogTitle, @NonNull ImageView rightIcon) {
    this.rootView = rootView;
    this.leftIcon = leftIcon;
    this.relayLogContainer = relayLogContainer;
    this.relayLogContent = relayLogContent;
    this.relayLogTitle = relayLogTitle;
    this.rightIcon = rightIcon;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRelayLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRelayLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the root take layout params from that container, while
    // attachment is left to the explicit addView below.
    View root = inflater.inflate(R.layout.item_relay_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRelayLogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run leftIcon, relayLogContainer, relayLogContent, relayLogTitle, then rightIcon.
    // Because id is overwritten before each one, a missing relayLogTitle with the first three
    // present reports relayLogTitle, even if rightIcon is also missing.
    missingId: {
      id = R.id.leftIcon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.relayLogContainer;
      ConstraintLayout relayLogContainer = ViewBindings.findChildViewById(rootView, id);
      if (relayLogContainer == null) {
        break missingId;
      }

      id = R.id.relayLogContent;
      TextView relayLogContent = ViewBindings.findChildViewById(rootView, id);
      if (relayLogContent == null) {
        break missingId;
      }

      id = R.id.relayLogTitle;
      TextView relayLogTitle = ViewBindings.findChildViewById(rootView, id);
      if (relayLogTitle == null) {
        break missingId;
      }

      id = R.id.rightIcon;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      // All five children are known to be non-null here, and the cast requires the root itself to
      // be a CardView.
      return new ItemRelayLogBinding((CardView) rootView, leftIcon, relayLogContainer,
          relayLogContent, relayLogTitle, rightIcon);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
