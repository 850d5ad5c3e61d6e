/*
 * Gives callers direct, typed references to the views of the activity_detail_electricity layout,
 * so they need no repeated id lookups. Both inflate overloads produce the layout root and hand it
 * to bind. bind looks up twenty-one required child views by id in a fixed order and passes them,
 * with the root, to the private constructor. bind can also be called on a view tree inflated
 * elsewhere. Every reference is final and set once, so an instance stays tied to the one tree it
 * was built from, and a failed lookup throws instead of producing a partial binding.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

public final class ActivityDetailElectricityBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. It is typed as ConstraintLayout because bind casts the root it
   * receives to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is assigned once in the constructor from bind's lookups. None is null in a
   * constructed binding, because bind throws before construction if any lookup comes back empty.
   */
  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final TextView kwhDesc;

  @NonNull
  public final ImageView kwhIcon;

  @NonNull
  public final TextView kwhText;

  @NonNull
  public final ConstraintLayout layoutElectricity;

  @NonNull
  public final ConstraintLayout layoutElectricityInfo;

  @NonNull
  public final LinearLayout layoutPower;

  @NonNull
  public final LinearLayout llPowerData;

  @NonNull
  public final LinearLayout llThisMonthData;

  @NonNull
  public final LinearLayout llTodayData;

  @NonNull
  public final LinearLayout protectTips;

  /**
   * Only the reference is held here; this class sets no adapter or other state on the list.
   */
  @NonNull
  public final RecyclerView rvSwitchList;

  @NonNull
  public final CKTouchableItem touchableEnergy;

  @NonNull
  public final CKTouchableItem touchableSwitch;

  @NonNull
  public final CKTouchableItem touchableTariff;

  @NonNull
  public final TextView tvHeaderCenterText;

  @NonNull
  public final TextView tvHeaderLeftText;

  @NonNull
  public final TextView tvHeaderRightText;

  @NonNull
  public final TextView tvPowerData;

  @NonNull
  public final TextView tvThisMonthData;

  @NonNull
  public final TextView tvTodayData;

  /**
   * Private, so instances come only from bind, which has already checked every argument. The
   * constructor just stores the references and runs no checks of its own.
   */
  private ActivityDetailElectricityBinding(@NonNull ConstraintLayout rootView,
      @NonNull DetailHeaderView detailHeaderView, @NonNull TextView kwhDesc,
      @NonNull ImageView kwhIcon, @NonNull TextView kwhText,
      @NonNull ConstraintLayout layoutElectricity,
      @NonNull ConstraintLayout layoutElectricityInfo, @NonNull LinearLayout layoutPower,
      @NonNull LinearLayout llPowerData, @NonNull LinearLayout llThisMonthData,
      @NonNull LinearLayout llTodayData, @NonNull LinearLayout protectTips,
      @NonNull RecyclerView rvSwitchList, @NonNull CKTouchableItem touchableEnergy,
      @NonNull CKTouchableItem touchableSwitch, @NonNull CKTouchableItem touchableTariff,
      @NonNull TextView tvHeaderCenterText, @NonNull TextView tvHeaderLeftText,
      @NonNull TextView tvHeaderRightText, @NonNull TextView tvPowerData,
      @NonNull TextView tvThisMonthData, @NonNull TextView tvTodayData) {
    this.rootView = rootView;
    this.detailHeaderView = detailHeaderView;
    this.kwhDesc = kwhDesc;
    this.kwhIcon = kwhIcon;
    this.kwhText = kwhText;
    this.layoutElectricity = layoutElectricity;
    this.layoutElectricityInfo = layoutElectricityInfo;
    this.layoutPower = layoutPower;
    this.llPowerData = llPowerData;
    this.llThisMonthData = llThisMonthData;
    this.llTodayData = llTodayData;
    this.protectTips = protectTips;
    this.rvSwitchList = rvSwitchList;
    this.touchableEnergy = touchableEnergy;
    this.touchableSwitch = touchableSwitch;
    this.touchableTariff = touchableTariff;
    this.tvHeaderCenterText = tvHeaderCenterText;
    this.tvHeaderLeftText = tvHeaderLeftText;
    this.tvHeaderRightText = tvHeaderRightText;
    this.tvPowerData = tvPowerData;
    this.tvThisMonthData = tvThisMonthData;
    this.tvTodayData = tvTodayData;
  }

  /**
   * Returns the exact view passed to bind, which is the view a caller places on screen or attaches
   * to a parent.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailElectricityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root's layout parameters from the layout
    // file are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailElectricityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed to the inflater, so a non-null parent only supplies layout parameters for
    // the new root and does not receive it yet.
    View root = inflater.inflate(R.layout.activity_detail_electricity, parent, false);
    // When attachToParent is true, parent must be non-null; otherwise addView is called on null
    // and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attachment, so a failing lookup still leaves the root already added to
    // parent.
    return bind(root);
  }

  /**
   * Accepts any view whose tree holds all required ids. The root itself must be a
   * ConstraintLayout, or the cast in the final step throws ClassCastException after every lookup
   * has succeeded.
   */
  @NonNull
  public static ActivityDetailElectricityBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error below.
    int id;
    // Lookups run in a fixed order and the first miss ends the search. For example, if
    // detailHeaderView and kwhDesc exist but kwhIcon does not, the third check breaks and the
    // error names kwhIcon even if later views are missing too.
    missingId: {
      id = R.id.detailHeaderView;
      // The lookup's result type is inferred from the variable. A view that has this id but a
      // different class therefore throws ClassCastException here instead of breaking out.
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.kwhDesc;
      TextView kwhDesc = ViewBindings.findChildViewById(rootView, id);
      if (kwhDesc == null) {
        break missingId;
      }

      id = R.id.kwhIcon;
      ImageView kwhIcon = ViewBindings.findChildViewById(rootView, id);
      if (kwhIcon == null) {
        break missingId;
      }

      id = R.id.kwhText;
      TextView kwhText = ViewBindings.findChildViewById(rootView, id);
      if (kwhText == null) {
        break missingId;
      }

      id = R.id.layout_electricity;
      ConstraintLayout layoutElectricity = ViewBindings.findChildViewById(rootView, id);
      if (layoutElectricity == null) {
        break missingId;
      }

      id = R.id.layout_electricity_info;
      ConstraintLayout layoutElectricityInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutElectricityInfo == null) {
        break missingId;
      }

      id = R.id.layout_power;
      LinearLayout layoutPower = ViewBindings.findChildViewById(rootView, id);
      if (layoutPower == null) {
        break missingId;
      }

      id = R.id.ll_power_data;
      LinearLayout llPowerData = ViewBindings.findChildViewById(rootView, id);
      if (llPowerData == null) {
        break missingId;
      }

      id = R.id.ll_this_month_data;
      LinearLayout llThisMonthData = ViewBindings.findChildViewById(rootView, id);
      if (llThisMonthData == null) {
        break missingId;
      }

      id = R.id.ll_today_data;
      LinearLayout llTodayData = ViewBindings.findChildViewById(rootView, id);
      if (llTodayData == null) {
        break missingId;
      }

      id = R.id.protectTips;
      LinearLayout protectTips = ViewBindings.findChildViewById(rootView, id);
      if (protectTips == null) {
        break missingId;
      }

      id = R.id.rv_switch_list;
      RecyclerView rvSwitchList = ViewBindings.findChildViewById(rootView, id);
      if (rvSwitchList == null) {
        break missingId;
      }

      id = R.id.touchable_energy;
      CKTouchableItem touchableEnergy = ViewBindings.findChildViewById(rootView, id);
      if (touchableEnergy == null) {
        break missingId;
      }

      id = R.id.touchable_switch;
      CKTouchableItem touchableSwitch = ViewBindings.findChildViewById(rootView, id);
      if (touchableSwitch == null) {
        break missingId;
      }

      id = R.id.touchable_tariff;
      CKTouchableItem touchableTariff = ViewBindings.findChildViewById(rootView, id);
      if (touchableTariff == null) {
        break missingId;
      }

      id = R.id.tv_header_center_text;
      TextView tvHeaderCenterText = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderCenterText == null) {
        break missingId;
      }

      id = R.id.tv_header_left_text;
      TextView tvHeaderLeftText = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderLeftText == null) {
        break missingId;
      }

      id = R.id.tv_header_right_text;
      TextView tvHeaderRightText = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderRightText == null) {
        break missingId;
      }

      id = R.id.tv_power_data;
      TextView tvPowerData = ViewBindings.findChildViewById(rootView, id);
      if (tvPowerData == null) {
        break missingId;
      }

      id = R.id.tv_this_month_data;
      TextView tvThisMonthData = ViewBindings.findChildViewById(rootView, id);
      if (tvThisMonthData == null) {
        break missingId;
      }

      id = R.id.tv_today_data;
      TextView tvTodayData = ViewBindings.findChildViewById(rootView, id);
      if (tvTodayData == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups succeed. The return skips the error code that
      // follows the block, so that code runs only after a break.
      return new ActivityDetailElectricityBinding((ConstraintLayout) rootView, detailHeaderView,
          kwhDesc, kwhIcon, kwhText, layoutElectricity, layoutElectricityInfo, layoutPower,
          llPowerData, llThisMonthData, llTodayData, protectTips, rvSwitchList, touchableEnergy,
          touchableSwitch, touchableTariff, tvHeaderCenterText, tvHeaderLeftText, tvHeaderRightText,
          tvPowerData, tvThisMonthData, tvTodayData);
    }
    // id still holds the value set just before the failed lookup. getResourceName turns it into
    // the full resource name and throws Resources.NotFoundException if the id has no name in these
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix plus that resource name, so a failure at layout_power
    // reports that entry's name after the colon.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
