/*
 * Binds the activity_edit_web_shortcut layout to typed fields for its eighteen views. These are
 * three cards, a delete button, two pairs of increase and reduce icons with their label and value
 * texts, name and URL edit fields, an edit icon, a divider, a tip text and a nav bar. inflate
 * creates the tree and passes its root to bind. bind finds each view by ID in a fixed order, and
 * only when all eighteen are present does it call the private constructor. If any ID is missing,
 * bind throws instead of returning a partial binding.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class ActivityEditWebShortcutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a MaterialCardView, so the layout view with this ID must be that class or a
   * subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final MaterialCardView baseInfoCard;

  @NonNull
  public final MaterialButton btnDelete;

  /**
   * The text size controls come as one group: this icon, btnReduceTextSize, and the tvTextSize and
   * tvTextSizeValue texts all have to be present for bind to succeed.
   */
  @NonNull
  public final ImageView btnIncreaseTextSize;

  /**
   * Zoom controls mirror the text size group: this icon, btnReduceZoom, tvZoom and tvZoomValue are
   * each required views.
   */
  @NonNull
  public final ImageView btnIncreaseZoom;

  @NonNull
  public final ImageView btnReduceTextSize;

  @NonNull
  public final ImageView btnReduceZoom;

  /**
   * Typed only as View, so any view class with this ID passes bind; the other fields need their
   * exact declared type.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView editTip;

  /**
   * etName and etUrl are EditText fields, so text read from them is whatever is currently in the
   * views; the binding stores no copy.
   */
  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etUrl;

  @NonNull
  public final ImageView ivEditName;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final MaterialCardView textSizeCard;

  @NonNull
  public final TextView tvTextSize;

  @NonNull
  public final TextView tvTextSizeValue;

  @NonNull
  public final TextView tvZoom;

  @NonNull
  public final TextView tvZoomValue;

  @NonNull
  public final MaterialCardView zoomCard;

  /**
   * Nineteen parameters in the same order bind passes them. Several neighbours share a type, such
   * as the four ImageView buttons or the TextView labels, so a swapped argument would still
   * compile.
   */
  private ActivityEditWebShortcutBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView baseInfoCard, @NonNull MaterialButton btnDelete,
      @NonNull ImageView btnIncreaseTextSize, @NonNull ImageView btnIncreaseZoom,
      @NonNull ImageView btnReduceTextSize, @NonNull ImageView btnReduceZoom,
      @NonNull View divider, @NonNull TextView editTip, @NonNull EditText etName,
      @NonNull EditText etUrl, @NonNull ImageView ivEditName, @NonNull CustomNavBar navBar,
      @NonNull MaterialCardView textSizeCard, @NonNull TextView tvTextSize,
      @NonNull TextView tvTextSizeValue, @NonNull TextView tvZoom, @NonNull TextView tvZoomValue,
      @NonNull MaterialCardView zoomCard) {
    this.rootView = rootView;
    this.baseInfoCard = baseInfoCard;
    this.btnDelete = btnDelete;
    this.btnIncreaseTextSize = btnIncreaseTextSize;
    this.btnIncreaseZoom = btnIncreaseZoom;
    this.btnReduceTextSize = btnReduceTextSize;
    this.btnReduceZoom = btnReduceZoom;
    this.divider = divider;
    this.editTip = editTip;
    this.etName = etName;
    this.etUrl = etUrl;
    this.ivEditName = ivEditName;
    this.navBar = navBar;
    this.textSizeCard = textSizeCard;
    this.tvTextSize = tvTextSize;
    this.tvTextSizeValue = tvTextSizeValue;
    this.tvZoom = tvZoom;
    this.tvZoomValue = tvZoomValue;
    this.zoomCard = zoomCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditWebShortcutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, giving a detached root with no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditWebShortcutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root, which bind needs; with true
    // it would return the parent. Attaching for attachToParent is done by addView.
    View root = inflater.inflate(R.layout.activity_edit_web_shortcut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditWebShortcutBinding bind(@NonNull View rootView) {
    // id is set before each lookup so the failure message names the missing view.
    int id;
    // Labelled block: any null lookup breaks to the throw with id holding the missing view's
    // resource, and a full match returns from inside.
    missingId: {
      // Eighteen lookups run in this order and stop at the first failure. If only zoomCard is
      // absent, all seventeen earlier lookups succeed first and the message names zoomCard.
      id = R.id.baseInfoCard;
      MaterialCardView baseInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (baseInfoCard == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnIncreaseTextSize;
      ImageView btnIncreaseTextSize = ViewBindings.findChildViewById(rootView, id);
      if (btnIncreaseTextSize == null) {
        break missingId;
      }

      id = R.id.btnIncreaseZoom;
      ImageView btnIncreaseZoom = ViewBindings.findChildViewById(rootView, id);
      if (btnIncreaseZoom == null) {
        break missingId;
      }

      id = R.id.btnReduceTextSize;
      ImageView btnReduceTextSize = ViewBindings.findChildViewById(rootView, id);
      if (btnReduceTextSize == null) {
        break missingId;
      }

      id = R.id.btnReduceZoom;
      ImageView btnReduceZoom = ViewBindings.findChildViewById(rootView, id);
      if (btnReduceZoom == null) {
        break missingId;
      }

      id = R.id.divider;
      // findChildViewById casts its result to the variable's type. Here that is View, so only
      // absence, not the view's class, can fail this step.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.editTip;
      TextView editTip = ViewBindings.findChildViewById(rootView, id);
      if (editTip == null) {
        break missingId;
      }

      id = R.id.etName;
      // If the view with this ID is not an EditText, the implicit cast throws ClassCastException
      // instead of giving null, so that case never reaches the named error below.
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.etUrl;
      EditText etUrl = ViewBindings.findChildViewById(rootView, id);
      if (etUrl == null) {
        break missingId;
      }

      id = R.id.ivEditName;
      ImageView ivEditName = ViewBindings.findChildViewById(rootView, id);
      if (ivEditName == null) {
        break missingId;
      }

      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.textSizeCard;
      MaterialCardView textSizeCard = ViewBindings.findChildViewById(rootView, id);
      if (textSizeCard == null) {
        break missingId;
      }

      id = R.id.tvTextSize;
      TextView tvTextSize = ViewBindings.findChildViewById(rootView, id);
      if (tvTextSize == null) {
        break missingId;
      }

      id = R.id.tvTextSizeValue;
      TextView tvTextSizeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTextSizeValue == null) {
        break missingId;
      }

      id = R.id.tvZoom;
      TextView tvZoom = ViewBindings.findChildViewById(rootView, id);
      if (tvZoom == null) {
        break missingId;
      }

      id = R.id.tvZoomValue;
      TextView tvZoomValue = ViewBindings.findChildViewById(rootView, id);
      if (tvZoomValue == null) {
        break missingId;
      }

      id = R.id.zoomCard;
      MaterialCardView zoomCard = ViewBindings.findChildViewById(rootView, id);
      if (zoomCard == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout and passes the views in constructor order; a different
      // root type throws ClassCastException.
      return new ActivityEditWebShortcutBinding((ConstraintLayout) rootView, baseInfoCard, btnDelete,
          btnIncreaseTextSize, btnIncreaseZoom, btnReduceTextSize, btnReduceZoom, divider, editTip,
          etName, etUrl, ivEditName, navBar, textSizeCard, tvTextSize, tvTextSizeValue, tvZoom,
          tvZoomValue, zoomCard);
    }
    // Only reached through a break, so id is the first ID not found; getResourceName gives its
    // full name, e.g. ending in id/zoomCard.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
