/*
 * Gives typed access to the views of layout main_simple_grid_music_player_item_3: a
 * ConstraintLayout root and eleven required children in final fields. The inflate methods feed the
 * inflated tree to bind, which checks that each child exists before calling the private
 * constructor. A tree lacking any of the eleven fails there instead of producing a partial
 * binding. Instances hold no mutable state.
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

public final class MainSimpleGridMusicPlayerItem3Binding implements ViewBinding {

  /**
   * Returned by getRoot; its ConstraintLayout type comes from the cast in bind, so any root handed
   * to bind must be of that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Public view fields are final and set only by the constructor after bind has found each one, so
   * callers may use them without null checks.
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
   * Parameter order must match the call in bind; several neighbouring parameters share a type, so
   * a mismatch would compile and bind the wrong view.
   */
  private MainSimpleGridMusicPlayerItem3Binding(@NonNull ConstraintLayout rootView,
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

  @NonNull
  public static MainSimpleGridMusicPlayerItem3Binding inflate(
      @NonNull LayoutInflater inflater) {
    // The one-argument form passes a null parent and false, so the root is neither attached nor
    // given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainSimpleGridMusicPlayerItem3Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root itself, not parent;
    // parent, when present, only supplies layout params.
    View root = inflater.inflate(R.layout.main_simple_grid_music_player_item_3, parent, false);
    // attachToParent true with a null parent makes the addView call throw, so a parent is required
    // then.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainSimpleGridMusicPlayerItem3Binding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Lookups run in this fixed order, so when several views are missing the earliest one wins:
      // if both ivPlay and titleText are absent, id is left at R.id.ivPlay.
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

      return new MainSimpleGridMusicPlayerItem3Binding((ConstraintLayout) rootView, ivMusicPlayer,
          ivNext, ivPlay, ivPrevious, lavPlayLoading, llCenter, llMusicPlayer, lottieView, titleText,
          tvArtist, tvMusicName);
    }
    // Reached only through a break; id holds the failed lookup's ID, which getResourceName expands
    // to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
