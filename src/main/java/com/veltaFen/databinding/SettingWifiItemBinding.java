/*
 * Binds a single Wi-Fi row layout to typed references for its band tag, texts and icons. It can
 * inflate a row of its own, and SettingWifiFragmentBinding.bind also calls bind here on its
 * included connected network row. In both paths bind resolves six children by id and builds the
 * binding only when all are present; otherwise it throws a NullPointerException naming the first
 * missing id.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class SettingWifiItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bandTag;

  @NonNull
  public final TextView settingWifiDesc;

  @NonNull
  public final ImageView settingWifiImage;

  @NonNull
  public final ImageView settingWifiInfoIcon;

  @NonNull
  public final TextView settingWifiName;

  @NonNull
  public final ImageView settingWifiTickedIcon;

  /**
   * The constructor is reachable only from bind, which has already rejected every null lookup.
   */
  private SettingWifiItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView bandTag,
      @NonNull TextView settingWifiDesc, @NonNull ImageView settingWifiImage,
      @NonNull ImageView settingWifiInfoIcon, @NonNull TextView settingWifiName,
      @NonNull ImageView settingWifiTickedIcon) {
    this.rootView = rootView;
    this.bandTag = bandTag;
    this.settingWifiDesc = settingWifiDesc;
    this.settingWifiImage = settingWifiImage;
    this.settingWifiInfoIcon = settingWifiInfoIcon;
    this.settingWifiName = settingWifiName;
    this.settingWifiTickedIcon = settingWifiTickedIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingWifiItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached row with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingWifiItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent with false keeps its layout params without attaching; with attachToParent
    // true the parent must not be null, or addView throws.
    View root = inflater.inflate(R.layout.setting_wifi_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingWifiItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups follow field order; if settingWifiInfoIcon is absent, the name and ticked icon
      // lookups are skipped and id names the info icon.
      id = R.id.bandTag;
      TextView bandTag = ViewBindings.findChildViewById(rootView, id);
      if (bandTag == null) {
        break missingId;
      }

      id = R.id.settingWifiDesc;
      TextView settingWifiDesc = ViewBindings.findChildViewById(rootView, id);
      if (settingWifiDesc == null) {
        break missingId;
      }

      id = R.id.settingWifiImage;
      ImageView settingWifiImage = ViewBindings.findChildViewById(rootView, id);
      if (settingWifiImage == null) {
        break missingId;
      }

      id = R.id.settingWifiInfoIcon;
      ImageView settingWifiInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingWifiInfoIcon == null) {
        break missingId;
      }

      id = R.id.settingWifiName;
      TextView settingWifiName = ViewBindings.findChildViewById(rootView, id);
      if (settingWifiName == null) {
        break missingId;
      }

      id = R.id.settingWifiTickedIcon;
      ImageView settingWifiTickedIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingWifiTickedIcon == null) {
        break missingId;
      }

      // The root passed in, whether from inflate or an included view in another layout, must
      // itself be a ConstraintLayout for this cast to pass.
      return new SettingWifiItemBinding((ConstraintLayout) rootView, bandTag, settingWifiDesc,
          settingWifiImage, settingWifiInfoIcon, settingWifiName, settingWifiTickedIcon);
    }
    // The id left by the break is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
