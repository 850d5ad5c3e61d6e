/*
 * Binds the ten required child views of the activity_detail_matter_temp_hum layout to public final
 * fields. inflate creates the tree and delegates to bind. bind searches the tree for each ID in a
 * fixed order and stops at the first one that is absent, throwing an exception with that ID's
 * name. The tree's root must be a ConstraintLayout. Every field refers to a view inside the
 * hierarchy returned by getRoot, and none can be reassigned after construction.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

public final class ActivityDetailMatterTempHumBinding implements ViewBinding {
    /**
     * Outermost view of the layout, kept apart from tempHumSwitchWrapper, which is a nested
     * ConstraintLayout found by ID.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final DetailHeaderView detailHeaderView;

    @NonNull
    public final FrameLayout fragmentContainer;

    @NonNull
    public final LinearLayout llHum;

    @NonNull
    public final LinearLayout llTem;

    @NonNull
    public final ConstraintLayout tempHumSwitchWrapper;

    @NonNull
    public final LinearLayout topTemHumWrapper;

    /**
     * touchableHistory and touchableSwitch have the same type and are told apart only by ID. If
     * the two IDs were exchanged in the layout, bind would still succeed with the roles silently
     * swapped.
     */
    @NonNull
    public final CKTouchableItem touchableHistory;

    @NonNull
    public final CKTouchableItem touchableSwitch;

    /**
     * tvHumidity and tvTemperature are both TextViews, so, as with the touchable items, a type
     * check cannot catch IDs placed on the wrong views.
     */
    @NonNull
    public final TextView tvHumidity;

    @NonNull
    public final TextView tvTemperature;

    /**
     * Private so that instances come only from bind, after every lookup has returned a non-null
     * view.
     */
    private ActivityDetailMatterTempHumBinding(@NonNull ConstraintLayout rootView,
            @NonNull DetailHeaderView detailHeaderView, @NonNull FrameLayout fragmentContainer,
            @NonNull LinearLayout llHum, @NonNull LinearLayout llTem,
            @NonNull ConstraintLayout tempHumSwitchWrapper, @NonNull LinearLayout topTemHumWrapper,
            @NonNull CKTouchableItem touchableHistory, @NonNull CKTouchableItem touchableSwitch,
            @NonNull TextView tvHumidity, @NonNull TextView tvTemperature) {
        this.rootView = rootView;
        this.detailHeaderView = detailHeaderView;
        this.fragmentContainer = fragmentContainer;
        this.llHum = llHum;
        this.llTem = llTem;
        this.tempHumSwitchWrapper = tempHumSwitchWrapper;
        this.topTemHumWrapper = topTemHumWrapper;
        this.touchableHistory = touchableHistory;
        this.touchableSwitch = touchableSwitch;
        this.tvHumidity = tvHumidity;
        this.tvTemperature = tvTemperature;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDetailMatterTempHumBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience overload with no parent, so the root's layout params are not resolved
        // against a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDetailMatterTempHumBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached, then adds the root manually when asked. attachToParent set to true
        // with a null parent fails at addView.
        View root = inflater.inflate(R.layout.activity_detail_matter_temp_hum, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDetailMatterTempHumBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // The labeled block gives every failed lookup one exit. Because id is assigned before each
        // search, the exception below names exactly the view that stopped the chain.
        missingId: {
            id = R.id.detailHeaderView;
            DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
            if (detailHeaderView == null) {
                break missingId;
            }

            id = R.id.fragmentContainer;
            FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = R.id.llHum;
            LinearLayout llHum = ViewBindings.findChildViewById(rootView, id);
            if (llHum == null) {
                break missingId;
            }

            id = R.id.llTem;
            LinearLayout llTem = ViewBindings.findChildViewById(rootView, id);
            if (llTem == null) {
                break missingId;
            }

            id = R.id.tempHumSwitchWrapper;
            // The result is cast to the declared type on assignment. A view that exists under this
            // ID but has another class raises ClassCastException instead of taking the missing-ID
            // path.
            ConstraintLayout tempHumSwitchWrapper = ViewBindings.findChildViewById(rootView, id);
            if (tempHumSwitchWrapper == null) {
                break missingId;
            }

            id = R.id.topTemHumWrapper;
            LinearLayout topTemHumWrapper = ViewBindings.findChildViewById(rootView, id);
            if (topTemHumWrapper == null) {
                break missingId;
            }

            id = R.id.touchableHistory;
            CKTouchableItem touchableHistory = ViewBindings.findChildViewById(rootView, id);
            if (touchableHistory == null) {
                break missingId;
            }

            id = R.id.touchableSwitch;
            CKTouchableItem touchableSwitch = ViewBindings.findChildViewById(rootView, id);
            if (touchableSwitch == null) {
                break missingId;
            }

            id = R.id.tvHumidity;
            TextView tvHumidity = ViewBindings.findChildViewById(rootView, id);
            if (tvHumidity == null) {
                break missingId;
            }

            id = R.id.tvTemperature;
            TextView tvTemperature = ViewBindings.findChildViewById(rootView, id);
            if (tvTemperature == null) {
                break missingId;
            }

            // Casting the root throws ClassCastException unless the layout's top element is a
            // ConstraintLayout.
            return new ActivityDetailMatterTempHumBinding((ConstraintLayout) rootView,
                    detailHeaderView, fragmentContainer, llHum, llTem, tempHumSwitchWrapper,
                    topTemHumWrapper, touchableHistory, touchableSwitch, tvHumidity, tvTemperature);
        }
        // getResourceName converts the failing numeric ID into a readable resource name for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
