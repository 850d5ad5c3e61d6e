/*
 * Binds the welcome_region_fragment layout, finding a search wrapper, an empty-result text, the
 * region RecyclerView and two included layouts, each of which is bound through its own binding
 * class. inflate builds the tree and delegates to bind, which checks the ids in a fixed order and
 * throws a NullPointerException naming the first one that is missing.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class WelcomeRegionFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Binding for the included search layout; its views are reached through this object rather than
   * directly.
   */
  @NonNull
  public final CommonEditSearchBinding commeEditSearch;

  @NonNull
  public final LinearLayout commeEditSearchWrapper;

  @NonNull
  public final TextView emptySearchResultDesc;

  @NonNull
  public final RecyclerView regionList;

  /**
   * Nested header binding; its indicator views and nav bar come from
   * WelcomePageHeaderBinding.bind.
   */
  @NonNull
  public final WelcomePageHeaderBinding welcomePageHeader;

  /**
   * Private, so instances come only from bind, once every view and nested binding exists.
   */
  private WelcomeRegionFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonEditSearchBinding commeEditSearch,
      @NonNull LinearLayout commeEditSearchWrapper, @NonNull TextView emptySearchResultDesc,
      @NonNull RecyclerView regionList, @NonNull WelcomePageHeaderBinding welcomePageHeader) {
    this.rootView = rootView;
    this.commeEditSearch = commeEditSearch;
    this.commeEditSearchWrapper = commeEditSearchWrapper;
    this.emptySearchResultDesc = emptySearchResultDesc;
    this.regionList = regionList;
    this.welcomePageHeader = welcomePageHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeRegionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeRegionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.welcome_region_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeRegionFragmentBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the shared "missing view" error with the failing id.
    int id;
    missingId: {
      id = R.id.commeEditSearch;
      View commeEditSearch = ViewBindings.findChildViewById(rootView, id);
      if (commeEditSearch == null) {
        break missingId;
      }
      // Bound as soon as it is found, so an error from the nested bind surfaces before the later
      // ids here are checked.
      CommonEditSearchBinding binding_commeEditSearch = CommonEditSearchBinding.bind(commeEditSearch);

      id = R.id.commeEditSearchWrapper;
      LinearLayout commeEditSearchWrapper = ViewBindings.findChildViewById(rootView, id);
      if (commeEditSearchWrapper == null) {
        break missingId;
      }

      id = R.id.emptySearchResultDesc;
      TextView emptySearchResultDesc = ViewBindings.findChildViewById(rootView, id);
      if (emptySearchResultDesc == null) {
        break missingId;
      }

      id = R.id.regionList;
      RecyclerView regionList = ViewBindings.findChildViewById(rootView, id);
      if (regionList == null) {
        break missingId;
      }

      id = R.id.welcomePageHeader;
      View welcomePageHeader = ViewBindings.findChildViewById(rootView, id);
      if (welcomePageHeader == null) {
        break missingId;
      }
      // WelcomePageHeaderBinding.bind casts this view to ConstraintLayout and throws its own
      // NullPointerException for a missing indicator or nav bar view, ahead of this method's error
      // path.
      WelcomePageHeaderBinding binding_welcomePageHeader = WelcomePageHeaderBinding.bind(welcomePageHeader);

      // Reached only after all five lookups succeed; the cast requires a ConstraintLayout root.
      return new WelcomeRegionFragmentBinding((ConstraintLayout) rootView, binding_commeEditSearch,
          commeEditSearchWrapper, emptySearchResultDesc, regionList, binding_welcomePageHeader);
    }
    // Names the id of the first lookup that failed, in the order checked above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
