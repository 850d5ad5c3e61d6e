/*
 * Binds the main_simple_grid_time_3 layout, a ConstraintLayout root with date, period and time
 * TextViews, exposing each through a final public field. The inflate overloads inflate the layout
 * resource and funnel into bind, which finds the three children by id. bind throws as soon as any
 * child is absent, so a returned binding always has all three references.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class MainSimpleGridTime3Binding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final TextView periodText;

    @NonNull
    public final TextView timeText;

    /**
     * Private; the static factories are the only way in, and they pass only non-null views.
     */
    private MainSimpleGridTime3Binding(@NonNull ConstraintLayout rootView, @NonNull TextView dateText,
                                       @NonNull TextView periodText, @NonNull TextView timeText) {
        this.rootView = rootView;
        this.dateText = dateText;
        this.periodText = periodText;
        this.timeText = timeText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainSimpleGridTime3Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainSimpleGridTime3Binding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent lets the inflater derive the root's layout params, but the root is
        // attached only by addView below. That step needs a non-null parent whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.main_simple_grid_time_3, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainSimpleGridTime3Binding bind(@NonNull View rootView) {
        // Updated before each search so the error after the block names the exact view not found.
        // The checks run dateText, then periodText, then timeText.
        int id;
        missingId:
        {
            id = R.id.dateText;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.periodText;
            TextView periodText = ViewBindings.findChildViewById(rootView, id);
            if (periodText == null) {
                break missingId;
            }

            id = R.id.timeText;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            // Only reached when every lookup succeeded; the cast also requires the root to be a
            // ConstraintLayout.
            return new MainSimpleGridTime3Binding((ConstraintLayout) rootView, dateText, periodText, timeText);
        }
        // A missing dateText, for instance, is reported with a message ending in id/dateText, the
        // entry part of the package:type/entry name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
