/*
 * Binds the setting_ble_fragment layout, whose children include two RecyclerView lists, a
 * ProgressBar with a ConstraintLayout Group, several text views, and one included item that gets
 * its own nested SettingNormalItemBinding. inflate inflates the resource and passes the root to
 * bind. bind looks up each of the thirteen children by ID in a fixed order, and for the included
 * item it also binds that subtree. The first lookup that returns null ends the search and produces
 * a NullPointerException naming the missing ID. Otherwise a holder is built with the outer
 * ConstraintLayout as root.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class SettingBleFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomNavBar bleSettingDetailHeader;

  @NonNull
  public final LinearLayout bleSettingItemIncludeWrapper;

  /**
   * Holds a nested binding rather than a raw view, so callers reach the included item's own
   * children through SettingNormalItemBinding's fields.
   */
  @NonNull
  public final SettingNormalItemBinding bleSettingSwitchItem;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * A ConstraintLayout Group is found by ID like any other child; it is stored apart from
   * progressBar, which is looked up separately.
   */
  @NonNull
  public final Group progressBarGroup;

  @NonNull
  public final TextView settingAvailableBleDesc;

  @NonNull
  public final TextView settingBleCancel;

  @NonNull
  public final ConstraintLayout settingBleControlLayout;

  @NonNull
  public final TextView settingDisConnectBle;

  @NonNull
  public final TextView settingForgetBle;

  @NonNull
  public final RecyclerView settingMyBindingBleList;

  @NonNull
  public final TextView settingMyBleDeviceDesc;

  @NonNull
  public final RecyclerView settingScanningBleList;

  /**
   * Private; bind supplies every argument, and the include argument has already been converted to
   * its nested binding.
   */
  private SettingBleFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomNavBar bleSettingDetailHeader,
      @NonNull LinearLayout bleSettingItemIncludeWrapper,
      @NonNull SettingNormalItemBinding bleSettingSwitchItem, @NonNull ProgressBar progressBar,
      @NonNull Group progressBarGroup, @NonNull TextView settingAvailableBleDesc,
      @NonNull TextView settingBleCancel, @NonNull ConstraintLayout settingBleControlLayout,
      @NonNull TextView settingDisConnectBle, @NonNull TextView settingForgetBle,
      @NonNull RecyclerView settingMyBindingBleList, @NonNull TextView settingMyBleDeviceDesc,
      @NonNull RecyclerView settingScanningBleList) {
    this.rootView = rootView;
    this.bleSettingDetailHeader = bleSettingDetailHeader;
    this.bleSettingItemIncludeWrapper = bleSettingItemIncludeWrapper;
    this.bleSettingSwitchItem = bleSettingSwitchItem;
    this.progressBar = progressBar;
    this.progressBarGroup = progressBarGroup;
    this.settingAvailableBleDesc = settingAvailableBleDesc;
    this.settingBleCancel = settingBleCancel;
    this.settingBleControlLayout = settingBleControlLayout;
    this.settingDisConnectBle = settingDisConnectBle;
    this.settingForgetBle = settingForgetBle;
    this.settingMyBindingBleList = settingMyBindingBleList;
    this.settingMyBleDeviceDesc = settingMyBleDeviceDesc;
    this.settingScanningBleList = settingScanningBleList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingBleFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves the view unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingBleFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout root; when a parent is given it only supplies layout
    // params until the manual addView below.
    View root = inflater.inflate(R.layout.setting_ble_fragment, parent, false);
    if (attachToParent) {
      // A null parent together with attachToParent true fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingBleFragmentBinding bind(@NonNull View rootView) {
    // Any missing child breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      // id is written before each lookup so a break leaves it set to the child that was not found.
      id = R.id.bleSettingDetailHeader;
      CustomNavBar bleSettingDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (bleSettingDetailHeader == null) {
        break missingId;
      }

      id = R.id.bleSettingItemIncludeWrapper;
      LinearLayout bleSettingItemIncludeWrapper = ViewBindings.findChildViewById(rootView, id);
      if (bleSettingItemIncludeWrapper == null) {
        break missingId;
      }

      id = R.id.bleSettingSwitchItem;
      // The included item is first found as a plain View so it can be null-checked and reported
      // like any other missing child before it is bound.
      View bleSettingSwitchItem = ViewBindings.findChildViewById(rootView, id);
      if (bleSettingSwitchItem == null) {
        break missingId;
      }
      // Binding the included subtree here means a child missing inside it is handled by
      // SettingNormalItemBinding.bind, not by the ID-reporting path of this method.
      SettingNormalItemBinding binding_bleSettingSwitchItem = SettingNormalItemBinding.bind(bleSettingSwitchItem);

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarGroup;
      Group progressBarGroup = ViewBindings.findChildViewById(rootView, id);
      if (progressBarGroup == null) {
        break missingId;
      }

      id = R.id.settingAvailableBleDesc;
      TextView settingAvailableBleDesc = ViewBindings.findChildViewById(rootView, id);
      if (settingAvailableBleDesc == null) {
        break missingId;
      }

      id = R.id.settingBleCancel;
      TextView settingBleCancel = ViewBindings.findChildViewById(rootView, id);
      if (settingBleCancel == null) {
        break missingId;
      }

      id = R.id.settingBleControlLayout;
      ConstraintLayout settingBleControlLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingBleControlLayout == null) {
        break missingId;
      }

      id = R.id.settingDisConnectBle;
      TextView settingDisConnectBle = ViewBindings.findChildViewById(rootView, id);
      if (settingDisConnectBle == null) {
        break missingId;
      }

      id = R.id.settingForgetBle;
      TextView settingForgetBle = ViewBindings.findChildViewById(rootView, id);
      if (settingForgetBle == null) {
        break missingId;
      }

      // The two RecyclerView children are separate lookups, and each must be present for bind to
      // succeed.
      id = R.id.settingMyBindingBleList;
      RecyclerView settingMyBindingBleList = ViewBindings.findChildViewById(rootView, id);
      if (settingMyBindingBleList == null) {
        break missingId;
      }

      id = R.id.settingMyBleDeviceDesc;
      TextView settingMyBleDeviceDesc = ViewBindings.findChildViewById(rootView, id);
      if (settingMyBleDeviceDesc == null) {
        break missingId;
      }

      id = R.id.settingScanningBleList;
      RecyclerView settingScanningBleList = ViewBindings.findChildViewById(rootView, id);
      if (settingScanningBleList == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed; rootView must be a ConstraintLayout or
      // the cast fails.
      return new SettingBleFragmentBinding((ConstraintLayout) rootView, bleSettingDetailHeader,
          bleSettingItemIncludeWrapper, binding_bleSettingSwitchItem, progressBar, progressBarGroup,
          settingAvailableBleDesc, settingBleCancel, settingBleControlLayout, settingDisConnectBle,
          settingForgetBle, settingMyBindingBleList, settingMyBleDeviceDesc, settingScanningBleList);
    }
    // The raw int in id becomes a package-qualified resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
