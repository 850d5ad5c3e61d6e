/*
 * Holds typed references to six child views of the activity_detail_yee_light layout and to its
 * LinearLayout root. The inflate overloads create the tree from that layout and delegate to bind.
 * bind finds each child by ID in turn and either builds the holder or throws for the first ID that
 * is absent.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKCCTPalletView;
import com.galrenex.nspanelpro.ui.layout.CKColorPallet;
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.CommonMask;
import com.galrenex.nspanelpro.ui.layout.CustomSlider;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

/**
 * Read-only after construction: the private constructor sets every field once, and bind calls it
 * only after all six lookups return non-null.
 */
public final class ActivityDetailYeeLightBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomSlider brightSliderContainer;

  @NonNull
  public final CKCCTPalletView cctPicker;

  @NonNull
  public final CommonMask commonMask;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final CKColorPallet rgbPicker;

  @NonNull
  public final CKTouchableItem touchableSwitch;

  private ActivityDetailYeeLightBinding(@NonNull LinearLayout rootView,
      @NonNull CustomSlider brightSliderContainer, @NonNull CKCCTPalletView cctPicker,
      @NonNull CommonMask commonMask, @NonNull DetailHeaderView detailHeaderView,
      @NonNull CKColorPallet rgbPicker, @NonNull CKTouchableItem touchableSwitch) {
    this.rootView = rootView;
    this.brightSliderContainer = brightSliderContainer;
    this.cctPicker = cctPicker;
    this.commonMask = commonMask;
    this.detailHeaderView = detailHeaderView;
    this.rgbPicker = rgbPicker;
    this.touchableSwitch = touchableSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailYeeLightBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): with no parent, the root gets no container
    // LayoutParams and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailYeeLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached so that the returned view is the layout root. A non-null parent
    // still shapes its LayoutParams, and attaching, if asked, follows via addView, which requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.activity_detail_yee_light, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailYeeLightBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // This order decides which error is reported. With cctPicker and touchable_switch both
      // absent, the exception names cctPicker, because it is checked second and the block exits
      // there.
      id = R.id.brightSliderContainer;
      CustomSlider brightSliderContainer = ViewBindings.findChildViewById(rootView, id);
      if (brightSliderContainer == null) {
        break missingId;
      }

      id = R.id.cctPicker;
      CKCCTPalletView cctPicker = ViewBindings.findChildViewById(rootView, id);
      if (cctPicker == null) {
        break missingId;
      }

      id = R.id.commonMask;
      CommonMask commonMask = ViewBindings.findChildViewById(rootView, id);
      if (commonMask == null) {
        break missingId;
      }

      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.rgbPicker;
      CKColorPallet rgbPicker = ViewBindings.findChildViewById(rootView, id);
      if (rgbPicker == null) {
        break missingId;
      }

      id = R.id.touchable_switch;
      CKTouchableItem touchableSwitch = ViewBindings.findChildViewById(rootView, id);
      if (touchableSwitch == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout, even when every ID was
      // found.
      return new ActivityDetailYeeLightBinding((LinearLayout) rootView, brightSliderContainer,
          cctPicker, commonMask, detailHeaderView, rgbPicker, touchableSwitch);
    }
    // id still holds the lookup that broke out, so the message names exactly one missing view even
    // if several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
