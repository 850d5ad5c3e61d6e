/*
 * Binds the item_setting layout, a CardView root with an icon, a title, text on the right and a
 * right arrow image. bind() looks up these four children by ID and stops at the first missing one,
 * throwing a NullPointerException with its resource name. The two inflate overloads create the
 * tree and pass it to bind().
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class ItemSettingBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView settingIcon;

  @NonNull
  public final ImageView settingRightArrow;

  @NonNull
  public final TextView settingRightText;

  @NonNull
  public final TextView settingTitle;

  private ItemSettingBinding(@NonNull CardView rootView, @NonNull ImageView settingIcon,
      @NonNull ImageView settingRightArrow, @NonNull TextView settingRightText,
      @NonNull TextView settingTitle) {
    this.rootView = rootView;
    this.settingIcon = settingIcon;
    this.settingRightArrow = settingRightArrow;
    this.settingRightText = settingRightText;
    this.settingTitle = settingTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given with attach set to false so the root gets that container's layout params.
    // The root is added to parent only in the branch below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups go setting_icon, setting_right_arrow, setting_right_text, then setting_title. For a
    // layout missing only the title, three lookups succeed, id ends as R.id.setting_title, and the
    // message reports that name.
    missingId: {
      id = R.id.setting_icon;
      ImageView settingIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingIcon == null) {
        break missingId;
      }

      id = R.id.setting_right_arrow;
      ImageView settingRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (settingRightArrow == null) {
        break missingId;
      }

      id = R.id.setting_right_text;
      TextView settingRightText = ViewBindings.findChildViewById(rootView, id);
      if (settingRightText == null) {
        break missingId;
      }

      id = R.id.setting_title;
      TextView settingTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingTitle == null) {
        break missingId;
      }

      // The CardView cast holds only if the layout's top view is a CardView.
      return new ItemSettingBinding((CardView) rootView, settingIcon, settingRightArrow,
          settingRightText, settingTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
