/*
 * Binds the smart_water_value_action_control layout, exposing its row selector, switch button and
 * tab container as typed fields. Either inflate overload ends in bind. bind requires all three
 * children and a LinearLayout root before it builds the instance; otherwise it throws, naming the
 * first absent id.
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

import com.galrenex.nspanelpro.ui.details.water_value.view.SmartWaterValueSwitchButton;
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.TabLayoutContainer;
import com.veltaFen.R;

public final class SmartWaterValueActionControlBinding implements ViewBinding {
  /**
   * Root view returned by getRoot. bind casts the supplied root to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CKTouchableItem rowSelector;

  @NonNull
  public final SmartWaterValueSwitchButton switchButton;

  @NonNull
  public final TabLayoutContainer tabContainer;

  private SmartWaterValueActionControlBinding(@NonNull LinearLayout rootView,
      @NonNull CKTouchableItem rowSelector, @NonNull SmartWaterValueSwitchButton switchButton,
      @NonNull TabLayoutContainer tabContainer) {
    this.rootView = rootView;
    this.rowSelector = rowSelector;
    this.switchButton = switchButton;
    this.tabContainer = tabContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartWaterValueActionControlBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form, with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmartWaterValueActionControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here. Attaching, when requested, is done by addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.smart_water_value_action_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartWaterValueActionControlBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run rowSelector, switchButton, tabContainer in that order. If two of them are
    // absent, only the first one is reported.
    missingId: {
      id = R.id.rowSelector;
      CKTouchableItem rowSelector = ViewBindings.findChildViewById(rootView, id);
      if (rowSelector == null) {
        break missingId;
      }

      id = R.id.switchButton;
      // A match whose class is not SmartWaterValueSwitchButton throws a ClassCastException at this
      // assignment rather than taking the missing-view path.
      SmartWaterValueSwitchButton switchButton = ViewBindings.findChildViewById(rootView, id);
      if (switchButton == null) {
        break missingId;
      }

      id = R.id.tabContainer;
      TabLayoutContainer tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      // Reached only once all three lookups returned non-null views.
      return new SmartWaterValueActionControlBinding((LinearLayout) rootView, rowSelector,
          switchButton, tabContainer);
    }
    // The exception carries the resource name of id, not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
