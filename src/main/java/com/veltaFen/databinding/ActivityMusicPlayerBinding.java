/*
 * Holds typed references to the views of the music player layout, so callers can use them without
 * repeated id lookups. Callers either inflate the layout through one of the two inflate methods,
 * both of which end in bind, or pass an already inflated root straight to bind. bind looks up all
 * twenty-two required views under the root in a fixed order and stops at the first one that is
 * missing. Otherwise it hands them all to the private constructor, which stores them in final
 * fields. Nothing is reassigned after construction, so each field keeps pointing at the same view
 * for the binding's lifetime.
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

public final class ActivityMusicPlayerBinding implements ViewBinding {
  /**
   * Layout root, kept private and exposed only through getRoot. bind casts it to ConstraintLayout,
   * so a root of any other type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is a view found under the root by its matching id in bind. None can be null,
   * because bind throws before construction if any lookup fails.
   */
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

  @NonNull
  public final ConstraintLayout llMusicInfo;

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
   * Private, so instances come only from bind, which has already checked that every argument was
   * found. It just stores the references in the order given.
   */
  private ActivityMusicPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonSliderWithIndicator csProgress, @NonNull CommonSliderWithIndicator csVolume,
      @NonNull DetailHeaderView detailHeaderView, @NonNull ImageView ivMusicPlayer,
      @NonNull ImageView ivNext, @NonNull ImageView ivPlay, @NonNull ImageView ivPrevious,
      @NonNull ImageView ivRepeat, @NonNull ImageView ivShuffle, @NonNull ImageView ivVolumeIncrease,
      @NonNull ImageView ivVolumeReduction, @NonNull LottieAnimationView lavPlayLoading,
      @NonNull LinearLayout llCenter, @NonNull LinearLayout llLeft,
      @NonNull ConstraintLayout llMusicInfo, @NonNull LinearLayout llMusicPlayer,
      @NonNull LinearLayout llRight, @NonNull LottieAnimationView lottieView,
      @NonNull TextView tvArtist, @NonNull TextView tvDuration, @NonNull TextView tvMusicName,
      @NonNull TextView tvPosition) {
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

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root view passed to bind. On the inflate paths this is the freshly inflated
    // layout, never the parent it may be attached to.
    return rootView;
  }

  @NonNull
  public static ActivityMusicPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout parameters from a
    // parent until something adds it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMusicPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the root by hand below. With attach true
    // the inflater would return the parent instead of the layout root, and bind would then search
    // the wrong view. The parent is still passed so the root's layout parameters are built for it.
    View root = inflater.inflate(R.layout.activity_music_player, parent, false);
    // When attachToParent is true, a non-null parent is required, because addView is called on it
    // directly. Passing null here throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMusicPlayerBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so that after a failed lookup the code after the
    // block can report exactly which view was missing.
    int id;
    // Labeled block: any failed lookup breaks out of it to the error path below, while success
    // returns from inside it. The code after the block therefore runs only on failure.
    missingId: {
      id = R.id.csProgress;
      // The lookup's generic result is cast to the declared type at this assignment. A view with
      // this id but a different class fails with a ClassCastException rather than yielding null.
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
      ConstraintLayout llMusicInfo = ViewBindings.findChildViewById(rootView, id);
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

      // Reached only when all twenty-two lookups succeeded. For example, if ivPlay were absent,
      // the break at its check would skip this line and id would still hold R.id.ivPlay.
      return new ActivityMusicPlayerBinding((ConstraintLayout) rootView, csProgress, csVolume,
          detailHeaderView, ivMusicPlayer, ivNext, ivPlay, ivPrevious, ivRepeat, ivShuffle,
          ivVolumeIncrease, ivVolumeReduction, lavPlayLoading, llCenter, llLeft, llMusicInfo,
          llMusicPlayer, llRight, lottieView, tvArtist, tvDuration, tvMusicName, tvPosition);
    }
    // Turns the last attempted id into its full resource name, with package, type and entry, for
    // the error message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is reported as a NullPointerException carrying that name, so a layout without ivPlay
    // produces a message naming that id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
