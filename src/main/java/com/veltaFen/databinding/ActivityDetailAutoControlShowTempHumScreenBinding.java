/*
 * Binds the activity_detail_auto_control_show_temp_hum_screen layout to typed fields: a header, a
 * tips card, temperature and humidity icons with value texts, info, method and reminder texts, a
 * Space and a CKTouchableItem. inflate produces the view tree from the layout resource and passes
 * it to bind. bind resolves thirteen child views by ID and takes main from the root itself. A
 * complete binding therefore needs a ConstraintLayout root with every listed ID present beneath
 * it. Any absent child stops binding with a NullPointerException that names that ID.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

public final class ActivityDetailAutoControlShowTempHumScreenBinding implements ViewBinding {
    /**
     * Holds the same object as main; getRoot returns it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CardView autoControlTipsCard;

    @NonNull
    public final TextView controlMethodText;

    @NonNull
    public final DetailHeaderView detailHeaderView;

    @NonNull
    public final TextView higherInfoText;

    @NonNull
    public final ImageView humIcon;

    @NonNull
    public final TextView humValue;

    @NonNull
    public final TextView lowerInfoText;

    /**
     * This is the root ConstraintLayout itself, not a descendant, so it is identical to what
     * getRoot returns.
     */
    @NonNull
    public final ConstraintLayout main;

    @NonNull
    public final TextView reminderText;

    /**
     * Required like every other child: removing this Space from the layout makes bind throw, even
     * though a Space draws nothing.
     */
    @NonNull
    public final Space space;

    @NonNull
    public final CKTouchableItem switchButton;

    @NonNull
    public final LinearLayout tempHumCard;

    @NonNull
    public final ImageView tempIcon;

    @NonNull
    public final TextView tempValue;

    /**
     * Private, so instances come only from bind, which has already checked each argument for null.
     */
    private ActivityDetailAutoControlShowTempHumScreenBinding(@NonNull ConstraintLayout rootView,
                                                              @NonNull CardView autoControlTipsCard,
                                                              @NonNull TextView controlMethodText,
                                                              @NonNull DetailHeaderView detailHeaderView,
                                                              @NonNull TextView higherInfoText,
                                                              @NonNull ImageView humIcon,
                                                              @NonNull TextView humValue,
                                                              @NonNull TextView lowerInfoText,
                                                              @NonNull ConstraintLayout main,
                                                              @NonNull TextView reminderText,
                                                              @NonNull Space space,
                                                              @NonNull CKTouchableItem switchButton,
                                                              @NonNull LinearLayout tempHumCard,
                                                              @NonNull ImageView tempIcon,
                                                              @NonNull TextView tempValue) {
        this.rootView = rootView;
        this.autoControlTipsCard = autoControlTipsCard;
        this.controlMethodText = controlMethodText;
        this.detailHeaderView = detailHeaderView;
        this.higherInfoText = higherInfoText;
        this.humIcon = humIcon;
        this.humValue = humValue;
        this.lowerInfoText = lowerInfoText;
        this.main = main;
        this.reminderText = reminderText;
        this.space = space;
        this.switchButton = switchButton;
        this.tempHumCard = tempHumCard;
        this.tempIcon = tempIcon;
        this.tempValue = tempValue;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so layout params on the XML root are not applied and nothing is
     * attached.
     */
    @NonNull
    public static ActivityDetailAutoControlShowTempHumScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDetailAutoControlShowTempHumScreenBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so a non-null parent only contributes layout params. The addView
        // below attaches the root and requires parent to be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_detail_auto_control_show_temp_hum_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Performs thirteen lookups in alphabetical field order, each nested inside the success of the
     * one before. A binding is built only when every lookup succeeds. Otherwise control leaves the
     * labelled block and reaches the throw below, with id set to the first ID that was not found.
     */
    @NonNull
    public static ActivityDetailAutoControlShowTempHumScreenBinding bind(@NonNull View rootView) {
        // Overwritten before each lookup, so after a failure it holds exactly the ID that came
        // back null.
        int id;
        missingId:
        {
            id = R.id.autoControlTipsCard;
            CardView autoControlTipsCard = ViewBindings.findChildViewById(rootView, id);
            if (autoControlTipsCard != null) {
                id = R.id.controlMethodText;
                TextView controlMethodText = ViewBindings.findChildViewById(rootView, id);
                if (controlMethodText != null) {
                    id = R.id.detailHeaderView;
                    DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
                    if (detailHeaderView != null) {
                        id = R.id.higherInfoText;
                        TextView higherInfoText = ViewBindings.findChildViewById(rootView, id);
                        if (higherInfoText != null) {
                            id = R.id.humIcon;
                            ImageView humIcon = ViewBindings.findChildViewById(rootView, id);
                            if (humIcon != null) {
                                id = R.id.humValue;
                                TextView humValue = ViewBindings.findChildViewById(rootView, id);
                                if (humValue != null) {
                                    id = R.id.lowerInfoText;
                                    TextView lowerInfoText = ViewBindings.findChildViewById(rootView, id);
                                    if (lowerInfoText != null) {
                                        // Taken from the root by cast rather than by lookup,
                                        // because findChildViewById searches only beneath the root
                                        // and never matches the root itself. The cast throws
                                        // ClassCastException if the root is not a
                                        // ConstraintLayout.
                                        ConstraintLayout main = (ConstraintLayout) rootView;
                                        id = R.id.reminderText;
                                        TextView reminderText = ViewBindings.findChildViewById(rootView, id);
                                        if (reminderText != null) {
                                            id = R.id.space;
                                            Space space = ViewBindings.findChildViewById(rootView, id);
                                            if (space != null) {
                                                id = R.id.switchButton;
                                                CKTouchableItem switchButton = ViewBindings.findChildViewById(rootView, id);
                                                if (switchButton != null) {
                                                    id = R.id.tempHumCard;
                                                    LinearLayout tempHumCard = ViewBindings.findChildViewById(rootView, id);
                                                    if (tempHumCard != null) {
                                                        id = R.id.tempIcon;
                                                        ImageView tempIcon = ViewBindings.findChildViewById(rootView, id);
                                                        if (tempIcon != null) {
                                                            id = R.id.tempValue;
                                                            TextView tempValue = ViewBindings.findChildViewById(rootView, id);
                                                            if (tempValue != null) {
                                                                // rootView and main receive the same
                                                                // ConstraintLayout instance here.
                                                                return new ActivityDetailAutoControlShowTempHumScreenBinding((ConstraintLayout) rootView,
                                                                        autoControlTipsCard, controlMethodText, detailHeaderView,
                                                                        higherInfoText, humIcon, humValue, lowerInfoText,
                                                                        main, reminderText, space, switchButton,
                                                                        tempHumCard, tempIcon, tempValue);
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
                    }
                }
            }
        }
        // Example: if humValue and tempValue are both absent, the chain stops at humValue and id
        // still equals R.id.humValue. The message names only humValue; tempValue is reported only
        // once humValue is present again.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);

    }
}
