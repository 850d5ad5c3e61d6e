/*
 * Collects typed references to the views of the page_energy layout. The inflate overloads build
 * the tree and pass its root to bind. bind searches for eight children by ID in a fixed order and
 * throws a NullPointerException naming the first one absent. container is the root FrameLayout
 * itself rather than a found child, so it and getRoot refer to one view. The class holds no state
 * beyond these final references.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.ColumnChartView;
import com.galrenex.nspanelpro.ui.layout.Empty;
import com.veltaFen.R;

/**
 * Contains references to the active views in the given layout. This allows
 * direct class-safe access to methods of each view without having to search
 * them using findViewById method calls.
 */
public final class PageEnergyBinding implements ViewBinding {
  /**
   * This field contains the root view of the inflated layout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ColumnChartView columnChart;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LinearLayout contentBlock;

  @NonNull
  public final Empty emptyBlock;

  @NonNull
  public final RelativeLayout listBlock;

  @NonNull
  public final ImageView listIcon;

  @NonNull
  public final TextView name;

  @NonNull
  public final RelativeLayout pageBlock;

  @NonNull
  public final TextView total;

  /**
   * Reached only from bind with every argument non-null. listBlock and pageBlock are both
   * RelativeLayout, and name and total are both TextView, so swapped arguments would still
   * compile; bind passes them in field order.
   */
  private PageEnergyBinding(@NonNull FrameLayout rootView,
      @NonNull ColumnChartView columnChart, @NonNull FrameLayout container,
      @NonNull LinearLayout contentBlock, @NonNull Empty emptyBlock,
      @NonNull RelativeLayout listBlock, @NonNull ImageView listIcon, @NonNull TextView name,
      @NonNull RelativeLayout pageBlock, @NonNull TextView total) {
    this.rootView = rootView;
    this.columnChart = columnChart;
    this.container = container;
    this.contentBlock = contentBlock;
    this.emptyBlock = emptyBlock;
    this.listBlock = listBlock;
    this.listIcon = listIcon;
    this.name = name;
    this.pageBlock = pageBlock;
    this.total = total;
  }

  /**
   * This method returns the root view of the inflated layout.
   */
  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageEnergyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageEnergyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, the inflater returns the layout root itself, which bind needs; passing
    // true would return parent instead.
    @NonNull View root = inflater.inflate(R.layout.page_energy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageEnergyBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the ID that was not found.
    int id;
    // Lookups run in the order columnChart, contentBlock, emptyBlock, listBlock, listIcon, name,
    // pageBlock, total. A missing view breaks out with id set to it, so if listIcon and name are
    // both absent, the message names listIcon.
    missingId: {
      id = R.id.columnChart;
      ColumnChartView columnChart = ViewBindings.findChildViewById(rootView, id);
      if (columnChart == null) {
        break missingId;
      }

      // Taken by cast because the child search never matches the root. id keeps columnChart's ID
      // here, and a root that is not a FrameLayout throws ClassCastException.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.contentBlock;
      LinearLayout contentBlock = ViewBindings.findChildViewById(rootView, id);
      if (contentBlock == null) {
        break missingId;
      }

      id = R.id.emptyBlock;
      Empty emptyBlock = ViewBindings.findChildViewById(rootView, id);
      if (emptyBlock == null) {
        break missingId;
      }

      id = R.id.listBlock;
      RelativeLayout listBlock = ViewBindings.findChildViewById(rootView, id);
      if (listBlock == null) {
        break missingId;
      }

      id = R.id.listIcon;
      ImageView listIcon = ViewBindings.findChildViewById(rootView, id);
      if (listIcon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.pageBlock;
      RelativeLayout pageBlock = ViewBindings.findChildViewById(rootView, id);
      if (pageBlock == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      return new PageEnergyBinding((FrameLayout) rootView, columnChart, container, contentBlock,
          emptyBlock, listBlock, listIcon, name, pageBlock, total);
    }
    // The resource name of the failed ID, in package:id/name form, becomes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
