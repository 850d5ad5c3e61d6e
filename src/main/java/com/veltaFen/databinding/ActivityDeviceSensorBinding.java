/*
 * Binds the activity_device_sensor layout to typed fields: eight child views found by ID, plus the
 * ConstraintLayout root. The root is exposed twice, once through getRoot and once as the public
 * root field. inflate creates the tree and passes it to bind. bind walks the IDs in order and
 * exits the labeled block at the first missing one, throwing with that ID's resource name;
 * otherwise it builds the holder.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

public final class ActivityDeviceSensorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final TextView noDataText;

  /**
   * Same object as rootView, not a separate child. bind takes it by casting the root instead of by
   * an ID lookup, so it has no missing-ID check.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ConstraintLayout sensorHeaderWrapper;

  @NonNull
  public final ImageView sensorNotifySettingIcon;

  @NonNull
  public final RecyclerView sensorRecordList;

  @NonNull
  public final CustomNavBar settingDetailHeader;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView topRecordText;

  /**
   * root and rootView receive the same reference from bind, so the two fields always point at one
   * view.
   */
  private ActivityDeviceSensorBinding(@NonNull ConstraintLayout rootView,
      @NonNull DetailHeaderView detailHeaderView, @NonNull TextView noDataText,
      @NonNull ConstraintLayout root, @NonNull ConstraintLayout sensorHeaderWrapper,
      @NonNull ImageView sensorNotifySettingIcon, @NonNull RecyclerView sensorRecordList,
      @NonNull CustomNavBar settingDetailHeader, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull TextView topRecordText) {
    this.rootView = rootView;
    this.detailHeaderView = detailHeaderView;
    this.noDataText = noDataText;
    this.root = root;
    this.sensorHeaderWrapper = sensorHeaderWrapper;
    this.sensorNotifySettingIcon = sensorNotifySettingIcon;
    this.sensorRecordList = sensorRecordList;
    this.settingDetailHeader = settingDetailHeader;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.topRecordText = topRecordText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceSensorBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as a null parent with no attach: the root gets no container LayoutParams and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceSensorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so that the layout root, not the parent, comes back for bind. The
    // parent is used only to build LayoutParams.
    View root = inflater.inflate(R.layout.activity_device_sensor, parent, false);
    // Requires a non-null parent whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceSensorBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.noDataText;
      TextView noDataText = ViewBindings.findChildViewById(rootView, id);
      if (noDataText == null) {
        break missingId;
      }

      // This cast sits between the lookups, after noDataText and before sensorHeaderWrapper. A
      // root that is not a ConstraintLayout throws ClassCastException even if later IDs are
      // missing, while a missing detailHeaderView or noDataText is still reported first.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.sensorHeaderWrapper;
      ConstraintLayout sensorHeaderWrapper = ViewBindings.findChildViewById(rootView, id);
      if (sensorHeaderWrapper == null) {
        break missingId;
      }

      id = R.id.sensorNotifySettingIcon;
      ImageView sensorNotifySettingIcon = ViewBindings.findChildViewById(rootView, id);
      if (sensorNotifySettingIcon == null) {
        break missingId;
      }

      id = R.id.sensorRecordList;
      RecyclerView sensorRecordList = ViewBindings.findChildViewById(rootView, id);
      if (sensorRecordList == null) {
        break missingId;
      }

      id = R.id.settingDetailHeader;
      CustomNavBar settingDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingDetailHeader == null) {
        break missingId;
      }

      // If swipeRefreshLayout and topRecordText are both absent, only swipeRefreshLayout is
      // reported, because the block exits before topRecordText is searched.
      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.topRecordText;
      TextView topRecordText = ViewBindings.findChildViewById(rootView, id);
      if (topRecordText == null) {
        break missingId;
      }

      // This cast repeats the one already done for root, so by this point it cannot fail.
      return new ActivityDeviceSensorBinding((ConstraintLayout) rootView, detailHeaderView,
          noDataText, root, sensorHeaderWrapper, sensorNotifySettingIcon, sensorRecordList,
          settingDetailHeader, swipeRefreshLayout, topRecordText);
    }
    // id holds the lookup that broke out. The cast for root never sets id, so a ClassCastException
    // there does not pass through this path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
