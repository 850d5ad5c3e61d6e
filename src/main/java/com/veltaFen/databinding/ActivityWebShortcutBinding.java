/*
 * Binds the ten child views of the activity_web_shortcut layout to typed public fields, so callers
 * can use them without looking each one up again. Callers either use one of the inflate overloads,
 * which both end in bind, or pass a root they have already inflated straight to bind. bind looks
 * up each id in a fixed order and builds the object only when every lookup succeeds, so no public
 * field is null on a returned instance; otherwise it throws, naming the first id it could not
 * find.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class ActivityWebShortcutBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same object that bind received, cast
   * to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView autoSearch;

  @NonNull
  public final MaterialButton btnAdd;

  @NonNull
  public final ConstraintLayout emptyContainer;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final RecyclerView rvWebShortcuts;

  @NonNull
  public final ImageView switchDiscovery;

  @NonNull
  public final TextView tvAddedTitle;

  @NonNull
  public final TextView tvAutoDiscovery;

  @NonNull
  public final TextView tvDescription;

  /**
   * Private, so instances come only from bind, which has already rejected a null for each view
   * before calling it.
   */
  private ActivityWebShortcutBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView autoSearch, @NonNull MaterialButton btnAdd,
      @NonNull ConstraintLayout emptyContainer, @NonNull ImageView emptyImage,
      @NonNull CustomNavBar navBar, @NonNull RecyclerView rvWebShortcuts,
      @NonNull ImageView switchDiscovery, @NonNull TextView tvAddedTitle,
      @NonNull TextView tvAutoDiscovery, @NonNull TextView tvDescription) {
    this.rootView = rootView;
    this.autoSearch = autoSearch;
    this.btnAdd = btnAdd;
    this.emptyContainer = emptyContainer;
    this.emptyImage = emptyImage;
    this.navBar = navBar;
    this.rvWebShortcuts = rvWebShortcuts;
    this.switchDiscovery = switchDiscovery;
    this.tvAddedTitle = tvAddedTitle;
    this.tvAutoDiscovery = tvAutoDiscovery;
    this.tvDescription = tvDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebShortcutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the inflated root gets no layout params from a container
    // and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebShortcutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always asks the inflater not to attach, because attaching would make it return the parent
    // instead of the layout's root; a non-null parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.activity_web_shortcut, parent, false);
    // With attachToParent true the parent must be non-null, since addView is then called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebShortcutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in a fixed order, so if both btnAdd and navBar are missing, id still holds
    // R.id.btnAdd when the block is left and only btnAdd is named in the error.
    missingId: {
      id = R.id.autoSearch;
      MaterialCardView autoSearch = ViewBindings.findChildViewById(rootView, id);
      if (autoSearch == null) {
        break missingId;
      }

      id = R.id.btnAdd;
      MaterialButton btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.emptyContainer;
      ConstraintLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyContainer == null) {
        break missingId;
      }

      id = R.id.emptyImage;
      ImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.rvWebShortcuts;
      RecyclerView rvWebShortcuts = ViewBindings.findChildViewById(rootView, id);
      if (rvWebShortcuts == null) {
        break missingId;
      }

      id = R.id.switchDiscovery;
      ImageView switchDiscovery = ViewBindings.findChildViewById(rootView, id);
      if (switchDiscovery == null) {
        break missingId;
      }

      id = R.id.tvAddedTitle;
      TextView tvAddedTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAddedTitle == null) {
        break missingId;
      }

      id = R.id.tvAutoDiscovery;
      TextView tvAutoDiscovery = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoDiscovery == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; the cast expects the layout root to be a
      // ConstraintLayout and throws ClassCastException for any other root type.
      return new ActivityWebShortcutBinding((ConstraintLayout) rootView, autoSearch, btnAdd,
          emptyContainer, emptyImage, navBar, rvWebShortcuts, switchDiscovery, tvAddedTitle,
          tvAutoDiscovery, tvDescription);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry form, so for the example above the message ends in id/btnAdd instead of
    // showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
