/*
 * Binds the eleven child views of the alarm_countdown_fragment_4inch layout to typed public
 * fields: three WheelView pickers, a CircleSlider, two CircleButtons, two TextViews, a
 * LinearLayout, a CKTouchableItem and a CustomNavBar. Callers use either inflate overload, which
 * ends in bind, or call bind on a root they have already inflated. bind looks up each id in a
 * fixed order and constructs the object only when all are found; the first absent id stops the
 * lookups and is reported by resource name in a NullPointerException.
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

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.CircleButton;
import com.galrenex.nspanelpro.ui.layout.CircleSlider;
import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

public final class AlarmCountdownFragment4inchBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same view that bind received, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleSlider circleSlider;

  @NonNull
  public final CircleButton completeButton;

  @NonNull
  public final TextView endTimeText;

  @NonNull
  public final LinearLayout endTimeWrapper;

  @NonNull
  public final CircleButton handleButton;

  @NonNull
  public final WheelView hourPicker;

  @NonNull
  public final WheelView minutePicker;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final TextView remainingTimeText;

  @NonNull
  public final CKTouchableItem ringtoneItem;

  @NonNull
  public final WheelView secondPicker;

  /**
   * Private; only bind calls it, after confirming that each of the eleven views is non-null.
   */
  private AlarmCountdownFragment4inchBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleSlider circleSlider, @NonNull CircleButton completeButton,
      @NonNull TextView endTimeText, @NonNull LinearLayout endTimeWrapper,
      @NonNull CircleButton handleButton, @NonNull WheelView hourPicker,
      @NonNull WheelView minutePicker, @NonNull CustomNavBar navBar,
      @NonNull TextView remainingTimeText, @NonNull CKTouchableItem ringtoneItem,
      @NonNull WheelView secondPicker) {
    this.rootView = rootView;
    this.circleSlider = circleSlider;
    this.completeButton = completeButton;
    this.endTimeText = endTimeText;
    this.endTimeWrapper = endTimeWrapper;
    this.handleButton = handleButton;
    this.hourPicker = hourPicker;
    this.minutePicker = minutePicker;
    this.navBar = navBar;
    this.remainingTimeText = remainingTimeText;
    this.ringtoneItem = ringtoneItem;
    this.secondPicker = secondPicker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmCountdownFragment4inchBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the root gets no container layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmCountdownFragment4inchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never lets the inflater attach, since an attaching inflate returns the parent instead of the
    // layout's root; a non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.alarm_countdown_fragment_4inch, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it unchecked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmCountdownFragment4inchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Ids are checked in alphabetical order of field name, so circleSlider is first and
    // secondPicker last; if minutePicker and secondPicker are both missing, id holds
    // R.id.minutePicker at the break and only that one is named.
    missingId: {
      id = R.id.circleSlider;
      CircleSlider circleSlider = ViewBindings.findChildViewById(rootView, id);
      if (circleSlider == null) {
        break missingId;
      }

      id = R.id.completeButton;
      CircleButton completeButton = ViewBindings.findChildViewById(rootView, id);
      if (completeButton == null) {
        break missingId;
      }

      id = R.id.endTimeText;
      TextView endTimeText = ViewBindings.findChildViewById(rootView, id);
      if (endTimeText == null) {
        break missingId;
      }

      id = R.id.endTimeWrapper;
      LinearLayout endTimeWrapper = ViewBindings.findChildViewById(rootView, id);
      if (endTimeWrapper == null) {
        break missingId;
      }

      id = R.id.handleButton;
      CircleButton handleButton = ViewBindings.findChildViewById(rootView, id);
      if (handleButton == null) {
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

      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.remainingTimeText;
      TextView remainingTimeText = ViewBindings.findChildViewById(rootView, id);
      if (remainingTimeText == null) {
        break missingId;
      }

      id = R.id.ringtoneItem;
      CKTouchableItem ringtoneItem = ViewBindings.findChildViewById(rootView, id);
      if (ringtoneItem == null) {
        break missingId;
      }

      id = R.id.secondPicker;
      WheelView secondPicker = ViewBindings.findChildViewById(rootView, id);
      if (secondPicker == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new AlarmCountdownFragment4inchBinding((ConstraintLayout) rootView, circleSlider,
          completeButton, endTimeText, endTimeWrapper, handleButton, hourPicker, minutePicker,
          navBar, remainingTimeText, ringtoneItem, secondPicker);
    }
    // Reached only through a break; getResourceName yields the package:type/entry name for id, so
    // the exception names the first missing view instead of giving a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
