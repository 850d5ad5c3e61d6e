/*
 * Binds the views of layout main_simple_grid_music_player_item_6 to typed final fields, so callers
 * reach them without looking them up by id. Either inflate overload builds the view tree and
 * passes its root to bind. A caller may also hand an already inflated root straight to bind. bind
 * looks up sixteen views in a fixed order and calls the private constructor only after all of them
 * are found. The first id that is not found stops the lookup and raises an exception that names
 * it.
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

public final class MainSimpleGridMusicPlayerItem6Binding implements ViewBinding {
  /**
   * This is the view bind was given, cast to ConstraintLayout; getRoot returns it unchanged.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field holds the view whose id has the same name, as found under rootView by bind.
   * An instance exists only after all sixteen lookups succeed, so none of these fields is null.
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
  public final LinearLayout llMusicInfo;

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
   * The constructor is private, so bind is the only way to get an instance; it stores each
   * argument in its field as given.
   */
  private MainSimpleGridMusicPlayerItem6Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivMusicPlayer, @NonNull ImageView ivNext, @NonNull ImageView ivPlay,
      @NonNull ImageView ivPrevious, @NonNull ImageView ivRepeat, @NonNull ImageView ivShuffle,
      @NonNull LottieAnimationView lavPlayLoading, @NonNull LinearLayout llCenter,
      @NonNull LinearLayout llLeft, @NonNull LinearLayout llMusicInfo,
      @NonNull LinearLayout llMusicPlayer, @NonNull LinearLayout llRight,
      @NonNull LottieAnimationView lottieView, @NonNull TextView titleText,
      @NonNull TextView tvArtist, @NonNull TextView tvMusicName) {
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
    this.llMusicInfo = llMusicInfo;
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

  /**
   * With a null parent the inflater has no parent to build layout params for the root, and nothing
   * is attached; the caller adds the root to a hierarchy later.
   */
  @NonNull
  public static MainSimpleGridMusicPlayerItem6Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainSimpleGridMusicPlayerItem6Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can give the root layout params suited to it.
    // attachToRoot is false here, and any attaching is done by the step below.
    View root = inflater.inflate(R.layout.main_simple_grid_music_player_item_6, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout. Any other type throws ClassCastException at the final
   * cast, after every lookup has passed.
   */
  @NonNull
  public static MainSimpleGridMusicPlayerItem6Binding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The lookups run in this order and stop at the first null, so only that id is reported. For
      // example, if ivPlay and tvArtist are both absent, the message names ivPlay.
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

      id = R.id.llMusicInfo;
      LinearLayout llMusicInfo = ViewBindings.findChildViewById(rootView, id);
      if (llMusicInfo == null) {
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

      // This line is reached only when all sixteen lookups returned a view. The arguments must
      // follow the constructor's parameter order; many of them share a type, so a swapped pair
      // would still compile.
      return new MainSimpleGridMusicPlayerItem6Binding((ConstraintLayout) rootView, ivMusicPlayer,
          ivNext, ivPlay, ivPrevious, ivRepeat, ivShuffle, lavPlayLoading, llCenter, llLeft,
          llMusicInfo, llMusicPlayer, llRight, lottieView, titleText, tvArtist, tvMusicName);
    }
    // At this point id is the first lookup that failed. getResourceName expands it to its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
