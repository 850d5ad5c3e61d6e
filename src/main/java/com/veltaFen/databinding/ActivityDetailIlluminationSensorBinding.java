/*
 * Gives typed access to the views of the illumination sensor detail layout. inflate builds the
 * view tree from the layout resource, optionally adds it to a parent, and passes the root to bind.
 * bind looks up each required child by ID, then either returns a binding holding all of them or
 * throws an exception naming the first ID it could not find. The root must be a LinearLayout,
 * because bind casts it to one.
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
import com.veltaFen.R;

public final class ActivityDetailIlluminationSensorBinding implements ViewBinding {
    /**
     * Top of the inflated tree. It is private and reachable only through getRoot, so callers
     * attach the whole hierarchy rather than a single child.
     */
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
    public final LinearLayout wrapper;

    private ActivityDetailIlluminationSensorBinding(@NonNull LinearLayout rootView,
            @NonNull TextView chartTitle, @NonNull LinearLayout chartWrapper,
            @NonNull DetailHeaderView detailHeaderView, @NonNull Empty emptyBlock,
            @NonNull LineChartView lineChartView, @NonNull LinearLayout wrapper) {
        this.rootView = rootView;
        this.chartTitle = chartTitle;
        this.chartWrapper = chartWrapper;
        this.detailHeaderView = detailHeaderView;
        this.emptyBlock = emptyBlock;
        this.lineChartView = lineChartView;
        this.wrapper = wrapper;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDetailIlluminationSensorBinding inflate(
            @NonNull LayoutInflater inflater) {
        // Passes no parent, so layout parameters declared on the resource's root element are not
        // resolved against any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDetailIlluminationSensorBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false and adds the root itself afterwards. The parent
        // is still passed so the root's layout params are generated for it. When attachToParent is
        // true, parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.activity_detail_illumination_sensor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDetailIlluminationSensorBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // id is set before each lookup, so after a break it still holds the ID that failed. For
        // example, if both chartTitle and wrapper are absent, only chartTitle is reported because
        // it is checked first.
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

            id = R.id.wrapper;
            LinearLayout wrapper = ViewBindings.findChildViewById(rootView, id);
            if (wrapper == null) {
                break missingId;
            }

            // Throws ClassCastException if the view given to bind is not a LinearLayout.
            return new ActivityDetailIlluminationSensorBinding((LinearLayout) rootView, chartTitle,
                    chartWrapper, detailHeaderView, emptyBlock, lineChartView, wrapper);
        }
        // Turns the numeric ID into its "package:type/entry" resource name so the message is
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
