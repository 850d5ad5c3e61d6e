/*
 * Binds the main_simple_grid_time_2 layout, whose ConstraintLayout root holds a period TextView
 * and a time TextView, so callers reach both through fields. inflate creates the tree and passes
 * it to bind. bind can also wrap a tree inflated elsewhere, and it rejects one that lacks either
 * id.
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

public final class MainSimpleGridTime2Binding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView periodText;

    @NonNull
    public final TextView timeText;

    /**
     * Private; only bind constructs it, after both lookups have returned non-null.
     */
    private MainSimpleGridTime2Binding(@NonNull ConstraintLayout rootView, @NonNull TextView periodText,
                                       @NonNull TextView timeText) {
        this.rootView = rootView;
        this.periodText = periodText;
        this.timeText = timeText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainSimpleGridTime2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainSimpleGridTime2Binding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only shapes the root's layout params here. Attachment happens through
        // addView, and only when attachToParent is true, which requires parent to be non-null.
        View root = inflater.inflate(R.layout.main_simple_grid_time_2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainSimpleGridTime2Binding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so if periodText is found but timeText is not,
        // the exception names timeText.
        int id;
        missingId:
        {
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

            // Throws ClassCastException instead of the missing-id error if the root is not a
            // ConstraintLayout.
            return new MainSimpleGridTime2Binding((ConstraintLayout) rootView, periodText, timeText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
