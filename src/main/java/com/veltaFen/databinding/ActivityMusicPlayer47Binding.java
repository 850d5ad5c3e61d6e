/*
 * Binds one layout resource's tree to an object holding its ConstraintLayout root and twenty-two
 * typed child views in final fields. inflate builds the tree from
 * R.layout.activity_music_player_47 and hands it to bind; bind can also be called on a tree built
 * elsewhere. bind looks the ids up one at a time in a fixed order, keeping the current id in a
 * shared local, and constructs the object only after every lookup returns a view. On the first
 * miss it leaves the labelled block and throws a NullPointerException whose message carries that
 * id's resource name.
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
import com.galrenex.nspanelpro.ui.layout.CommonSliderWithIndicator;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

public final class ActivityMusicPlayer47Binding implements ViewBinding {
  /**
   * Available through getRoot; bind supplies it by casting, so the layout's top view has to be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonSliderWithIndicator csProgress;

  @NonNull
  public final CommonSliderWithIndicator csVolume;

  @NonNull
  public final DetailHeaderView detailHeaderView;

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
  public final ImageView ivVolumeIncrease;

  @NonNull
  public final ImageView ivVolumeReduction;

  @NonNull
  public final LottieAnimationView lavPlayLoading;

  @NonNull
  public final LinearLayout llCenter;

  @NonNull
  public final LinearLayout llLeft;

  /**
   * Typed as plain View, so any view carrying this id is accepted without a class check, while
   * fields typed LinearLayout, TextView or another subclass need a cast before their own methods
   * can be used.
   */
  @NonNull
  public final View llMusicInfo;

  @NonNull
  public final LinearLayout llMusicPlayer;

  @NonNull
  public final LinearLayout llRight;

  @NonNull
  public final LottieAnimationView lottieView;

  @NonNull
  public final TextView tvArtist;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvMusicName;

  @NonNull
  public final TextView tvPosition;

  /**
   * Private, so bind is the only caller and every argument has been checked for null before it
   * arrives.
   */
  private ActivityMusicPlayer47Binding(@NonNull ConstraintLayout rootView,
      @NonNull CommonSliderWithIndicator csProgress, @NonNull CommonSliderWithIndicator csVolume,
      @NonNull DetailHeaderView detailHeaderView, @NonNull ImageView ivMusicPlayer,
      @NonNull ImageView ivNext, @NonNull ImageView ivPlay, @NonNull ImageView ivPrevious,
      @NonNull ImageView ivRepeat, @NonNull ImageView ivShuffle, @NonNull ImageView ivVolumeIncrease,
      @NonNull ImageView ivVolumeReduction, @NonNull LottieAnimationView lavPlayLoading,
      @NonNull LinearLayout llCenter, @NonNull LinearLayout llLeft, @NonNull View llMusicInfo,
      @NonNull LinearLayout llMusicPlayer, @NonNull LinearLayout llRight,
      @NonNull LottieAnimationView lottieView, @NonNull TextView tvArtist,
      @NonNull TextView tvDuration, @NonNull TextView tvMusicName, @NonNull TextView tvPosition) {
    this.rootView = rootView;
    this.csProgress = csProgress;
    this.csVolume = csVolume;
    this.detailHeaderView = detailHeaderView;
    this.ivMusicPlayer = ivMusicPlayer;
    this.ivNext = ivNext;
    this.ivPlay = ivPlay;
    this.ivPrevious = ivPrevious;
    this.ivRepeat = ivRepeat;
    this.ivShuffle = ivShuffle;
    this.ivVolumeIncrease = ivVolumeIncrease;
    this.ivVolumeReduction = ivVolumeReduction;
    this.lavPlayLoading = lavPlayLoading;
    this.llCenter = llCenter;
    this.llLeft = llLeft;
    this.llMusicInfo = llMusicInfo;
    this.llMusicPlayer = llMusicPlayer;
    this.llRight = llRight;
    this.lottieView = lottieView;
    this.tvArtist = tvArtist;
    this.tvDuration = tvDuration;
    this.tvMusicName = tvMusicName;
    this.tvPosition = tvPosition;
  }

  /**
   * Returns the tree's top view, the same object bind was given.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent means LayoutInflater drops the root's layout attributes, having no parent type to
   * build params for.
   */
  @NonNull
  public static ActivityMusicPlayer47Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, since parent.addView is called on it.
   */
  @NonNull
  public static ActivityMusicPlayer47Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the inflated root rather than parent, while
    // parent still decides the root's layout params.
    View root = inflater.inflate(R.layout.activity_music_player_47, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches run through the children of rootView, so rootView itself never matches an id, and a
   * root that is not a ViewGroup fails on the first lookup.
   */
  @NonNull
  public static ActivityMusicPlayer47Binding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and is reported by its id.
    int id;
    missingId: {
      // id is set before each search, so after a break it names the failed one. Example: if
      // tvArtist is absent, the eighteen lookups before it succeed, the nineteenth breaks with id
      // equal to R.id.tvArtist, and the last three are skipped.
      id = R.id.csProgress;
      CommonSliderWithIndicator csProgress = ViewBindings.findChildViewById(rootView, id);
      if (csProgress == null) {
        break missingId;
      }

      id = R.id.csVolume;
      CommonSliderWithIndicator csVolume = ViewBindings.findChildViewById(rootView, id);
      if (csVolume == null) {
        break missingId;
      }

      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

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

      id = R.id.ivVolumeIncrease;
      ImageView ivVolumeIncrease = ViewBindings.findChildViewById(rootView, id);
      if (ivVolumeIncrease == null) {
        break missingId;
      }

      id = R.id.ivVolumeReduction;
      ImageView ivVolumeReduction = ViewBindings.findChildViewById(rootView, id);
      if (ivVolumeReduction == null) {
        break missingId;
      }

      id = R.id.lavPlayLoading;
      LottieAnimationView lavPlayLoading = ViewBindings.findChildViewById(rootView, id);
      if (lavPlayLoading == null) {
        break missingId;
      }

      id = R.id.llCenter;
      // The found view is cast to the declared local type on assignment, so a view of another
      // class with this id throws ClassCastException rather than the missing-view error.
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
      View llMusicInfo = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.tvArtist;
      TextView tvArtist = ViewBindings.findChildViewById(rootView, id);
      if (tvArtist == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvMusicName;
      TextView tvMusicName = ViewBindings.findChildViewById(rootView, id);
      if (tvMusicName == null) {
        break missingId;
      }

      id = R.id.tvPosition;
      TextView tvPosition = ViewBindings.findChildViewById(rootView, id);
      if (tvPosition == null) {
        break missingId;
      }

      // Runs only after all twenty-two lookups succeed; the ConstraintLayout cast throws
      // ClassCastException for a root of another class.
      return new ActivityMusicPlayer47Binding((ConstraintLayout) rootView, csProgress, csVolume,
          detailHeaderView, ivMusicPlayer, ivNext, ivPlay, ivPrevious, ivRepeat, ivShuffle,
          ivVolumeIncrease, ivVolumeReduction, lavPlayLoading, llCenter, llLeft, llMusicInfo,
          llMusicPlayer, llRight, lottieView, tvArtist, tvDuration, tvMusicName, tvPosition);
    }
    // Resource names are looked up only on this failure path, from the id left by the last search.
    String missingId = rootView.getResources().getResourceName(id);
    // The text joins a fixed prefix with the full package:type/entry name, for instance ending in
    // id/tvArtist in the example above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
