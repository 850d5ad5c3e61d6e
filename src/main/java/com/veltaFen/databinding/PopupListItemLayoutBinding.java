/*
 * Binds the popup_list_item_layout, whose LinearLayout root also serves as itemContainer, to its
 * icon and text children. inflate feeds the inflated root to bind. bind casts the root first, then
 * looks up item_icon and item_text in that order. It throws a NullPointerException naming the
 * first id it does not find.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class PopupListItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as the root, assigned by cast in bind rather than found by id.
   */
  @NonNull
  public final LinearLayout itemContainer;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final TextView itemText;

  private PopupListItemLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemContainer, @NonNull ImageView itemIcon, @NonNull TextView itemText) {
    this.rootView = rootView;
    this.itemContainer = itemContainer;
    this.itemIcon = itemIcon;
    this.itemText = itemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupListItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout attributes give no layout parameters until the
    // item is added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupListItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment stays false so bind receives the item's own root; when attachToParent is true,
    // addView attaches it and throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.popup_list_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupListItemLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The cast runs first, so a root that is not a LinearLayout throws ClassCastException before
      // either lookup.
      LinearLayout itemContainer = (LinearLayout) rootView;

      // The ids are snake_case (item_icon, item_text) while the fields are camelCase.
      id = R.id.item_icon;
      ImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.item_text;
      TextView itemText = ViewBindings.findChildViewById(rootView, id);
      if (itemText == null) {
        break missingId;
      }

      return new PopupListItemLayoutBinding((LinearLayout) rootView, itemContainer, itemIcon,
          itemText);
    }
    // id holds R.id.item_icon or R.id.item_text here, whichever lookup returned null first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
