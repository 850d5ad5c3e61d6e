/*
 * Binds the views of the activity_detail_third_party_thermostat layout to typed fields, so callers
 * get typed references in place of ID lookups. Either inflate overload builds the view tree and
 * passes it to bind, or bind is called directly on a tree that already exists. bind looks up nine
 * child IDs in a fixed order and builds the holder only when every one resolves. The result
 * exposes the root through getRoot and each child through a public final field, and it holds no
 * other state.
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

import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.galrenex.nspanelpro.ui.layout.EnhancedSeekBar;
import com.veltaFen.R;

/**
 * Instances come only from bind through the private constructor, so every field below is non-null
 * once an object exists.
 */
public final class ActivityDetailThirdPartyThermostatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final EnhancedSeekBar enhancedSeekBar;

  @NonNull
  public final ImageView ivTemp;

  @NonNull
  public final ConstraintLayout leftGroup;

  @NonNull
  public final ImageView lockButton;

  @NonNull
  public final RecyclerView modeRecyclerView;

  @NonNull
  public final TextView originTempText;

  @NonNull
  public final ConstraintLayout statusBlock;

  @NonNull
  public final ConstraintLayout tcPageBlock;

  /**
   * Stores the references as given, because bind has already done every null check.
   */
  private ActivityDetailThirdPartyThermostatBinding(@NonNull LinearLayout rootView,
      @NonNull DetailHeaderView detailHeaderView, @NonNull EnhancedSeekBar enhancedSeekBar,
      @NonNull ImageView ivTemp, @NonNull ConstraintLayout leftGroup, @NonNull ImageView lockButton,
      @NonNull RecyclerView modeRecyclerView, @NonNull TextView originTempText,
      @NonNull ConstraintLayout statusBlock, @NonNull ConstraintLayout tcPageBlock) {
    this.rootView = rootView;
    this.detailHeaderView = detailHeaderView;
    this.enhancedSeekBar = enhancedSeekBar;
    this.ivTemp = ivTemp;
    this.leftGroup = leftGroup;
    this.lockButton = lockButton;
    this.modeRecyclerView = modeRecyclerView;
    this.originTempText = originTempText;
    this.statusBlock = statusBlock;
    this.tcPageBlock = tcPageBlock;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailThirdPartyThermostatBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the root is inflated without a container, so no
    // LayoutParams are generated for it from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailThirdPartyThermostatBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so that inflate returns the layout's own root rather than the
    // parent, and that root is what bind must receive. A non-null parent still supplies
    // LayoutParams, and attaching is done on the next lines instead.
    View root = inflater.inflate(R.layout.activity_detail_third_party_thermostat, parent, false);
    // With attachToParent true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailThirdPartyThermostatBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.enhancedSeekBar;
      EnhancedSeekBar enhancedSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (enhancedSeekBar == null) {
        break missingId;
      }

      id = R.id.iv_temp;
      ImageView ivTemp = ViewBindings.findChildViewById(rootView, id);
      if (ivTemp == null) {
        break missingId;
      }

      id = R.id.left_group;
      ConstraintLayout leftGroup = ViewBindings.findChildViewById(rootView, id);
      if (leftGroup == null) {
        break missingId;
      }

      id = R.id.lockButton;
      ImageView lockButton = ViewBindings.findChildViewById(rootView, id);
      if (lockButton == null) {
        break missingId;
      }

      id = R.id.modeRecyclerView;
      RecyclerView modeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (modeRecyclerView == null) {
        break missingId;
      }

      id = R.id.originTempText;
      TextView originTempText = ViewBindings.findChildViewById(rootView, id);
      if (originTempText == null) {
        break missingId;
      }

      id = R.id.statusBlock;
      ConstraintLayout statusBlock = ViewBindings.findChildViewById(rootView, id);
      if (statusBlock == null) {
        break missingId;
      }

      id = R.id.tcPageBlock;
      ConstraintLayout tcPageBlock = ViewBindings.findChildViewById(rootView, id);
      if (tcPageBlock == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a LinearLayout. Any other root type throws
      // ClassCastException here, and only after all nine lookups have passed.
      return new ActivityDetailThirdPartyThermostatBinding((LinearLayout) rootView,
          detailHeaderView, enhancedSeekBar, ivTemp, leftGroup, lockButton, modeRecyclerView,
          originTempText, statusBlock, tcPageBlock);
    }
    // Reached only through a break, with id holding the lookup that failed. For example, if both
    // iv_temp and lockButton are absent, iv_temp is checked first, so the message names it as a
    // resource name ending in id/iv_temp.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
