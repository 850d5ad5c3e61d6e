/*
 * Binds the bottom_dialog_time_picker layout to typed fields, and instances are made only through
 * bind because the constructor is private. Both inflate methods build the view tree from that
 * layout and pass its root to bind. bind looks up each required child by id and builds the
 * binding, or throws naming the first missing id. The three WheelView pickers, the toolbar and the
 * two text views come from child lookups, while containerBlock is the root itself.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

/**
 * BottomDialogTimePickerBinding class for viewBinding.
 */
public final class BottomDialogTimePickerBinding implements ViewBinding {
  /**
   * The root of the bound tree and the value getRoot returns. bind sets it to the view it was
   * given, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, because bind takes it from the root cast and not from a child lookup.
   */
  @NonNull
  public final ConstraintLayout containerBlock;

  @NonNull
  public final WheelView hourPicker;

  @NonNull
  public final WheelView minutePicker;

  @NonNull
  public final WheelView secondPicker;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  private BottomDialogTimePickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout containerBlock, @NonNull WheelView hourPicker,
      @NonNull WheelView minutePicker, @NonNull WheelView secondPicker,
      @NonNull LinearLayout toolbar, @NonNull TextView tvCancel, @NonNull TextView tvConfirm) {
    this.rootView = rootView;
    this.containerBlock = containerBlock;
    this.hourPicker = hourPicker;
    this.minutePicker = minutePicker;
    this.secondPicker = secondPicker;
    this.toolbar = toolbar;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the layout root gets no layout params from a
   * parent, and the caller must add it to a hierarchy.
   */
  @NonNull
  public static BottomDialogTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated with attachToRoot false and added with addView afterwards, so
   * the returned view is the layout root rather than parent. parent still supplies layout params
   * during inflation. When attachToParent is true, parent must be non-null or addView throws
   * NullPointerException.
   */
  @NonNull
  public static BottomDialogTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_dialog_time_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the children in field order and stops at the first gap. For example, if hourPicker is
   * present but minutePicker is absent, id holds R.id.minutePicker when the block is left, and
   * secondPicker onward are never looked up.
   */
  @NonNull
  public static BottomDialogTimePickerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException rather than with the missing-view error.
      ConstraintLayout containerBlock = (ConstraintLayout) rootView;

      id = R.id.hourPicker;
      WheelView hourPicker = ViewBindings.findChildViewById(rootView, id);
      if (hourPicker == null) {
        break missingId;
      }

      id = R.id.minutePicker;
      WheelView minutePicker = ViewBindings.findChildViewById(rootView, id);
      if (minutePicker == null) {
        break missingId;
      }

      id = R.id.secondPicker;
      WheelView secondPicker = ViewBindings.findChildViewById(rootView, id);
      if (secondPicker == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      return new BottomDialogTimePickerBinding((ConstraintLayout) rootView, containerBlock,
          hourPicker, minutePicker, secondPicker, toolbar, tvCancel, tvConfirm);
    }
    // getResourceName turns the int id into its full package:type/entry name, so the message shows
    // a readable id instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
