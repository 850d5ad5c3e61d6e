/*
 * Binds the activity_matter_light layout, whose root is a LinearLayout, to typed fields for its
 * header, switch card with icon and status text, slider, tab container, two pickers, their wrapper
 * and a mask view. inflate builds the tree and calls bind, which looks up the ten children by id
 * in a fixed order and throws at the first one absent. Because the constructor is private and only
 * bind calls it, each field of an existing binding is non-null.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKCCTPalletView;
import com.galrenex.nspanelpro.ui.layout.CKColorPallet;
import com.galrenex.nspanelpro.ui.layout.CommonMask;
import com.galrenex.nspanelpro.ui.layout.CustomSlider;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.galrenex.nspanelpro.ui.layout.TabLayoutContainer;
import com.veltaFen.R;
import com.google.android.material.card.MaterialCardView;

public final class ActivityMatterLightBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CKCCTPalletView cctPicker;

  /**
   * bind checks only that some descendant carries this id, not where in the tree it sits relative
   * to the pickers.
   */
  @NonNull
  public final ConstraintLayout colorControlWrapper;

  @NonNull
  public final CommonMask commonMask;

  @NonNull
  public final CustomSlider customSlider;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final ImageView ivSwitchIcon;

  @NonNull
  public final CKColorPallet rgbPicker;

  @NonNull
  public final MaterialCardView switchCard;

  @NonNull
  public final TabLayoutContainer tabContainer;

  @NonNull
  public final TextView tvSwitchStatus;

  private ActivityMatterLightBinding(@NonNull LinearLayout rootView,
      @NonNull CKCCTPalletView cctPicker, @NonNull ConstraintLayout colorControlWrapper,
      @NonNull CommonMask commonMask, @NonNull CustomSlider customSlider,
      @NonNull DetailHeaderView detailHeaderView, @NonNull ImageView ivSwitchIcon,
      @NonNull CKColorPallet rgbPicker, @NonNull MaterialCardView switchCard,
      @NonNull TabLayoutContainer tabContainer, @NonNull TextView tvSwitchStatus) {
    this.rootView = rootView;
    this.cctPicker = cctPicker;
    this.colorControlWrapper = colorControlWrapper;
    this.commonMask = commonMask;
    this.customSlider = customSlider;
    this.detailHeaderView = detailHeaderView;
    this.ivSwitchIcon = ivSwitchIcon;
    this.rgbPicker = rgbPicker;
    this.switchCard = switchCard;
    this.tabContainer = tabContainer;
    this.tvSwitchStatus = tvSwitchStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMatterLightBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout params are not generated and the view stays detached,
    // so the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMatterLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; it returns the layout root, which is attached below only on
    // request.
    View root = inflater.inflate(R.layout.activity_matter_light, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMatterLightBinding bind(@NonNull View rootView) {
    // Records the id of each lookup before it runs, so a break leaves the id of the first view not
    // found.
    int id;
    missingId: {
      id = R.id.cctPicker;
      // Each lookup searches the root's descendants; a null result means no view in the tree has
      // this id, and bind stops at once without checking later ids.
      CKCCTPalletView cctPicker = ViewBindings.findChildViewById(rootView, id);
      if (cctPicker == null) {
        break missingId;
      }

      id = R.id.colorControlWrapper;
      ConstraintLayout colorControlWrapper = ViewBindings.findChildViewById(rootView, id);
      if (colorControlWrapper == null) {
        break missingId;
      }

      id = R.id.commonMask;
      CommonMask commonMask = ViewBindings.findChildViewById(rootView, id);
      if (commonMask == null) {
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

      id = R.id.ivSwitchIcon;
      ImageView ivSwitchIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitchIcon == null) {
        break missingId;
      }

      id = R.id.rgbPicker;
      CKColorPallet rgbPicker = ViewBindings.findChildViewById(rootView, id);
      if (rgbPicker == null) {
        break missingId;
      }

      id = R.id.switchCard;
      MaterialCardView switchCard = ViewBindings.findChildViewById(rootView, id);
      if (switchCard == null) {
        break missingId;
      }

      id = R.id.tabContainer;
      TabLayoutContainer tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.id.tvSwitchStatus;
      TextView tvSwitchStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchStatus == null) {
        break missingId;
      }

      // All ten lookups succeeded here; the root cast is the last check.
      return new ActivityMatterLightBinding((LinearLayout) rootView, cctPicker, colorControlWrapper,
          commonMask, customSlider, detailHeaderView, ivSwitchIcon, rgbPicker, switchCard,
          tabContainer, tvSwitchStatus);
    }
    // For example, a layout without switchCard passes the first seven lookups, breaks at
    // switchCard, and the message names that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
