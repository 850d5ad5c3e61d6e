/*
 * Holds typed references to the views of the activity_detail_temp_hum_auto_control layout, so
 * callers need no findViewById calls of their own. Either inflate overload creates the layout and
 * passes its root to bind. bind looks up each required child by id in a fixed order and builds an
 * instance only when every one is found. If one is missing, bind stops at the first gap and throws
 * a NullPointerException naming that id's resource. An instance holds only final view references,
 * set once in the private constructor, so every field is non-null once it exists.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

/**
 * Instances can only come from bind, directly or through inflate, because the constructor is
 * private.
 */
public final class ActivityDetailTempHumAutoControlBinding implements ViewBinding {
  /**
   * Root of the inflated tree, exposed through getRoot; it is typed as ConstraintLayout because
   * bind casts the view it receives to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The normal and disabled variants (autoCardView and autoCardDisabledView, ivAuto and
   * ivAutoDisabled, tvAuto and tvAutoDisabled, llTip and llTipDisabled) are separate views, each
   * found and stored on its own; nothing in this class switches between them.
   */
  @NonNull
  public final ConstraintLayout autoCardDisabledView;

  @NonNull
  public final ConstraintLayout autoCardView;

  @NonNull
  public final ConstraintLayout autoControlContainer;

  @NonNull
  public final ImageButton buttonUpDown;

  /**
   * The id name detailHeaderView also appears in the other detail layouts bound in this package;
   * each binding searches only under its own root, so the names do not clash.
   */
  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final ImageView ivAuto;

  @NonNull
  public final ImageView ivAutoDisabled;

  @NonNull
  public final ConstraintLayout layoutRule;

  @NonNull
  public final LinearLayout llControlled;

  @NonNull
  public final LinearLayout llHum;

  @NonNull
  public final LinearLayout llRule1;

  @NonNull
  public final LinearLayout llRule2;

  @NonNull
  public final LinearLayout llTem;

  @NonNull
  public final LinearLayout llTip;

  @NonNull
  public final LinearLayout llTipDisabled;

  @NonNull
  public final ScrollView scrollArea;

  @NonNull
  public final CKTouchableItem touchableHistory;

  @NonNull
  public final CKTouchableItem touchableSwitch;

  @NonNull
  public final TextView tvAuto;

  @NonNull
  public final TextView tvAutoDisabled;

  @NonNull
  public final TextView tvControlType;

  @NonNull
  public final TextView tvHumidity;

  @NonNull
  public final TextView tvTemperature;

