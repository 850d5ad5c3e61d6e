/*
 * Binds the main_thing_relay layout, a ConstraintLayout holding two cards that are each bound
 * through MainThingCommonBinding. bind looks up the left card, then the right one, throwing with
 * the first missing id. It reuses the root as the container field.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class MainThingRelayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MainThingCommonBinding switchLeftCard;

  @NonNull
  public final MainThingCommonBinding switchRightCard;

  /**
   * Same object as rootView. bind sets it from the root itself with no id lookup, so it can never
   * be reported missing.
   */
  @NonNull
  public final ConstraintLayout switchesCardContainer;

  private MainThingRelayBinding(@NonNull ConstraintLayout rootView,
      @NonNull MainThingCommonBinding switchLeftCard,
      @NonNull MainThingCommonBinding switchRightCard,
      @NonNull ConstraintLayout switchesCardContainer) {
    this.rootView = rootView;
    this.switchLeftCard = switchLeftCard;
    this.switchRightCard = switchRightCard;
    this.switchesCardContainer = switchesCardContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainThingRelayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainThingRelayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the root's layout params; the optional add below requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.main_thing_relay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainThingRelayBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.switchLeftCard;
      View switchLeftCard = ViewBindings.findChildViewById(rootView, id);
      if (switchLeftCard == null) {
        break missingId;
      }
      // Each card gets its own MainThingCommonBinding, so the two share a type but not instances.
      // A failure inside either nested bind propagates out of this method.
      MainThingCommonBinding switchLeftCardBinding = MainThingCommonBinding.bind(switchLeftCard);

      id = R.id.switchRightCard;
      View switchRightCard = ViewBindings.findChildViewById(rootView, id);
      if (switchRightCard == null) {
        break missingId;
      }
      MainThingCommonBinding switchRightCardBinding = MainThingCommonBinding.bind(switchRightCard);

      // A root that is not a ConstraintLayout fails on this cast with ClassCastException, after
      // both cards were already bound.
      ConstraintLayout switchesCardContainer = (ConstraintLayout) rootView;

      return new MainThingRelayBinding((ConstraintLayout) rootView, switchLeftCardBinding,
          switchRightCardBinding, switchesCardContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
