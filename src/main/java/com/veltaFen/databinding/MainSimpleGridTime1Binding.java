/*
 * Binds the main_simple_grid_time_1 layout, a ConstraintLayout root with hour, minute and period
 * TextViews, into one object whose public fields point at those views. Both inflate overloads
 * build the tree and pass it to bind. bind can also be used on its own for a tree inflated
 * elsewhere, and it throws as soon as any of the three ids is absent.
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

public final class MainSimpleGridTime1Binding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView hourText;

    @NonNull
    public final TextView minuteText;

    @NonNull
    public final TextView periodText;

    private MainSimpleGridTime1Binding(@NonNull ConstraintLayout rootView, @NonNull TextView hourText,
                                       @NonNull TextView minuteText, @NonNull TextView periodText) {
        this.rootView = rootView;
        this.hourText = hourText;
        this.minuteText = minuteText;
        this.periodText = periodText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainSimpleGridTime1Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainSimpleGridTime1Binding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach false, so the parent only supplies layout params. When
        // attachToParent is true, addView attaches the root, which needs a non-null parent.
        View root = inflater.inflate(R.layout.main_simple_grid_time_1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainSimpleGridTime1Binding bind(@NonNull View rootView) {
        // Holds the id being searched. On an early break it names the missing view, checked in the
        // order hourText, minuteText, periodText.
        int id;
        missingId:
        {
            id = R.id.hourText;
            TextView hourText = ViewBindings.findChildViewById(rootView, id);
            if (hourText == null) {
                break missingId;
            }

            id = R.id.minuteText;
            TextView minuteText = ViewBindings.findChildViewById(rootView, id);
            if (minuteText == null) {
                break missingId;
            }

            id = R.id.periodText;
            TextView periodText = ViewBindings.findChildViewById(rootView, id);
            if (periodText == null) {
                break missingId;
            }

            // The root must itself be a ConstraintLayout, or this cast throws ClassCastException.
            return new MainSimpleGridTime1Binding((ConstraintLayout) rootView, hourText, minuteText, periodText);
        }
        // For example, a missing minuteText gives a message ending in id/minuteText, because
        // getResourceName returns the package:type/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
