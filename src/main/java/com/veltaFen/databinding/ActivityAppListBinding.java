/*
 * Connects the activity_app_list layout to typed fields for its empty-state view, list container,
 * navigation bar and RecyclerView. Either inflate overload creates the layout and passes its root
 * to bind. bind resolves every child by id before calling the private constructor, so a returned
 * binding never holds a null view.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.galrenex.nspanelpro.ui.layout.Empty;
import com.veltaFen.R;

public final class ActivityAppListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Empty emptyStateLayout;

  @NonNull
  public final FrameLayout listContainer;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final RecyclerView recyclerView;

  private ActivityAppListBinding(@NonNull ConstraintLayout rootView,
      @NonNull Empty emptyStateLayout, @NonNull FrameLayout listContainer,
      @NonNull CustomNavBar navBar, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.emptyStateLayout = emptyStateLayout;
    this.listContainer = listContainer;
    this.navBar = navBar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching, leaving the caller to place the root.
   */
  @NonNull
  public static ActivityAppListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only while attachToParent is false, since addView is called on it
   * otherwise.
   */
  @NonNull
  public static ActivityAppListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself rather than parent, so bind
    // receives the correct view.
    View root = inflater.inflate(R.layout.activity_app_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks run emptyStateLayout, listContainer, navBar, recyclerView; the first one not found
   * decides the reported id.
   */
  @NonNull
  public static ActivityAppListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.emptyStateLayout;
      Empty emptyStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateLayout == null) {
        break missingId;
      }

      id = R.id.listContainer;
      FrameLayout listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout fails with ClassCastException if the layout's top
      // view has another type.
      return new ActivityAppListBinding((ConstraintLayout) rootView, emptyStateLayout,
          listContainer, navBar, recyclerView);
    }
    // For example, if only navBar is missing, id is R.id.navBar here and its resource name is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
