/*
 * Wraps one inflated layout resource in an object whose final fields hold typed references to
 * eighteen of its views plus the root. Callers either give a LayoutInflater to inflate, which
 * builds the view tree and passes it on to bind, or hand an existing tree straight to bind. bind
 * looks up every id in a fixed order and builds the object only once all of them resolve, so a
 * returned instance never holds a null field. The first id that cannot be found ends the search
 * and becomes a NullPointerException naming that resource.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.CommonMask;
import com.galrenex.nspanelpro.ui.layout.CustomSlider;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

public final class ActivityMediaAirConditionBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; bind fills it by casting the tree it was given, so the layout's
   * top view must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnSpeedAuto;

  @NonNull
  public final ImageButton btnTempMinus;

  @NonNull
  public final ImageButton btnTempPlus;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final ConstraintLayout modeContainer;

  @NonNull
  public final CommonMask modeMask;

  @NonNull
  public final RecyclerView modeRecyclerView;

  @NonNull
  public final TextView modeTitle;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ConstraintLayout speedContainer;

  @NonNull
  public final CommonMask speedMask;

  @NonNull
  public final CustomSlider speedSlider;

  @NonNull
  public final TextView speedTitle;

  @NonNull
  public final ConstraintLayout temperatureContainer;

  @NonNull
  public final CommonMask temperatureMask;

  @NonNull
  public final TextView temperatureTitle;

  @NonNull
  public final TextView temperatureValue;

  @NonNull
  public final CKTouchableItem touchableSwitch;

  /**
   * Private, so bind is the only way to get an instance, and every argument has already passed its
   * null check there; the fields keep the very view objects found in the tree.
   */
  private ActivityMediaAirConditionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnSpeedAuto, @NonNull ImageButton btnTempMinus,
      @NonNull ImageButton btnTempPlus, @NonNull DetailHeaderView detailHeaderView,
      @NonNull ConstraintLayout modeContainer, @NonNull CommonMask modeMask,
      @NonNull RecyclerView modeRecyclerView, @NonNull TextView modeTitle,
      @NonNull ScrollView scrollView, @NonNull ConstraintLayout speedContainer,
      @NonNull CommonMask speedMask, @NonNull CustomSlider speedSlider,
      @NonNull TextView speedTitle, @NonNull ConstraintLayout temperatureContainer,
      @NonNull CommonMask temperatureMask, @NonNull TextView temperatureTitle,
      @NonNull TextView temperatureValue, @NonNull CKTouchableItem touchableSwitch) {
    this.rootView = rootView;
    this.btnSpeedAuto = btnSpeedAuto;
    this.btnTempMinus = btnTempMinus;
    this.btnTempPlus = btnTempPlus;
    this.detailHeaderView = detailHeaderView;
    this.modeContainer = modeContainer;
    this.modeMask = modeMask;
    this.modeRecyclerView = modeRecyclerView;
    this.modeTitle = modeTitle;
    this.scrollView = scrollView;
    this.speedContainer = speedContainer;
    this.speedMask = speedMask;
    this.speedSlider = speedSlider;
    this.speedTitle = speedTitle;
    this.temperatureContainer = temperatureContainer;
    this.temperatureMask = temperatureMask;
    this.temperatureTitle = temperatureTitle;
    this.temperatureValue = temperatureValue;
    this.touchableSwitch = touchableSwitch;
  }

  /**
   * Hands back the same object bind received, typed as LinearLayout through the narrower return
   * type.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater has nothing to build layout params for, so the root's own
   * layout attributes are dropped.
   */
  @NonNull
  public static ActivityMediaAirConditionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only while attachToParent is false; with true and a null parent, the
   * addView call below throws a NullPointerException.
   */
  @NonNull
  public static ActivityMediaAirConditionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater only borrows parent to build matching layout params
    // and returns the new root itself, not the parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.activity_media_air_condition, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups search the descendants of rootView through its children, so rootView itself is
   * never matched against an id, and a root that is not a ViewGroup finds nothing and fails on the
   * first id.
   */
  @NonNull
  public static ActivityMediaAirConditionBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and is reported by its id.
    int id;
    missingId: {
      id = R.id.btn_speed_auto;
      // Each step stores its id before searching, so when a break fires id still holds the id that
      // failed. Example: if only mode_mask is absent, the first five lookups succeed, the sixth
      // breaks with id equal to R.id.mode_mask, and the later ids are never searched.
      ImageView btnSpeedAuto = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeedAuto == null) {
        break missingId;
      }

      id = R.id.btn_temp_minus;
      ImageButton btnTempMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnTempMinus == null) {
        break missingId;
      }

      id = R.id.btn_temp_plus;
      ImageButton btnTempPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnTempPlus == null) {
        break missingId;
      }

      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.mode_container;
      ConstraintLayout modeContainer = ViewBindings.findChildViewById(rootView, id);
      if (modeContainer == null) {
        break missingId;
      }

      id = R.id.mode_mask;
      CommonMask modeMask = ViewBindings.findChildViewById(rootView, id);
      if (modeMask == null) {
        break missingId;
      }

      id = R.id.mode_recycler_view;
      RecyclerView modeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (modeRecyclerView == null) {
        break missingId;
      }

      id = R.id.mode_title;
      TextView modeTitle = ViewBindings.findChildViewById(rootView, id);
      if (modeTitle == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.speed_container;
      ConstraintLayout speedContainer = ViewBindings.findChildViewById(rootView, id);
      if (speedContainer == null) {
        break missingId;
      }

      id = R.id.speed_mask;
      CommonMask speedMask = ViewBindings.findChildViewById(rootView, id);
      if (speedMask == null) {
        break missingId;
      }

      id = R.id.speed_slider;
      CustomSlider speedSlider = ViewBindings.findChildViewById(rootView, id);
      if (speedSlider == null) {
        break missingId;
      }

      id = R.id.speed_title;
      TextView speedTitle = ViewBindings.findChildViewById(rootView, id);
      if (speedTitle == null) {
        break missingId;
      }

      id = R.id.temperature_container;
      ConstraintLayout temperatureContainer = ViewBindings.findChildViewById(rootView, id);
      if (temperatureContainer == null) {
        break missingId;
      }

      id = R.id.temperature_mask;
      CommonMask temperatureMask = ViewBindings.findChildViewById(rootView, id);
      if (temperatureMask == null) {
        break missingId;
      }

      id = R.id.temperature_title;
      TextView temperatureTitle = ViewBindings.findChildViewById(rootView, id);
      if (temperatureTitle == null) {
        break missingId;
      }

      id = R.id.temperature_value;
      TextView temperatureValue = ViewBindings.findChildViewById(rootView, id);
      if (temperatureValue == null) {
        break missingId;
      }

      id = R.id.touchable_switch;
      CKTouchableItem touchableSwitch = ViewBindings.findChildViewById(rootView, id);
      if (touchableSwitch == null) {
        break missingId;
      }

      // The cast runs only after all eighteen lookups, and it throws ClassCastException if the
      // tree's top view is not a LinearLayout.
      return new ActivityMediaAirConditionBinding((LinearLayout) rootView, btnSpeedAuto,
          btnTempMinus, btnTempPlus, detailHeaderView, modeContainer, modeMask, modeRecyclerView,
          modeTitle, scrollView, speedContainer, speedMask, speedSlider, speedTitle,
          temperatureContainer, temperatureMask, temperatureTitle, temperatureValue,
          touchableSwitch);
    }
    // getResourceName returns the package:type/entry form, so the example above ends the message
    // in id/mode_mask; this local and the label share a name without clashing, since Java keeps
    // labels apart from variables.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the only report of which view was missing, so the id must stay in step with
    // the failing lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
