/*
 * Binds the activity_detail_dimming_light layout: a LinearLayout root with a brightness
 * CustomSlider, a CCT picker, a CommonMask, a header and a CKTouchableItem. inflate builds the
 * tree from the layout resource and delegates to bind. bind looks up the five children by ID and
 * returns a binding only when every one is found. Otherwise it throws a NullPointerException that
 * names the first missing ID.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKCCTPalletView;
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.CommonMask;
import com.galrenex.nspanelpro.ui.layout.CustomSlider;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

public final class ActivityDetailDimmingLightBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CustomSlider brightSliderContainer;

    @NonNull
    public final CKCCTPalletView cctPicker;

    @NonNull
    public final CommonMask commonMask;

    @NonNull
    public final DetailHeaderView detailHeaderView;

    /**
     * Found under the layout ID touchable_switch, not one matching this field's name. Both must
     * change together if the ID is renamed.
     */
    @NonNull
    public final CKTouchableItem touchableSwitch;

    /**
     * Private, so only bind creates instances, after confirming all five children exist.
     */
    private ActivityDetailDimmingLightBinding(@NonNull LinearLayout rootView,
                                              @NonNull CustomSlider brightSliderContainer,
                                              @NonNull CKCCTPalletView cctPicker,
                                              @NonNull CommonMask commonMask,
                                              @NonNull DetailHeaderView detailHeaderView,
                                              @NonNull CKTouchableItem touchableSwitch) {
        this.rootView = rootView;
        this.brightSliderContainer = brightSliderContainer;
        this.cctPicker = cctPicker;
        this.commonMask = commonMask;
        this.detailHeaderView = detailHeaderView;
        this.touchableSwitch = touchableSwitch;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent, the root's XML layout params are ignored and the view is not attached.
     */
    @NonNull
    public static ActivityDetailDimmingLightBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDetailDimmingLightBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so the parent only provides layout params. The addView below
        // requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_detail_dimming_light, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks the five children in order: slider, CCT picker, mask, header, switch. Each ID is
     * stored in id before its lookup. Example: if commonMask is missing, the first two lookups
     * succeed, id stays R.id.commonMask, and the header and switch are never searched.
     */
    @NonNull
    public static ActivityDetailDimmingLightBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.brightSliderContainer;
            CustomSlider brightSliderContainer = ViewBindings.findChildViewById(rootView, id);
            if (brightSliderContainer != null) {
                id = R.id.cctPicker;
                CKCCTPalletView cctPicker = ViewBindings.findChildViewById(rootView, id);
                if (cctPicker != null) {
                    id = R.id.commonMask;
                    CommonMask commonMask = ViewBindings.findChildViewById(rootView, id);
                    if (commonMask != null) {
                        id = R.id.detailHeaderView;
                        DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
                        if (detailHeaderView != null) {
                            id = R.id.touchable_switch;
                            CKTouchableItem touchableSwitch = ViewBindings.findChildViewById(rootView, id);
                            if (touchableSwitch != null) {
                                // The root cast throws ClassCastException if the layout root is
                                // not a LinearLayout.
                                return new ActivityDetailDimmingLightBinding((LinearLayout) rootView,
                                        brightSliderContainer, cctPicker, commonMask, detailHeaderView, touchableSwitch);
                            }
                        }
                    }
                }
            }
        }
        // Reached only on a failed lookup. The resource name of the recorded ID identifies the
        // missing view in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
