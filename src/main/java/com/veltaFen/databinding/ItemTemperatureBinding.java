/*
 * Binds the item_temperature layout: inflate builds the view tree and hands its root to bind,
 * which finds the two text views by id and wraps them with the ConstraintLayout root in one
 * immutable holder. The public final fields give callers direct access to the bound views, so they
 * can set a value and its unit without looking the views up again.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

/**
 * View Binding class for {@code R.layout.item_temperature}.
 *
 * <p>Note: The view binding class name is formed by taking the XML file name,
 * removing all underscores and converting to upper camel case, and adding
 * "Binding" at the end.</p>
 */
public final class ItemTemperatureBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView temperatureText;

  @NonNull
  public final TextView temperatureUnitText;

  private ItemTemperatureBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView temperatureText, @NonNull TextView temperatureUnitText) {
    this.rootView = rootView;
    this.temperatureText = temperatureText;
    this.temperatureUnitText = temperatureUnitText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTemperatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTemperatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params from it, while attach stays false so
    // the root is added by hand below. When attachToParent is true, parent has to be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.item_temperature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTemperatureBinding bind(@NonNull View rootView) {
    // id holds the last id tried, so after a break it names exactly the view that was not found.
    int id;
    missingId: {
      id = R.id.temperatureText;
      TextView temperatureText = ViewBindings.findChildViewById(rootView, id);
      if (temperatureText == null) {
        break missingId;
      }

      id = R.id.temperatureUnitText;
      TextView temperatureUnitText = ViewBindings.findChildViewById(rootView, id);
      if (temperatureUnitText == null) {
        break missingId;
      }

      return new ItemTemperatureBinding((ConstraintLayout) rootView, temperatureText,
          temperatureUnitText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
