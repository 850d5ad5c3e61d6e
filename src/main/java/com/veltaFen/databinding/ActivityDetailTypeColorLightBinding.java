/*
 * Wraps the activity_detail_type_color_light layout in an object holding twelve typed child views
 * plus the LinearLayout root. Both inflate overloads reach the three-argument one, which creates
 * the tree, optionally attaches it and passes it to bind. bind resolves the twelve IDs one after
 * another and either returns a fully populated holder or throws, naming the first ID it could not
 * find. Nothing is cached, so each call to inflate or bind yields a new holder object.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKColorPallet;
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.CommonMask;
import com.galrenex.nspanelpro.ui.layout.CustomSlider;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.galrenex.nspanelpro.ui.layout.TabLayoutContainer;
import com.veltaFen.R;

/**
 * Every public field is final and is checked non-null before the private constructor runs, so a
 * holder never carries a partial set of views.
 */
public final class ActivityDetailTypeColorLightBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomSlider brightSliderContainer;

  @NonNull
  public final LinearLayout coldLayout;

  @NonNull
  public final ConstraintLayout colorControlWrapper;

  @NonNull
  public final CommonMask commonMask;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final ImageView ivCold;

  @NonNull
  public final ImageView ivMiddle;

  @NonNull
  public final ImageView ivWarm;

  @NonNull
  public final CKColorPallet rgbPicker;

  @NonNull
  public final TabLayoutContainer tabContainer;

  @NonNull
  public final CKTouchableItem touchableSwitch;

  @NonNull
  public final ConstraintLayout typeColorLayout;

  /**
   * Takes the twelve child references plus the root, in the same order as the lookups in bind, and
   * performs no checks of its own.
   */
  private ActivityDetailTypeColorLightBinding(@NonNull LinearLayout rootView,
      @NonNull CustomSlider brightSliderContainer, @NonNull LinearLayout coldLayout,
      @NonNull ConstraintLayout colorControlWrapper, @NonNull CommonMask commonMask,
      @NonNull DetailHeaderView detailHeaderView, @NonNull ImageView ivCold,
      @NonNull ImageView ivMiddle, @NonNull ImageView ivWarm, @NonNull CKColorPallet rgbPicker,
      @NonNull TabLayoutContainer tabContainer, @NonNull CKTouchableItem touchableSwitch,
      @NonNull ConstraintLayout typeColorLayout) {
    this.rootView = rootView;
    this.brightSliderContainer = brightSliderContainer;
    this.coldLayout = coldLayout;
    this.colorControlWrapper = colorControlWrapper;
    this.commonMask = commonMask;
    this.detailHeaderView = detailHeaderView;
    this.ivCold = ivCold;
    this.ivMiddle = ivMiddle;
    this.ivWarm = ivWarm;
    this.rgbPicker = rgbPicker;
    this.tabContainer = tabContainer;
    this.touchableSwitch = touchableSwitch;
    this.typeColorLayout = typeColorLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailTypeColorLightBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the inflated root gets no LayoutParams from a
    // container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailTypeColorLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for LayoutParams, and attaching is left to addView below.
    // Inflating with attach set would return the parent instead of the layout root that bind
    // needs.
    View root = inflater.inflate(R.layout.activity_detail_type_color_light, parent, false);
    // Calling with attachToParent true and a null parent fails at parent.addView with
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailTypeColorLightBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in field order, and the first null stops the chain, so later IDs are not
      // checked at all. For instance, a tree lacking both commonMask and rgbPicker reports only
      // commonMask.
      id = R.id.brightSliderContainer;
      CustomSlider brightSliderContainer = ViewBindings.findChildViewById(rootView, id);
      if (brightSliderContainer == null) {
        break missingId;
      }

      id = R.id.coldLayout;
      LinearLayout coldLayout = ViewBindings.findChildViewById(rootView, id);
      if (coldLayout == null) {
        break missingId;
      }

      id = R.id.colorControlWrapper;
      ConstraintLayout colorControlWrapper = ViewBindings.findChildViewById(rootView, id);
      if (colorControlWrapper == null) {
        break missingId;
      }

      id = R.id.commonMask;
      CommonMask commonMask = ViewBindings.findChildViewById(rootView, id);
      if (commonMask == null) {
        break missingId;
      }

      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.ivCold;
      ImageView ivCold = ViewBindings.findChildViewById(rootView, id);
      if (ivCold == null) {
        break missingId;
      }

      id = R.id.ivMiddle;
      ImageView ivMiddle = ViewBindings.findChildViewById(rootView, id);
      if (ivMiddle == null) {
        break missingId;
      }

      id = R.id.ivWarm;
      ImageView ivWarm = ViewBindings.findChildViewById(rootView, id);
      if (ivWarm == null) {
        break missingId;
      }

      id = R.id.rgbPicker;
      CKColorPallet rgbPicker = ViewBindings.findChildViewById(rootView, id);
      if (rgbPicker == null) {
        break missingId;
      }

      id = R.id.tabContainer;
      TabLayoutContainer tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      // The field is touchableSwitch but the ID looked up is touchable_switch. Renaming the ID in
      // the layout requires changing this line to match.
      id = R.id.touchable_switch;
      CKTouchableItem touchableSwitch = ViewBindings.findChildViewById(rootView, id);
      if (touchableSwitch == null) {
        break missingId;
      }

      id = R.id.typeColorLayout;
      ConstraintLayout typeColorLayout = ViewBindings.findChildViewById(rootView, id);
      if (typeColorLayout == null) {
        break missingId;
      }

      // The root is narrowed to LinearLayout only after all twelve views are found, so a tree with
      // every ID present but a different root type throws ClassCastException here.
      return new ActivityDetailTypeColorLightBinding((LinearLayout) rootView,
          brightSliderContainer, coldLayout, colorControlWrapper, commonMask, detailHeaderView,
          ivCold, ivMiddle, ivWarm, rgbPicker, tabContainer, touchableSwitch, typeColorLayout);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
