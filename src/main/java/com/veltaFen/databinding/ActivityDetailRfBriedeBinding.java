/*
 * Binds the six required child views of the activity_detail_rf_briede layout, whose root must be a
 * ConstraintLayout. inflate creates the view tree and passes its root to bind. bind looks up each
 * ID in field order. It builds the binding only when every lookup succeeds, and otherwise throws
 * with the resource name of the first ID it could not find. The fields are final and point into
 * the tree returned by getRoot.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.galrenex.nspanelpro.ui.layout.Empty;
import com.veltaFen.R;

public final class ActivityDetailRfBriedeBinding implements ViewBinding {
    /**
     * Private root of the hierarchy, exposed only through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout addedContainer;

    @NonNull
    public final DetailHeaderView detailHeaderView;

    /**
     * emptyBlock and rvList must both exist in the layout, because bind treats each as required.
     * The binding itself does not decide which of them is shown.
     */
    @NonNull
    public final Empty emptyBlock;

    @NonNull
    public final RecyclerView rvList;

    /**
     * tvAddedName and tvAddedValue share a type, so swapping their IDs in the layout would not be
     * caught by bind.
     */
    @NonNull
    public final TextView tvAddedName;

    @NonNull
    public final TextView tvAddedValue;

    private ActivityDetailRfBriedeBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout addedContainer, @NonNull DetailHeaderView detailHeaderView,
            @NonNull Empty emptyBlock, @NonNull RecyclerView rvList,
            @NonNull TextView tvAddedName, @NonNull TextView tvAddedValue) {
        this.rootView = rootView;
        this.addedContainer = addedContainer;
        this.detailHeaderView = detailHeaderView;
        this.emptyBlock = emptyBlock;
        this.rvList = rvList;
        this.tvAddedName = tvAddedName;
        this.tvAddedValue = tvAddedValue;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDetailRfBriedeBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout params are not resolved for any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDetailRfBriedeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false here, and the root is added manually afterwards. If
        // attachToParent is true, parent must not be null.
        View root = inflater.inflate(R.layout.activity_detail_rf_briede, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDetailRfBriedeBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Assigning id before each lookup means a break exits with id set to the view that was
        // missing. For example, with both rvList and tvAddedValue absent, rvList is reported
        // because it is checked first.
        missingId: {
            id = R.id.addedContainer;
            LinearLayout addedContainer = ViewBindings.findChildViewById(rootView, id);
            if (addedContainer == null) {
                break missingId;
            }

            id = R.id.detailHeaderView;
            DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
            if (detailHeaderView == null) {
                break missingId;
            }

            id = R.id.emptyBlock;
            Empty emptyBlock = ViewBindings.findChildViewById(rootView, id);
            if (emptyBlock == null) {
                break missingId;
            }

            id = R.id.rvList;
            RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
            if (rvList == null) {
                break missingId;
            }

            id = R.id.tvAddedName;
            TextView tvAddedName = ViewBindings.findChildViewById(rootView, id);
            if (tvAddedName == null) {
                break missingId;
            }

            id = R.id.tvAddedValue;
            TextView tvAddedValue = ViewBindings.findChildViewById(rootView, id);
            if (tvAddedValue == null) {
                break missingId;
            }

            // ClassCastException results if the root passed to bind is not a ConstraintLayout.
            return new ActivityDetailRfBriedeBinding((ConstraintLayout) rootView, addedContainer,
                    detailHeaderView, emptyBlock, rvList, tvAddedName, tvAddedValue);
        }
        // Converts the failing ID into its readable resource name for the NullPointerException
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
