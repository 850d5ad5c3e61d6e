/*
 * Gives typed access to the portrait history-chart layout. inflate builds the view tree from the
 * layout resource, adds it to a parent if asked, and passes the root to bind. bind looks up seven
 * child views by id, one by one, and only when all seven are found does it call the private
 * constructor, which stores them in final fields. A layout missing any of the seven ids makes bind
 * throw, so a binding never holds a null view.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.Empty;
import com.galrenex.nspanelpro.ui.layout.LineChartView;
import com.galrenex.nspanelpro.ui.layout.TabLayoutContainer;
import com.veltaFen.R;

public final class TcHistoryChartPortraitBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView chartTitle;

  @NonNull
  public final LinearLayout chartWrapper;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final Empty emptyBlock;

  @NonNull
  public final LineChartView lineChartView;

  /**
   * A second ConstraintLayout, found by id below the root; it is a different object from the one
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TabLayoutContainer tabContainer;

  private TcHistoryChartPortraitBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView chartTitle, @NonNull LinearLayout chartWrapper,
      @NonNull ImageView closeBtn, @NonNull Empty emptyBlock, @NonNull LineChartView lineChartView,
      @NonNull ConstraintLayout rootLayout, @NonNull TabLayoutContainer tabContainer) {
    this.rootView = rootView;
    this.chartTitle = chartTitle;
    this.chartWrapper = chartWrapper;
    this.closeBtn = closeBtn;
    this.emptyBlock = emptyBlock;
    this.lineChartView = lineChartView;
    this.rootLayout = rootLayout;
    this.tabContainer = tabContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TcHistoryChartPortraitBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and stays detached
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TcHistoryChartPortraitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that suit it. Attaching is
    // always left false here and done below by addView, so bind gets the same root either way.
    // attachToParent true needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.tc_history_chart_portrait, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TcHistoryChartPortraitBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Views are checked in a fixed order, so the exception names the first missing one in that
    // order; with both closeBtn and tabContainer absent, it reports closeBtn.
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

      id = R.id.closeBtn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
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

      id = R.id.root_layout;
      ConstraintLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.tabContainer;
      TabLayoutContainer tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a ConstraintLayout; any other root type
      // fails here with a ClassCastException after all seven lookups succeed.
      return new TcHistoryChartPortraitBinding((ConstraintLayout) rootView, chartTitle, chartWrapper,
          closeBtn, emptyBlock, lineChartView, rootLayout, tabContainer);
    }
    // Turns the number in id into its resource name, so the message shows a readable id name
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
