/*
 * Gives typed access to the activity_matter_bridge layout's nav bar, summary item, device list,
 * its title and an empty-state block. inflate builds the tree and passes it to bind. bind looks up
 * each of the five children by id and constructs the binding only if all are found, so every field
 * is non-null once an instance exists.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.galrenex.nspanelpro.ui.layout.Empty;
import com.veltaFen.R;

public final class ActivityMatterBridgeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Empty emptyBlock;

  @NonNull
  public final CKTouchableItem fabricSummaryItem;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final RecyclerView rvDevices;

  @NonNull
  public final TextView tvSupportedDevicesTitle;

  private ActivityMatterBridgeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Empty emptyBlock, @NonNull CKTouchableItem fabricSummaryItem,
      @NonNull CustomNavBar navBar, @NonNull RecyclerView rvDevices,
      @NonNull TextView tvSupportedDevicesTitle) {
    this.rootView = rootView;
    this.emptyBlock = emptyBlock;
    this.fabricSummaryItem = fabricSummaryItem;
    this.navBar = navBar;
    this.rvDevices = rvDevices;
    this.tvSupportedDevicesTitle = tvSupportedDevicesTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMatterBridgeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMatterBridgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater; when attachToParent is true the root is added to
    // parent afterwards, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_matter_bridge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMatterBridgeBinding bind(@NonNull View rootView) {
    // Tracks the id of the current lookup so that, after a break, it names the first absent view
    // among the five, checked in this order.
    int id;
    missingId: {
      id = R.id.emptyBlock;
      Empty emptyBlock = ViewBindings.findChildViewById(rootView, id);
      if (emptyBlock == null) {
        break missingId;
      }

      id = R.id.fabricSummaryItem;
      CKTouchableItem fabricSummaryItem = ViewBindings.findChildViewById(rootView, id);
      if (fabricSummaryItem == null) {
        break missingId;
      }

      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.rvDevices;
      RecyclerView rvDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvDevices == null) {
        break missingId;
      }

      id = R.id.tvSupportedDevicesTitle;
      TextView tvSupportedDevicesTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSupportedDevicesTitle == null) {
        break missingId;
      }

      // Only reached after every lookup returned a view.
      return new ActivityMatterBridgeBinding((ConstraintLayout) rootView, emptyBlock,
          fabricSummaryItem, navBar, rvDevices, tvSupportedDevicesTitle);
    }
    // Converts the failing id into its resource name for the message. For example, if rvDevices is
    // absent, bind stops there and reports that id without checking tvSupportedDevicesTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
