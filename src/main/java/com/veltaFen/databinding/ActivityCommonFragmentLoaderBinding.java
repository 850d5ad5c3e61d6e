/*
 * Wraps the activity_common_fragment_loader layout, whose root is a single FrameLayout, and
 * exposes that one view both through getRoot() and as the public container field. inflate builds
 * the view tree and hands it to bind, which needs no child lookups.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.veltaFen.R;

public final class ActivityCommonFragmentLoaderBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Same FrameLayout instance as rootView: bind assigns the root to both fields.
     */
    @NonNull
    public final FrameLayout container;

    private ActivityCommonFragmentLoaderBinding(@NonNull FrameLayout rootView,
                                                @NonNull FrameLayout container) {
        this.rootView = rootView;
        this.container = container;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCommonFragmentLoaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCommonFragmentLoaderBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so the parent only supplies layout params; when attachToParent is
        // true, parent must be non-null because addView is called on it.
        View root = inflater.inflate(R.layout.activity_common_fragment_loader, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCommonFragmentLoaderBinding bind(@NonNull View rootView) {
        // Without this check, casting null succeeds and a binding holding null views would be
        // returned.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        FrameLayout container = (FrameLayout) rootView;

        return new ActivityCommonFragmentLoaderBinding((FrameLayout) rootView, container);
    }
}
