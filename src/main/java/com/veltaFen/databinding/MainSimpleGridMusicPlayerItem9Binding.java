/*
 * Binds the views of layout main_simple_grid_music_player_item_9 to thirteen typed final fields.
 * inflate builds the view tree and passes its root to bind, which can also take a root inflated
 * elsewhere. bind finds each view by id in a fixed order and calls the private constructor only
 * after all thirteen are found. If a lookup fails, it throws an exception naming that id and
 * returns no binding.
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

public final class MainSimpleGridMusicPlayerItem9Binding implements ViewBinding {
  /**
   * This is the view given to bind, cast to ConstraintLayout and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field refers to the view with the same id under rootView. Fields are final and
   * never null, because a failed lookup prevents construction.
   */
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
  public final TextView titleText;

  @NonNull
  public final TextView tvArtist;

  @NonNull
  public final TextView tvMusicName;

  /**
   * The constructor is private, so bind alone creates instances, and it does so only once all
   * thirteen views are in hand.
   */
  private MainSimpleGridMusicPlayerItem9Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivNext, @NonNull ImageView ivPlay, @NonNull ImageView ivPrevious,
      @NonNull ImageView ivRepeat, @NonNull ImageView ivShuffle,
      @NonNull LottieAnimationView lavPlayLoading, @NonNull LinearLayout llCenter,
      @NonNull LinearLayout llLeft, @NonNull LinearLayout llMusicPlayer,
      @NonNull LinearLayout llRight, @NonNull TextView titleText, @NonNull TextView tvArtist,
      @NonNull TextView tvMusicName) {
    this.rootView = rootView;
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
    this.titleText = titleText;
    this.tvArtist = tvArtist;
    this.tvMusicName = tvMusicName;
  }

  /**
   * This returns the stored root unchanged. If inflate was asked not to attach it, the caller must
   * add it to a hierarchy.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The root is inflated without a parent, so it is not attached and gets no layout params from a
   * parent.
   */
  @NonNull
  public static MainSimpleGridMusicPlayerItem9Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainSimpleGridMusicPlayerItem9Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given to the inflater only to build the root's layout params. The view is never
    // attached here, because attachToRoot is false.
    View root = inflater.inflate(R.layout.main_simple_grid_music_player_item_9, parent, false);
    // addView is called on parent directly, so attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The cast at the end requires rootView to be a ConstraintLayout. Any other type throws
   * ClassCastException after all lookups pass.
   */
  @NonNull
  public static MainSimpleGridMusicPlayerItem9Binding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // findChildViewById infers its type from the assignment, so a view with this id but a
      // different class throws ClassCastException rather than yielding null.
      id = R.id.ivNext;
      ImageView ivNext = ViewBindings.findChildViewById(rootView, id);
      if (ivNext == null) {
        break missingId;
      }

      // Lookups stop at the first null. For example, with ivRepeat and tvMusicName both missing,
      // the reported id is ivRepeat.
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

      // This line is reached only after all thirteen lookups succeed. Arguments must follow the
      // constructor's parameter order, because views of the same type would compile even if
      // swapped.
      return new MainSimpleGridMusicPlayerItem9Binding((ConstraintLayout) rootView, ivNext, ivPlay,
          ivPrevious, ivRepeat, ivShuffle, lavPlayLoading, llCenter, llLeft, llMusicPlayer,
          llRight, titleText, tvArtist, tvMusicName);
    }
    // id holds the lookup that failed; getResourceName expands it to a package:type/entry name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // This is an unchecked NullPointerException carrying the resource name, so the failed call
    // returns no binding at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
