/*
 * Binds the views of a water value screen with a single channel to typed fields: header, info
 * block, warning icon, scrollable message list and three touchable items. inflate inflates the
 * layout and passes the root to bind, and callers may also call bind directly on a view inflated
 * elsewhere. bind looks up each required child in field order, stops at the first one it cannot
 * find, and reports that one by resource name in a NullPointerException. Fields are final and set
 * once by the private constructor, so a returned binding always holds the same views.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.details.water_value.view.SmartWaterValueInfoWithChannelBlock;
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

/**
 * No public constructor exists, so a binding is only obtainable after every lookup in bind has
 * succeeded.
 */
public final class ActivitySmartWaterValueWithChannelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout containerRoot;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  /**
   * This field uses the channel variant of the info block type, unlike the single-value screen
   * binding.
   */
  @NonNull
  public final SmartWaterValueInfoWithChannelBlock infoBlockContainer;

  @NonNull
  public final ImageView ivWarningIcon;

  @NonNull
  public final LinearLayout llMessages;

  /**
   * bind fills this with the root view itself, so it and getRoot refer to one object.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ScrollView scrollMessages;

  @NonNull
  public final CKTouchableItem switchEnable;

  @NonNull
  public final CKTouchableItem touchableHistory;

  @NonNull
  public final CKTouchableItem touchableUnit;

  private ActivitySmartWaterValueWithChannelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout containerRoot, @NonNull DetailHeaderView detailHeaderView,
      @NonNull SmartWaterValueInfoWithChannelBlock infoBlockContainer,
      @NonNull ImageView ivWarningIcon, @NonNull LinearLayout llMessages,
      @NonNull ConstraintLayout main, @NonNull ScrollView scrollMessages,
      @NonNull CKTouchableItem switchEnable, @NonNull CKTouchableItem touchableHistory,
      @NonNull CKTouchableItem touchableUnit) {
    this.rootView = rootView;
    this.containerRoot = containerRoot;
    this.detailHeaderView = detailHeaderView;
    this.infoBlockContainer = infoBlockContainer;
    this.ivWarningIcon = ivWarningIcon;
    this.llMessages = llMessages;
    this.main = main;
    this.scrollMessages = scrollMessages;
    this.switchEnable = switchEnable;
    this.touchableHistory = touchableHistory;
    this.touchableUnit = touchableUnit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySmartWaterValueWithChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySmartWaterValueWithChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the inflated root instead of the parent. The
    // parent, when given, only shapes the layout params, and attaching is done explicitly below.
    View root = inflater.inflate(R.layout.activity_smart_water_value_with_channel, parent, false);
    // A null parent together with attachToParent set to true reaches addView on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySmartWaterValueWithChannelBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each assignment to id comes before its lookup so that a break leaves the missing view's id
      // in place.
      id = R.id.containerRoot;
      ConstraintLayout containerRoot = ViewBindings.findChildViewById(rootView, id);
      if (containerRoot == null) {
        break missingId;
      }

      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.infoBlockContainer;
      SmartWaterValueInfoWithChannelBlock infoBlockContainer = ViewBindings.findChildViewById(rootView, id);
      if (infoBlockContainer == null) {
        break missingId;
      }

      id = R.id.ivWarningIcon;
      ImageView ivWarningIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivWarningIcon == null) {
        break missingId;
      }

      id = R.id.llMessages;
      LinearLayout llMessages = ViewBindings.findChildViewById(rootView, id);
      if (llMessages == null) {
        break missingId;
      }

      // If the first five lookups succeed but the root is not a ConstraintLayout, this cast throws
      // ClassCastException before the remaining children are checked.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.scrollMessages;
      ScrollView scrollMessages = ViewBindings.findChildViewById(rootView, id);
      if (scrollMessages == null) {
        break missingId;
      }

      id = R.id.switchEnable;
      CKTouchableItem switchEnable = ViewBindings.findChildViewById(rootView, id);
      if (switchEnable == null) {
        break missingId;
      }

      id = R.id.touchableHistory;
      CKTouchableItem touchableHistory = ViewBindings.findChildViewById(rootView, id);
      if (touchableHistory == null) {
        break missingId;
      }

      id = R.id.touchableUnit;
      CKTouchableItem touchableUnit = ViewBindings.findChildViewById(rootView, id);
      if (touchableUnit == null) {
        break missingId;
      }

      return new ActivitySmartWaterValueWithChannelBinding((ConstraintLayout) rootView,
          containerRoot, detailHeaderView, infoBlockContainer, ivWarningIcon, llMessages, main,
          scrollMessages, switchEnable, touchableHistory, touchableUnit);
    }
    // The message includes the full package:type/entry name that getResourceName returns for the
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
