/*
 * Wraps the tc_history_chart_land layout with the same seven fields, types and lookup order as
 * TcHistoryChartBinding, differing only in the layout resource it inflates. A layout used through
 * this class must therefore carry the chartTitle, chartWrapper, closeBtn, emptyBlock,
 * lineChartView, root_layout and tabContainer ids on views of matching types below a
 * ConstraintLayout root. bind either returns a complete binding or throws, naming the first absent
 * id.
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

public final class TcHistoryChartLandBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView chartTitle;

    @NonNull
    public final LinearLayout chartWrapper;

    @NonNull
    public final ImageView closeBtn;

    /**
     * Must be an Empty or subclass instance; another view type under this id makes bind throw
     * ClassCastException rather than the missing-view error.
     */
    @NonNull
    public final Empty emptyBlock;

    @NonNull
    public final LineChartView lineChartView;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TabLayoutContainer tabContainer;

    private TcHistoryChartLandBinding(@NonNull ConstraintLayout rootView, @NonNull TextView chartTitle,
            @NonNull LinearLayout chartWrapper, @NonNull ImageView closeBtn, @NonNull Empty emptyBlock,
            @NonNull LineChartView lineChartView, @NonNull ConstraintLayout rootLayout,
            @NonNull TabLayoutContainer tabContainer) {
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
        // Returns the ConstraintLayout that bind received, not the rootLayout child.
        return rootView;
    }

    @NonNull
    public static TcHistoryChartLandBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TcHistoryChartLandBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Only this resource differs from TcHistoryChartBinding.inflate; parent shapes layout
        // params, and addView below needs it non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.tc_history_chart_land, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TcHistoryChartLandBinding bind(@NonNull View rootView) {
        // Any missing child breaks out with its id, which is reported below.
        int id;
        // Each id is stored before its lookup, so on a break id names the child that failed; with
        // chartWrapper and lineChartView both absent, chartWrapper is reported.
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

            // The lookup starts at the root's children, so this finds a descendant, never the root
            // itself, and rootLayout is a different view from the one getRoot returns.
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

            // The root must be a ConstraintLayout, or this cast throws ClassCastException after
            // every child lookup has already succeeded.
            return new TcHistoryChartLandBinding((ConstraintLayout) rootView, chartTitle, chartWrapper, closeBtn,
                    emptyBlock, lineChartView, rootLayout, tabContainer);
        }
        // Reached only by a break; getResourceName turns the stored id into its full resource name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
