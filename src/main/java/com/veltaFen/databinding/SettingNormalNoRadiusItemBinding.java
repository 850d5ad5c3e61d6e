/*
 * Holds typed references to the views of the setting_normal_no_radius_item layout, which bind
 * expects to have a ConstraintLayout root with three TextViews and three ImageViews. It uses the
 * same ids as SettingNormalItemBinding except that it has no settingNormalRightIcon, so code that
 * needs that icon cannot use this holder. inflate creates the tree and passes it to bind. bind
 * checks each id in a fixed order and either builds the holder or throws, naming the first absent
 * id.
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

public final class SettingNormalNoRadiusItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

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

  /**
   * Private, so instances come only from bind after all six lookups have succeeded.
   */
  private SettingNormalNoRadiusItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView settingNormalEndIcon, @NonNull ImageView settingNormalImage,
      @NonNull TextView settingNormalItemBottomDesc, @NonNull TextView settingNormalItemEndDesc,
      @NonNull TextView settingNormalItemName, @NonNull ImageView settingNormalSecondEndIcon) {
    this.rootView = rootView;
    this.settingNormalEndIcon = settingNormalEndIcon;
    this.settingNormalImage = settingNormalImage;
    this.settingNormalItemBottomDesc = settingNormalItemBottomDesc;
    this.settingNormalItemEndDesc = settingNormalItemEndDesc;
    this.settingNormalItemName = settingNormalItemName;
    this.settingNormalSecondEndIcon = settingNormalSecondEndIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingNormalNoRadiusItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingNormalNoRadiusItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false gives the root layout params that match the
    // parent, while the adding is left to the explicit addView below. parent must not be null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.setting_normal_no_radius_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingNormalNoRadiusItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets each failed lookup jump straight to the throw with id still set to
    // the id being searched. Checks run in this order: end icon, image, bottom description, end
    // description, name, second end icon. So if both the name and the image are missing, the error
    // reports the image.
    missingId: {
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

      // Reached only when all six lookups returned views. The cast requires the root to be a
      // ConstraintLayout.
      return new SettingNormalNoRadiusItemBinding((ConstraintLayout) rootView,
          settingNormalEndIcon, settingNormalImage, settingNormalItemBottomDesc,
          settingNormalItemEndDesc, settingNormalItemName, settingNormalSecondEndIcon);
    }
    // Converts the last id tried into its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
