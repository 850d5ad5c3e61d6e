/*
 * Holds typed references to the views of the fragment_tab_chart layout, whose root is a
 * LinearLayout. Either inflate overload builds that layout and hands its root to bind. bind looks
 * up each required child by id, wraps the included page header in its own PageHeaderBinding, and
 * then calls the private constructor. If any child is absent, bind stops at the first one and
 * throws, so a binding with some views unset is never returned.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.Empty;
import com.galrenex.nspanelpro.ui.layout.TabLayoutContainer;
import com.veltaFen.R;

public final class FragmentTabChartBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind fills it by casting the view it is given to LinearLayout, so a root
   * of any other type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout chartContainer;

  @NonNull
  public final TextView chartTitle;

  /**
   * Holds the binding for an included header layout rather than a raw view, so the header's
   * children are reached through this object's own fields.
   */
  @NonNull
  public final PageHeaderBinding detailSecondPage;

  @NonNull
  public final Empty emptyBlock;

  @NonNull
  public final TabLayoutContainer tabContainer;

  private FragmentTabChartBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout chartContainer, @NonNull TextView chartTitle,
      @NonNull PageHeaderBinding detailSecondPage, @NonNull Empty emptyBlock,
      @NonNull TabLayoutContainer tabContainer) {
    this.rootView = rootView;
    this.chartContainer = chartContainer;
    this.chartTitle = chartTitle;
    this.detailSecondPage = detailSecondPage;
    this.emptyBlock = emptyBlock;
    this.tabContainer = tabContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabChartBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): there is no parent, so the root gets no
    // parent-derived layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with a fixed false lets the inflater build layout params from parent without
    // attaching the view. Attaching is done below, so bind always receives the layout's own root
    // and not the parent.
    View root = inflater.inflate(R.layout.fragment_tab_chart, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabChartBinding bind(@NonNull View rootView) {
    // Set before each lookup. When a lookup fails and the labeled block is left, id names the
    // first missing view, and the views after it are never searched.
    int id;
    missingId: {
      id = R.id.chartContainer;
      FrameLayout chartContainer = ViewBindings.findChildViewById(rootView, id);
      if (chartContainer == null) {
        break missingId;
      }

      id = R.id.chartTitle;
      TextView chartTitle = ViewBindings.findChildViewById(rootView, id);
      if (chartTitle == null) {
        break missingId;
      }

      id = R.id.detailSecondPage;
      View detailSecondPage = ViewBindings.findChildViewById(rootView, id);
      if (detailSecondPage == null) {
        break missingId;
      }
      // Wraps the found header view. Any checks on the header's own children happen inside
      // PageHeaderBinding.bind.
      PageHeaderBinding binding_detailSecondPage = PageHeaderBinding.bind(detailSecondPage);

      id = R.id.emptyBlock;
      Empty emptyBlock = ViewBindings.findChildViewById(rootView, id);
      if (emptyBlock == null) {
        break missingId;
      }

      id = R.id.tabContainer;
      TabLayoutContainer tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      return new FragmentTabChartBinding((LinearLayout) rootView, chartContainer, chartTitle,
          binding_detailSecondPage, emptyBlock, tabContainer);
    }
    // Reached only through a break. For example, if emptyBlock is absent, id is R.id.emptyBlock,
    // and the message ends with that id's resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
