/*
 * Wraps the switch_simple_card layout, whose root is a MaterialCardView, in an object with one
 * final field per required child: a progress bar, a linear layout, an image, two text views and a
 * nested DetailIconBinding. Both inflate overloads end in bind, which finds each child by id once,
 * so callers can then reach views through fields instead of repeated searches. bind either returns
 * a binding with every field set or throws, naming the first absent id.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;
import com.google.android.material.card.MaterialCardView;

public final class SwitchSimpleCardBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final ProgressBar cardLoading;

    @NonNull
    public final LinearLayout deviceLayout;

    /**
     * Holds a nested binding over the included child view, not the view itself.
     */
    @NonNull
    public final DetailIconBinding ivDetail;

    @NonNull
    public final ImageView ivType;

    @NonNull
    public final TextView tvContent;

    @NonNull
    public final TextView tvName;

    private SwitchSimpleCardBinding(@NonNull MaterialCardView rootView, @NonNull ProgressBar cardLoading,
            @NonNull LinearLayout deviceLayout, @NonNull DetailIconBinding ivDetail, @NonNull ImageView ivType,
            @NonNull TextView tvContent, @NonNull TextView tvName) {
        this.rootView = rootView;
        this.cardLoading = cardLoading;
        this.deviceLayout = deviceLayout;
        this.ivDetail = ivDetail;
        this.ivType = ivType;
        this.tvContent = tvContent;
        this.tvName = tvName;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static SwitchSimpleCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SwitchSimpleCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent lets the inflater build matching layout params while the view stays
        // detached until addView; with attachToParent true, parent must be non-null or that call
        // throws NullPointerException.
        View root = inflater.inflate(R.layout.switch_simple_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SwitchSimpleCardBinding bind(@NonNull View rootView) {
        // Any missing child breaks out with its id, which is reported below.
        int id;
        // id is set before each lookup, so after a break it still holds the failing id; lookups
        // run in field order, so with cardLoading and tvName both absent only cardLoading is
        // named.
        missingId: {
            id = R.id.cardLoading;
            ProgressBar cardLoading = ViewBindings.findChildViewById(rootView, id);
            if (cardLoading == null) {
                break missingId;
            }

            id = R.id.deviceLayout;
            LinearLayout deviceLayout = ViewBindings.findChildViewById(rootView, id);
            if (deviceLayout == null) {
                break missingId;
            }

            id = R.id.ivDetail;
            View ivDetail = ViewBindings.findChildViewById(rootView, id);
            if (ivDetail == null) {
                break missingId;
            }
            // Wrapping right after the lookup means an exception from DetailIconBinding.bind
            // surfaces before ivType, tvContent and tvName are checked.
            DetailIconBinding binding_ivDetail = DetailIconBinding.bind(ivDetail);

            id = R.id.ivType;
            ImageView ivType = ViewBindings.findChildViewById(rootView, id);
            if (ivType == null) {
                break missingId;
            }

            id = R.id.tvContent;
            TextView tvContent = ViewBindings.findChildViewById(rootView, id);
            if (tvContent == null) {
                break missingId;
            }

            id = R.id.tvName;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            // The cast assumes the layout root is a MaterialCardView; another root type throws
            // ClassCastException even when all children exist.
            return new SwitchSimpleCardBinding((MaterialCardView) rootView, cardLoading, deviceLayout,
                    binding_ivDetail, ivType, tvContent, tvName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
