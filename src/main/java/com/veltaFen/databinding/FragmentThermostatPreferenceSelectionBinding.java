/*
 * Binds the fragment_thermostat_preference_selection layout, a ConstraintLayout root holding a
 * touchable custom item, a navigation bar and a RecyclerView for the preference list. The inflate
 * overloads only create the view tree, and bind resolves each child by id. bind returns a binding
 * only when all three children exist, and otherwise throws naming the first absent id.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class FragmentThermostatPreferenceSelectionBinding implements ViewBinding {
  /**
   * Exposed through getRoot. It is the same object that was passed to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CKTouchableItem customItem;

  @NonNull
  public final CustomNavBar navBar;

  /**
   * Only the RecyclerView is held here. Any adapter or layout manager for it is set elsewhere.
   */
  @NonNull
  public final RecyclerView rvPreferences;

  private FragmentThermostatPreferenceSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull CKTouchableItem customItem, @NonNull CustomNavBar navBar,
      @NonNull RecyclerView rvPreferences) {
    this.rootView = rootView;
    this.customItem = customItem;
    this.navBar = navBar;
    this.rvPreferences = rvPreferences;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThermostatPreferenceSelectionBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so no layout params come from a parent and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThermostatPreferenceSelectionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. When attachToParent is true, the root is attached by addView
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_thermostat_preference_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThermostatPreferenceSelectionBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, in the order customItem, navBar, rvPreferences. For example,
    // if only rvPreferences is missing, the first two lookups succeed and id ends as
    // R.id.rvPreferences.
    int id;
    missingId: {
      id = R.id.customItem;
      CKTouchableItem customItem = ViewBindings.findChildViewById(rootView, id);
      if (customItem == null) {
        break missingId;
      }

      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.rvPreferences;
      RecyclerView rvPreferences = ViewBindings.findChildViewById(rootView, id);
      if (rvPreferences == null) {
        break missingId;
      }

      // All three views were found. The cast assumes the bound view is the layout's
      // ConstraintLayout root.
      return new FragmentThermostatPreferenceSelectionBinding((ConstraintLayout) rootView,
          customItem, navBar, rvPreferences);
    }
    // Reached only when a lookup returns null. The resource name of the failing id becomes the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
