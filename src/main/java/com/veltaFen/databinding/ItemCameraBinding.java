/*
 * Binds the item_camera layout: a ConstraintLayout root with two text views and an icon image.
 * Both inflate overloads feed the new root into bind, and bind may also be used on its own with an
 * existing view. Lookups run in the order cameraName, cameraRightIcon, cameraTime. The first
 * absent view stops the search and is named in the thrown NullPointerException.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class ItemCameraBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cameraName;

  @NonNull
  public final ImageView cameraRightIcon;

  @NonNull
  public final TextView cameraTime;

  private ItemCameraBinding(@NonNull ConstraintLayout rootView, @NonNull TextView cameraName,
      @NonNull ImageView cameraRightIcon, @NonNull TextView cameraTime) {
    this.rootView = rootView;
    this.cameraName = cameraName;
    this.cameraRightIcon = cameraRightIcon;
    this.cameraTime = cameraTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the inflated root rather than the parent.
    // Attaching is left to the branch below so that it happens at most once.
    View root = inflater.inflate(R.layout.item_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCameraBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Each id assignment comes before its lookup. If cameraRightIcon is absent, id still equals
      // R.id.cameraRightIcon when control leaves the block, so the error names that view and not
      // cameraName.
      id = R.id.cameraName;
      TextView cameraName = ViewBindings.findChildViewById(rootView, id);
      if (cameraName == null) {
        break missingId;
      }

      id = R.id.cameraRightIcon;
      ImageView cameraRightIcon = ViewBindings.findChildViewById(rootView, id);
      if (cameraRightIcon == null) {
        break missingId;
      }

      id = R.id.cameraTime;
      TextView cameraTime = ViewBindings.findChildViewById(rootView, id);
      if (cameraTime == null) {
        break missingId;
      }

      return new ItemCameraBinding((ConstraintLayout) rootView, cameraName, cameraRightIcon,
          cameraTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
