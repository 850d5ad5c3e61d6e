/*
 * Binds the setting_thermostat_system_fragment layout: a ConstraintLayout root holding a
 * LinearLayout wrapper and one included setting item. The included item is found as a plain View
 * and then passed to SettingNormalItemBinding.bind. This holder therefore exposes it as a nested
 * binding with that item's seven views rather than as a single view. Both inflate overloads end in
 * bind, as in the other holders.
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

import com.veltaFen.R;

public final class SettingThermostatSystemFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested holder, not a view. Its getRoot returns the included item's ConstraintLayout root.
   */
  @NonNull
  public final SettingNormalItemBinding thermostatSystemSwitchItem;

  @NonNull
  public final LinearLayout thermostatSystemWrapper;

  private SettingThermostatSystemFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull SettingNormalItemBinding thermostatSystemSwitchItem,
      @NonNull LinearLayout thermostatSystemWrapper) {
    this.rootView = rootView;
    this.thermostatSystemSwitchItem = thermostatSystemSwitchItem;
    this.thermostatSystemWrapper = thermostatSystemWrapper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingThermostatSystemFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach; the caller places getRoot into a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingThermostatSystemFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent when one is given. attachToParent true needs a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.setting_thermostat_system_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingThermostatSystemFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id keeps the last outer id tried, so a missing switch item or a missing wrapper is reported
    // under its own name.
    missingId: {
      id = R.id.thermostatSystemSwitchItem;
      View thermostatSystemSwitchItem = ViewBindings.findChildViewById(rootView, id);
      if (thermostatSystemSwitchItem == null) {
        break missingId;
      }
      // The nested bind runs before the wrapper is checked and throws on its own if the included
      // item lacks any of its seven ids. In that case the error names the inner id, and the
      // wrapper is never looked up.
      SettingNormalItemBinding binding_thermostatSystemSwitchItem = SettingNormalItemBinding.bind(thermostatSystemSwitchItem);

      id = R.id.thermostatSystemWrapper;
      LinearLayout thermostatSystemWrapper = ViewBindings.findChildViewById(rootView, id);
      if (thermostatSystemWrapper == null) {
        break missingId;
      }

      // Reached only when both lookups and the nested bind succeeded. The root must be a
      // ConstraintLayout for the cast.
      return new SettingThermostatSystemFragmentBinding((ConstraintLayout) rootView,
          binding_thermostatSystemSwitchItem, thermostatSystemWrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
