/*
 * Binds the activity_detail_thermostat layout to 26 typed view fields, 25 of them required and
 * one, scrollView, optional. inflate creates the layout and passes its root to bind. bind looks up
 * each required id in order and throws a NullPointerException naming the first one absent. The
 * optional scroll view is looked up without any check and stored even when null. All fields are
 * final and set once by the private constructor.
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

import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.galrenex.nspanelpro.ui.layout.EnhancedSeekBar;
import com.veltaFen.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Immutable after construction; only bind, directly or through inflate, can create an instance.
 */
public final class ActivityDetailThermostatBinding implements ViewBinding {
  /**
   * Exposed through getRoot, and typed LinearLayout because bind casts its argument to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout autoButton;

  @NonNull
  public final ImageView autoIcon;

  @NonNull
  public final TextView autoText;

  @NonNull
  public final LinearLayout boostButton;

  @NonNull
  public final ImageView boostIcon;

  @NonNull
  public final TextView boostText;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final LinearLayout enableButton;

  @NonNull
  public final ImageView enableIcon;

  @NonNull
  public final TextView enableText;

  /**
   * EnhancedSeekBar and DetailHeaderView are custom view classes; bind only finds and casts them
   * and does not configure them.
   */
  @NonNull
  public final EnhancedSeekBar enhancedSeekBar;

  @NonNull
  public final ImageView ivTemp;

  @NonNull
  public final ConstraintLayout leftGroup;

  /**
   * Declared as an ImageView, so callers use ImageView and View methods on it; no button class is
   * involved.
   */
  @NonNull
  public final ImageView lockButton;

  @NonNull
  public final LinearLayout manualButton;

  @NonNull
  public final ImageView manualIcon;

  @NonNull
  public final TextView manualText;

  @NonNull
  public final TextView originTempText;

  /**
   * The only field that may be null; code using it must check for null first.
   */
  @Nullable
  public final ScrollView scrollView;

  @NonNull
  public final ConstraintLayout statusBlock;

  @NonNull
  public final LinearLayout tcContent;

  @NonNull
  public final ConstraintLayout tcPageBlock;

  /**
   * tempTips and timerTips are Material Components cards, so the layout and this class both depend
   * on that library.
   */
  @NonNull
  public final MaterialCardView tempTips;

  @NonNull
  public final TextView tempTipsText;

  @NonNull
  public final MaterialCardView timerTips;

  @NonNull
  public final TextView timerTipsText;

  /**
   * Accepts null only for scrollView; every other argument has already passed a null check in
   * bind.
   */
  private ActivityDetailThermostatBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout autoButton, @NonNull ImageView autoIcon, @NonNull TextView autoText,
      @NonNull LinearLayout boostButton, @NonNull ImageView boostIcon, @NonNull TextView boostText,
      @NonNull DetailHeaderView detailHeaderView, @NonNull LinearLayout enableButton,
      @NonNull ImageView enableIcon, @NonNull TextView enableText,
      @NonNull EnhancedSeekBar enhancedSeekBar, @NonNull ImageView ivTemp,
      @NonNull ConstraintLayout leftGroup, @NonNull ImageView lockButton,
      @NonNull LinearLayout manualButton, @NonNull ImageView manualIcon,
      @NonNull TextView manualText, @NonNull TextView originTempText, @Nullable ScrollView scrollView,
      @NonNull ConstraintLayout statusBlock, @NonNull LinearLayout tcContent,
      @NonNull ConstraintLayout tcPageBlock, @NonNull MaterialCardView tempTips,
      @NonNull TextView tempTipsText, @NonNull MaterialCardView timerTips,
      @NonNull TextView timerTipsText) {
    this.rootView = rootView;
    this.autoButton = autoButton;
    this.autoIcon = autoIcon;
    this.autoText = autoText;
    this.boostButton = boostButton;
    this.boostIcon = boostIcon;
    this.boostText = boostText;
    this.detailHeaderView = detailHeaderView;
    this.enableButton = enableButton;
    this.enableIcon = enableIcon;
    this.enableText = enableText;
    this.enhancedSeekBar = enhancedSeekBar;
    this.ivTemp = ivTemp;
    this.leftGroup = leftGroup;
    this.lockButton = lockButton;
    this.manualButton = manualButton;
    this.manualIcon = manualIcon;
    this.manualText = manualText;
    this.originTempText = originTempText;
    this.scrollView = scrollView;
    this.statusBlock = statusBlock;
    this.tcContent = tcContent;
    this.tcPageBlock = tcPageBlock;
    this.tempTips = tempTips;
    this.tempTipsText = tempTipsText;
    this.timerTips = timerTips;
    this.timerTipsText = timerTipsText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailThermostatBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root's layout params from the XML are
    // not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailThermostatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the returned view is the layout root that bind
    // expects; attaching happens only through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_detail_thermostat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Required views are checked in declaration order, and id records the one being tried, so a
   * break reports the first one missing. The scroll view lookup never sets id or breaks, so it
   * cannot cause the exception. For example, with every view but scrollView present, bind succeeds
   * and the field is null.
   */
  @NonNull
  public static ActivityDetailThermostatBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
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

      id = R.id.boostButton;
      LinearLayout boostButton = ViewBindings.findChildViewById(rootView, id);
      if (boostButton == null) {
        break missingId;
      }

      id = R.id.boostIcon;
      ImageView boostIcon = ViewBindings.findChildViewById(rootView, id);
      if (boostIcon == null) {
        break missingId;
      }

      id = R.id.boostText;
      TextView boostText = ViewBindings.findChildViewById(rootView, id);
      if (boostText == null) {
        break missingId;
      }

      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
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
      EnhancedSeekBar enhancedSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (enhancedSeekBar == null) {
        break missingId;
      }

      // The resource ids here use underscores (iv_temp, left_group) while the fields are
      // camelCase, so renaming either id in the layout means changing this lookup as well.
      id = R.id.iv_temp;
      ImageView ivTemp = ViewBindings.findChildViewById(rootView, id);
      if (ivTemp == null) {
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

      id = R.id.originTempText;
      TextView originTempText = ViewBindings.findChildViewById(rootView, id);
      if (originTempText == null) {
        break missingId;
      }

      // Optional view: not present in every layout variant.
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.scrollView);

      // After the optional lookup, id still holds originTempText's id; it is overwritten here
      // before the next required check, so a failure reports the correct view.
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

      id = R.id.tempTips;
      MaterialCardView tempTips = ViewBindings.findChildViewById(rootView, id);
      if (tempTips == null) {
        break missingId;
      }

      id = R.id.tempTipsText;
      TextView tempTipsText = ViewBindings.findChildViewById(rootView, id);
      if (tempTipsText == null) {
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

      // The cast to LinearLayout runs only after every required lookup has passed; a root of
      // another class throws ClassCastException here.
      return new ActivityDetailThermostatBinding((LinearLayout) rootView, autoButton, autoIcon,
          autoText, boostButton, boostIcon, boostText, detailHeaderView, enableButton, enableIcon,
          enableText, enhancedSeekBar, ivTemp, leftGroup, lockButton, manualButton, manualIcon,
          manualText, originTempText, scrollView, statusBlock, tcContent, tcPageBlock, tempTips,
          tempTipsText, timerTips, timerTipsText);
    }
    // Turns the id left by the break into its package:type/entry name; an id these resources do
    // not know throws Resources.NotFoundException instead of the exception below.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals that the layout being bound lacks one of the 25 required ids.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
