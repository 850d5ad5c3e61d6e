/*
 * Binds the activity_device_chart layout, rooted at a ConstraintLayout, to seven typed child
 * fields. Creation runs from inflate into bind, or bind runs alone on an existing tree. bind
 * checks each ID in turn and returns a holder only when all seven are present; otherwise it
 * throws, naming the first one missing.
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

import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.galrenex.nspanelpro.ui.layout.LineChartView;
import com.veltaFen.R;

/**
 * The chart views and the emptyBlock, noDataImage and noDataText views are all required, so the
 * layout must contain all of them at once, and bind throws if any is absent.
 */
public final class ActivityDeviceChartBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView chartTitle;

  @NonNull
  public final LinearLayout chartWrapper;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final LinearLayout emptyBlock;

  @NonNull
  public final LineChartView lineChartView;

  @NonNull
  public final ImageView noDataImage;

  @NonNull
  public final TextView noDataText;

  private ActivityDeviceChartBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView chartTitle, @NonNull LinearLayout chartWrapper,
      @NonNull DetailHeaderView detailHeaderView, @NonNull LinearLayout emptyBlock,
      @NonNull LineChartView lineChartView, @NonNull ImageView noDataImage,
      @NonNull TextView noDataText) {
    this.rootView = rootView;
    this.chartTitle = chartTitle;
    this.chartWrapper = chartWrapper;
    this.detailHeaderView = detailHeaderView;
    this.emptyBlock = emptyBlock;
    this.lineChartView = lineChartView;
    this.noDataImage = noDataImage;
    this.noDataText = noDataText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceChartBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the root is inflated without container
    // LayoutParams and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so that inflate returns the layout root rather than the parent,
    // which bind then searches. The parent, when given, only supplies LayoutParams.
    View root = inflater.inflate(R.layout.activity_device_chart, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceChartBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // With chartWrapper and noDataText both missing, the block exits at chartWrapper, the second
      // lookup, and noDataText is never searched.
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
      LinearLayout emptyBlock = ViewBindings.findChildViewById(rootView, id);
      if (emptyBlock == null) {
        break missingId;
      }

      id = R.id.lineChartView;
      LineChartView lineChartView = ViewBindings.findChildViewById(rootView, id);
      if (lineChartView == null) {
        break missingId;
      }

      id = R.id.noDataImage;
      ImageView noDataImage = ViewBindings.findChildViewById(rootView, id);
      if (noDataImage == null) {
        break missingId;
      }

      id = R.id.noDataText;
      TextView noDataText = ViewBindings.findChildViewById(rootView, id);
      if (noDataText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after all
      // seven lookups have succeeded.
      return new ActivityDeviceChartBinding((ConstraintLayout) rootView, chartTitle, chartWrapper,
          detailHeaderView, emptyBlock, lineChartView, noDataImage, noDataText);
    }
    // getResourceName maps the failed id to a package:id/entry name, which is appended to the
    // message of the NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
