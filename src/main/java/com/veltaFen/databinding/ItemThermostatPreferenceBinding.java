/*
 * Binds the item_thermostat_preference layout, whose LinearLayout root holds one CKTouchableItem
 * found by id. The inflate overloads create the views and pass the root to bind, which either
 * returns the holder or throws an exception naming the absent id.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.veltaFen.R;

/**
 * View Binding class for {@code R.layout.item_thermostat_preference}.
 *
 * <p>Note: The view binding class name is formed by taking the XML file name,
 * removing all underscores and converting to upper camel case, and adding
 * "Binding" at the end.</p>
 */
public final class ItemThermostatPreferenceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CKTouchableItem preferenceItem;

  private ItemThermostatPreferenceBinding(@NonNull LinearLayout rootView,
      @NonNull CKTouchableItem preferenceItem) {
    this.rootView = rootView;
    this.preferenceItem = preferenceItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThermostatPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThermostatPreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so the layout params come from the parent. The
    // explicit addView afterwards attaches the root only when asked, and then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_thermostat_preference, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThermostatPreferenceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.preferenceItem;
      CKTouchableItem preferenceItem = ViewBindings.findChildViewById(rootView, id);
      if (preferenceItem == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a root of another view type throws ClassCastException
      // here rather than the missing-view error.
      return new ItemThermostatPreferenceBinding((LinearLayout) rootView, preferenceItem);
    }
    // getResourceName turns the numeric id into its resource name, so the exception message
    // identifies preferenceItem by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
