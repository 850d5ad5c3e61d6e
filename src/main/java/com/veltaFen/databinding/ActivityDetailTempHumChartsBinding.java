/*
 * Binds the activity_detail_temp_hum_charts layout, whose root is a LinearLayout, to seven typed
 * view fields. inflate builds the layout and hands its root to bind. bind resolves each child id
 * in turn and either returns a fully populated instance or throws a NullPointerException naming
 * the first id it could not find.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.galrenex.nspanelpro.ui.layout.Empty;
import com.galrenex.nspanelpro.ui.layout.LineChartView;
import com.galrenex.nspanelpro.ui.layout.TabLayoutContainer;
import com.veltaFen.R;

public final class ActivityDetailTempHumChartsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView chartTitle;

  @NonNull
  public final LinearLayout chartWrapper;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final Empty emptyBlock;

  @NonNull
  public final LineChartView lineChartView;

  @NonNull
  public final TabLayoutContainer tabContainer;

  @NonNull
  public final LinearLayout wrapper;

  /**
   * Private, so every instance comes from bind with all seven views already found.
   */
  private ActivityDetailTempHumChartsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView chartTitle, @NonNull LinearLayout chartWrapper,
      @NonNull DetailHeaderView detailHeaderView, @NonNull Empty emptyBlock,
      @NonNull LineChartView lineChartView, @NonNull TabLayoutContainer tabContainer,
      @NonNull LinearLayout wrapper) {
    this.rootView = rootView;
    this.chartTitle = chartTitle;
    this.chartWrapper = chartWrapper;
    this.detailHeaderView = detailHeaderView;
    this.emptyBlock = emptyBlock;
    this.lineChartView = lineChartView;
    this.tabContainer = tabContainer;
    this.wrapper = wrapper;
  }

  /**
   * Returns the LinearLayout that bind cast its argument to, not a copy.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailTempHumChartsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false; the root then gets no layout params from any
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailTempHumChartsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here, and the view is added on its own below, so bind
    // receives the layout root and not parent; attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_detail_temp_hum_charts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks chartTitle first and wrapper last. For example, a root missing both emptyBlock and
   * wrapper is reported as emptyBlock, because the break happens at the fourth lookup before
   * wrapper is tried.
   */
  @NonNull
  public static ActivityDetailTempHumChartsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.chartTitle;
      TextView chartTitle = ViewBindings.findChildViewById(rootView, id);
      if (chartTitle == null) {
        break missingId;
      }

      id = R.id.chartWrapper;
      LinearLayout chartWrapper = ViewBindings.findChildViewById(rootView, id);
      if (chartWrapper == null) {
        break missingId;
      }

      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.emptyBlock;
      Empty emptyBlock = ViewBindings.findChildViewById(rootView, id);
      if (emptyBlock == null) {
        break missingId;
      }

      id = R.id.lineChartView;
      LineChartView lineChartView = ViewBindings.findChildViewById(rootView, id);
      if (lineChartView == null) {
        break missingId;
      }

      id = R.id.tabContainer;
      TabLayoutContainer tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.id.wrapper;
      LinearLayout wrapper = ViewBindings.findChildViewById(rootView, id);
      if (wrapper == null) {
        break missingId;
      }

      // The LinearLayout cast comes only after every lookup has passed; a root of another class
      // throws ClassCastException here rather than the missing-view exception.
      return new ActivityDetailTempHumChartsBinding((LinearLayout) rootView, chartTitle,
          chartWrapper, detailHeaderView, emptyBlock, lineChartView, tabContainer, wrapper);
    }
    // Converts the id held at the break into its resource name so the message is readable; an id
    // unknown to these resources throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
