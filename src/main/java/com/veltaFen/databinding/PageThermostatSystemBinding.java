/*
 * Gives typed access to the views of the page_thermostat_system layout. The inflate overloads
 * inflate that layout and pass its root to bind. bind casts the root to LinearLayout, then looks
 * up fifteen children by id in a fixed order. It either throws, naming the first absent id, or
 * builds the binding through the private constructor. The container field and getRoot() return the
 * same root object.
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

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.galrenex.nspanelpro.ui.layout.Empty;
import com.veltaFen.R;

public final class PageThermostatSystemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  /**
   * The lookup result is cast to CustomNavBar on assignment; a view with id emptyBar of another
   * class throws ClassCastException during bind.
   */
  @NonNull
  public final CustomNavBar emptyBar;

  @NonNull
  public final ConstraintLayout emptyLayout;

  @NonNull
  public final Empty emptyScreen;

  @NonNull
  public final ImageView ivListIcon;

  @NonNull
  public final ImageView ivSystemAdd;

  @NonNull
  public final ImageView ivSystemArrow;

  @NonNull
  public final ImageView ivSystemExecStatus;

  @NonNull
  public final ImageView ivSystemSetting;

  @NonNull
  public final ConstraintLayout panelLayout;

  /**
   * This binding only holds the reference; it sets no adapter or layout manager on the list.
   */
  @NonNull
  public final RecyclerView rvRoomList;

  @NonNull
  public final ConstraintLayout systemExecWrap;

  @NonNull
  public final ConstraintLayout systemNameWrap;

  @NonNull
  public final TextView tvSystemExecName;

  @NonNull
  public final TextView tvSystemExecStatus;

  @NonNull
  public final TextView tvSystemName;

  private PageThermostatSystemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull CustomNavBar emptyBar,
      @NonNull ConstraintLayout emptyLayout, @NonNull Empty emptyScreen,
      @NonNull ImageView ivListIcon, @NonNull ImageView ivSystemAdd, @NonNull ImageView ivSystemArrow,
      @NonNull ImageView ivSystemExecStatus, @NonNull ImageView ivSystemSetting,
      @NonNull ConstraintLayout panelLayout, @NonNull RecyclerView rvRoomList,
      @NonNull ConstraintLayout systemExecWrap, @NonNull ConstraintLayout systemNameWrap,
      @NonNull TextView tvSystemExecName, @NonNull TextView tvSystemExecStatus,
      @NonNull TextView tvSystemName) {
    this.rootView = rootView;
    this.container = container;
    this.emptyBar = emptyBar;
    this.emptyLayout = emptyLayout;
    this.emptyScreen = emptyScreen;
    this.ivListIcon = ivListIcon;
    this.ivSystemAdd = ivSystemAdd;
    this.ivSystemArrow = ivSystemArrow;
    this.ivSystemExecStatus = ivSystemExecStatus;
    this.ivSystemSetting = ivSystemSetting;
    this.panelLayout = panelLayout;
    this.rvRoomList = rvRoomList;
    this.systemExecWrap = systemExecWrap;
    this.systemNameWrap = systemNameWrap;
    this.tvSystemExecName = tvSystemExecName;
    this.tvSystemExecStatus = tvSystemExecStatus;
    this.tvSystemName = tvSystemName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageThermostatSystemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageThermostatSystemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is forced off so inflate returns the layout's own root, which bind needs; addView
    // below attaches it when requested.
    View root = inflater.inflate(R.layout.page_thermostat_system, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageThermostatSystemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The root cast runs before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException before any missing view is reported.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.emptyBar;
      CustomNavBar emptyBar = ViewBindings.findChildViewById(rootView, id);
      if (emptyBar == null) {
        break missingId;
      }

      id = R.id.emptyLayout;
      ConstraintLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.emptyScreen;
      Empty emptyScreen = ViewBindings.findChildViewById(rootView, id);
      if (emptyScreen == null) {
        break missingId;
      }

      id = R.id.ivListIcon;
      ImageView ivListIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivListIcon == null) {
        break missingId;
      }

      id = R.id.ivSystemAdd;
      ImageView ivSystemAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivSystemAdd == null) {
        break missingId;
      }

      id = R.id.ivSystemArrow;
      ImageView ivSystemArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivSystemArrow == null) {
        break missingId;
      }

      id = R.id.ivSystemExecStatus;
      ImageView ivSystemExecStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivSystemExecStatus == null) {
        break missingId;
      }

      id = R.id.ivSystemSetting;
      ImageView ivSystemSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivSystemSetting == null) {
        break missingId;
      }

      id = R.id.panelLayout;
      ConstraintLayout panelLayout = ViewBindings.findChildViewById(rootView, id);
      if (panelLayout == null) {
        break missingId;
      }

      id = R.id.rvRoomList;
      RecyclerView rvRoomList = ViewBindings.findChildViewById(rootView, id);
      if (rvRoomList == null) {
        break missingId;
      }

      id = R.id.systemExecWrap;
      ConstraintLayout systemExecWrap = ViewBindings.findChildViewById(rootView, id);
      if (systemExecWrap == null) {
        break missingId;
      }

      id = R.id.systemNameWrap;
      ConstraintLayout systemNameWrap = ViewBindings.findChildViewById(rootView, id);
      if (systemNameWrap == null) {
        break missingId;
      }

      id = R.id.tvSystemExecName;
      TextView tvSystemExecName = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemExecName == null) {
        break missingId;
      }

      id = R.id.tvSystemExecStatus;
      TextView tvSystemExecStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemExecStatus == null) {
        break missingId;
      }

      id = R.id.tvSystemName;
      TextView tvSystemName = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemName == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView parameter; it is the same object as
      // container.
      return new PageThermostatSystemBinding((LinearLayout) rootView, container, emptyBar,
          emptyLayout, emptyScreen, ivListIcon, ivSystemAdd, ivSystemArrow, ivSystemExecStatus,
          ivSystemSetting, panelLayout, rvRoomList, systemExecWrap, systemNameWrap, tvSystemExecName,
          tvSystemExecStatus, tvSystemName);
    }
    // Only reached through a break, with id still holding the lookup that returned null. Example:
    // if emptyBar is missing, id remains R.id.emptyBar, because no later assignment ran.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
