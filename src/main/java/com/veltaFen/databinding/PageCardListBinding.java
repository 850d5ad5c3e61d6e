package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
public final class PageCardListBinding implements ViewBinding {
  /**
   * This field contains the root view of the inflated layout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final Empty emptyScreen;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final StatusBar statusBar;

  private PageCardListBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull Empty emptyScreen, @NonNull RecyclerView rvList, @NonNull StatusBar statusBar) {
    this.rootView = rootView;
    this.container = container;
    this.emptyScreen = emptyScreen;
    this.rvList = rvList;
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
  public static PageCardListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageCardListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that bind gets the page_card_list root; otherwise the root would be
    // the parent.
    @NonNull View root = inflater.inflate(R.layout.page_card_list, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageCardListBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the ID that was not found.
    int id;
    // id is assigned before each lookup, so a break leaves it naming the view that was missing.
    missingId: {
      // container is the root, so it comes before any lookup and fails only as a
      // ClassCastException if the root is not a LinearLayout.
      LinearLayout container = (LinearLayout) rootView;

      // The Java names differ from the resource IDs, for example empty_screen maps to emptyScreen
      // and rv_list maps to rvList.
      id = R.id.empty_screen;
      Empty emptyScreen = ViewBindings.findChildViewById(rootView, id);
      if (emptyScreen == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.statusBar;
      StatusBar statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      // The root is passed twice, once as the root view and once as container, so both fields
      // refer to the same object.
      return new PageCardListBinding((LinearLayout) rootView, container, emptyScreen, rvList,
          statusBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throws on the first absent view; later views are never looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
