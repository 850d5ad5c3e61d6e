/*
 * Maps a card layout onto typed fields: an icon, title and content text, a container, a detail
 * icon and four horizontal slider-switch channels. The single-argument inflate delegates to the
 * three-argument one, which inflates the layout and hands its root to bind; bind can also take a
 * root inflated elsewhere. bind resolves each required child by id in a fixed order and turns the
 * four channels and the detail icon into their own bindings. It throws on the first id it cannot
 * find, so a returned instance never holds a null view.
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

public final class MainThingSwitch2Binding implements ViewBinding {
  /**
   * Returned by getRoot; its type relies on the cast in bind, which fails with ClassCastException
   * when the layout root is not a MaterialCardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView centerIcon;

  @NonNull
  public final ItemSliderSwitchHorizontalBinding channel1;

  @NonNull
  public final ItemSliderSwitchHorizontalBinding channel2;

  @NonNull
  public final ItemSliderSwitchHorizontalBinding channel3;

  @NonNull
  public final ItemSliderSwitchHorizontalBinding channel4;

  @NonNull
  public final TextView contentText;

  /**
   * Holds the nested binding built from the detailIcon child, not the child view itself.
   */
  @NonNull
  public final DetailIconBinding detailIcon;

  @NonNull
  public final ConstraintLayout sliderSwitchContainer;

  @NonNull
  public final TextView titleText;

  private MainThingSwitch2Binding(@NonNull MaterialCardView rootView,
      @NonNull ImageView centerIcon, @NonNull ItemSliderSwitchHorizontalBinding channel1,
      @NonNull ItemSliderSwitchHorizontalBinding channel2,
      @NonNull ItemSliderSwitchHorizontalBinding channel3,
      @NonNull ItemSliderSwitchHorizontalBinding channel4, @NonNull TextView contentText,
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
  public static MainThingSwitch2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainThingSwitch2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the call returns the layout's own root, which bind needs;
    // parent only supplies layout params, and attaching happens on the next lines.
    View root = inflater.inflate(R.layout.main_thing_switch_2, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainThingSwitch2Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup so that, after any break, it names the view that was
    // missing; the block's only normal exit is the return at its end.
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
      // Built only after the lookup succeeds; anything the nested bind throws is not caught and
      // propagates to the caller.
      ItemSliderSwitchHorizontalBinding binding_channel1 = ItemSliderSwitchHorizontalBinding.bind(channel1);

      id = R.id.channel2;
      View channel2 = ViewBindings.findChildViewById(rootView, id);
      if (channel2 == null) {
        break missingId;
      }
      ItemSliderSwitchHorizontalBinding binding_channel2 = ItemSliderSwitchHorizontalBinding.bind(channel2);

      id = R.id.channel3;
      View channel3 = ViewBindings.findChildViewById(rootView, id);
      if (channel3 == null) {
        break missingId;
      }
      ItemSliderSwitchHorizontalBinding binding_channel3 = ItemSliderSwitchHorizontalBinding.bind(channel3);

      id = R.id.channel4;
      View channel4 = ViewBindings.findChildViewById(rootView, id);
      if (channel4 == null) {
        break missingId;
      }
      ItemSliderSwitchHorizontalBinding binding_channel4 = ItemSliderSwitchHorizontalBinding.bind(channel4);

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

      return new MainThingSwitch2Binding((MaterialCardView) rootView, centerIcon, binding_channel1,
          binding_channel2, binding_channel3, binding_channel4, contentText, binding_detailIcon,
          sliderSwitchContainer, titleText);
    }
    // Reached only through a break: if everything up to contentText is found but detailIcon is
    // not, id holds R.id.detailIcon and its full resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
