/*
 * Binds the views of layout main_simple_grid_music_player_item_7 to eleven typed final fields.
 * inflate builds the tree and delegates to bind, while bind also accepts a root that was inflated
 * elsewhere. bind finds each view in a fixed order and builds the binding only when every one is
 * present. Otherwise it throws, naming the first id it could not find.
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

import com.airbnb.lottie.LottieAnimationView;
import com.veltaFen.R;

public final class MainSimpleGridMusicPlayerItem7Binding implements ViewBinding {
  /**
   * This is the root passed to bind, cast to ConstraintLayout and exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is set once, from the lookup of the id with the same name, and is never
   * null, because bind creates no instance when a lookup fails.
   */
  @NonNull
  public final ImageView ivMusicPlayer;

  @NonNull
  public final ImageView ivNext;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final ImageView ivPrevious;

  @NonNull
  public final LottieAnimationView lavPlayLoading;

  @NonNull
  public final LinearLayout llCenter;

  @NonNull
  public final LinearLayout llMusicPlayer;

  @NonNull
  public final LottieAnimationView lottieView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView tvArtist;

  @NonNull
  public final TextView tvMusicName;

  /**
   * Only bind calls this constructor, and only after checking all eleven views, so no instance can
   * be partly bound.
   */
  private MainSimpleGridMusicPlayerItem7Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivMusicPlayer, @NonNull ImageView ivNext, @NonNull ImageView ivPlay,
      @NonNull ImageView ivPrevious, @NonNull LottieAnimationView lavPlayLoading,
      @NonNull LinearLayout llCenter, @NonNull LinearLayout llMusicPlayer,
      @NonNull LottieAnimationView lottieView, @NonNull TextView titleText,
      @NonNull TextView tvArtist, @NonNull TextView tvMusicName) {
    this.rootView = rootView;
    this.ivMusicPlayer = ivMusicPlayer;
    this.ivNext = ivNext;
    this.ivPlay = ivPlay;
    this.ivPrevious = ivPrevious;
    this.lavPlayLoading = lavPlayLoading;
    this.llCenter = llCenter;
    this.llMusicPlayer = llMusicPlayer;
    this.lottieView = lottieView;
    this.titleText = titleText;
    this.tvArtist = tvArtist;
    this.tvMusicName = tvMusicName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root is neither attached nor given layout params by a parent.
   */
  @NonNull
  public static MainSimpleGridMusicPlayerItem7Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainSimpleGridMusicPlayerItem7Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params from
    // parent without adding the view. The optional add happens next.
    View root = inflater.inflate(R.layout.main_simple_grid_music_player_item_7, parent, false);
    // The caller must supply a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The view passed in must be a ConstraintLayout that contains every id listed below.
   */
  @NonNull
  public static MainSimpleGridMusicPlayerItem7Binding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.ivMusicPlayer;
      // findChildViewById infers its return type from the assignment, so a view with this id but
      // of another class throws ClassCastException here instead of returning null.
      ImageView ivMusicPlayer = ViewBindings.findChildViewById(rootView, id);
      if (ivMusicPlayer == null) {
        break missingId;
      }

      // The checks stop at the first missing view. For example, if ivNext and titleText are both
      // missing, only ivNext is reported.
      id = R.id.ivNext;
      ImageView ivNext = ViewBindings.findChildViewById(rootView, id);
      if (ivNext == null) {
        break missingId;
      }

      id = R.id.ivPlay;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.ivPrevious;
      ImageView ivPrevious = ViewBindings.findChildViewById(rootView, id);
      if (ivPrevious == null) {
        break missingId;
      }

      id = R.id.lavPlayLoading;
      LottieAnimationView lavPlayLoading = ViewBindings.findChildViewById(rootView, id);
      if (lavPlayLoading == null) {
        break missingId;
      }

      id = R.id.llCenter;
      LinearLayout llCenter = ViewBindings.findChildViewById(rootView, id);
      if (llCenter == null) {
        break missingId;
      }

      id = R.id.llMusicPlayer;
      LinearLayout llMusicPlayer = ViewBindings.findChildViewById(rootView, id);
      if (llMusicPlayer == null) {
        break missingId;
      }

      id = R.id.lottieView;
      LottieAnimationView lottieView = ViewBindings.findChildViewById(rootView, id);
      if (lottieView == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tvArtist;
      TextView tvArtist = ViewBindings.findChildViewById(rootView, id);
      if (tvArtist == null) {
        break missingId;
      }

      id = R.id.tvMusicName;
      TextView tvMusicName = ViewBindings.findChildViewById(rootView, id);
      if (tvMusicName == null) {
        break missingId;
      }

      // The eleven arguments follow the constructor's parameter order. Several share a type, so a
      // swap would compile but bind the wrong views.
      return new MainSimpleGridMusicPlayerItem7Binding((ConstraintLayout) rootView, ivMusicPlayer,
          ivNext, ivPlay, ivPrevious, lavPlayLoading, llCenter, llMusicPlayer, lottieView,
          titleText, tvArtist, tvMusicName);
    }
    // id still holds the value from the failed check, so the resource name shown matches the view
    // that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException is unchecked, so callers need no try block, and the failed call
    // returns no binding at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
