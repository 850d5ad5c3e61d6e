/*
 * Binds the activity_detail_barometric_pressure_humiture layout: a ConstraintLayout root holding a
 * DetailHeaderView, a GridLayout, three ComfortInfoView wrappers, a nested ConstraintLayout and a
 * CKTouchableItem. inflate turns the layout resource into a view tree and hands it to bind. bind
 * resolves the seven children by ID in a fixed order and stores them in final public fields. If
 * any child is missing, no binding is returned and the exception names the first missing ID.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.ComfortInfoView;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

public final class ActivityDetailBarometricPressureHumitureBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final DetailHeaderView detailHeaderView;

    @NonNull
    public final GridLayout gridLayout;

    /**
     * humWrapper, pressureWrapper and tempWrapper share one type and are matched only by ID.
     * Swapping their IDs in the layout swaps which view each field refers to, and nothing here
     * detects it.
     */
    @NonNull
    public final ComfortInfoView humWrapper;

    @NonNull
    public final ComfortInfoView pressureWrapper;

    /**
     * Nested ConstraintLayout found by ID, unlike the root, which is obtained through getRoot.
     */
    @NonNull
    public final ConstraintLayout tempHumSwitchWrapper;

    @NonNull
    public final ComfortInfoView tempWrapper;

    @NonNull
    public final CKTouchableItem touchableHistory;

    /**
     * Private, so every instance comes from bind with all seven children already checked for null.
     */
    private ActivityDetailBarometricPressureHumitureBinding(@NonNull ConstraintLayout rootView,
                                                            @NonNull DetailHeaderView detailHeaderView,
                                                            @NonNull GridLayout gridLayout,
                                                            @NonNull ComfortInfoView humWrapper,
                                                            @NonNull ComfortInfoView pressureWrapper,
                                                            @NonNull ConstraintLayout tempHumSwitchWrapper,
                                                            @NonNull ComfortInfoView tempWrapper,
                                                            @NonNull CKTouchableItem touchableHistory) {
        this.rootView = rootView;
        this.detailHeaderView = detailHeaderView;
        this.gridLayout = gridLayout;
        this.humWrapper = humWrapper;
        this.pressureWrapper = pressureWrapper;
        this.tempHumSwitchWrapper = tempHumSwitchWrapper;
        this.tempWrapper = tempWrapper;
        this.touchableHistory = touchableHistory;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so the root's XML layout params are not applied and the view is left
     * detached.
     */
    @NonNull
    public static ActivityDetailBarometricPressureHumitureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDetailBarometricPressureHumitureBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the parent only provides layout params. Attaching is done by
        // the addView below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_detail_barometric_pressure_humiture, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup runs only if the previous one succeeded, in the order header, grid, humidity,
     * pressure, switch wrapper, temperature, history. Example: with pressureWrapper absent, three
     * lookups succeed and the fourth returns null. id is left at R.id.pressureWrapper, and the
     * remaining three lookups never run.
     */
    @NonNull
    public static ActivityDetailBarometricPressureHumitureBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.detailHeaderView;
            DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
            if (detailHeaderView != null) {
                id = R.id.gridLayout;
                GridLayout gridLayout = ViewBindings.findChildViewById(rootView, id);
                if (gridLayout != null) {
                    id = R.id.humWrapper;
                    ComfortInfoView humWrapper = ViewBindings.findChildViewById(rootView, id);
                    if (humWrapper != null) {
                        id = R.id.pressureWrapper;
                        ComfortInfoView pressureWrapper = ViewBindings.findChildViewById(rootView, id);
                        if (pressureWrapper != null) {
                            id = R.id.tempHumSwitchWrapper;
                            ConstraintLayout tempHumSwitchWrapper = ViewBindings.findChildViewById(rootView, id);
                            if (tempHumSwitchWrapper != null) {
                                id = R.id.tempWrapper;
                                ComfortInfoView tempWrapper = ViewBindings.findChildViewById(rootView, id);
                                if (tempWrapper != null) {
                                    id = R.id.touchableHistory;
                                    CKTouchableItem touchableHistory = ViewBindings.findChildViewById(rootView, id);
                                    if (touchableHistory != null) {
                                        // Casting the root throws ClassCastException if the layout
                                        // root is not a ConstraintLayout.
                                        return new ActivityDetailBarometricPressureHumitureBinding((ConstraintLayout) rootView,
                                                detailHeaderView, gridLayout, humWrapper, pressureWrapper,
                                                tempHumSwitchWrapper, tempWrapper, touchableHistory);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only reachable after some lookup returned null. The recorded ID is turned into its
        // package:type/entry resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
