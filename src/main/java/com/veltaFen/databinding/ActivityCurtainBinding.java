/*
 * Binds the activity_curtain layout: a ConstraintLayout root holding a DetailHeaderView, a
 * CustomSlider, a plain View named buttonsContainer and three ImageViews. inflate builds the tree
 * from the layout resource and passes it to bind. bind looks up each required child by ID and
 * returns a binding of typed references, or throws if any child is absent. All fields are final
 * and set once, so a binding stays tied to the view tree it was built from.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomSlider;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

public final class ActivityCurtainBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed only as View, so code needing layout-specific methods has to cast it.
     */
    @NonNull
    public final View buttonsContainer;

    @NonNull
    public final CustomSlider customSlider;

    @NonNull
    public final DetailHeaderView detailHeaderView;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final ImageView ivOpen;

    @NonNull
    public final ImageView ivPause;

    private ActivityCurtainBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull View buttonsContainer,
                                   @NonNull CustomSlider customSlider,
                                   @NonNull DetailHeaderView detailHeaderView,
                                   @NonNull ImageView ivClose,
                                   @NonNull ImageView ivOpen,
                                   @NonNull ImageView ivPause) {
        this.rootView = rootView;
        this.buttonsContainer = buttonsContainer;
        this.customSlider = customSlider;
        this.detailHeaderView = detailHeaderView;
        this.ivClose = ivClose;
        this.ivOpen = ivOpen;
        this.ivPause = ivPause;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent, layout params declared on the XML root are not applied and nothing is
     * attached.
     */
    @NonNull
    public static ActivityCurtainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCurtainBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that attaching happens below through addView, which needs a
        // non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.activity_curtain, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up the six children in a fixed order, storing each ID in id just before its lookup.
     * The first lookup that returns null falls out of the nested ifs, so id names that view. For
     * example, if ivOpen is absent, the message names ivOpen and ivPause is never looked up.
     */
    @NonNull
    public static ActivityCurtainBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.buttonsContainer;
            View buttonsContainer = ViewBindings.findChildViewById(rootView, id);
            if (buttonsContainer != null) {
                id = R.id.customSlider;
                CustomSlider customSlider = ViewBindings.findChildViewById(rootView, id);
                if (customSlider != null) {
                    id = R.id.detailHeaderView;
                    DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
                    if (detailHeaderView != null) {
                        id = R.id.ivClose;
                        ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
                        if (ivClose != null) {
                            id = R.id.ivOpen;
                            ImageView ivOpen = ViewBindings.findChildViewById(rootView, id);
                            if (ivOpen != null) {
                                id = R.id.ivPause;
                                ImageView ivPause = ViewBindings.findChildViewById(rootView, id);
                                if (ivPause != null) {
                                    // The cast throws ClassCastException if the root is not a
                                    // ConstraintLayout. Each typed assignment above likewise fails
                                    // if a found view has another class.
                                    return new ActivityCurtainBinding((ConstraintLayout) rootView,
                                            buttonsContainer, customSlider, detailHeaderView,
                                            ivClose, ivOpen, ivPause);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a lookup returned null. getResourceName turns the recorded int ID
        // into its full package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);

    }
}
