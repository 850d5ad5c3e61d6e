/*
 * Binds the comfort_info_view layout, a LinearLayout holding an ImageView and two TextViews, to
 * typed fields. inflate builds the tree and passes its root to bind. bind finds infoImage,
 * statusText and valueText by id in that order and throws a NullPointerException naming the first
 * one absent.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

/**
 * ComfortInfoViewBinding class for viewBinding.
 */
public final class ComfortInfoViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView infoImage;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView valueText;

  private ComfortInfoViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView infoImage,
      @NonNull TextView statusText, @NonNull TextView valueText) {
    this.rootView = rootView;
    this.infoImage = infoImage;
    this.statusText = statusText;
    this.valueText = valueText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComfortInfoViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates unattached and adds to parent only when attachToParent is true, so bind receives the
   * layout root. parent must then be non-null.
   */
  @NonNull
  public static ComfortInfoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.comfort_info_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If statusText and valueText are both missing, the message names statusText, because the block
   * is left at its null check before valueText is searched.
   */
  @NonNull
  public static ComfortInfoViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.infoImage;
      ImageView infoImage = ViewBindings.findChildViewById(rootView, id);
      if (infoImage == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.valueText;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, so a root of another type throws ClassCastException
      // after all three lookups succeed.
      return new ComfortInfoViewBinding((LinearLayout) rootView, infoImage, statusText, valueText);
    }
    // getResourceName gives the id in its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
