/*
 * Holds typed references to the setting_ota_version_item layout, whose root is a LinearLayout.
 * Besides the setting-item views (name, two descriptions, image, two end icons), it binds two
 * containers, a SeekBar, two more TextViews, a status ImageView and a plain View named
 * versionRedDot. inflate builds the tree and hands it to bind, which resolves all thirteen child
 * ids in a fixed order and either returns the holder or throws on the first one absent. Every view
 * field is public and final, so callers read and change the views directly through the holder.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class SettingOtaVersionItemBinding implements ViewBinding {
  /**
   * The root is a LinearLayout here, unlike the ConstraintLayout roots of the other setting items,
   * so getRoot and the cast in bind both use that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SeekBar centerSeekBar;

  @NonNull
  public final TextView centerText;

  @NonNull
  public final ConstraintLayout otaStatusContainer;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final ImageView settingNormalEndIcon;

  @NonNull
  public final ImageView settingNormalImage;

  @NonNull
  public final TextView settingNormalItemBottomDesc;

  @NonNull
  public final TextView settingNormalItemEndDesc;

  @NonNull
  public final TextView settingNormalItemName;

  @NonNull
  public final ImageView settingNormalSecondEndIcon;

  @NonNull
  public final ImageView statusIcon;

  /**
   * Typed only as View, so any view class under this id satisfies the lookup.
   */
  @NonNull
  public final View versionRedDot;

  /**
   * Private. The fourteen arguments come from bind in field order, each already checked against
   * null.
   */
  private SettingOtaVersionItemBinding(@NonNull LinearLayout rootView,
      @NonNull SeekBar centerSeekBar, @NonNull TextView centerText,
      @NonNull ConstraintLayout otaStatusContainer, @NonNull LinearLayout progressContainer,
      @NonNull TextView progressText, @NonNull ImageView settingNormalEndIcon,
      @NonNull ImageView settingNormalImage, @NonNull TextView settingNormalItemBottomDesc,
      @NonNull TextView settingNormalItemEndDesc, @NonNull TextView settingNormalItemName,
      @NonNull ImageView settingNormalSecondEndIcon, @NonNull ImageView statusIcon,
      @NonNull View versionRedDot) {
    this.rootView = rootView;
    this.centerSeekBar = centerSeekBar;
    this.centerText = centerText;
    this.otaStatusContainer = otaStatusContainer;
    this.progressContainer = progressContainer;
    this.progressText = progressText;
    this.settingNormalEndIcon = settingNormalEndIcon;
    this.settingNormalImage = settingNormalImage;
    this.settingNormalItemBottomDesc = settingNormalItemBottomDesc;
    this.settingNormalItemEndDesc = settingNormalItemEndDesc;
    this.settingNormalItemName = settingNormalItemName;
    this.settingNormalSecondEndIcon = settingNormalSecondEndIcon;
    this.statusIcon = statusIcon;
    this.versionRedDot = versionRedDot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingOtaVersionItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root has no parent-specific layout params
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingOtaVersionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params; the actual add is the addView below. That
    // add needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.setting_ota_version_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingOtaVersionItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out with id still holding the id just tried. With thirteen lookups
    // in order, a layout lacking both progress_text and statusIcon reports progress_text, since it
    // is checked fifth and statusIcon twelfth.
    missingId: {
      id = R.id.centerSeekBar;
      SeekBar centerSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (centerSeekBar == null) {
        break missingId;
      }

      id = R.id.centerText;
      TextView centerText = ViewBindings.findChildViewById(rootView, id);
      if (centerText == null) {
        break missingId;
      }

      // This id and the two that follow use underscore names in R.id while the fields use camel
      // case. A rename must keep the R.id name matching the id in the layout, not the field name.
      id = R.id.ota_status_container;
      ConstraintLayout otaStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (otaStatusContainer == null) {
        break missingId;
      }

      id = R.id.progress_container;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.settingNormalEndIcon;
      ImageView settingNormalEndIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingNormalEndIcon == null) {
        break missingId;
      }

      id = R.id.settingNormalImage;
      ImageView settingNormalImage = ViewBindings.findChildViewById(rootView, id);
      if (settingNormalImage == null) {
        break missingId;
      }

      id = R.id.settingNormalItemBottomDesc;
      TextView settingNormalItemBottomDesc = ViewBindings.findChildViewById(rootView, id);
      if (settingNormalItemBottomDesc == null) {
        break missingId;
      }

      id = R.id.settingNormalItemEndDesc;
      TextView settingNormalItemEndDesc = ViewBindings.findChildViewById(rootView, id);
      if (settingNormalItemEndDesc == null) {
        break missingId;
      }

      id = R.id.settingNormalItemName;
      TextView settingNormalItemName = ViewBindings.findChildViewById(rootView, id);
      if (settingNormalItemName == null) {
        break missingId;
      }

      id = R.id.settingNormalSecondEndIcon;
      ImageView settingNormalSecondEndIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingNormalSecondEndIcon == null) {
        break missingId;
      }

      id = R.id.statusIcon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.versionRedDot;
      // Because the target type is View, this check only proves that the id exists under the root,
      // whatever the view's class.
      View versionRedDot = ViewBindings.findChildViewById(rootView, id);
      if (versionRedDot == null) {
        break missingId;
      }

      // Cast to LinearLayout to match getRoot. A root of another type fails here with a
      // ClassCastException.
      return new SettingOtaVersionItemBinding((LinearLayout) rootView, centerSeekBar, centerText,
          otaStatusContainer, progressContainer, progressText, settingNormalEndIcon,
          settingNormalImage, settingNormalItemBottomDesc, settingNormalItemEndDesc,
          settingNormalItemName, settingNormalSecondEndIcon, statusIcon, versionRedDot);
    }
    // The resource name is resolved only on failure, so a successful bind never reads Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
