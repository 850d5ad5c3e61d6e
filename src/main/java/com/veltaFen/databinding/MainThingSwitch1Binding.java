/*
 * Binds a card layout to typed fields: an icon, title and content text, a container, a detail icon
 * and four vertical slider-switch channels, so callers reach each view without their own id
 * lookups. Both inflate methods end in bind, and bind can also be given a root inflated elsewhere.
 * bind finds every required child by id and wraps the five included sub-layouts in their own
 * bindings. It then either returns a fully filled instance or throws naming the first missing id,
 * and every field is set once in the private constructor.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;
import com.google.android.material.card.MaterialCardView;

public final class MainThingSwitch1Binding implements ViewBinding {
  /**
   * Root of the hierarchy; bind casts the passed view to MaterialCardView, so a root of any other
   * type fails with ClassCastException.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView centerIcon;

  /**
   * The channel fields hold nested bindings for included sub-layouts, not raw views, and bind
   * builds them in order from channel1 to channel4.
   */
  @NonNull
  public final ItemSliderSwitchVerticalBinding channel1;

  @NonNull
  public final ItemSliderSwitchVerticalBinding channel2;

  @NonNull
  public final ItemSliderSwitchVerticalBinding channel3;

  @NonNull
  public final ItemSliderSwitchVerticalBinding channel4;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final DetailIconBinding detailIcon;

  @NonNull
  public final ConstraintLayout sliderSwitchContainer;

  @NonNull
  public final TextView titleText;

  private MainThingSwitch1Binding(@NonNull MaterialCardView rootView,
      @NonNull ImageView centerIcon, @NonNull ItemSliderSwitchVerticalBinding channel1,
      @NonNull ItemSliderSwitchVerticalBinding channel2,
      @NonNull ItemSliderSwitchVerticalBinding channel3,
      @NonNull ItemSliderSwitchVerticalBinding channel4, @NonNull TextView contentText,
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
  public static MainThingSwitch1Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root takes no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainThingSwitch1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params and attachment is always false here, so bind
    // receives the layout's own root instead of the parent that a true flag would return.
    View root = inflater.inflate(R.layout.main_thing_switch_1, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, because addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainThingSwitch1Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before the lookup, so a break out of this block leaves id naming the
    // first required view that was not found; later views are never searched.
    missingId: {
      id = R.id.centerIcon;
      ImageView centerIcon = ViewBindings.findChildViewById(rootView, id);
      if (centerIcon == null) {
        break missingId;
      }

      id = R.id.channel1;
      View channel1 = ViewBindings.findChildViewById(rootView, id);
      if (channel1 == null) {
        break missingId;
      }
      // The nested bind runs only once the child exists, and any exception it throws passes
      // straight out of this method.
      ItemSliderSwitchVerticalBinding binding_channel1 = ItemSliderSwitchVerticalBinding.bind(channel1);

      id = R.id.channel2;
      View channel2 = ViewBindings.findChildViewById(rootView, id);
      if (channel2 == null) {
        break missingId;
      }
      ItemSliderSwitchVerticalBinding binding_channel2 = ItemSliderSwitchVerticalBinding.bind(channel2);

      id = R.id.channel3;
      View channel3 = ViewBindings.findChildViewById(rootView, id);
      if (channel3 == null) {
        break missingId;
      }
      ItemSliderSwitchVerticalBinding binding_channel3 = ItemSliderSwitchVerticalBinding.bind(channel3);

      id = R.id.channel4;
      View channel4 = ViewBindings.findChildViewById(rootView, id);
      if (channel4 == null) {
        break missingId;
      }
      ItemSliderSwitchVerticalBinding binding_channel4 = ItemSliderSwitchVerticalBinding.bind(channel4);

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
      DetailIconBinding binding_detailIcon = DetailIconBinding.bind(detailIcon);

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

      return new MainThingSwitch1Binding((MaterialCardView) rootView, centerIcon, binding_channel1,
          binding_channel2, binding_channel3, binding_channel4, contentText, binding_detailIcon,
          sliderSwitchContainer, titleText);
    }
    // Example: with centerIcon and channel1 present but channel2 absent, id still holds
    // R.id.channel2 and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
