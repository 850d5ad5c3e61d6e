/*
 * Binds the views of the activity_relay_log layout to typed public fields. Both inflate methods
 * finish in bind, which can also be called on an already inflated root. bind makes six child
 * lookups in a fixed order and casts the root once. It returns a binding only when every lookup
 * succeeds and otherwise throws, naming the first missing view.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class ActivityRelayLogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView noDataText;

  /**
   * Holds the same object as rootView: bind casts the given root for both, so this field and
   * getRoot() return one ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ConstraintLayout sensorHeaderWrapper;

  @NonNull
  public final RecyclerView sensorRecordList;

  @NonNull
  public final CustomNavBar settingDetailHeader;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView topRecordText;

  private ActivityRelayLogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView noDataText, @NonNull ConstraintLayout root,
      @NonNull ConstraintLayout sensorHeaderWrapper, @NonNull RecyclerView sensorRecordList,
      @NonNull CustomNavBar settingDetailHeader, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull TextView topRecordText) {
    this.rootView = rootView;
    this.noDataText = noDataText;
    this.root = root;
    this.sensorHeaderWrapper = sensorHeaderWrapper;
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

  /**
   * Inflates with no parent and attaches nothing; the caller must place getRoot() into a window or
   * container itself.
   */
  @NonNull
  public static ActivityRelayLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRelayLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false and the parent only supplies layout params; attaching is done by
    // addView below. That call throws a NullPointerException when attachToParent is true and
    // parent is null.
    View root = inflater.inflate(R.layout.activity_relay_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRelayLogBinding bind(@NonNull View rootView) {
    // On a missing view, id keeps its resource id for the error below.
    int id;
    // The first null lookup breaks out of this block and skips the rest, so only the first missing
    // view is reported even if several are absent.
    missingId: {
      id = R.id.noDataText;
      TextView noDataText = ViewBindings.findChildViewById(rootView, id);
      if (noDataText == null) {
        break missingId;
      }

      // This cast sits between lookups. A root that is not a ConstraintLayout fails here with
      // ClassCastException after noDataText is found but before the later views are checked. The
      // cast sets no id, since the root itself is never looked up.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.sensorHeaderWrapper;
      ConstraintLayout sensorHeaderWrapper = ViewBindings.findChildViewById(rootView, id);
      if (sensorHeaderWrapper == null) {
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

      // The same root is cast again and passed twice, once as rootView and once as root.
      return new ActivityRelayLogBinding((ConstraintLayout) rootView, noDataText, root,
          sensorHeaderWrapper, sensorRecordList, settingDetailHeader, swipeRefreshLayout,
          topRecordText);
    }
    // Example: with noDataText, sensorHeaderWrapper and sensorRecordList present but
    // settingDetailHeader absent, id still holds R.id.settingDetailHeader. The message then ends
    // with that resource's name, of the form package:id/settingDetailHeader.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
