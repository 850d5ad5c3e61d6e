/*
 * Binds the smart_water_value_dialog layout, giving typed access to its content container, input
 * field, close icon and three text views. Both inflate overloads feed bind, which looks up seven
 * children by id in field order and builds the instance only if all are present. The root field is
 * not looked up: it is the root passed to bind, cast to FrameLayout. So root and getRoot() return
 * the same object.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class SmartWaterValueDialogBinding implements ViewBinding {
  /**
   * Returned by getRoot. This is the same object as the public root field.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout dialogContent;

  @NonNull
  public final EditText etInput;

  @NonNull
  public final ConstraintLayout inputContainer;

  @NonNull
  public final ImageView ivClose;

  /**
   * Refers to rootView rather than a child view, so it can never be the missing view reported by
   * bind.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final TextView tvRightText;

  @NonNull
  public final TextView tvTipsText;

  @NonNull
  public final TextView tvTitle;

  private SmartWaterValueDialogBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout dialogContent, @NonNull EditText etInput,
      @NonNull ConstraintLayout inputContainer, @NonNull ImageView ivClose,
      @NonNull FrameLayout root, @NonNull TextView tvRightText, @NonNull TextView tvTipsText,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.dialogContent = dialogContent;
    this.etInput = etInput;
    this.inputContainer = inputContainer;
    this.ivClose = ivClose;
    this.root = root;
    this.tvRightText = tvRightText;
    this.tvTipsText = tvTipsText;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartWaterValueDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the inflated root carries no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmartWaterValueDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, then adds the root with addView. If
    // attachToParent is true and parent is null, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.smart_water_value_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartWaterValueDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.dialogContent;
      // findChildViewById looks only below rootView. A null result here exits the block with id
      // naming dialogContent.
      RelativeLayout dialogContent = ViewBindings.findChildViewById(rootView, id);
      if (dialogContent == null) {
        break missingId;
      }

      id = R.id.etInput;
      EditText etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.inputContainer;
      ConstraintLayout inputContainer = ViewBindings.findChildViewById(rootView, id);
      if (inputContainer == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      // No lookup and no change to id: the root itself is cast. A root that is not a FrameLayout
      // therefore fails here with a ClassCastException, before the text views are checked.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.tvRightText;
      TextView tvRightText = ViewBindings.findChildViewById(rootView, id);
      if (tvRightText == null) {
        break missingId;
      }

      id = R.id.tvTipsText;
      TextView tvTipsText = ViewBindings.findChildViewById(rootView, id);
      if (tvTipsText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The same FrameLayout reaches the constructor twice, once as rootView and once through
      // root.
      return new SmartWaterValueDialogBinding((FrameLayout) rootView, dialogContent, etInput,
          inputContainer, ivClose, root, tvRightText, tvTipsText, tvTitle);
    }
    // For example, if only tvTipsText is absent, id still holds the value from its last assignment
    // and the message names tvTipsText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
