/*
 * Wraps the tc_history_chart layout, rooted in a ConstraintLayout, as final fields. These fields
 * cover its title text, chart wrapper and close image, plus views typed Empty, LineChartView and
 * TabLayoutContainer from the imported ui.layout package. Both inflate overloads end in bind,
 * which finds the seven children by id in a fixed order. bind returns a binding only when all are
 * present and of the declared types; a missing one makes it throw, naming the first absent id.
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

public final class TcHistoryChartBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView chartTitle;

    @NonNull
    public final LinearLayout chartWrapper;

    @NonNull
    public final ImageView closeBtn;

    /**
     * The field type comes from the imported class, so the view with this id must be an Empty or a
     * subclass, or the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final Empty emptyBlock;

    @NonNull
    public final LineChartView lineChartView;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TabLayoutContainer tabContainer;

    private TcHistoryChartBinding(@NonNull ConstraintLayout rootView, @NonNull TextView chartTitle,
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
        return rootView;
    }

    @NonNull
    public static TcHistoryChartBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TcHistoryChartBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent only shapes layout params; attachment happens in addView below, which
        // needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.tc_history_chart, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TcHistoryChartBinding bind(@NonNull View rootView) {
        // Any missing child breaks out with its id, which is reported below.
        int id;
        // id holds the value being tried, so after a break it names the failure; with both
        // closeBtn and tabContainer absent, closeBtn is reported because it is checked first.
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

            // The search starts at the root's children, so a root_layout id on the root view
            // itself would not satisfy it; this field and getRoot therefore refer to different
            // views.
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

            // Arguments follow the constructor's positional order; the cast requires a
            // ConstraintLayout root or throws ClassCastException.
            return new TcHistoryChartBinding((ConstraintLayout) rootView, chartTitle, chartWrapper, closeBtn,
                    emptyBlock, lineChartView, rootLayout, tabContainer);
        }
        // Runs only after a break and converts the numeric id into its resource name for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
