/*
 * Gives typed access to the three required views of the activity_detail_multi_plug_electricity
 * layout. inflate creates the tree and calls bind. bind checks for a header, a list and one
 * touchable item, in that order. It returns a binding only when all three are found, and otherwise
 * throws an exception naming the first one that is absent. The root must be a LinearLayout.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

public final class ActivityDetailMultiPlugElectricityBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final DetailHeaderView detailHeaderView;

    /**
     * The binding only stores this RecyclerView, and any adapter or layout manager has to be
     * supplied by the caller.
     */
    @NonNull
    public final RecyclerView switchList;

    @NonNull
    public final CKTouchableItem touchableEnergy;

    private ActivityDetailMultiPlugElectricityBinding(@NonNull LinearLayout rootView,
            @NonNull DetailHeaderView detailHeaderView, @NonNull RecyclerView switchList,
            @NonNull CKTouchableItem touchableEnergy) {
        this.rootView = rootView;
        this.detailHeaderView = detailHeaderView;
        this.switchList = switchList;
        this.touchableEnergy = touchableEnergy;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDetailMultiPlugElectricityBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDetailMultiPlugElectricityBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, then calls addView itself when attachToParent is true, which
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_detail_multi_plug_electricity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDetailMultiPlugElectricityBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // id always holds the ID currently being searched for, so a break leaves it pointing at
        // the missing view for the message below.
        missingId: {
            id = R.id.detailHeaderView;
            DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
            if (detailHeaderView == null) {
                break missingId;
            }

            id = R.id.switchList;
            RecyclerView switchList = ViewBindings.findChildViewById(rootView, id);
            if (switchList == null) {
                break missingId;
            }

            // The resource ID uses an underscore while the field is camel case, so an error for
            // this view shows "touchable_energy", not the field name.
            id = R.id.touchable_energy;
            CKTouchableItem touchableEnergy = ViewBindings.findChildViewById(rootView, id);
            if (touchableEnergy == null) {
                break missingId;
            }

            // Fails with ClassCastException if the root view is not a LinearLayout.
            return new ActivityDetailMultiPlugElectricityBinding((LinearLayout) rootView,
                    detailHeaderView, switchList, touchableEnergy);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
