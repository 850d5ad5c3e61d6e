/*
 * Binds the setting_display_screen_direction_fragment layout: a CustomNavBar header and two items,
 * each exposed as a SettingNormalItemBinding beside its LinearLayout wrapper. inflate creates the
 * view tree and passes its root to bind. bind checks the five ids in turn and throws on the first
 * absent one, so a returned object always has every field set. getRoot hands back the
 * ConstraintLayout that holds them all.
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

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class SettingDisplayScreenDirectionFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomNavBar displayScreenDirectionDetailHeader;

  /**
   * Holds the binding built over the view found under this id, not the view itself; the vertical
   * item below is bound the same way.
   */
  @NonNull
  public final SettingNormalItemBinding displayScreenDirectionHorizontalView;

  @NonNull
  public final LinearLayout displayScreenDirectionHorizontalWrapper;

  @NonNull
  public final SettingNormalItemBinding displayScreenDirectionVerticalView;

  @NonNull
  public final LinearLayout displayScreenDirectionVerticalWrapper;

  /**
   * The two item bindings share a type, and so do the two wrappers, so swapping horizontal and
   * vertical arguments would compile and cross the fields. bind passes the horizontal pair first.
   */
  private SettingDisplayScreenDirectionFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomNavBar displayScreenDirectionDetailHeader,
      @NonNull SettingNormalItemBinding displayScreenDirectionHorizontalView,
      @NonNull LinearLayout displayScreenDirectionHorizontalWrapper,
      @NonNull SettingNormalItemBinding displayScreenDirectionVerticalView,
      @NonNull LinearLayout displayScreenDirectionVerticalWrapper) {
    this.rootView = rootView;
    this.displayScreenDirectionDetailHeader = displayScreenDirectionDetailHeader;
    this.displayScreenDirectionHorizontalView = displayScreenDirectionHorizontalView;
    this.displayScreenDirectionHorizontalWrapper = displayScreenDirectionHorizontalWrapper;
    this.displayScreenDirectionVerticalView = displayScreenDirectionVerticalView;
    this.displayScreenDirectionVerticalWrapper = displayScreenDirectionVerticalWrapper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingDisplayScreenDirectionFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the caller must add
    // getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingDisplayScreenDirectionFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets its layout parameters apply, while addView
    // below does the attaching. attachToParent true needs a non-null parent, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.setting_display_screen_direction_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingDisplayScreenDirectionFragmentBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be reported by name.
    int id;
    // Checks run in the order header, horizontal view, horizontal wrapper, vertical view, vertical
    // wrapper. If the header and the vertical wrapper are both absent, only the header is named,
    // because the block exits at the first failure.
    missingId: {
      id = R.id.displayScreenDirectionDetailHeader;
      CustomNavBar displayScreenDirectionDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (displayScreenDirectionDetailHeader == null) {
        break missingId;
      }

      id = R.id.displayScreenDirectionHorizontalView;
      View displayScreenDirectionHorizontalView = ViewBindings.findChildViewById(rootView, id);
      if (displayScreenDirectionHorizontalView == null) {
        break missingId;
      }
      // Runs only after the null check above, so the nested bind always receives a non-null view.
      SettingNormalItemBinding binding_displayScreenDirectionHorizontalView = SettingNormalItemBinding.bind(displayScreenDirectionHorizontalView);

      id = R.id.displayScreenDirectionHorizontalWrapper;
      LinearLayout displayScreenDirectionHorizontalWrapper = ViewBindings.findChildViewById(rootView, id);
      if (displayScreenDirectionHorizontalWrapper == null) {
        break missingId;
      }

      id = R.id.displayScreenDirectionVerticalView;
      View displayScreenDirectionVerticalView = ViewBindings.findChildViewById(rootView, id);
      if (displayScreenDirectionVerticalView == null) {
        break missingId;
      }
      SettingNormalItemBinding binding_displayScreenDirectionVerticalView = SettingNormalItemBinding.bind(displayScreenDirectionVerticalView);

      id = R.id.displayScreenDirectionVerticalWrapper;
      LinearLayout displayScreenDirectionVerticalWrapper = ViewBindings.findChildViewById(rootView, id);
      if (displayScreenDirectionVerticalWrapper == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, even when all
      // five child views were found.
      return new SettingDisplayScreenDirectionFragmentBinding((ConstraintLayout) rootView,
          displayScreenDirectionDetailHeader, binding_displayScreenDirectionHorizontalView,
          displayScreenDirectionHorizontalWrapper, binding_displayScreenDirectionVerticalView,
          displayScreenDirectionVerticalWrapper);
    }
    // Only reachable through a break, so id is the one lookup that returned null, and
    // getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
