/*
 * Ties the views of the main_thing_relay_1 card layout to typed fields: an icon, four channel
 * frames, two text views, a slider-switch container, and a binding for the included detail icon.
 * inflate builds the tree and hands its root to bind. bind checks nine ids in declaration order
 * and returns only when every one resolves; otherwise it throws an exception naming the first
 * missing id. The root is a MaterialCardView, which getRoot returns.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;
import com.google.android.material.card.MaterialCardView;

public final class MainThingRelay1Binding implements ViewBinding {
  /**
   * Card at the top of the tree. bind casts the inflated root to this type, so a layout whose root
   * is not a MaterialCardView fails with ClassCastException after all lookups pass.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView centerIcon;

  /**
   * channel1 to channel4 are held as FrameLayout. Each is found by its own id, so a layout lacking
   * any one of them cannot be bound at all.
   */
  @NonNull
  public final FrameLayout channel1;

  @NonNull
  public final FrameLayout channel2;

  @NonNull
  public final FrameLayout channel3;

  @NonNull
  public final FrameLayout channel4;

  @NonNull
  public final TextView contentText;

  /**
   * Binding of the included view found under detailIcon; its children are resolved by
   * DetailIconBinding.bind.
   */
  @NonNull
  public final DetailIconBinding detailIcon;

  @NonNull
  public final ConstraintLayout sliderSwitchContainer;

  @NonNull
  public final TextView titleText;

  private MainThingRelay1Binding(@NonNull MaterialCardView rootView, @NonNull ImageView centerIcon,
      @NonNull FrameLayout channel1, @NonNull FrameLayout channel2, @NonNull FrameLayout channel3,
      @NonNull FrameLayout channel4, @NonNull TextView contentText,
      @NonNull DetailIconBinding detailIcon, @NonNull ConstraintLayout sliderSwitchContainer,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.centerIcon = centerIcon;
    this.channel1 = channel1;
    this.channel2 = channel2;
    this.channel3 = channel3;
    this.channel4 = channel4;
    this.contentText = contentText;
    this.detailIcon = detailIcon;
    this.sliderSwitchContainer = sliderSwitchContainer;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static MainThingRelay1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainThingRelay1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent for layout params but not attached here. The add below
    // runs only on request and then needs parent to be non-null.
    View root = inflater.inflate(R.layout.main_thing_relay_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainThingRelay1Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Checks run in the same order as the fields, and id is overwritten before each, so the
      // reported id is always the first gap; with channel3 and titleText both missing, only
      // channel3 is named.
      id = R.id.centerIcon;
      ImageView centerIcon = ViewBindings.findChildViewById(rootView, id);
      if (centerIcon == null) {
        break missingId;
      }

      id = R.id.channel1;
      FrameLayout channel1 = ViewBindings.findChildViewById(rootView, id);
      if (channel1 == null) {
        break missingId;
      }

      id = R.id.channel2;
      FrameLayout channel2 = ViewBindings.findChildViewById(rootView, id);
      if (channel2 == null) {
        break missingId;
      }

      id = R.id.channel3;
      FrameLayout channel3 = ViewBindings.findChildViewById(rootView, id);
      if (channel3 == null) {
        break missingId;
      }

      id = R.id.channel4;
      FrameLayout channel4 = ViewBindings.findChildViewById(rootView, id);
      if (channel4 == null) {
        break missingId;
      }

      id = R.id.contentText;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.detailIcon;
      View detailIcon = ViewBindings.findChildViewById(rootView, id);
      if (detailIcon == null) {
        break missingId;
      }
      DetailIconBinding detailIconBinding = DetailIconBinding.bind(detailIcon);

      id = R.id.sliderSwitchContainer;
      ConstraintLayout sliderSwitchContainer = ViewBindings.findChildViewById(rootView, id);
      if (sliderSwitchContainer == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new MainThingRelay1Binding((MaterialCardView) rootView, centerIcon, channel1, channel2,
          channel3, channel4, contentText, detailIconBinding, sliderSwitchContainer, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
