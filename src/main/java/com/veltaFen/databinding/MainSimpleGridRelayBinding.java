/*
 * Holds typed references to the views of the main_simple_grid_relay layout: a ConstraintLayout
 * root, a left and a right FrameLayout, and for each side a channel-name TextView, an ImageView
 * and a status TextView. Callers use one of the inflate overloads, which build the view tree and
 * end in bind, or call bind directly on a tree inflated elsewhere. bind looks up each child once,
 * so later access through the public fields needs no further view searches. A layout that lacks
 * any of the eight ids fails inside bind rather than at first use.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class MainSimpleGridRelayBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout relayLeft;

    @NonNull
    public final TextView relayLeftChannelName;

    @NonNull
    public final ImageView relayLeftImage;

    @NonNull
    public final TextView relayLeftStatus;

    @NonNull
    public final FrameLayout relayRight;

    @NonNull
    public final TextView relayRightChannelName;

    @NonNull
    public final ImageView relayRightImage;

    @NonNull
    public final TextView relayRightStatus;

    /**
     * Private, so instances come only from bind, which has already checked every argument for
     * null.
     */
    private MainSimpleGridRelayBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout relayLeft,
                                       @NonNull TextView relayLeftChannelName, @NonNull ImageView relayLeftImage,
                                       @NonNull TextView relayLeftStatus, @NonNull FrameLayout relayRight,
                                       @NonNull TextView relayRightChannelName, @NonNull ImageView relayRightImage,
                                       @NonNull TextView relayRightStatus) {
        this.rootView = rootView;
        this.relayLeft = relayLeft;
        this.relayLeftChannelName = relayLeftChannelName;
        this.relayLeftImage = relayLeftImage;
        this.relayLeftStatus = relayLeftStatus;
        this.relayRight = relayRight;
        this.relayRightChannelName = relayRightChannelName;
        this.relayRightImage = relayRightImage;
        this.relayRightStatus = relayRightStatus;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainSimpleGridRelayBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a parent and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainSimpleGridRelayBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the inflater can build the root's layout params from it, but
        // attaching is left to addView below.
        View root = inflater.inflate(R.layout.main_simple_grid_relay, parent, false);
        // A true attachToParent requires a non-null parent, since addView is then called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainSimpleGridRelayBinding bind(@NonNull View rootView) {
        // Set before each lookup, so an early break leaves the id of the first view not found. The
        // left side is checked before the right, so if relayLeftImage and relayRightStatus are
        // both absent, only relayLeftImage is reported.
        int id;
        missingId:
        {
            id = R.id.relayLeft;
            // findChildViewById searches the root's children, not the root itself.
            FrameLayout relayLeft = ViewBindings.findChildViewById(rootView, id);
            if (relayLeft == null) {
                break missingId;
            }

            id = R.id.relayLeftChannelName;
            TextView relayLeftChannelName = ViewBindings.findChildViewById(rootView, id);
            if (relayLeftChannelName == null) {
                break missingId;
            }

            id = R.id.relayLeftImage;
            ImageView relayLeftImage = ViewBindings.findChildViewById(rootView, id);
            if (relayLeftImage == null) {
                break missingId;
            }

            id = R.id.relayLeftStatus;
            TextView relayLeftStatus = ViewBindings.findChildViewById(rootView, id);
            if (relayLeftStatus == null) {
                break missingId;
            }

            id = R.id.relayRight;
            FrameLayout relayRight = ViewBindings.findChildViewById(rootView, id);
            if (relayRight == null) {
                break missingId;
            }

            id = R.id.relayRightChannelName;
            TextView relayRightChannelName = ViewBindings.findChildViewById(rootView, id);
            if (relayRightChannelName == null) {
                break missingId;
            }

            id = R.id.relayRightImage;
            ImageView relayRightImage = ViewBindings.findChildViewById(rootView, id);
            if (relayRightImage == null) {
                break missingId;
            }

            id = R.id.relayRightStatus;
            TextView relayRightStatus = ViewBindings.findChildViewById(rootView, id);
            if (relayRightStatus == null) {
                break missingId;
            }

            // Reached only when all eight lookups succeed; the cast throws ClassCastException if
            // the root is not a ConstraintLayout.
            return new MainSimpleGridRelayBinding((ConstraintLayout) rootView, relayLeft, relayLeftChannelName,
                    relayLeftImage, relayLeftStatus, relayRight, relayRightChannelName, relayRightImage,
                    relayRightStatus);
        }
        // getResourceName returns the package:type/entry form, so a missing relayRightStatus gives
        // a message ending in id/relayRightStatus.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
