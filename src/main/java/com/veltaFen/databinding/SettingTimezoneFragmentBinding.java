/*
 * Binds the setting_timezone_fragment layout: a ConstraintLayout root with two LinearLayout
 * wrappers and two included setting items. bind resolves the ids in this order: hour-system
 * wrapper, hour-system item, time-zone wrapper, time-zone item. Each included item is found as a
 * View and immediately wrapped by SettingNormalItemBinding.bind, so both items appear as nested
 * holders with the full normal-item view set. Any absent id ends in a NullPointerException that
 * names it.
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

public final class SettingTimezoneFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout hourSystemItemIncludeWrapper;

  /**
   * A nested holder; the included item's views are read through it, for example
   * hourSystemSwitchItem.settingNormalItemName.
   */
  @NonNull
  public final SettingNormalItemBinding hourSystemSwitchItem;

  @NonNull
  public final LinearLayout timeZoneSettingIncludeWrapper;

  @NonNull
  public final SettingNormalItemBinding timeZoneSettingItem;

  private SettingTimezoneFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout hourSystemItemIncludeWrapper,
      @NonNull SettingNormalItemBinding hourSystemSwitchItem,
      @NonNull LinearLayout timeZoneSettingIncludeWrapper,
      @NonNull SettingNormalItemBinding timeZoneSettingItem) {
    this.rootView = rootView;
    this.hourSystemItemIncludeWrapper = hourSystemItemIncludeWrapper;
    this.hourSystemSwitchItem = hourSystemSwitchItem;
    this.timeZoneSettingIncludeWrapper = timeZoneSettingIncludeWrapper;
    this.timeZoneSettingItem = timeZoneSettingItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingTimezoneFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller adds getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingTimezoneFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; when attachToParent is true, the add below needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.setting_timezone_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingTimezoneFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order, and a break leaves id at the outer id that failed.
    missingId: {
      id = R.id.hourSystemItemIncludeWrapper;
      LinearLayout hourSystemItemIncludeWrapper = ViewBindings.findChildViewById(rootView, id);
      if (hourSystemItemIncludeWrapper == null) {
        break missingId;
      }

      id = R.id.hourSystemSwitchItem;
      View hourSystemSwitchItem = ViewBindings.findChildViewById(rootView, id);
      if (hourSystemSwitchItem == null) {
        break missingId;
      }
      // A failure inside this nested bind throws at once with the inner id. A broken hour-system
      // item therefore hides any later problem with the time-zone wrapper or item.
      SettingNormalItemBinding binding_hourSystemSwitchItem = SettingNormalItemBinding.bind(hourSystemSwitchItem);

      id = R.id.timeZoneSettingIncludeWrapper;
      LinearLayout timeZoneSettingIncludeWrapper = ViewBindings.findChildViewById(rootView, id);
      if (timeZoneSettingIncludeWrapper == null) {
        break missingId;
      }

      id = R.id.timeZoneSettingItem;
      View timeZoneSettingItem = ViewBindings.findChildViewById(rootView, id);
      if (timeZoneSettingItem == null) {
        break missingId;
      }
      // The same nested bind for the time-zone item. Both items must carry all seven normal-item
      // ids, including settingNormalRightIcon.
      SettingNormalItemBinding binding_timeZoneSettingItem = SettingNormalItemBinding.bind(timeZoneSettingItem);

      // Built only after all four lookups and both nested binds succeeded. The root must be a
      // ConstraintLayout for the cast.
      return new SettingTimezoneFragmentBinding((ConstraintLayout) rootView,
          hourSystemItemIncludeWrapper, binding_hourSystemSwitchItem, timeZoneSettingIncludeWrapper,
          binding_timeZoneSettingItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
