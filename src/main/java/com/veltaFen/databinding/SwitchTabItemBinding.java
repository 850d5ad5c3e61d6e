/*
 * Wraps the switch_tab_item layout, a LinearLayout root with an icon, a label and an underline
 * view, so they are available as final fields. inflate creates the tree and passes it to bind,
 * which checks the three children in order and throws, naming the first one missing.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class SwitchTabItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout tabContainer;

    @NonNull
    public final ImageView tabIcon;

    @NonNull
    public final TextView tabText;

    @NonNull
    public final View underline;

    private SwitchTabItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout tabContainer,
            @NonNull ImageView tabIcon, @NonNull TextView tabText, @NonNull View underline) {
        this.rootView = rootView;
        this.tabContainer = tabContainer;
        this.tabIcon = tabIcon;
        this.tabText = tabText;
        this.underline = underline;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SwitchTabItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SwitchTabItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // With attachToParent true, parent must be non-null, because the view is added by the
        // addView call below rather than by the inflater.
        View root = inflater.inflate(R.layout.switch_tab_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SwitchTabItemBinding bind(@NonNull View rootView) {
        // Any missing child breaks out with its id, which is reported below.
        int id;
        // Since the root needs no lookup, id is first set at tabIcon; if tabIcon and underline are
        // both missing, tabIcon is the one reported.
        missingId: {
            // tabContainer is the root itself, not a looked-up child, so it is the same object
            // getRoot returns and can never be reported missing; a root that is not a LinearLayout
            // throws ClassCastException here.
            LinearLayout tabContainer = (LinearLayout) rootView;

            id = R.id.tabIcon;
            ImageView tabIcon = ViewBindings.findChildViewById(rootView, id);
            if (tabIcon == null) {
                break missingId;
            }

            id = R.id.tabText;
            TextView tabText = ViewBindings.findChildViewById(rootView, id);
            if (tabText == null) {
                break missingId;
            }

            id = R.id.underline;
            View underline = ViewBindings.findChildViewById(rootView, id);
            if (underline == null) {
                break missingId;
            }

            return new SwitchTabItemBinding((LinearLayout) rootView, tabContainer, tabIcon, tabText, underline);
        }
        // Reached only through a break, when id holds the first of tabIcon, tabText and underline
        // not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
