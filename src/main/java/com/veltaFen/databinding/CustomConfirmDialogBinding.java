/*
 * Binds the custom_confirm_dialog layout, whose root is a ConstraintLayout holding cancel and
 * confirm cards, an icon and a title. Both inflate overloads create the layout detached from any
 * parent. The three-argument overload may then add it to the parent before handing the root to
 * bind. bind finds the four child views in order and builds the binding. If any child is missing,
 * bind throws a NullPointerException naming it, so a layout change that drops or renames one of
 * these ids fails at bind time rather than at a later use.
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

public final class CustomConfirmDialogBinding implements ViewBinding {
  /**
   * Kept as a ConstraintLayout rather than a plain View, because bind casts the layout root to
   * that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView btnCancel;

  @NonNull
  public final CardView btnConfirm;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView title;

  private CustomConfirmDialogBinding(@NonNull ConstraintLayout rootView,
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
  public static CustomConfirmDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a root with no parent; the caller must add getRoot() to a view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomConfirmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attach false lets the parent supply layout parameters, and the
    // separate addView below decides whether the view is attached. If attachToParent is true,
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.custom_confirm_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomConfirmDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the order btnCancel, btnConfirm, ivIcon, title, so when several are missing
      // only the first of them appears in the error.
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

      // The cast requires the layout's root to be a ConstraintLayout; any other root type raises a
      // ClassCastException here instead of the missing-view error.
      return new CustomConfirmDialogBinding((ConstraintLayout) rootView, btnCancel, btnConfirm,
          ivIcon, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
