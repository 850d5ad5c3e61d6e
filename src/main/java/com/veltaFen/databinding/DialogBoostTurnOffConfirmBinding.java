/*
 * Binds the dialog_boost_turn_off_confirm layout: a ConstraintLayout root with cancel and confirm
 * cards, an icon and a title. Both inflate overloads produce the root detached, add it to a parent
 * only when asked, and hand it to bind. bind finds the four children in a fixed order and builds
 * the binding only when all are present. Otherwise it throws a NullPointerException naming the
 * first one missing. Its field set matches CustomConfirmDialogBinding, but it is tied to a
 * different layout resource.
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

public final class DialogBoostTurnOffConfirmBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The id btnCancel is also used in custom_confirm_dialog. findChildViewById only searches below
   * the given root, so each binding resolves the card in its own layout.
   */
  @NonNull
  public final CardView btnCancel;

  @NonNull
  public final CardView btnConfirm;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView title;

  /**
   * Private so that a binding exists only after bind has verified all four children.
   */
  private DialogBoostTurnOffConfirmBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView btnCancel, @NonNull CardView btnConfirm, @NonNull ImageView ivIcon,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.ivIcon = ivIcon;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBoostTurnOffConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached root; the caller must attach it to a window or parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBoostTurnOffConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. When attachToParent is true, the addView below does the
    // attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_boost_turn_off_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBoostTurnOffConfirmBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so that the error after the block names the child that was
    // not found.
    missingId: {
      id = R.id.btnCancel;
      CardView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      CardView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root. Another root type throws ClassCastException instead of
      // the missing-view error.
      return new DialogBoostTurnOffConfirmBinding((ConstraintLayout) rootView, btnCancel,
          btnConfirm, ivIcon, title);
    }
    // For example, if the icon is missing but both cards were found, the message names the ivIcon
    // resource in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
