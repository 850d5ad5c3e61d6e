/*
 * Binds the add-camera screen's layout to typed fields. inflate builds the view tree from
 * R.layout.activity_add_camera and hands it to bind, which looks up seven child views by ID and
 * builds the binding only when all of them are found. The root must be a ConstraintLayout, and the
 * binding keeps the views it found without any further checks. Callers read the public fields and
 * call getRoot to get the view to display.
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

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class ActivityAddCameraBinding implements ViewBinding {
  /**
   * This is the inflated root itself. bind casts the passed view to ConstraintLayout, so a root of
   * any other type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomNavBar addCameraNavBar;

  @NonNull
  public final ImageView diyCameraArrow;

  @NonNull
  public final ConstraintLayout diyCameraOption;

  @NonNull
  public final TextView diyCameraText;

  @NonNull
  public final ImageView rtspCameraArrow;

  @NonNull
  public final ConstraintLayout rtspCameraOption;

  @NonNull
  public final TextView rtspCameraText;

  private ActivityAddCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomNavBar addCameraNavBar, @NonNull ImageView diyCameraArrow,
      @NonNull ConstraintLayout diyCameraOption, @NonNull TextView diyCameraText,
      @NonNull ImageView rtspCameraArrow, @NonNull ConstraintLayout rtspCameraOption,
      @NonNull TextView rtspCameraText) {
    this.rootView = rootView;
    this.addCameraNavBar = addCameraNavBar;
    this.diyCameraArrow = diyCameraArrow;
    this.diyCameraOption = diyCameraOption;
    this.diyCameraText = diyCameraText;
    this.rtspCameraArrow = rtspCameraArrow;
    this.rtspCameraOption = rtspCameraOption;
    this.rtspCameraText = rtspCameraText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root gets no layout params from a container and is not attached
    // to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so LayoutInflater can build layout params from
    // it without adding the view. Attaching, if asked for, happens separately through addView
    // before binding.
    View root = inflater.inflate(R.layout.activity_add_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddCameraBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported below.
    int id;
    // Any null lookup breaks out of this labeled block and skips construction, so control reaches
    // the throw with id holding the first missing view in lookup order. For example, if only
    // rtspCameraText is absent, the first six lookups pass and the error names that ID.
    missingId: {
      id = R.id.addCameraNavBar;
      CustomNavBar addCameraNavBar = ViewBindings.findChildViewById(rootView, id);
      if (addCameraNavBar == null) {
        break missingId;
      }

      id = R.id.diyCameraArrow;
      ImageView diyCameraArrow = ViewBindings.findChildViewById(rootView, id);
      if (diyCameraArrow == null) {
        break missingId;
      }

      id = R.id.diyCameraOption;
      ConstraintLayout diyCameraOption = ViewBindings.findChildViewById(rootView, id);
      if (diyCameraOption == null) {
        break missingId;
      }

      id = R.id.diyCameraText;
      TextView diyCameraText = ViewBindings.findChildViewById(rootView, id);
      if (diyCameraText == null) {
        break missingId;
      }

      id = R.id.rtspCameraArrow;
      ImageView rtspCameraArrow = ViewBindings.findChildViewById(rootView, id);
      if (rtspCameraArrow == null) {
        break missingId;
      }

      id = R.id.rtspCameraOption;
      ConstraintLayout rtspCameraOption = ViewBindings.findChildViewById(rootView, id);
      if (rtspCameraOption == null) {
        break missingId;
      }

      id = R.id.rtspCameraText;
      TextView rtspCameraText = ViewBindings.findChildViewById(rootView, id);
      if (rtspCameraText == null) {
        break missingId;
      }

      return new ActivityAddCameraBinding((ConstraintLayout) rootView, addCameraNavBar,
          diyCameraArrow, diyCameraOption, diyCameraText, rtspCameraArrow, rtspCameraOption,
          rtspCameraText);
    }
    // getResourceName turns the int ID into its package:type/name form, so the message names the
    // view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
