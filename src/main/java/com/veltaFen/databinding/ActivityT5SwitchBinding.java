/*
 * Holds typed references to the views of the activity_t5_switch layout so callers reach them
 * without repeated id lookups. Either inflate overload builds the view tree and passes it to bind,
 * which resolves each of eighteen required child views by id, casts the root to ConstraintLayout
 * and hands everything to the private constructor. bind can also be called directly on a root
 * inflated elsewhere. Once built, the object only exposes final fields and getRoot, so the views
 * it points to never change, and a layout lacking any of the ids makes bind throw rather than
 * return a partly filled object.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.CustomSlider;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;
import com.google.android.material.card.MaterialCardView;

/**
 * The only constructor is private and reached solely from bind after every lookup has returned a
 * view, so each public field is non-null on any instance a caller can obtain.
 */
public final class ActivityT5SwitchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout buttonsContainer;

  @NonNull
  public final MaterialCardView curtainContainer;

  @NonNull
  public final CustomSlider customSlider;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivLightSwitch;

  @NonNull
  public final ImageView ivLightSwitchIcon;

  @NonNull
  public final ImageView ivOpen;

  @NonNull
  public final ImageView ivPause;

  @NonNull
  public final MaterialCardView lightModeCard;

  @NonNull
  public final FrameLayout lightModeFragment;

  @NonNull
  public final MaterialCardView lightSwitchCard;

  @NonNull
  public final ConstraintLayout switchContainer;

  @NonNull
  public final RecyclerView switchList;

  /**
   * Bound from R.id.touchable_switch, whose spelling differs from this field's name; search for
   * that id, not the field name, when editing the layout.
   */
  @NonNull
  public final CKTouchableItem touchableSwitch;

  @NonNull
  public final TextView tvLightMode;

  @NonNull
  public final TextView tvLightName;

  @NonNull
  public final ConstraintLayout wordModeContainer;

  /**
   * Parameter order must match the argument order in bind; adding a view means a new field, a
   * parameter here and a lookup in bind.
   */
  private ActivityT5SwitchBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout buttonsContainer, @NonNull MaterialCardView curtainContainer,
      @NonNull CustomSlider customSlider, @NonNull DetailHeaderView detailHeaderView,
      @NonNull ImageView ivClose, @NonNull ImageView ivLightSwitch,
      @NonNull ImageView ivLightSwitchIcon, @NonNull ImageView ivOpen, @NonNull ImageView ivPause,
      @NonNull MaterialCardView lightModeCard, @NonNull FrameLayout lightModeFragment,
      @NonNull MaterialCardView lightSwitchCard, @NonNull ConstraintLayout switchContainer,
      @NonNull RecyclerView switchList, @NonNull CKTouchableItem touchableSwitch,
      @NonNull TextView tvLightMode, @NonNull TextView tvLightName,
      @NonNull ConstraintLayout wordModeContainer) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.curtainContainer = curtainContainer;
    this.customSlider = customSlider;
    this.detailHeaderView = detailHeaderView;
    this.ivClose = ivClose;
    this.ivLightSwitch = ivLightSwitch;
    this.ivLightSwitchIcon = ivLightSwitchIcon;
    this.ivOpen = ivOpen;
    this.ivPause = ivPause;
    this.lightModeCard = lightModeCard;
    this.lightModeFragment = lightModeFragment;
    this.lightSwitchCard = lightSwitchCard;
    this.switchContainer = switchContainer;
    this.switchList = switchList;
    this.touchableSwitch = touchableSwitch;
    this.tvLightMode = tvLightMode;
    this.tvLightName = tvLightName;
    this.wordModeContainer = wordModeContainer;
  }

  /**
   * Returns the root passed to bind, the same instance on every call.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root's own layout attributes get no
   * parent to resolve against; the caller places the result, for example through getRoot.
   */
  @NonNull
  public static ActivityT5SwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false even when attachToParent is true, so the parent only supplies
   * layout params and the explicit addView below does the attaching. Passing true with a null
   * parent fails with a NullPointerException at addView, before bind runs.
   */
  @NonNull
  public static ActivityT5SwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_t5_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose hierarchy holds this layout's ids. If every lookup succeeds the root is
   * cast to ConstraintLayout, so a root of another type raises ClassCastException instead of the
   * missing-view error.
   */
  @NonNull
  public static ActivityT5SwitchBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // and its id is reported.
    int id;
    // The return at the end of this labeled block exits the method, so the code after the block
    // runs only after a break.
    missingId: {
      // Lookups run in a fixed order, so when several ids are absent only the first is reported: a
      // layout lacking both ivOpen and tvLightName fails naming ivOpen, and tvLightName is never
      // searched.
      id = R.id.buttonsContainer;
      ConstraintLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.curtainContainer;
      MaterialCardView curtainContainer = ViewBindings.findChildViewById(rootView, id);
      if (curtainContainer == null) {
        break missingId;
      }

      id = R.id.customSlider;
      CustomSlider customSlider = ViewBindings.findChildViewById(rootView, id);
      if (customSlider == null) {
        break missingId;
      }

      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivLightSwitch;
      ImageView ivLightSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivLightSwitch == null) {
        break missingId;
      }

      id = R.id.ivLightSwitchIcon;
      ImageView ivLightSwitchIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivLightSwitchIcon == null) {
        break missingId;
      }

      id = R.id.ivOpen;
      ImageView ivOpen = ViewBindings.findChildViewById(rootView, id);
      if (ivOpen == null) {
        break missingId;
      }

      id = R.id.ivPause;
      ImageView ivPause = ViewBindings.findChildViewById(rootView, id);
      if (ivPause == null) {
        break missingId;
      }

      id = R.id.lightModeCard;
      MaterialCardView lightModeCard = ViewBindings.findChildViewById(rootView, id);
      if (lightModeCard == null) {
        break missingId;
      }

      id = R.id.lightModeFragment;
      FrameLayout lightModeFragment = ViewBindings.findChildViewById(rootView, id);
      if (lightModeFragment == null) {
        break missingId;
      }

      id = R.id.lightSwitchCard;
      MaterialCardView lightSwitchCard = ViewBindings.findChildViewById(rootView, id);
      if (lightSwitchCard == null) {
        break missingId;
      }

      id = R.id.switchContainer;
      ConstraintLayout switchContainer = ViewBindings.findChildViewById(rootView, id);
      if (switchContainer == null) {
        break missingId;
      }

      id = R.id.switchList;
      RecyclerView switchList = ViewBindings.findChildViewById(rootView, id);
      if (switchList == null) {
        break missingId;
      }

      id = R.id.touchable_switch;
      CKTouchableItem touchableSwitch = ViewBindings.findChildViewById(rootView, id);
      if (touchableSwitch == null) {
        break missingId;
      }

      id = R.id.tvLightMode;
      TextView tvLightMode = ViewBindings.findChildViewById(rootView, id);
      if (tvLightMode == null) {
        break missingId;
      }

      id = R.id.tvLightName;
      TextView tvLightName = ViewBindings.findChildViewById(rootView, id);
      if (tvLightName == null) {
        break missingId;
      }

      id = R.id.wordModeContainer;
      ConstraintLayout wordModeContainer = ViewBindings.findChildViewById(rootView, id);
      if (wordModeContainer == null) {
        break missingId;
      }

      return new ActivityT5SwitchBinding((ConstraintLayout) rootView, buttonsContainer,
          curtainContainer, customSlider, detailHeaderView, ivClose, ivLightSwitch,
          ivLightSwitchIcon, ivOpen, ivPause, lightModeCard, lightModeFragment, lightSwitchCard,
          switchContainer, switchList, touchableSwitch, tvLightMode, tvLightName,
          wordModeContainer);
    }
    // id is assigned just before each search, so it still holds the failed one; getResourceName
    // turns it into a package:type/entry name, such as one ending in id/ivPause when that view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
