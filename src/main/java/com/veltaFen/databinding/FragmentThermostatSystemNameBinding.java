/*
 * Binds the fragment_thermostat_system_name layout, exposing a CustomNavBar, an EditText and an
 * inner ConstraintLayout next to the root. inflate loads the layout and calls bind. bind looks up
 * the three children in that order and stops at the first one missing, then throws
 * NullPointerException with that id's resource name. An instance exists only when all children
 * were found.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class FragmentThermostatSystemNameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final EditText systemName;

  /**
   * A ConstraintLayout distinct from the root, found by its own id, and not the same object as
   * getRoot().
   */
  @NonNull
  public final ConstraintLayout systemNameItem;

  private FragmentThermostatSystemNameBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomNavBar navBar, @NonNull EditText systemName,
      @NonNull ConstraintLayout systemNameItem) {
    this.rootView = rootView;
    this.navBar = navBar;
    this.systemName = systemName;
    this.systemNameItem = systemNameItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThermostatSystemNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThermostatSystemNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the root stays detached unless the branch below adds it to
    // parent.
    View root = inflater.inflate(R.layout.fragment_thermostat_system_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThermostatSystemNameBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.systemName;
      EditText systemName = ViewBindings.findChildViewById(rootView, id);
      if (systemName == null) {
        break missingId;
      }

      // The inner layout shares the root's type, but it is still looked up by id and not taken
      // from rootView.
      id = R.id.systemNameItem;
      ConstraintLayout systemNameItem = ViewBindings.findChildViewById(rootView, id);
      if (systemNameItem == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if bind is given a view that is not a
      // ConstraintLayout.
      return new FragmentThermostatSystemNameBinding((ConstraintLayout) rootView, navBar,
          systemName, systemNameItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
