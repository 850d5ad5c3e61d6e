/*
 * Wraps the activity_bind_gateway layout in a binding that exposes its images, texts, DotView and
 * FrameLayout as typed fields. The inflate overloads create the layout without attaching it
 * through the inflater, optionally add it to a parent, and then call bind. bind finds nine
 * children one by one, reuses the root itself for main, and throws naming the first absent id.
 * Because construction happens only after every lookup succeeds, all fields are non-null on any
 * returned binding.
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

import com.galrenex.nspanelpro.ui.layout.DotView;
import com.veltaFen.R;

public final class ActivityBindGatewayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final TextView countdownText;

  @NonNull
  public final TextView desc;

  @NonNull
  public final DotView dotView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView imageButton;

  /**
   * Refers to the same object as rootView, so changes made through main also affect what getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ImageView stick;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  private ActivityBindGatewayBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull TextView countdownText, @NonNull TextView desc,
      @NonNull DotView dotView, @NonNull FrameLayout frameLayout, @NonNull ImageView imageButton,
      @NonNull ConstraintLayout main, @NonNull ImageView stick, @NonNull TextView textView,
      @NonNull TextView textView2) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.countdownText = countdownText;
    this.desc = desc;
    this.dotView = dotView;
    this.frameLayout = frameLayout;
    this.imageButton = imageButton;
    this.main = main;
    this.stick = stick;
    this.textView = textView;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument overload with a null parent and no attaching.
   */
  @NonNull
  public static ActivityBindGatewayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent with a null parent fails at addView, so a parent is required in that
   * case.
   */
  @NonNull
  public static ActivityBindGatewayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflated root, not parent, is returned and bound; adding
    // to parent happens only on request.
    View root = inflater.inflate(R.layout.activity_bind_gateway, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The search order is fixed: backgroundImage through textView2, with main skipped because it
   * needs no search.
   */
  @NonNull
  public static ActivityBindGatewayBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.countdownText;
      TextView countdownText = ViewBindings.findChildViewById(rootView, id);
      if (countdownText == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.dotView;
      DotView dotView = ViewBindings.findChildViewById(rootView, id);
      if (dotView == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.imageButton;
      ImageView imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      // main is the root itself, not a descendant, so it is cast rather than looked up and can
      // never be the missing view.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.stick;
      ImageView stick = ViewBindings.findChildViewById(rootView, id);
      if (stick == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as main; both casts fail with
      // ClassCastException if the root is not a ConstraintLayout.
      return new ActivityBindGatewayBinding((ConstraintLayout) rootView, backgroundImage,
          countdownText, desc, dotView, frameLayout, imageButton, main, stick, textView, textView2);
    }
    // Reached only through a break, so id names the view that stopped the lookups; for example, a
    // missing desc yields a name of the form package:id/desc.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
