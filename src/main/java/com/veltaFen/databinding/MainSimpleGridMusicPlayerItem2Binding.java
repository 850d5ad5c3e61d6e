/*
 * Gives typed access to the views of layout main_simple_grid_music_player_item_2: a
 * ConstraintLayout root and fifteen required children, each held in a final field. Both inflate
 * methods end in bind, which looks each child up by ID and only then calls the private
 * constructor, so bind is the single place where the layout's shape is checked. Instances hold no
 * mutable state.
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

public final class MainSimpleGridMusicPlayerItem2Binding implements ViewBinding {

  /**
   * Typed as ConstraintLayout because bind casts the root it receives to that class; exposed only
   * through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is set once in the constructor, which only bind reaches after every
   * lookup has succeeded, so no field of a built instance is null.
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
  public final ImageView ivRepeat;

  @NonNull
  public final ImageView ivShuffle;

  @NonNull
  public final LottieAnimationView lavPlayLoading;

  @NonNull
  public final LinearLayout llCenter;

  @NonNull
  public final LinearLayout llLeft;

  @NonNull
  public final LinearLayout llMusicPlayer;

  @NonNull
  public final LinearLayout llRight;

  @NonNull
  public final LottieAnimationView lottieView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView tvArtist;

  @NonNull
  public final TextView tvMusicName;

  /**
   * Private so every instance passes bind's checks; the argument order must match the call in
   * bind, since many parameters share a type and a swapped pair would still compile.
   */
  private MainSimpleGridMusicPlayerItem2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivMusicPlayer, @NonNull ImageView ivNext, @NonNull ImageView ivPlay,
      @NonNull ImageView ivPrevious, @NonNull ImageView ivRepeat, @NonNull ImageView ivShuffle,
      @NonNull LottieAnimationView lavPlayLoading, @NonNull LinearLayout llCenter,
      @NonNull LinearLayout llLeft, @NonNull LinearLayout llMusicPlayer,
      @NonNull LinearLayout llRight, @NonNull LottieAnimationView lottieView,
      @NonNull TextView titleText, @NonNull TextView tvArtist, @NonNull TextView tvMusicName) {
    this.rootView = rootView;
    this.ivMusicPlayer = ivMusicPlayer;
    this.ivNext = ivNext;
    this.ivPlay = ivPlay;
    this.ivPrevious = ivPrevious;
    this.ivRepeat = ivRepeat;
    this.ivShuffle = ivShuffle;
    this.lavPlayLoading = lavPlayLoading;
    this.llCenter = llCenter;
    this.llLeft = llLeft;
    this.llMusicPlayer = llMusicPlayer;
    this.llRight = llRight;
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

  @NonNull
  public static MainSimpleGridMusicPlayerItem2Binding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainSimpleGridMusicPlayerItem2Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so parent only supplies layout params and inflate returns the
    // layout's own root; when attaching is requested, it happens next.
    View root = inflater.inflate(R.layout.main_simple_grid_music_player_item_2, parent, false);
    // With attachToParent true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainSimpleGridMusicPlayerItem2Binding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Any break out of this labeled block skips the constructor call and lands at the error code
    // below, with id still set.
    missingId: {
      // id is reassigned before each lookup so a break leaves it naming the view that failed; for
      // example, if every view up to ivShuffle is found but lavPlayLoading is not, id ends as
      // R.id.lavPlayLoading and no later lookups run.
      id = R.id.ivMusicPlayer;
      ImageView ivMusicPlayer = ViewBindings.findChildViewById(rootView, id);
      if (ivMusicPlayer == null) {
        break missingId;
      }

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

      id = R.id.ivRepeat;
      ImageView ivRepeat = ViewBindings.findChildViewById(rootView, id);
      if (ivRepeat == null) {
        break missingId;
      }

      id = R.id.ivShuffle;
      ImageView ivShuffle = ViewBindings.findChildViewById(rootView, id);
      if (ivShuffle == null) {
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

      id = R.id.llLeft;
      LinearLayout llLeft = ViewBindings.findChildViewById(rootView, id);
      if (llLeft == null) {
        break missingId;
      }

      id = R.id.llMusicPlayer;
      LinearLayout llMusicPlayer = ViewBindings.findChildViewById(rootView, id);
      if (llMusicPlayer == null) {
        break missingId;
      }

      id = R.id.llRight;
      LinearLayout llRight = ViewBindings.findChildViewById(rootView, id);
      if (llRight == null) {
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

      // Reached only when all fifteen lookups succeeded; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new MainSimpleGridMusicPlayerItem2Binding((ConstraintLayout) rootView, ivMusicPlayer,
          ivNext, ivPlay, ivPrevious, ivRepeat, ivShuffle, lavPlayLoading, llCenter, llLeft,
          llMusicPlayer, llRight, lottieView, titleText, tvArtist, tvMusicName);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message shows
    // a readable view name instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
