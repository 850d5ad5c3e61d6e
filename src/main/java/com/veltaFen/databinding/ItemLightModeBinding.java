/*
 * Binds the item_light_mode layout, a MaterialCardView root containing two images and a text view.
 * Inflating goes through the three-argument inflate, which builds the tree and calls bind. bind
 * finds ivModeIcon, ivSelected and tvModeName by id in that order and throws on the first one not
 * found. The card itself is reachable only through getRoot.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemLightModeBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView ivModeIcon;

  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final TextView tvModeName;

  private ItemLightModeBinding(@NonNull MaterialCardView rootView, @NonNull ImageView ivModeIcon,
      @NonNull ImageView ivSelected, @NonNull TextView tvModeName) {
    this.rootView = rootView;
    this.ivModeIcon = ivModeIcon;
    this.ivSelected = ivSelected;
    this.tvModeName = tvModeName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLightModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLightModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the inflated card itself, which is what bind
    // casts. Attaching to parent is done separately, only when asked.
    View root = inflater.inflate(R.layout.item_light_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLightModeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Setting id before each lookup keeps the id of the failing view for the message after the
      // block. For example, if ivSelected is absent, id is R.id.ivSelected when the break happens.
      id = R.id.ivModeIcon;
      ImageView ivModeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivModeIcon == null) {
        break missingId;
      }

      id = R.id.ivSelected;
      ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.tvModeName;
      TextView tvModeName = ViewBindings.findChildViewById(rootView, id);
      if (tvModeName == null) {
        break missingId;
      }

      return new ItemLightModeBinding((MaterialCardView) rootView, ivModeIcon, ivSelected,
          tvModeName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
