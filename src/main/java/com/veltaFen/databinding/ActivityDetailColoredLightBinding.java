/*
 * Binds the activity_detail_colored_light layout, whose root is a LinearLayout. It holds a
 * brightness CustomSlider, CCT and RGB pickers, a CommonMask, a header, a RecyclerView, a
 * TabLayoutContainer and a CKTouchableItem. inflate creates the view tree and passes it to bind.
 * bind checks the nine children one after another and builds the binding only if all are present,
 * otherwise it throws naming the first missing ID. Every field is final, so the binding always
 * refers to the tree it was bound from.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKCCTPalletView;
import com.galrenex.nspanelpro.ui.layout.CKColorPallet;
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.CommonMask;
import com.galrenex.nspanelpro.ui.layout.CustomSlider;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.galrenex.nspanelpro.ui.layout.TabLayoutContainer;
import com.veltaFen.R;

public final class ActivityDetailColoredLightBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as CustomSlider, so the view with this ID must be that class, or the assignment in
     * bind fails with ClassCastException.
     */
    @NonNull
    public final CustomSlider brightSliderContainer;

    @NonNull
    public final CKCCTPalletView cctPicker;

    @NonNull
    public final ConstraintLayout colorControlWrapper;

    @NonNull
    public final CommonMask commonMask;

    @NonNull
    public final DetailHeaderView detailHeaderView;

    @NonNull
    public final CKColorPallet rgbPicker;

    @NonNull
    public final RecyclerView rvLightMode;

    @NonNull
    public final TabLayoutContainer tabContainer;

    /**
     * Bound from the layout ID touchable_switch, whose spelling differs from this field's name.
     * Renaming that ID in the layout means changing the lookup in bind as well.
     */
    @NonNull
    public final CKTouchableItem touchableSwitch;

    /**
     * Private, so instances are created only by bind after all nine lookups succeeded.
     */
    private ActivityDetailColoredLightBinding(@NonNull LinearLayout rootView,
                                              @NonNull CustomSlider brightSliderContainer,
                                              @NonNull CKCCTPalletView cctPicker,
                                              @NonNull ConstraintLayout colorControlWrapper,
                                              @NonNull CommonMask commonMask,
                                              @NonNull DetailHeaderView detailHeaderView,
                                              @NonNull CKColorPallet rgbPicker,
                                              @NonNull RecyclerView rvLightMode,
                                              @NonNull TabLayoutContainer tabContainer,
                                              @NonNull CKTouchableItem touchableSwitch) {
        this.rootView = rootView;
        this.brightSliderContainer = brightSliderContainer;
        this.cctPicker = cctPicker;
        this.colorControlWrapper = colorControlWrapper;
        this.commonMask = commonMask;
        this.detailHeaderView = detailHeaderView;
        this.rgbPicker = rgbPicker;
        this.rvLightMode = rvLightMode;
        this.tabContainer = tabContainer;
        this.touchableSwitch = touchableSwitch;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Uses a null parent: root layout params from XML are dropped and the view is not attached.
     */
    @NonNull
    public static ActivityDetailColoredLightBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDetailColoredLightBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so any parent only shapes layout params. The addView below does
        // the attaching and needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.activity_detail_colored_light, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Runs nine lookups in a fixed order, each guarded by the success of the one before. The id
     * variable always holds the ID of the lookup just tried, so when a lookup returns null,
     * control drops to the throw with that ID. Example: if rgbPicker is absent, five lookups
     * succeed, id equals R.id.rgbPicker, and rvLightMode, tabContainer and touchable_switch are
     * not searched.
     */
    @NonNull
    public static ActivityDetailColoredLightBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.brightSliderContainer;
            CustomSlider brightSliderContainer = ViewBindings.findChildViewById(rootView, id);
            if (brightSliderContainer != null) {
                id = R.id.cctPicker;
                CKCCTPalletView cctPicker = ViewBindings.findChildViewById(rootView, id);
                if (cctPicker != null) {
                    id = R.id.colorControlWrapper;
                    ConstraintLayout colorControlWrapper = ViewBindings.findChildViewById(rootView, id);
                    if (colorControlWrapper != null) {
                        id = R.id.commonMask;
                        CommonMask commonMask = ViewBindings.findChildViewById(rootView, id);
                        if (commonMask != null) {
                            id = R.id.detailHeaderView;
                            DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
                            if (detailHeaderView != null) {
                                id = R.id.rgbPicker;
                                CKColorPallet rgbPicker = ViewBindings.findChildViewById(rootView, id);
                                if (rgbPicker != null) {
                                    id = R.id.rvLightMode;
                                    RecyclerView rvLightMode = ViewBindings.findChildViewById(rootView, id);
                                    if (rvLightMode != null) {
                                        id = R.id.tabContainer;
                                        TabLayoutContainer tabContainer = ViewBindings.findChildViewById(rootView, id);
                                        if (tabContainer != null) {
                                            // The only snake_case ID in the chain. A missing view
                                            // here is reported as touchable_switch, not
                                            // touchableSwitch.
                                            id = R.id.touchable_switch;
                                            CKTouchableItem touchableSwitch = ViewBindings.findChildViewById(rootView, id);
                                            if (touchableSwitch != null) {
                                                // The root is cast to LinearLayout, which throws
                                                // ClassCastException if the layout root has a
                                                // different class.
                                                return new ActivityDetailColoredLightBinding((LinearLayout) rootView,
                                                        brightSliderContainer, cctPicker, colorControlWrapper,
                                                        commonMask, detailHeaderView, rgbPicker, rvLightMode,
                                                        tabContainer, touchableSwitch);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup came back null. getResourceName expands the int ID into its
        // full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);

    }
}
