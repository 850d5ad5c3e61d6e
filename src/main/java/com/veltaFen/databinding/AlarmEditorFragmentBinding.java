/*
 * Binds the alarm editor layout. The inflate methods inflate it and hand the root to bind, which
 * finds eight required views by id and one optional wrapper, then builds the instance through the
 * private constructor. A missing required view makes bind throw, so every public field except
 * pickerWrapper is non-null in any instance it returns. Callers must check pickerWrapper for null
 * before using it.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.veltaFen.R;
import com.github.gzuliyujiang.wheelview.widget.WheelView;
import com.google.android.material.button.MaterialButton;

/**
 * ViewBinding for alarm_editor_fragment.xml
 */
public final class AlarmEditorFragmentBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final MaterialButton deleteButton;

  @NonNull
  public final WheelView hourPicker;

  @NonNull
  public final WheelView minutePicker;

  @NonNull
  public final WheelView periodPicker;

  /**
   * Null when the inflated layout has no view with this id. It is the only field in this binding
   * that can be absent.
   */
  @Nullable
  public final ConstraintLayout pickerWrapper;

  @NonNull
  public final CKTouchableItem repeatItem;

  @NonNull
  public final CKTouchableItem ringtoneItem;

  @NonNull
  public final TextView saveText;

  /**
   * Private, so the mix of required and optional references is decided only by bind.
   */
  private AlarmEditorFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cancelText, @NonNull MaterialButton deleteButton,
      @NonNull WheelView hourPicker, @NonNull WheelView minutePicker,
      @NonNull WheelView periodPicker, @Nullable ConstraintLayout pickerWrapper,
      @NonNull CKTouchableItem repeatItem, @NonNull CKTouchableItem ringtoneItem,
      @NonNull TextView saveText) {
    this.rootView = rootView;
    this.cancelText = cancelText;
    this.deleteButton = deleteButton;
    this.hourPicker = hourPicker;
    this.minutePicker = minutePicker;
    this.periodPicker = periodPicker;
    this.pickerWrapper = pickerWrapper;
    this.repeatItem = repeatItem;
    this.ringtoneItem = ringtoneItem;
    this.saveText = saveText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmEditorFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmEditorFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the layout root, not parent. parent only
    // contributes layout parameters here.
    View root = inflater.inflate(R.layout.alarm_editor_fragment, parent, false);
    // Attaching is done by hand after inflation. With attachToParent true, a null parent makes
    // addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout, or the cast in the return throws ClassCastException. The
   * lookups run in field order, and the first required view found missing ends the block.
   */
  @NonNull
  public static AlarmEditorFragmentBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id kept for the error message.
    int id;
    // id is assigned before each required search, so after a break it identifies the view that was
    // not found.
    missingId: {
      id = R.id.cancelText;
      TextView cancelText = ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      MaterialButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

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

      id = R.id.periodPicker;
      WheelView periodPicker = ViewBindings.findChildViewById(rootView, id);
      if (periodPicker == null) {
        break missingId;
      }

      // Optional view: may be absent in some layout variants
      ConstraintLayout pickerWrapper = ViewBindings.findChildViewById(rootView, R.id.pickerWrapper);

      // The optional pickerWrapper lookup above sets no id and never breaks, so a missing wrapper
      // can never be the one reported. id still holds R.id.periodPicker until this line overwrites
      // it.
      id = R.id.repeatItem;
      CKTouchableItem repeatItem = ViewBindings.findChildViewById(rootView, id);
      if (repeatItem == null) {
        break missingId;
      }

      id = R.id.ringtoneItem;
      CKTouchableItem ringtoneItem = ViewBindings.findChildViewById(rootView, id);
      if (ringtoneItem == null) {
        break missingId;
      }

      id = R.id.saveText;
      TextView saveText = ViewBindings.findChildViewById(rootView, id);
      if (saveText == null) {
        break missingId;
      }

      // All eight required references are non-null at this point. pickerWrapper is passed on as
      // found, possibly null.
      return new AlarmEditorFragmentBinding((ConstraintLayout) rootView, cancelText, deleteButton,
          hourPicker, minutePicker, periodPicker, pickerWrapper, repeatItem, ringtoneItem,
          saveText);
    }
    // Builds the error text from the full resource name of the id left by the last lookup
    // attempted. For example, if only saveText is missing, the message ends with its
    // package:id/saveText name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
