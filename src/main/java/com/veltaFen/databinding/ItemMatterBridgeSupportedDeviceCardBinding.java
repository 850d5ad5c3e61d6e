/*
 * Binds the item_matter_bridge_supported_device_card layout, whose root is a MaterialCardView
 * holding an icon and two text views. The inflate overloads create that card and pass it to bind.
 * bind looks up cardIcon, descText and titleText in that order and returns a binding only if all
 * three are present. A missing view ends the labeled block, and the code after it throws a
 * NullPointerException carrying that view's resource name.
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

public final class ItemMatterBridgeSupportedDeviceCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView cardIcon;

  @NonNull
  public final TextView descText;

  @NonNull
  public final TextView titleText;

  private ItemMatterBridgeSupportedDeviceCardBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView cardIcon, @NonNull TextView descText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.cardIcon = cardIcon;
    this.descText = descText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMatterBridgeSupportedDeviceCardBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMatterBridgeSupportedDeviceCardBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater hands back the card itself rather than the parent,
    // which is what bind must receive. The flag below then decides whether the card is added.
    View root = inflater.inflate(R.layout.item_matter_bridge_supported_device_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMatterBridgeSupportedDeviceCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.cardIcon;
      ImageView cardIcon = ViewBindings.findChildViewById(rootView, id);
      if (cardIcon == null) {
        break missingId;
      }

      id = R.id.descText;
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast last, so a missing child id is reported even if the root is also of the
      // wrong type.
      return new ItemMatterBridgeSupportedDeviceCardBinding((MaterialCardView) rootView, cardIcon,
          descText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
