/*
 * Holds typed references to the views of the status_switch_simple_card layout, so callers reach
 * them without repeated findViewById calls. The inflate overloads build the view tree from that
 * layout and pass its root to bind. bind looks up each required child by id, wraps the ivDetail
 * child in its own DetailIconBinding, and hands everything to the private constructor. An instance
 * keeps only these fixed references and does not read or change the views. A missing child stops
 * construction with a NullPointerException naming the first absent id.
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
import com.google.android.material.card.MaterialCardView;

/**
 * Instances come only from bind, because the constructor is private. After bind returns, every
 * field is final and refers to a view that was found under the root.
 */
public final class StatusSwitchSimpleCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView bottomIcon;

  @NonNull
  public final TextView bottomText;

  @NonNull
  public final TextView bottomTextBottomDesc;

  @NonNull
  public final TextView bottomTextTopDesc;

  @NonNull
  public final LinearLayout bottomTextWrapper;

  @NonNull
  public final LinearLayout deviceLayout;

  /**
   * Not a raw view: bind wraps the child found under R.id.ivDetail in a DetailIconBinding and
   * stores that binding here.
   */
  @NonNull
  public final DetailIconBinding ivDetail;

  @NonNull
  public final ImageView ivType;

  @NonNull
  public final LinearLayout temperatureAndHumidityWrapper;

  @NonNull
  public final ImageView topIcon;

  @NonNull
  public final TextView topText;

  @NonNull
  public final TextView topTextBottomDesc;

  @NonNull
  public final TextView topTextTopDesc;

  @NonNull
  public final LinearLayout topTextWrapper;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvName;

  /**
   * Stores the references as given, with no checks of its own; bind has already rejected a null
   * for each of them.
   */
  private StatusSwitchSimpleCardBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView bottomIcon, @NonNull TextView bottomText,
      @NonNull TextView bottomTextBottomDesc, @NonNull TextView bottomTextTopDesc,
      @NonNull LinearLayout bottomTextWrapper, @NonNull LinearLayout deviceLayout,
      @NonNull DetailIconBinding ivDetail, @NonNull ImageView ivType,
      @NonNull LinearLayout temperatureAndHumidityWrapper, @NonNull ImageView topIcon,
      @NonNull TextView topText, @NonNull TextView topTextBottomDesc,
      @NonNull TextView topTextTopDesc, @NonNull LinearLayout topTextWrapper,
      @NonNull TextView tvContent, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.bottomIcon = bottomIcon;
    this.bottomText = bottomText;
    this.bottomTextBottomDesc = bottomTextBottomDesc;
    this.bottomTextTopDesc = bottomTextTopDesc;
    this.bottomTextWrapper = bottomTextWrapper;
    this.deviceLayout = deviceLayout;
    this.ivDetail = ivDetail;
    this.ivType = ivType;
    this.temperatureAndHumidityWrapper = temperatureAndHumidityWrapper;
    this.topIcon = topIcon;
    this.topText = topText;
    this.topTextBottomDesc = topTextBottomDesc;
    this.topTextTopDesc = topTextTopDesc;
    this.topTextWrapper = topTextWrapper;
    this.tvContent = tvContent;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root gets no parent layout params and is not attached anywhere.
   */
  @NonNull
  public static StatusSwitchSimpleCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatusSwitchSimpleCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. When it attaches it returns the parent, and bind must
    // receive the card root itself, so attaching is done by hand below.
    View root = inflater.inflate(R.layout.status_switch_simple_card, parent, false);
    // A true attachToParent needs a non-null parent; with a null parent, addView ends in a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatusSwitchSimpleCardBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Lookups run in a fixed order, so when several views are missing the message names the
    // earliest. For example, with bottomIcon present but bottomText and tvName absent, id holds
    // R.id.bottomText at the break and that name is reported.
    missingId: {
      id = R.id.bottomIcon;
      ImageView bottomIcon = ViewBindings.findChildViewById(rootView, id);
      if (bottomIcon == null) {
        break missingId;
      }

      id = R.id.bottomText;
      TextView bottomText = ViewBindings.findChildViewById(rootView, id);
      if (bottomText == null) {
        break missingId;
      }

      id = R.id.bottomTextBottomDesc;
      TextView bottomTextBottomDesc = ViewBindings.findChildViewById(rootView, id);
      if (bottomTextBottomDesc == null) {
        break missingId;
      }

      id = R.id.bottomTextTopDesc;
      TextView bottomTextTopDesc = ViewBindings.findChildViewById(rootView, id);
      if (bottomTextTopDesc == null) {
        break missingId;
      }

      id = R.id.bottomTextWrapper;
      LinearLayout bottomTextWrapper = ViewBindings.findChildViewById(rootView, id);
      if (bottomTextWrapper == null) {
        break missingId;
      }

      id = R.id.deviceLayout;
      LinearLayout deviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceLayout == null) {
        break missingId;
      }

      id = R.id.ivDetail;
      View ivDetail = ViewBindings.findChildViewById(rootView, id);
      if (ivDetail == null) {
        break missingId;
      }
      // Built right after the null check, so the nested binding always gets a view that exists.
      DetailIconBinding binding_ivDetail = DetailIconBinding.bind(ivDetail);

      id = R.id.ivType;
      ImageView ivType = ViewBindings.findChildViewById(rootView, id);
      if (ivType == null) {
        break missingId;
      }

      id = R.id.temperatureAndHumidityWrapper;
      LinearLayout temperatureAndHumidityWrapper = ViewBindings.findChildViewById(rootView, id);
      if (temperatureAndHumidityWrapper == null) {
        break missingId;
      }

      id = R.id.topIcon;
      ImageView topIcon = ViewBindings.findChildViewById(rootView, id);
      if (topIcon == null) {
        break missingId;
      }

      id = R.id.topText;
      TextView topText = ViewBindings.findChildViewById(rootView, id);
      if (topText == null) {
        break missingId;
      }

      id = R.id.topTextBottomDesc;
      TextView topTextBottomDesc = ViewBindings.findChildViewById(rootView, id);
      if (topTextBottomDesc == null) {
        break missingId;
      }

      id = R.id.topTextTopDesc;
      TextView topTextTopDesc = ViewBindings.findChildViewById(rootView, id);
      if (topTextTopDesc == null) {
        break missingId;
      }

      id = R.id.topTextWrapper;
      LinearLayout topTextWrapper = ViewBindings.findChildViewById(rootView, id);
      if (topTextWrapper == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Casting the root happens only after all children are found. A root that is not a
      // MaterialCardView fails here with ClassCastException, not with the missing-view message.
      return new StatusSwitchSimpleCardBinding((MaterialCardView) rootView, bottomIcon, bottomText,
          bottomTextBottomDesc, bottomTextTopDesc, bottomTextWrapper, deviceLayout,
          binding_ivDetail, ivType, temperatureAndHumidityWrapper, topIcon, topText,
          topTextBottomDesc, topTextTopDesc, topTextWrapper, tvContent, tvName);
    }
    // Reached only through a break. getResourceName turns the id into its package:type/entry name
    // for the message, and throws Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
