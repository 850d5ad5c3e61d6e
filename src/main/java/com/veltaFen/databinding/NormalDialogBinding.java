/*
 * Binds the twelve child views of the normal_dialog layout, plus its ConstraintLayout root, to
 * public final fields. The flow is the same as in the other bindings: inflate creates the tree
 * detached, optionally adds it to a parent, then calls bind. bind resolves each required child by
 * id in a fixed order before it constructs the object. All twelve children are required, including
 * both the single-button and the double-button wrappers, so a layout that drops either one fails
 * at bind time rather than leaving a null field. Callers then use the fields directly; the class
 * keeps no other state.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class NormalDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ScrollView dialogScrollViewContent;

  @NonNull
  public final TextView normalDialogCancelTextView;

  @NonNull
  public final ImageView normalDialogCloseImage;

  @NonNull
  public final TextView normalDialogConfirmTextView;

  @NonNull
  public final LinearLayout normalDialogDoubleButtonWrapper;

  @NonNull
  public final TextView normalDialogFirstDesc;

  @NonNull
  public final ImageView normalDialogHeaderImage;

  @NonNull
  public final TextView normalDialogHeaderTitle;

  @NonNull
  public final TextView normalDialogLeftTextDesc;

  @NonNull
  public final TextView normalDialogSecondDesc;

  @NonNull
  public final LinearLayout normalDialogSingleButtonWrapper;

  @NonNull
  public final TextView normalDialogSingleConfirmTextView;

  /**
   * Several parameters share a type, such as the TextView and ImageView ones, so swapping two
   * arguments would still compile but would bind the wrong views; the order must match the field
   * list and the call in bind.
   */
  private NormalDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ScrollView dialogScrollViewContent,
      @NonNull TextView normalDialogCancelTextView,
      @NonNull ImageView normalDialogCloseImage,
      @NonNull TextView normalDialogConfirmTextView,
      @NonNull LinearLayout normalDialogDoubleButtonWrapper,
      @NonNull TextView normalDialogFirstDesc,
      @NonNull ImageView normalDialogHeaderImage,
      @NonNull TextView normalDialogHeaderTitle,
      @NonNull TextView normalDialogLeftTextDesc,
      @NonNull TextView normalDialogSecondDesc,
      @NonNull LinearLayout normalDialogSingleButtonWrapper,
      @NonNull TextView normalDialogSingleConfirmTextView) {
    this.rootView = rootView;
    this.dialogScrollViewContent = dialogScrollViewContent;
    this.normalDialogCancelTextView = normalDialogCancelTextView;
    this.normalDialogCloseImage = normalDialogCloseImage;
    this.normalDialogConfirmTextView = normalDialogConfirmTextView;
    this.normalDialogDoubleButtonWrapper = normalDialogDoubleButtonWrapper;
    this.normalDialogFirstDesc = normalDialogFirstDesc;
    this.normalDialogHeaderImage = normalDialogHeaderImage;
    this.normalDialogHeaderTitle = normalDialogHeaderTitle;
    this.normalDialogLeftTextDesc = normalDialogLeftTextDesc;
    this.normalDialogSecondDesc = normalDialogSecondDesc;
    this.normalDialogSingleButtonWrapper = normalDialogSingleButtonWrapper;
    this.normalDialogSingleConfirmTextView = normalDialogSingleConfirmTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NormalDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Short form for a detached root with no parent layout params, for example when the caller
    // sets the dialog's content view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NormalDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that the returned view is the layout root that bind
    // expects; when attachToParent is true the root is added to the parent only after inflation.
    View root = inflater.inflate(R.layout.normal_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NormalDialogBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the error.
    int id;
    // Each lookup sets id before it searches, so a break always carries the id that failed. For
    // example, if normalDialogConfirmTextView is absent, the first three lookups succeed, the
    // fourth returns null, the block is left, and the remaining eight views are never searched. If
    // several views are missing, only the first in this order is reported.
    missingId: {
      id = R.id.dialogScrollViewContent;
      ScrollView dialogScrollViewContent = ViewBindings.findChildViewById(rootView, id);
      if (dialogScrollViewContent == null) {
        break missingId;
      }

      id = R.id.normalDialogCancelTextView;
      TextView normalDialogCancelTextView = ViewBindings.findChildViewById(rootView, id);
      if (normalDialogCancelTextView == null) {
        break missingId;
      }

      id = R.id.normalDialogCloseImage;
      ImageView normalDialogCloseImage = ViewBindings.findChildViewById(rootView, id);
      if (normalDialogCloseImage == null) {
        break missingId;
      }

      id = R.id.normalDialogConfirmTextView;
      TextView normalDialogConfirmTextView = ViewBindings.findChildViewById(rootView, id);
      if (normalDialogConfirmTextView == null) {
        break missingId;
      }

      id = R.id.normalDialogDoubleButtonWrapper;
      LinearLayout normalDialogDoubleButtonWrapper = ViewBindings.findChildViewById(rootView, id);
      if (normalDialogDoubleButtonWrapper == null) {
        break missingId;
      }

      id = R.id.normalDialogFirstDesc;
      TextView normalDialogFirstDesc = ViewBindings.findChildViewById(rootView, id);
      if (normalDialogFirstDesc == null) {
        break missingId;
      }

      id = R.id.normalDialogHeaderImage;
      ImageView normalDialogHeaderImage = ViewBindings.findChildViewById(rootView, id);
      if (normalDialogHeaderImage == null) {
        break missingId;
      }

      id = R.id.normalDialogHeaderTitle;
      TextView normalDialogHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (normalDialogHeaderTitle == null) {
        break missingId;
      }

      id = R.id.normalDialogLeftTextDesc;
      TextView normalDialogLeftTextDesc = ViewBindings.findChildViewById(rootView, id);
      if (normalDialogLeftTextDesc == null) {
        break missingId;
      }

      id = R.id.normalDialogSecondDesc;
      TextView normalDialogSecondDesc = ViewBindings.findChildViewById(rootView, id);
      if (normalDialogSecondDesc == null) {
        break missingId;
      }

      id = R.id.normalDialogSingleButtonWrapper;
      LinearLayout normalDialogSingleButtonWrapper = ViewBindings.findChildViewById(rootView, id);
      if (normalDialogSingleButtonWrapper == null) {
        break missingId;
      }

      id = R.id.normalDialogSingleConfirmTextView;
      TextView normalDialogSingleConfirmTextView = ViewBindings.findChildViewById(rootView, id);
      if (normalDialogSingleConfirmTextView == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null; the cast of the root throws
      // ClassCastException if the layout root is not a ConstraintLayout.
      return new NormalDialogBinding((ConstraintLayout) rootView, dialogScrollViewContent,
          normalDialogCancelTextView, normalDialogCloseImage, normalDialogConfirmTextView,
          normalDialogDoubleButtonWrapper, normalDialogFirstDesc, normalDialogHeaderImage,
          normalDialogHeaderTitle, normalDialogLeftTextDesc, normalDialogSecondDesc,
          normalDialogSingleButtonWrapper, normalDialogSingleConfirmTextView);
    }
    // The numeric id is turned into its resource name so the message identifies the view in
    // readable form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
