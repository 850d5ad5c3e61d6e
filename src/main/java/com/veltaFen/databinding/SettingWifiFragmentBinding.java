/*
 * Binds the Wi-Fi settings layout to typed references for its progress views, action texts,
 * network list, headers and wrappers. Either inflate method builds the tree and hands the root to
 * bind, which checks all fifteen child references in field order, building nested bindings for the
 * welcome header and the connected network row as it goes. The connected row uses
 * SettingWifiItemBinding, the binding defined later in this document, so its children are reached
 * through wifiConnectedItem. If any view is missing, bind throws a NullPointerException naming it
 * and no instance is created.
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

public final class SettingWifiFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressBarDesc;

  /**
   * A ConstraintLayout Group is itself a View that controls the visibility of the views it
   * references, so it is looked up and held like any other child.
   */
  @NonNull
  public final Group progressBarGroup;

  @NonNull
  public final TextView settingConnectWifi;

  @NonNull
  public final TextView settingForgetWifi;

  @NonNull
  public final TextView settingSearchWifiDesc;

  @NonNull
  public final TextView settingWifiCancel;

  @NonNull
  public final ConstraintLayout settingWifiControlLayout;

  @NonNull
  public final RecyclerView settingWifiList;

  /**
   * The included welcome header is bound through WelcomePageHeaderBinding; its inner views are not
   * fields of this class.
   */
  @NonNull
  public final WelcomePageHeaderBinding welcomePageHeader;

  /**
   * Holds the included connected network row; for example, its name text is
   * wifiConnectedItem.settingWifiName.
   */
  @NonNull
  public final SettingWifiItemBinding wifiConnectedItem;

  @NonNull
  public final LinearLayout wifiIncludeWrapper;

  @NonNull
  public final LinearLayout wifiScanningDescWrapper;

  @NonNull
  public final CustomNavBar wifiSettingDetailHeader;

  @NonNull
  public final LinearLayout wifiSettingDetailHeaderWrapper;

  /**
   * The arguments follow the order of the fields, with the two included rows passed as their
   * bindings rather than as raw views.
   */
  private SettingWifiFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull TextView progressBarDesc,
      @NonNull Group progressBarGroup, @NonNull TextView settingConnectWifi,
      @NonNull TextView settingForgetWifi, @NonNull TextView settingSearchWifiDesc,
      @NonNull TextView settingWifiCancel,
      @NonNull ConstraintLayout settingWifiControlLayout, @NonNull RecyclerView settingWifiList,
      @NonNull WelcomePageHeaderBinding welcomePageHeader,
      @NonNull SettingWifiItemBinding wifiConnectedItem,
      @NonNull LinearLayout wifiIncludeWrapper, @NonNull LinearLayout wifiScanningDescWrapper,
      @NonNull CustomNavBar wifiSettingDetailHeader,
      @NonNull LinearLayout wifiSettingDetailHeaderWrapper) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.progressBarDesc = progressBarDesc;
    this.progressBarGroup = progressBarGroup;
    this.settingConnectWifi = settingConnectWifi;
    this.settingForgetWifi = settingForgetWifi;
    this.settingSearchWifiDesc = settingSearchWifiDesc;
    this.settingWifiCancel = settingWifiCancel;
    this.settingWifiControlLayout = settingWifiControlLayout;
    this.settingWifiList = settingWifiList;
    this.welcomePageHeader = welcomePageHeader;
    this.wifiConnectedItem = wifiConnectedItem;
    this.wifiIncludeWrapper = wifiIncludeWrapper;
    this.wifiScanningDescWrapper = wifiScanningDescWrapper;
    this.wifiSettingDetailHeader = wifiSettingDetailHeader;
    this.wifiSettingDetailHeaderWrapper = wifiSettingDetailHeaderWrapper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingWifiFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates an unattached tree with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingWifiFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached by the inflater; addView below does it only on request and
    // needs a non-null parent then.
    View root = inflater.inflate(R.layout.setting_wifi_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingWifiFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // With fifteen lookups in fixed order, the first absent id wins; if progressBarGroup is
      // missing, id holds R.id.progressBarGroup and none of the twelve later lookups run.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarDesc;
      TextView progressBarDesc = ViewBindings.findChildViewById(rootView, id);
      if (progressBarDesc == null) {
        break missingId;
      }

      id = R.id.progressBarGroup;
      Group progressBarGroup = ViewBindings.findChildViewById(rootView, id);
      if (progressBarGroup == null) {
        break missingId;
      }

      id = R.id.settingConnectWifi;
      TextView settingConnectWifi = ViewBindings.findChildViewById(rootView, id);
      if (settingConnectWifi == null) {
        break missingId;
      }

      id = R.id.settingForgetWifi;
      TextView settingForgetWifi = ViewBindings.findChildViewById(rootView, id);
      if (settingForgetWifi == null) {
        break missingId;
      }

      id = R.id.settingSearchWifiDesc;
      TextView settingSearchWifiDesc = ViewBindings.findChildViewById(rootView, id);
      if (settingSearchWifiDesc == null) {
        break missingId;
      }

      id = R.id.settingWifiCancel;
      TextView settingWifiCancel = ViewBindings.findChildViewById(rootView, id);
      if (settingWifiCancel == null) {
        break missingId;
      }

      id = R.id.settingWifiControlLayout;
      ConstraintLayout settingWifiControlLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingWifiControlLayout == null) {
        break missingId;
      }

      id = R.id.settingWifiList;
      RecyclerView settingWifiList = ViewBindings.findChildViewById(rootView, id);
      if (settingWifiList == null) {
        break missingId;
      }

      id = R.id.welcomePageHeader;
      View welcomePageHeader = ViewBindings.findChildViewById(rootView, id);
      if (welcomePageHeader == null) {
        break missingId;
      }
      // Binding runs right after the lookup, so the welcome header's own children are resolved
      // before the connected row is searched for.
      WelcomePageHeaderBinding binding_welcomePageHeader = WelcomePageHeaderBinding.bind(welcomePageHeader);

      id = R.id.wifiConnectedItem;
      View wifiConnectedItem = ViewBindings.findChildViewById(rootView, id);
      if (wifiConnectedItem == null) {
        break missingId;
      }
      // SettingWifiItemBinding.bind needs this view to be a ConstraintLayout holding all six of
      // its row children, as its own cast and lookups require.
      SettingWifiItemBinding binding_wifiConnectedItem = SettingWifiItemBinding.bind(wifiConnectedItem);

      id = R.id.wifiIncludeWrapper;
      LinearLayout wifiIncludeWrapper = ViewBindings.findChildViewById(rootView, id);
      if (wifiIncludeWrapper == null) {
        break missingId;
      }

      id = R.id.wifiScanningDescWrapper;
      LinearLayout wifiScanningDescWrapper = ViewBindings.findChildViewById(rootView, id);
      if (wifiScanningDescWrapper == null) {
        break missingId;
      }

      id = R.id.wifiSettingDetailHeader;
      CustomNavBar wifiSettingDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (wifiSettingDetailHeader == null) {
        break missingId;
      }

      id = R.id.wifiSettingDetailHeaderWrapper;
      LinearLayout wifiSettingDetailHeaderWrapper = ViewBindings.findChildViewById(rootView, id);
      if (wifiSettingDetailHeaderWrapper == null) {
        break missingId;
      }

      // The cast applies only to the root; its children were checked one by one above, so this is
      // the one place a wrong root type surfaces.
      return new SettingWifiFragmentBinding((ConstraintLayout) rootView, progressBar,
          progressBarDesc, progressBarGroup, settingConnectWifi, settingForgetWifi,
          settingSearchWifiDesc, settingWifiCancel, settingWifiControlLayout, settingWifiList,
          binding_welcomePageHeader, binding_wifiConnectedItem, wifiIncludeWrapper,
          wifiScanningDescWrapper, wifiSettingDetailHeader, wifiSettingDetailHeaderWrapper);
    }
    // getResourceName gives the id in package:id/name form, making the message point to the exact
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
