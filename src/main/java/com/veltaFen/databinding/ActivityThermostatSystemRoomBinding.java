/*
 * Inflates the activity_thermostat_system_room layout and binds its FrameLayout root plus 27
 * children into final public fields. One of those fields, notifyControlRetry, holds a nested
 * NotifyControlRetryBinding instead of a raw View. Each inflate call ends in bind, which looks up
 * the children one by one in a fixed order. bind then either passes them all to the private
 * constructor or stops at the first missing id and throws, so no instance exists with a field left
 * unset.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.galrenex.nspanelpro.ui.layout.EnhancedSeekBar;
import com.veltaFen.R;
import com.google.android.material.card.MaterialCardView;

public final class ActivityThermostatSystemRoomBinding implements ViewBinding {
  /**
   * Private, so callers reach the root only through getRoot, which returns it typed as
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout autoButton;

  @NonNull
  public final ImageView autoIcon;

  @NonNull
  public final TextView autoText;

  @NonNull
  public final LinearLayout enableButton;

  @NonNull
  public final ImageView enableIcon;

  @NonNull
  public final TextView enableText;

  /**
   * This field's type comes from the app's own layout package. The lookup in bind casts to it, so
   * a view with this id but a different class fails there with ClassCastException.
   */
  @NonNull
  public final EnhancedSeekBar enhancedSeekBar;

  @NonNull
  public final ImageView ivHumidity;

  @NonNull
  public final ImageView ivTemp;

  @NonNull
  public final ImageView ivWorkState;

  @NonNull
  public final TextView lastSyncTime;

  @NonNull
  public final ConstraintLayout leftGroup;

  @NonNull
  public final ImageView lockButton;

  @NonNull
  public final LinearLayout manualButton;

  @NonNull
  public final ImageView manualIcon;

  @NonNull
  public final TextView manualText;

  @NonNull
  public final CustomNavBar navBar;

  /**
   * Holds a binding object for an included layout rather than the View itself. bind wraps the view
   * found under notifyControlRetry into this object.
   */
  @NonNull
  public final NotifyControlRetryBinding notifyControlRetry;

  @NonNull
  public final TextView originHumidityText;

  @NonNull
  public final TextView originTempText;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ConstraintLayout statusBlock;

  @NonNull
  public final LinearLayout tcContent;

  @NonNull
  public final ConstraintLayout tcPageBlock;

  @NonNull
  public final MaterialCardView timerTips;

  @NonNull
  public final TextView timerTipsText;

  @NonNull
  public final TextView tvWorkState;

  /**
   * The private constructor stores all 28 arguments as given. bind is the only place it is called,
   * and it only calls it after every lookup has succeeded.
   */
  private ActivityThermostatSystemRoomBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout autoButton, @NonNull ImageView autoIcon, @NonNull TextView autoText,
      @NonNull LinearLayout enableButton, @NonNull ImageView enableIcon,
      @NonNull TextView enableText, @NonNull EnhancedSeekBar enhancedSeekBar,
      @NonNull ImageView ivHumidity, @NonNull ImageView ivTemp, @NonNull ImageView ivWorkState,
      @NonNull TextView lastSyncTime, @NonNull ConstraintLayout leftGroup,
      @NonNull ImageView lockButton, @NonNull LinearLayout manualButton,
      @NonNull ImageView manualIcon, @NonNull TextView manualText, @NonNull CustomNavBar navBar,
      @NonNull NotifyControlRetryBinding notifyControlRetry, @NonNull TextView originHumidityText,
      @NonNull TextView originTempText, @NonNull ScrollView scrollView,
      @NonNull ConstraintLayout statusBlock, @NonNull LinearLayout tcContent,
      @NonNull ConstraintLayout tcPageBlock, @NonNull MaterialCardView timerTips,
      @NonNull TextView timerTipsText, @NonNull TextView tvWorkState) {
    this.rootView = rootView;
    this.autoButton = autoButton;
    this.autoIcon = autoIcon;
    this.autoText = autoText;
    this.enableButton = enableButton;
    this.enableIcon = enableIcon;
    this.enableText = enableText;
    this.enhancedSeekBar = enhancedSeekBar;
    this.ivHumidity = ivHumidity;
    this.ivTemp = ivTemp;
    this.ivWorkState = ivWorkState;
    this.lastSyncTime = lastSyncTime;
    this.leftGroup = leftGroup;
    this.lockButton = lockButton;
    this.manualButton = manualButton;
    this.manualIcon = manualIcon;
    this.manualText = manualText;
    this.navBar = navBar;
    this.notifyControlRetry = notifyControlRetry;
    this.originHumidityText = originHumidityText;
    this.originTempText = originTempText;
    this.scrollView = scrollView;
    this.statusBlock = statusBlock;
    this.tcContent = tcContent;
    this.tcPageBlock = tcPageBlock;
    this.timerTips = timerTips;
    this.timerTipsText = timerTipsText;
    this.tvWorkState = tvWorkState;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityThermostatSystemRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityThermostatSystemRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false, the inflater returns the inflated FrameLayout rather than the
    // parent. That is the view bind expects, and addView then attaches it only when asked, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_thermostat_system_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityThermostatSystemRoomBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    // Lookups run in the order below, and the first null breaks out before the remaining ids are
    // checked. For example, if both autoIcon and navBar are missing, the exception names autoIcon,
    // because navBar is never looked up.
    missingId: {
      id = R.id.autoButton;
      LinearLayout autoButton = ViewBindings.findChildViewById(rootView, id);
      if (autoButton == null) {
        break missingId;
      }

      id = R.id.autoIcon;
      ImageView autoIcon = ViewBindings.findChildViewById(rootView, id);
      if (autoIcon == null) {
        break missingId;
      }

      id = R.id.autoText;
      TextView autoText = ViewBindings.findChildViewById(rootView, id);
      if (autoText == null) {
        break missingId;
      }

      id = R.id.enableButton;
      LinearLayout enableButton = ViewBindings.findChildViewById(rootView, id);
      if (enableButton == null) {
        break missingId;
      }

      id = R.id.enableIcon;
      ImageView enableIcon = ViewBindings.findChildViewById(rootView, id);
      if (enableIcon == null) {
        break missingId;
      }

      id = R.id.enableText;
      TextView enableText = ViewBindings.findChildViewById(rootView, id);
      if (enableText == null) {
        break missingId;
      }

      id = R.id.enhancedSeekBar;
      // The result is cast to EnhancedSeekBar on assignment. A view with this id but of another
      // class throws ClassCastException here, not the NullPointerException below.
      EnhancedSeekBar enhancedSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (enhancedSeekBar == null) {
        break missingId;
      }

      id = R.id.iv_humidity;
      ImageView ivHumidity = ViewBindings.findChildViewById(rootView, id);
      if (ivHumidity == null) {
        break missingId;
      }

      id = R.id.iv_temp;
      ImageView ivTemp = ViewBindings.findChildViewById(rootView, id);
      if (ivTemp == null) {
        break missingId;
      }

      id = R.id.ivWorkState;
      ImageView ivWorkState = ViewBindings.findChildViewById(rootView, id);
      if (ivWorkState == null) {
        break missingId;
      }

      id = R.id.lastSyncTime;
      TextView lastSyncTime = ViewBindings.findChildViewById(rootView, id);
      if (lastSyncTime == null) {
        break missingId;
      }

      id = R.id.left_group;
      ConstraintLayout leftGroup = ViewBindings.findChildViewById(rootView, id);
      if (leftGroup == null) {
        break missingId;
      }

      id = R.id.lockButton;
      ImageView lockButton = ViewBindings.findChildViewById(rootView, id);
      if (lockButton == null) {
        break missingId;
      }

      id = R.id.manualButton;
      LinearLayout manualButton = ViewBindings.findChildViewById(rootView, id);
      if (manualButton == null) {
        break missingId;
      }

      id = R.id.manualIcon;
      ImageView manualIcon = ViewBindings.findChildViewById(rootView, id);
      if (manualIcon == null) {
        break missingId;
      }

      id = R.id.manualText;
      TextView manualText = ViewBindings.findChildViewById(rootView, id);
      if (manualText == null) {
        break missingId;
      }

      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.notifyControlRetry;
      // Fetched as a plain View because it only needs to exist here. Its typed wrapping happens in
      // the NotifyControlRetryBinding.bind call that follows.
      View notifyControlRetry = ViewBindings.findChildViewById(rootView, id);
      if (notifyControlRetry == null) {
        break missingId;
      }
      // The nested bind runs before originHumidityText and the later ids are looked up. Any
      // exception it throws therefore surfaces before those checks take place.
      NotifyControlRetryBinding binding_notifyControlRetry = NotifyControlRetryBinding.bind(notifyControlRetry);

      id = R.id.originHumidityText;
      TextView originHumidityText = ViewBindings.findChildViewById(rootView, id);
      if (originHumidityText == null) {
        break missingId;
      }

      id = R.id.originTempText;
      TextView originTempText = ViewBindings.findChildViewById(rootView, id);
      if (originTempText == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.statusBlock;
      ConstraintLayout statusBlock = ViewBindings.findChildViewById(rootView, id);
      if (statusBlock == null) {
        break missingId;
      }

      id = R.id.tcContent;
      LinearLayout tcContent = ViewBindings.findChildViewById(rootView, id);
      if (tcContent == null) {
        break missingId;
      }

      id = R.id.tcPageBlock;
      ConstraintLayout tcPageBlock = ViewBindings.findChildViewById(rootView, id);
      if (tcPageBlock == null) {
        break missingId;
      }

      id = R.id.timerTips;
      MaterialCardView timerTips = ViewBindings.findChildViewById(rootView, id);
      if (timerTips == null) {
        break missingId;
      }

      id = R.id.timerTipsText;
      TextView timerTipsText = ViewBindings.findChildViewById(rootView, id);
      if (timerTipsText == null) {
        break missingId;
      }

      id = R.id.tvWorkState;
      TextView tvWorkState = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkState == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root. The argument order must match the constructor's
      // parameter list exactly. Many arguments share a type (several TextViews, ImageViews and
      // LinearLayouts), so swapping two of them would still compile but would store the wrong view
      // in each field.
      return new ActivityThermostatSystemRoomBinding((FrameLayout) rootView, autoButton, autoIcon,
          autoText, enableButton, enableIcon, enableText, enhancedSeekBar, ivHumidity, ivTemp,
          ivWorkState, lastSyncTime, leftGroup, lockButton, manualButton, manualIcon, manualText,
          navBar, binding_notifyControlRetry, originHumidityText, originTempText, scrollView,
          statusBlock, tcContent, tcPageBlock, timerTips, timerTipsText, tvWorkState);
    }
    // id holds whichever value was assigned last before the break, which is exactly the id whose
    // lookup returned null. Its resource name makes the message point at that child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