  /**
   * Stores the arguments as given with no checks of its own, relying on bind to have found every
   * one of them.
   */
  private ActivityDetailTempHumAutoControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout autoCardDisabledView, @NonNull ConstraintLayout autoCardView,
      @NonNull ConstraintLayout autoControlContainer, @NonNull ImageButton buttonUpDown,
      @NonNull DetailHeaderView detailHeaderView, @NonNull ImageView ivAuto,
      @NonNull ImageView ivAutoDisabled, @NonNull ConstraintLayout layoutRule,
      @NonNull LinearLayout llControlled, @NonNull LinearLayout llHum, @NonNull LinearLayout llRule1,
      @NonNull LinearLayout llRule2, @NonNull LinearLayout llTem, @NonNull LinearLayout llTip,
      @NonNull LinearLayout llTipDisabled, @NonNull ScrollView scrollArea,
      @NonNull CKTouchableItem touchableHistory, @NonNull CKTouchableItem touchableSwitch,
      @NonNull TextView tvAuto, @NonNull TextView tvAutoDisabled, @NonNull TextView tvControlType,
      @NonNull TextView tvHumidity, @NonNull TextView tvTemperature) {
    this.rootView = rootView;
    this.autoCardDisabledView = autoCardDisabledView;
    this.autoCardView = autoCardView;
    this.autoControlContainer = autoControlContainer;
    this.buttonUpDown = buttonUpDown;
    this.detailHeaderView = detailHeaderView;
    this.ivAuto = ivAuto;
    this.ivAutoDisabled = ivAutoDisabled;
    this.layoutRule = layoutRule;
    this.llControlled = llControlled;
    this.llHum = llHum;
    this.llRule1 = llRule1;
    this.llRule2 = llRule2;
    this.llTem = llTem;
    this.llTip = llTip;
    this.llTipDisabled = llTipDisabled;
    this.scrollArea = scrollArea;
    this.touchableHistory = touchableHistory;
    this.touchableSwitch = touchableSwitch;
    this.tvAuto = tvAuto;
    this.tvAutoDisabled = tvAutoDisabled;
    this.tvControlType = tvControlType;
    this.tvHumidity = tvHumidity;
    this.tvTemperature = tvTemperature;
  }

  /**
   * Returns the exact view that bind received, so callers can attach it, for example as an
   * activity's content view.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false); with no parent, LayoutInflater ignores the layout
   * root's own layout parameters.
   */
  @NonNull
  public static ActivityDetailTempHumAutoControlBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false even when attachToParent is true, so parent only supplies
   * layout params and the view is then added with addView. Inflating with attach true would make
   * LayoutInflater return parent instead of the layout root, and bind would search the wrong tree.
   * A true attachToParent needs a non-null parent, because addView is called on it.
   */
  @NonNull
  public static ActivityDetailTempHumAutoControlBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_detail_temp_hum_auto_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the required ids in declaration order, and id always holds the one just tried. For
   * example, if autoCardDisabledView and autoCardView are found but autoControlContainer is
   * absent, the break comes at the third check and the message names autoControlContainer. Each
   * result is assigned to a typed local, so a view of another class under a matching id raises
   * ClassCastException instead of taking this path.
   */
  @NonNull
  public static ActivityDetailTempHumAutoControlBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.autoCardDisabledView;
      // findChildViewById searches only the root's descendants, not the root itself, and returns
      // null when the root is not a ViewGroup; such a root therefore fails at this first check and
      // is reported as autoCardDisabledView.
      ConstraintLayout autoCardDisabledView = ViewBindings.findChildViewById(rootView, id);
      if (autoCardDisabledView == null) {
        break missingId;
      }

      id = R.id.autoCardView;
      ConstraintLayout autoCardView = ViewBindings.findChildViewById(rootView, id);
      if (autoCardView == null) {
        break missingId;
      }

      id = R.id.autoControlContainer;
      ConstraintLayout autoControlContainer = ViewBindings.findChildViewById(rootView, id);
      if (autoControlContainer == null) {
        break missingId;
      }

      id = R.id.buttonUpDown;
      ImageButton buttonUpDown = ViewBindings.findChildViewById(rootView, id);
      if (buttonUpDown == null) {
        break missingId;
      }

      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.ivAuto;
      ImageView ivAuto = ViewBindings.findChildViewById(rootView, id);
      if (ivAuto == null) {
        break missingId;
      }

      id = R.id.ivAutoDisabled;
      ImageView ivAutoDisabled = ViewBindings.findChildViewById(rootView, id);
      if (ivAutoDisabled == null) {
        break missingId;
      }

      id = R.id.layoutRule;
      ConstraintLayout layoutRule = ViewBindings.findChildViewById(rootView, id);
      if (layoutRule == null) {
        break missingId;
      }

      id = R.id.llControlled;
      LinearLayout llControlled = ViewBindings.findChildViewById(rootView, id);
      if (llControlled == null) {
        break missingId;
      }

      id = R.id.llHum;
      LinearLayout llHum = ViewBindings.findChildViewById(rootView, id);
      if (llHum == null) {
        break missingId;
      }

      id = R.id.llRule1;
      LinearLayout llRule1 = ViewBindings.findChildViewById(rootView, id);
      if (llRule1 == null) {
        break missingId;
      }

      id = R.id.llRule2;
      LinearLayout llRule2 = ViewBindings.findChildViewById(rootView, id);
      if (llRule2 == null) {
        break missingId;
      }

      id = R.id.llTem;
      LinearLayout llTem = ViewBindings.findChildViewById(rootView, id);
      if (llTem == null) {
        break missingId;
      }

      id = R.id.llTip;
      LinearLayout llTip = ViewBindings.findChildViewById(rootView, id);
      if (llTip == null) {
        break missingId;
      }

      id = R.id.llTipDisabled;
      LinearLayout llTipDisabled = ViewBindings.findChildViewById(rootView, id);
      if (llTipDisabled == null) {
        break missingId;
      }

      id = R.id.scrollArea;
      ScrollView scrollArea = ViewBindings.findChildViewById(rootView, id);
      if (scrollArea == null) {
        break missingId;
      }

      id = R.id.touchableHistory;
      CKTouchableItem touchableHistory = ViewBindings.findChildViewById(rootView, id);
      if (touchableHistory == null) {
        break missingId;
      }

      id = R.id.touchableSwitch;
      CKTouchableItem touchableSwitch = ViewBindings.findChildViewById(rootView, id);
      if (touchableSwitch == null) {
        break missingId;
      }

      id = R.id.tvAuto;
      TextView tvAuto = ViewBindings.findChildViewById(rootView, id);
      if (tvAuto == null) {
        break missingId;
      }

      id = R.id.tvAutoDisabled;
      TextView tvAutoDisabled = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoDisabled == null) {
        break missingId;
      }

      id = R.id.tvControlType;
      TextView tvControlType = ViewBindings.findChildViewById(rootView, id);
      if (tvControlType == null) {
        break missingId;
      }

      id = R.id.tvHumidity;
      TextView tvHumidity = ViewBindings.findChildViewById(rootView, id);
      if (tvHumidity == null) {
        break missingId;
      }

      id = R.id.tvTemperature;
      TextView tvTemperature = ViewBindings.findChildViewById(rootView, id);
      if (tvTemperature == null) {
        break missingId;
      }

      // The cast happens only after all lookups succeed, so a root that is not a ConstraintLayout
      // throws ClassCastException at this point.
      return new ActivityDetailTempHumAutoControlBinding((ConstraintLayout) rootView,
          autoCardDisabledView, autoCardView, autoControlContainer, buttonUpDown, detailHeaderView,
          ivAuto, ivAutoDisabled, layoutRule, llControlled, llHum, llRule1, llRule2, llTem, llTip,
          llTipDisabled, scrollArea, touchableHistory, touchableSwitch, tvAuto, tvAutoDisabled,
          tvControlType, tvHumidity, tvTemperature);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message; it
    // throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown when the view being bound lacks one of the ids above, for example a layout variant
    // that leaves one out.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
