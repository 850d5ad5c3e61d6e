/*
 * Gives typed access to the views of the page_browser layout. inflate creates the tree from the
 * layout, and bind resolves browserListContainer, browserRecyclerView, emptyStateLayout and
 * statusBar beneath the root. If one cannot be found, bind throws a NullPointerException with the
 * resource name of the first missing one. container is not a child lookup but the root
 * LinearLayout itself, so getRoot and container return the same view.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.Empty;
import com.galrenex.nspanelpro.ui.layout.StatusBar;
import com.veltaFen.R;

/**
 * Contains references to the active views in the given layout. This allows
 * direct class-safe access to methods of each view without having to search
 * them using findViewById method calls.
 */
public final class PageBrowserBinding implements ViewBinding {
  /**
   * This field contains the root view of the inflated layout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout browserListContainer;

  @NonNull
  public final RecyclerView browserRecyclerView;

  /**
   * This is the same object as the root view; bind assigns it by cast, not by ID.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final Empty emptyStateLayout;

  @NonNull
  public final StatusBar statusBar;

  private PageBrowserBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout browserListContainer, @NonNull RecyclerView browserRecyclerView,
      @NonNull LinearLayout container, @NonNull Empty emptyStateLayout,
      @NonNull StatusBar statusBar) {
    this.rootView = rootView;
    this.browserListContainer = browserListContainer;
    this.browserRecyclerView = browserRecyclerView;
    this.container = container;
    this.emptyStateLayout = emptyStateLayout;
    this.statusBar = statusBar;
  }

  /**
   * This method returns the root view of the inflated layout.
   */
  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, so the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for LayoutParams, and attaching is done separately. This way bind
    // receives the layout root, which the inflater would not return if attach were true.
    @NonNull View root = inflater.inflate(R.layout.page_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageBrowserBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the ID that was not found.
    int id;
    // id is reassigned before each search, so when a search returns null the break leaves it on
    // that ID. For example, if emptyStateLayout and statusBar are both absent, the message names
    // emptyStateLayout.
    missingId: {
      id = R.id.browserListContainer;
      FrameLayout browserListContainer = ViewBindings.findChildViewById(rootView, id);
      if (browserListContainer == null) {
        break missingId;
      }

      id = R.id.browserRecyclerView;
      RecyclerView browserRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (browserRecyclerView == null) {
        break missingId;
      }

      // No lookup happens here, so id still holds browserRecyclerView's ID. A root that is not a
      // LinearLayout fails with ClassCastException, not with the missing-view error.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.emptyStateLayout;
      Empty emptyStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateLayout == null) {
        break missingId;
      }

      id = R.id.statusBar;
      StatusBar statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      return new PageBrowserBinding((LinearLayout) rootView, browserListContainer,
          browserRecyclerView, container, emptyStateLayout, statusBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
