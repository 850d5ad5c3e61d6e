/*
 * Wraps the layout item_with_icon_unit in typed references to its icon and two text views, under a
 * ConstraintLayout root. inflate creates the tree and always ends in bind, which resolves the
 * three children by id and only then builds an instance, so no instance holds a null view.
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

public final class ItemWithIconUnitBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView unitText;

  @NonNull
  public final TextView valueText;

  private ItemWithIconUnitBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView iconView, @NonNull TextView unitText, @NonNull TextView valueText) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.unitText = unitText;
    this.valueText = valueText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Typed as ConstraintLayout, so callers reach layout-specific methods without casting.
    return rootView;
  }

  @NonNull
  public static ItemWithIconUnitBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is left detached and the caller must add it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWithIconUnitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_with_icon_unit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWithIconUnitBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      // The first lookup that returns null ends the block with id still set to that view. A
      // missing unitText, for example, is reported even though iconView was found.
      id = R.id.iconView;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.unitText;
      TextView unitText = ViewBindings.findChildViewById(rootView, id);
      if (unitText == null) {
        break missingId;
      }

      id = R.id.valueText;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // Casting fails with ClassCastException if the root is not a ConstraintLayout.
      return new ItemWithIconUnitBinding((ConstraintLayout) rootView, iconView, unitText,
          valueText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
