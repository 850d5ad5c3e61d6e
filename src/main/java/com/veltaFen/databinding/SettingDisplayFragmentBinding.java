/*
 * Binds the setting_display_fragment layout, exposing sixteen views plus its ConstraintLayout root
 * through final fields. inflate builds the tree and hands the root to bind, which looks each id up
 * in a fixed order and throws at the first absent one. Five of the found views are not kept raw:
 * they are passed to SettingNormalItemBinding.bind or SettingNormalNoRadiusItemBinding.bind, and
 * each field holds the resulting binding object. Each of those five has a LinearLayout wrapper
 * field kept as a plain view beside it. A returned object has every field set.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CommonMask;
import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.galrenex.nspanelpro.ui.layout.CustomSlider;
import com.veltaFen.R;

public final class SettingDisplayFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonMask commonMask;

  /**
   * Holds a binding rather than a View: bind wraps the view found under this id in
   * SettingNormalItemBinding, so callers use that binding's members.
   */
  @NonNull
  public final SettingNormalItemBinding displayAutoLockView;

  @NonNull
  public final LinearLayout displayAutoLockWrapper;

  @NonNull
  public final CustomSlider displayAutomaticSlider;

  @NonNull
  public final ConstraintLayout displayAutomaticSliderWrapper;

  /**
   * Of the five wrapped items, this is the only one bound with SettingNormalNoRadiusItemBinding;
   * the other four use SettingNormalItemBinding.
   */
  @NonNull
  public final SettingNormalNoRadiusItemBinding displayAutomaticSwitch;

  @NonNull
  public final LinearLayout displayAutomaticSwitchWrapper;

  @NonNull
  public final ConstraintLayout displayAutomaticWrapper;

  @NonNull
  public final SettingNormalItemBinding displayProximitySettingView;

  @NonNull
  public final LinearLayout displayProximitySettingViewWrapper;

  @NonNull
  public final SettingNormalItemBinding displayScreenOffProtectionSwitchView;

  @NonNull
  public final LinearLayout displayScreenOffProtectionWrapper;

  @NonNull
  public final CustomNavBar displaySettingDetailHeader;

  @NonNull
  public final SettingNormalItemBinding displayShowDirectionView;

  @NonNull
  public final LinearLayout displayShowDirectionWrapper;

  /**
   * Kept as a plain View because bind looks it up without a narrower type, so only View methods
   * are available on it.
   */
  @NonNull
  public final View settingDisplayAutomaticSplitView;

  /**
   * Takes the nested bindings, not the raw views, for the five wrapped items. Several neighbouring
   * parameters share a type, such as the SettingNormalItemBinding and LinearLayout ones. The
   * argument order in bind's final call must therefore match this list exactly, because a swap
   * would still compile and cross the fields.
   */
  private SettingDisplayFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonMask commonMask, @NonNull SettingNormalItemBinding displayAutoLockView,
      @NonNull LinearLayout displayAutoLockWrapper,
      @NonNull CustomSlider displayAutomaticSlider,
      @NonNull ConstraintLayout displayAutomaticSliderWrapper,
      @NonNull SettingNormalNoRadiusItemBinding displayAutomaticSwitch,
      @NonNull LinearLayout displayAutomaticSwitchWrapper,
      @NonNull ConstraintLayout displayAutomaticWrapper,
      @NonNull SettingNormalItemBinding displayProximitySettingView,
      @NonNull LinearLayout displayProximitySettingViewWrapper,
      @NonNull SettingNormalItemBinding displayScreenOffProtectionSwitchView,
      @NonNull LinearLayout displayScreenOffProtectionWrapper,
      @NonNull CustomNavBar displaySettingDetailHeader,
      @NonNull SettingNormalItemBinding displayShowDirectionView,
      @NonNull LinearLayout displayShowDirectionWrapper,
      @NonNull View settingDisplayAutomaticSplitView) {
    this.rootView = rootView;
    this.commonMask = commonMask;
    this.displayAutoLockView = displayAutoLockView;
    this.displayAutoLockWrapper = displayAutoLockWrapper;
    this.displayAutomaticSlider = displayAutomaticSlider;
    this.displayAutomaticSliderWrapper = displayAutomaticSliderWrapper;
    this.displayAutomaticSwitch = displayAutomaticSwitch;
    this.displayAutomaticSwitchWrapper = displayAutomaticSwitchWrapper;
    this.displayAutomaticWrapper = displayAutomaticWrapper;
    this.displayProximitySettingView = displayProximitySettingView;
    this.displayProximitySettingViewWrapper = displayProximitySettingViewWrapper;
    this.displayScreenOffProtectionSwitchView = displayScreenOffProtectionSwitchView;
    this.displayScreenOffProtectionWrapper = displayScreenOffProtectionWrapper;
    this.displaySettingDetailHeader = displaySettingDetailHeader;
    this.displayShowDirectionView = displayShowDirectionView;
    this.displayShowDirectionWrapper = displayShowDirectionWrapper;
    this.settingDisplayAutomaticSplitView = settingDisplayAutomaticSplitView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root as a ConstraintLayout, narrowing the View type that ViewBinding declares
    // for getRoot.
    return rootView;
  }

  @NonNull
  public static SettingDisplayFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the root's XML layout
    // parameters are not resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingDisplayFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets its layout parameters apply, and addView
    // below does the attaching. attachToParent true therefore needs a non-null parent, or addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.setting_display_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingDisplayFragmentBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be reported by name.
    int id;
    // Lookups run in alphabetical order of id name, from commonMask to
    // settingDisplayAutomaticSplitView. When several views are absent, only the first in that
    // order is reported. For example, with both displayAutomaticSlider and
    // displayShowDirectionWrapper missing, the message names displayAutomaticSlider and the later
    // lookups never run.
    missingId: {
      id = R.id.commonMask;
      CommonMask commonMask = ViewBindings.findChildViewById(rootView, id);
      if (commonMask == null) {
        break missingId;
      }

      id = R.id.displayAutoLockView;
      // Found as a plain View first; the null check must come before the nested bind call so that
      // call only ever gets a non-null view, matching its @NonNull parameter.
      View displayAutoLockView = ViewBindings.findChildViewById(rootView, id);
      if (displayAutoLockView == null) {
        break missingId;
      }
      // A nested binding built here is dropped if any later lookup fails, since the method then
      // throws instead of returning.
      SettingNormalItemBinding binding_displayAutoLockView = SettingNormalItemBinding.bind(displayAutoLockView);

      id = R.id.displayAutoLockWrapper;
      LinearLayout displayAutoLockWrapper = ViewBindings.findChildViewById(rootView, id);
      if (displayAutoLockWrapper == null) {
        break missingId;
      }

      id = R.id.displayAutomaticSlider;
      CustomSlider displayAutomaticSlider = ViewBindings.findChildViewById(rootView, id);
      if (displayAutomaticSlider == null) {
        break missingId;
      }

      id = R.id.displayAutomaticSliderWrapper;
      ConstraintLayout displayAutomaticSliderWrapper = ViewBindings.findChildViewById(rootView, id);
      if (displayAutomaticSliderWrapper == null) {
        break missingId;
      }

      id = R.id.displayAutomaticSwitch;
      View displayAutomaticSwitch = ViewBindings.findChildViewById(rootView, id);
      if (displayAutomaticSwitch == null) {
        break missingId;
      }
      // Same pattern as the auto-lock item, but wrapped with SettingNormalNoRadiusItemBinding
      // instead.
      SettingNormalNoRadiusItemBinding binding_displayAutomaticSwitch = SettingNormalNoRadiusItemBinding.bind(displayAutomaticSwitch);

      id = R.id.displayAutomaticSwitchWrapper;
      LinearLayout displayAutomaticSwitchWrapper = ViewBindings.findChildViewById(rootView, id);
      if (displayAutomaticSwitchWrapper == null) {
        break missingId;
      }

      id = R.id.displayAutomaticWrapper;
      ConstraintLayout displayAutomaticWrapper = ViewBindings.findChildViewById(rootView, id);
      if (displayAutomaticWrapper == null) {
        break missingId;
      }

      id = R.id.displayProximitySettingView;
      View displayProximitySettingView = ViewBindings.findChildViewById(rootView, id);
      if (displayProximitySettingView == null) {
        break missingId;
      }
      // Like the other wrapped items, this binding is built only after its view passed the null
      // check just above.
      SettingNormalItemBinding binding_displayProximitySettingView = SettingNormalItemBinding.bind(displayProximitySettingView);

      id = R.id.displayProximitySettingViewWrapper;
      LinearLayout displayProximitySettingViewWrapper = ViewBindings.findChildViewById(rootView, id);
      if (displayProximitySettingViewWrapper == null) {
        break missingId;
      }

      id = R.id.displayScreenOffProtectionSwitchView;
      View displayScreenOffProtectionSwitchView = ViewBindings.findChildViewById(rootView, id);
      if (displayScreenOffProtectionSwitchView == null) {
        break missingId;
      }
      SettingNormalItemBinding binding_displayScreenOffProtectionSwitchView = SettingNormalItemBinding.bind(displayScreenOffProtectionSwitchView);

      id = R.id.displayScreenOffProtectionWrapper;
      LinearLayout displayScreenOffProtectionWrapper = ViewBindings.findChildViewById(rootView, id);
      if (displayScreenOffProtectionWrapper == null) {
        break missingId;
      }

      id = R.id.displaySettingDetailHeader;
      CustomNavBar displaySettingDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (displaySettingDetailHeader == null) {
        break missingId;
      }

      id = R.id.displayShowDirectionView;
      View displayShowDirectionView = ViewBindings.findChildViewById(rootView, id);
      if (displayShowDirectionView == null) {
        break missingId;
      }
      SettingNormalItemBinding binding_displayShowDirectionView = SettingNormalItemBinding.bind(displayShowDirectionView);

      id = R.id.displayShowDirectionWrapper;
      LinearLayout displayShowDirectionWrapper = ViewBindings.findChildViewById(rootView, id);
      if (displayShowDirectionWrapper == null) {
        break missingId;
      }

      id = R.id.settingDisplayAutomaticSplitView;
      View settingDisplayAutomaticSplitView = ViewBindings.findChildViewById(rootView, id);
      if (settingDisplayAutomaticSplitView == null) {
        break missingId;
      }

      // Every local has been checked non-null by this point, which is what lets the constructor's
      // @NonNull fields hold. The cast still requires rootView to be a ConstraintLayout, or a
      // ClassCastException is thrown.
      return new SettingDisplayFragmentBinding((ConstraintLayout) rootView, commonMask,
          binding_displayAutoLockView, displayAutoLockWrapper, displayAutomaticSlider,
          displayAutomaticSliderWrapper, binding_displayAutomaticSwitch,
          displayAutomaticSwitchWrapper, displayAutomaticWrapper,
          binding_displayProximitySettingView, displayProximitySettingViewWrapper,
          binding_displayScreenOffProtectionSwitchView, displayScreenOffProtectionWrapper,
          displaySettingDetailHeader, binding_displayShowDirectionView, displayShowDirectionWrapper,
          settingDisplayAutomaticSplitView);
    }
    // Reached only through a break, with id left at the lookup that failed. For example, if
    // commonMask is absent, the message ends in id/commonMask.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
