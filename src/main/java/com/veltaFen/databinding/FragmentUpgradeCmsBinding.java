/*
 * Binds the upgrade screen layout, giving typed access to its navigation bar and to the TextView
 * that holds the upgrade content, under a ConstraintLayout root. Both inflate overloads end in
 * bind. bind looks up the two children by id in order and throws, naming the first one absent,
 * instead of returning a partial binding.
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

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class FragmentUpgradeCmsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final TextView upgradeContent;

  private FragmentUpgradeCmsBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomNavBar navBar, @NonNull TextView upgradeContent) {
    this.rootView = rootView;
    this.navBar = navBar;
    this.upgradeContent = upgradeContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpgradeCmsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attach; the caller adds the returned root
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpgradeCmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_upgrade_cms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUpgradeCmsBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id so it can be reported.
    int id;
    missingId: {
      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.upgradeContent;
      // Reached only when navBar was found; if this TextView is missing, id already points at
      // upgradeContent for the error below.
      TextView upgradeContent = ViewBindings.findChildViewById(rootView, id);
      if (upgradeContent == null) {
        break missingId;
      }

      return new FragmentUpgradeCmsBinding((ConstraintLayout) rootView, navBar, upgradeContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix plus the resource name, so the log shows which layout child
    // was absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
