/*
 * Wraps the switch_status_classic_card layout, rooted in a MaterialCardView, so its seventeen
 * required children are reachable as final fields. These children include text and image views,
 * linear layouts, a constraint layout, a plain status view and a nested DetailIconBinding. Both
 * inflate overloads funnel into bind, which looks up each id once in a fixed order and hands the
 * results to the private constructor. No binding exists with a missing field: bind either returns
 * a complete one or throws a NullPointerException naming the first id it could not find.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Each instance holds views from one inflated layout tree, and its fields never change after
 * construction.
 */
public final class SwitchStatusClassicCardBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final TextView bottomTextDesc;

    @NonNull
    public final ConstraintLayout bottomTextDescWrapper;

    @NonNull
    public final LinearLayout deviceLayout;

    @NonNull
    public final LinearLayout deviceWaveLayout;

    @NonNull
    public final LinearLayout humidityWrapper;

    /**
     * A nested binding over the included view found by the ivClassicDetail id, rather than the
     * view itself.
     */
    @NonNull
    public final DetailIconBinding ivClassicDetail;

    @NonNull
    public final ImageView ivDeviceType;

    /**
     * Looked up by R.id.iv_humidity, so the field name and the layout id differ in spelling; the
     * same holds for ivTemp, tvHumidity and tvTemp, and renaming one side does not rename the
     * other.
     */
    @NonNull
    public final ImageView ivHumidity;

    @NonNull
    public final ImageView ivModeIcon;

    @NonNull
    public final ImageView ivTemp;

    /**
     * Typed as plain View, so any view class carrying the statusDot id satisfies the lookup.
     */
    @NonNull
    public final View statusDot;

    @NonNull
    public final LinearLayout tempHumidityBlock;

    @NonNull
    public final LinearLayout tempWrapper;

    @NonNull
    public final TextView tvContent;

    @NonNull
    public final TextView tvDeviceName;

    @NonNull
    public final TextView tvHumidity;

    @NonNull
    public final TextView tvTemp;

    /**
     * Private, so bind is the only path in; it takes arguments by position, which is why bind
     * passes them in field order.
     */
    private SwitchStatusClassicCardBinding(@NonNull MaterialCardView rootView,
            @NonNull TextView bottomTextDesc, @NonNull ConstraintLayout bottomTextDescWrapper,
            @NonNull LinearLayout deviceLayout, @NonNull LinearLayout deviceWaveLayout,
            @NonNull LinearLayout humidityWrapper, @NonNull DetailIconBinding ivClassicDetail,
            @NonNull ImageView ivDeviceType, @NonNull ImageView ivHumidity, @NonNull ImageView ivModeIcon,
            @NonNull ImageView ivTemp, @NonNull View statusDot, @NonNull LinearLayout tempHumidityBlock,
            @NonNull LinearLayout tempWrapper, @NonNull TextView tvContent,
            @NonNull TextView tvDeviceName, @NonNull TextView tvHumidity, @NonNull TextView tvTemp) {
        this.rootView = rootView;
        this.bottomTextDesc = bottomTextDesc;
        this.bottomTextDescWrapper = bottomTextDescWrapper;
        this.deviceLayout = deviceLayout;
        this.deviceWaveLayout = deviceWaveLayout;
        this.humidityWrapper = humidityWrapper;
        this.ivClassicDetail = ivClassicDetail;
        this.ivDeviceType = ivDeviceType;
        this.ivHumidity = ivHumidity;
        this.ivModeIcon = ivModeIcon;
        this.ivTemp = ivTemp;
        this.statusDot = statusDot;
        this.tempHumidityBlock = tempHumidityBlock;
        this.tempWrapper = tempWrapper;
        this.tvContent = tvContent;
        this.tvDeviceName = tvDeviceName;
        this.tvHumidity = tvHumidity;
        this.tvTemp = tvTemp;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        // Returns the card root that inflate creates or that bind receives.
        return rootView;
    }

    @NonNull
    public static SwitchStatusClassicCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SwitchStatusClassicCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params only, since attachToRoot is false; the view joins parent
        // through addView, which needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.switch_status_classic_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SwitchStatusClassicCardBinding bind(@NonNull View rootView) {
        // Any missing child breaks out with its id, which is reported below.
        int id;
        // Each lookup first stores its id, so a break leaves id on the view that failed; because
        // checks run in order, with bottomTextDesc and tvTemp both absent the message names
        // bottomTextDesc alone.
        missingId: {
            id = R.id.bottomTextDesc;
            TextView bottomTextDesc = ViewBindings.findChildViewById(rootView, id);
            if (bottomTextDesc == null) {
                break missingId;
            }

            id = R.id.bottomTextDescWrapper;
            ConstraintLayout bottomTextDescWrapper = ViewBindings.findChildViewById(rootView, id);
            if (bottomTextDescWrapper == null) {
                break missingId;
            }

            id = R.id.deviceLayout;
            LinearLayout deviceLayout = ViewBindings.findChildViewById(rootView, id);
            if (deviceLayout == null) {
                break missingId;
            }

            id = R.id.deviceWaveLayout;
            LinearLayout deviceWaveLayout = ViewBindings.findChildViewById(rootView, id);
            if (deviceWaveLayout == null) {
                break missingId;
            }

            id = R.id.humidityWrapper;
            LinearLayout humidityWrapper = ViewBindings.findChildViewById(rootView, id);
            if (humidityWrapper == null) {
                break missingId;
            }

            id = R.id.ivClassicDetail;
            View ivClassicDetail = ViewBindings.findChildViewById(rootView, id);
            if (ivClassicDetail == null) {
                break missingId;
            }
            // The included view is wrapped before ivDeviceType is looked up, so an exception from
            // DetailIconBinding.bind surfaces ahead of any later missing-id report.
            DetailIconBinding binding_ivClassicDetail = DetailIconBinding.bind(ivClassicDetail);

            id = R.id.ivDeviceType;
            ImageView ivDeviceType = ViewBindings.findChildViewById(rootView, id);
            if (ivDeviceType == null) {
                break missingId;
            }

            id = R.id.iv_humidity;
            ImageView ivHumidity = ViewBindings.findChildViewById(rootView, id);
            if (ivHumidity == null) {
                break missingId;
            }

            id = R.id.ivModeIcon;
            ImageView ivModeIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivModeIcon == null) {
                break missingId;
            }

            id = R.id.iv_temp;
            ImageView ivTemp = ViewBindings.findChildViewById(rootView, id);
            if (ivTemp == null) {
                break missingId;
            }

            id = R.id.statusDot;
            View statusDot = ViewBindings.findChildViewById(rootView, id);
            if (statusDot == null) {
                break missingId;
            }

            id = R.id.tempHumidityBlock;
            LinearLayout tempHumidityBlock = ViewBindings.findChildViewById(rootView, id);
            if (tempHumidityBlock == null) {
                break missingId;
            }

            id = R.id.tempWrapper;
            LinearLayout tempWrapper = ViewBindings.findChildViewById(rootView, id);
            if (tempWrapper == null) {
                break missingId;
            }

            id = R.id.tvContent;
            TextView tvContent = ViewBindings.findChildViewById(rootView, id);
            if (tvContent == null) {
                break missingId;
            }

            id = R.id.tvDeviceName;
            TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceName == null) {
                break missingId;
            }

            id = R.id.tv_humidity;
            TextView tvHumidity = ViewBindings.findChildViewById(rootView, id);
            if (tvHumidity == null) {
                break missingId;
            }

            id = R.id.tv_temp;
            TextView tvTemp = ViewBindings.findChildViewById(rootView, id);
            if (tvTemp == null) {
                break missingId;
            }

            // Arguments are positional and several share a type, so swapping two, for example
            // tvHumidity and tvTemp, still compiles but binds each field to the other's view; the
            // cast also requires the root to be a MaterialCardView or throws ClassCastException.
            return new SwitchStatusClassicCardBinding((MaterialCardView) rootView, bottomTextDesc,
                    bottomTextDescWrapper, deviceLayout, deviceWaveLayout, humidityWrapper,
                    binding_ivClassicDetail, ivDeviceType, ivHumidity, ivModeIcon, ivTemp, statusDot,
                    tempHumidityBlock, tempWrapper, tvContent, tvDeviceName, tvHumidity, tvTemp);
        }
        // getResourceName turns the integer id into its full resource name for the message; it
        // runs only after a break, since every successful path returns above.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
