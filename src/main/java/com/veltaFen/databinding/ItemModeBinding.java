/*
 * Binds the item_mode layout: a LinearLayout root holding an ImageView and a TextView that bind()
 * locates by ID. The inflate overloads create the tree and delegate to bind(). bind() either
 * returns a binding with both children found or throws, naming the first missing ID.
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

public final class ItemModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView modeIcon;

  @NonNull
  public final TextView modeText;

  private ItemModeBinding(@NonNull LinearLayout rootView, @NonNull ImageView modeIcon,
      @NonNull TextView modeText) {
    this.rootView = rootView;
    this.modeIcon = modeIcon;
    this.modeText = modeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemModeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the ID in id before searching, so when a break leaves this block, id names
    // the view that was absent. For example, if mode_icon is found but mode_text is not, the
    // message names mode_text.
    missingId: {
      id = R.id.mode_icon;
      ImageView modeIcon = ViewBindings.findChildViewById(rootView, id);
      if (modeIcon == null) {
        break missingId;
      }

      id = R.id.mode_text;
      TextView modeText = ViewBindings.findChildViewById(rootView, id);
      if (modeText == null) {
        break missingId;
      }

      // This line is reached only when both lookups succeed, and the root must be a LinearLayout
      // or this cast throws.
      return new ItemModeBinding((LinearLayout) rootView, modeIcon, modeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
