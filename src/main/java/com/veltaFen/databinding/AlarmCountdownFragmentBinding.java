/*
 * Holds typed references to the views of the alarm countdown layout, so callers can reach them
 * without repeated lookups. A caller either inflates the layout with one of the two inflate
 * methods or passes an already inflated root to bind. Both paths end in bind, which looks up
 * eleven required child views by id and only then calls the private constructor. If any view is
 * absent, bind throws instead of returning a partly filled object, so every public field of a
 * returned instance is set. getRoot returns the ConstraintLayout that was bound.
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

/**
 * ViewBinding for alarm_countdown_fragment.xml
 */
public final class AlarmCountdownFragmentBinding implements ViewBinding {

  /**
   * The layout's outermost view. bind casts the root it receives to ConstraintLayout, so this
   * field always has that type.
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
   * Private so that instances come only from bind, after every lookup has succeeded.
   */
  private AlarmCountdownFragmentBinding(@NonNull ConstraintLayout rootView,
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

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is
   * attached nowhere.
   */
  @NonNull
  public static AlarmCountdownFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmCountdownFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the layout's own root rather
    // than parent, which is the view bind needs. parent is still used to build the root's layout
    // parameters.
    View root = inflater.inflate(R.layout.alarm_countdown_fragment, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view already inflated from this layout. The root must be a ConstraintLayout, or
   * the cast in the return throws ClassCastException.
   */
  @NonNull
  public static AlarmCountdownFragmentBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id kept for the error message.
    int id;
    // Each step writes its id before searching, so when a search returns null and breaks out, id
    // names the first missing view in the listed order. For example, if the circle slider is found
    // but the complete button is not, the remaining nine lookups are skipped and the error names
    // completeButton.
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

      // Reached only when all eleven lookups returned non-null views, so the constructor never
      // receives a null child.
      return new AlarmCountdownFragmentBinding((ConstraintLayout) rootView, circleSlider,
          completeButton, endTimeText, endTimeWrapper, handleButton, hourPicker, minutePicker,
          navBar, remainingTimeText, ringtoneItem, secondPicker);
    }
    // getResourceName turns the numeric id into its full package:type/entry name so the message is
    // readable. It throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
