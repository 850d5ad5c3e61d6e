/*
 * Binds the screen saver layout: a ConstraintLayout root with a bottom info container, a message
 * board icon and its FrameLayout container, a flip clock, alarm, do-not-disturb and security
 * icons, alarm time, date, security mode and separator texts, and a red dot view. Both inflate
 * overloads end in bind, which looks up the twelve children in a fixed order. The binding is built
 * only after all twelve are found, so each public field is non-null on any instance. The root
 * stays private and is reached through getRoot.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.activity.screensaver.FlipClockView;
import com.veltaFen.R;

public final class ActivityScreenSaverBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomInfoContainer;

  @NonNull
  public final FrameLayout flMessageBoardIconContainer;

  @NonNull
  public final FlipClockView flipClock;

  @NonNull
  public final ImageView ivAlarm;

  @NonNull
  public final ImageView ivDndMode;

  @NonNull
  public final ImageView ivMessageBoardIcon;

  @NonNull
  public final ImageView ivSecurity;

  @NonNull
  public final TextView tvAlarmTime;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvSecurityMode;

  @NonNull
  public final TextView tvSeparator;

  @NonNull
  public final View vRedDot;

  /**
   * Private so that instances come only from bind, after every view has been checked for null.
   */
  private ActivityScreenSaverBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomInfoContainer,
      @NonNull FrameLayout flMessageBoardIconContainer, @NonNull FlipClockView flipClock,
      @NonNull ImageView ivAlarm, @NonNull ImageView ivDndMode,
      @NonNull ImageView ivMessageBoardIcon, @NonNull ImageView ivSecurity,
      @NonNull TextView tvAlarmTime, @NonNull TextView tvDate, @NonNull TextView tvSecurityMode,
      @NonNull TextView tvSeparator, @NonNull View vRedDot) {
    this.rootView = rootView;
    this.bottomInfoContainer = bottomInfoContainer;
    this.flMessageBoardIconContainer = flMessageBoardIconContainer;
    this.flipClock = flipClock;
    this.ivAlarm = ivAlarm;
    this.ivDndMode = ivDndMode;
    this.ivMessageBoardIcon = ivMessageBoardIcon;
    this.ivSecurity = ivSecurity;
    this.tvAlarmTime = tvAlarmTime;
    this.tvDate = tvDate;
    this.tvSecurityMode = tvSecurityMode;
    this.tvSeparator = tvSeparator;
    this.vRedDot = vRedDot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScreenSaverBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and with no parent, so the root gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScreenSaverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent but false lets it supply layout params without adding the view; attaching
    // happens below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_screen_saver, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScreenSaverBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the error.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call with one break,
    // leaving id on the view that was not found.
    missingId: {
      id = R.id.bottom_info_container;
      LinearLayout bottomInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomInfoContainer == null) {
        break missingId;
      }

      id = R.id.fl_message_board_icon_container;
      FrameLayout flMessageBoardIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (flMessageBoardIconContainer == null) {
        break missingId;
      }

      id = R.id.flip_clock;
      // The lookup's generic result is checked against FlipClockView on assignment, so a view with
      // this ID but a different class throws ClassCastException rather than returning null.
      FlipClockView flipClock = ViewBindings.findChildViewById(rootView, id);
      if (flipClock == null) {
        break missingId;
      }

      id = R.id.iv_alarm;
      ImageView ivAlarm = ViewBindings.findChildViewById(rootView, id);
      if (ivAlarm == null) {
        break missingId;
      }

      id = R.id.iv_dnd_mode;
      ImageView ivDndMode = ViewBindings.findChildViewById(rootView, id);
      if (ivDndMode == null) {
        break missingId;
      }

      id = R.id.iv_message_board_icon;
      ImageView ivMessageBoardIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMessageBoardIcon == null) {
        break missingId;
      }

      id = R.id.iv_security;
      ImageView ivSecurity = ViewBindings.findChildViewById(rootView, id);
      if (ivSecurity == null) {
        break missingId;
      }

      id = R.id.tv_alarm_time;
      TextView tvAlarmTime = ViewBindings.findChildViewById(rootView, id);
      if (tvAlarmTime == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_security_mode;
      TextView tvSecurityMode = ViewBindings.findChildViewById(rootView, id);
      if (tvSecurityMode == null) {
        break missingId;
      }

      id = R.id.tv_separator;
      TextView tvSeparator = ViewBindings.findChildViewById(rootView, id);
      if (tvSeparator == null) {
        break missingId;
      }

      id = R.id.v_red_dot;
      // Typed as plain View, so any view class carrying this ID is accepted.
      View vRedDot = ViewBindings.findChildViewById(rootView, id);
      if (vRedDot == null) {
        break missingId;
      }

      // Casting requires the root to be a ConstraintLayout; a different root type throws
      // ClassCastException after all twelve lookups have passed.
      return new ActivityScreenSaverBinding((ConstraintLayout) rootView, bottomInfoContainer,
          flMessageBoardIconContainer, flipClock, ivAlarm, ivDndMode, ivMessageBoardIcon,
          ivSecurity, tvAlarmTime, tvDate, tvSecurityMode, tvSeparator, vRedDot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if every view up to iv_alarm is found but iv_dnd_mode is absent, id is
    // R.id.iv_dnd_mode at the break and the message names that resource; the views after it are
    // never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
