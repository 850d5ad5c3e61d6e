/*
 * Binds the scene_classic_card layout, whose root is a MaterialCardView holding a ConstraintLayout
 * and two TextViews. Both inflate overloads build the tree and pass it to bind. bind is the only
 * caller of the private constructor, so an instance exists only once all three children have been
 * found by id.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;
import com.google.android.material.card.MaterialCardView;

public final class SceneClassicCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ConstraintLayout clSceneCard;

  @NonNull
  public final TextView tvFamilyName;

  @NonNull
  public final TextView tvSceneName;

  private SceneClassicCardBinding(@NonNull MaterialCardView rootView,
      @NonNull ConstraintLayout clSceneCard, @NonNull TextView tvFamilyName,
      @NonNull TextView tvSceneName) {
    this.rootView = rootView;
    this.clSceneCard = clSceneCard;
    this.tvFamilyName = tvFamilyName;
    this.tvSceneName = tvSceneName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SceneClassicCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SceneClassicCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout params here. The view is attached by
    // the addView below only when attachToParent is true, and bind runs either way.
    View root = inflater.inflate(R.layout.scene_classic_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SceneClassicCardBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break leaves id on the first view not found.
    // For example, a layout lacking tvFamilyName stops at that step, and the exception message
    // ends with its resource name, such as package:id/tvFamilyName.
    missingId: {
      id = R.id.clSceneCard;
      ConstraintLayout clSceneCard = ViewBindings.findChildViewById(rootView, id);
      if (clSceneCard == null) {
        break missingId;
      }

      id = R.id.tvFamilyName;
      TextView tvFamilyName = ViewBindings.findChildViewById(rootView, id);
      if (tvFamilyName == null) {
        break missingId;
      }

      id = R.id.tvSceneName;
      TextView tvSceneName = ViewBindings.findChildViewById(rootView, id);
      if (tvSceneName == null) {
        break missingId;
      }

      // The cast requires the root to be a MaterialCardView; any other root type throws
      // ClassCastException.
      return new SceneClassicCardBinding((MaterialCardView) rootView, clSceneCard, tvFamilyName,
          tvSceneName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
