/*
 * Binds the setting_item layout: two TextViews and two ImageViews under a ConstraintLayout root.
 * inflate creates the tree and passes its root to bind, which finds the four views by id and keeps
 * them in final fields. Callers then reach them through one object instead of repeating lookups,
 * and a returned object never holds a missing view.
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

public final class SettingItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView settingDesc;

  @NonNull
  public final ImageView settingImage;

  @NonNull
  public final TextView settingName;

  @NonNull
  public final ImageView settingRightIcon;

  /**
   * Both TextViews share a type, as do both ImageViews. bind's call must keep the order
   * settingDesc, settingImage, settingName, settingRightIcon, because a swap would still compile
   * and cross the fields.
   */
  private SettingItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView settingDesc,
      @NonNull ImageView settingImage, @NonNull TextView settingName,
      @NonNull ImageView settingRightIcon) {
    this.rootView = rootView;
    this.settingDesc = settingDesc;
    this.settingImage = settingImage;
    this.settingName = settingName;
    this.settingRightIcon = settingRightIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root's XML layout parameters are not resolved against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here, and attachment happens in addView below.
    // attachToParent true with a null parent therefore throws a NullPointerException.
    View root = inflater.inflate(R.layout.setting_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingItemBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be reported by name.
    int id;
    // The first id missing in the order settingDesc, settingImage, settingName, settingRightIcon
    // ends the lookups and is the one named in the exception. For example, with settingImage and
    // settingRightIcon both absent, only settingImage is reported.
    missingId: {
      id = R.id.settingDesc;
      TextView settingDesc = ViewBindings.findChildViewById(rootView, id);
      if (settingDesc == null) {
        break missingId;
      }

      id = R.id.settingImage;
      ImageView settingImage = ViewBindings.findChildViewById(rootView, id);
      if (settingImage == null) {
        break missingId;
      }

      id = R.id.settingName;
      TextView settingName = ViewBindings.findChildViewById(rootView, id);
      if (settingName == null) {
        break missingId;
      }

      id = R.id.settingRightIcon;
      ImageView settingRightIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingRightIcon == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout.
      return new SettingItemBinding((ConstraintLayout) rootView, settingDesc, settingImage,
          settingName, settingRightIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
