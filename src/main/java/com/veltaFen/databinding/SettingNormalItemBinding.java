/*
 * Holds typed references to the views of the setting_normal_item layout: a ConstraintLayout root
 * with three TextViews and four ImageViews. Callers either inflate the layout through one of the
 * inflate overloads or pass an existing root to bind, and both paths end in bind. bind looks up
 * every required id and either builds the holder or throws. The fields are final and set once in
 * the private constructor, so a holder stays tied to the one view tree it was bound to. The
 * thermostat and time zone holders reuse bind on the root of each included item.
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

public final class SettingNormalItemBinding implements ViewBinding {
  /**
   * Root of the bound tree. It is private and reached only through getRoot, which returns it typed
   * as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView settingNormalEndIcon;

  @NonNull
  public final ImageView settingNormalImage;

  @NonNull
  public final TextView settingNormalItemBottomDesc;

  @NonNull
  public final TextView settingNormalItemEndDesc;

  @NonNull
  public final TextView settingNormalItemName;

  @NonNull
  public final ImageView settingNormalRightIcon;

  @NonNull
  public final ImageView settingNormalSecondEndIcon;

  /**
   * Only bind calls this, and only after every lookup has returned a view, so no field ends up
   * null.
   */
  private SettingNormalItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView settingNormalEndIcon, @NonNull ImageView settingNormalImage,
      @NonNull TextView settingNormalItemBottomDesc, @NonNull TextView settingNormalItemEndDesc,
      @NonNull TextView settingNormalItemName, @NonNull ImageView settingNormalRightIcon,
      @NonNull ImageView settingNormalSecondEndIcon) {
    this.rootView = rootView;
    this.settingNormalEndIcon = settingNormalEndIcon;
    this.settingNormalImage = settingNormalImage;
    this.settingNormalItemBottomDesc = settingNormalItemBottomDesc;
    this.settingNormalItemEndDesc = settingNormalItemEndDesc;
    this.settingNormalItemName = settingNormalItemName;
    this.settingNormalRightIcon = settingNormalRightIcon;
    this.settingNormalSecondEndIcon = settingNormalSecondEndIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingNormalItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingNormalItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach forced to false lets the inflater build layout params for the
    // parent's type without adding the view yet. When attachToParent is true, parent must be
    // non-null, because addView is then called on it.
    View root = inflater.inflate(R.layout.setting_normal_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so the returned holder points at the same views that now sit
    // in parent.
    return bind(root);
  }

  @NonNull
  public static SettingNormalItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id in id before searching, so a break leaves id naming the first view
    // that was not found. For example, if the end icon is found but settingNormalImage is absent,
    // id is R.id.settingNormalImage when the break runs, and the throw below names that entry.
    missingId: {
      id = R.id.settingNormalEndIcon;
      // The generic findChildViewById takes its return type from the assignment. A view of another
      // class under this id fails with a ClassCastException rather than the missing-id error.
      ImageView settingNormalEndIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingNormalEndIcon == null) {
        break missingId;
      }

      id = R.id.settingNormalImage;
      ImageView settingNormalImage = ViewBindings.findChildViewById(rootView, id);
      if (settingNormalImage == null) {
        break missingId;
      }

      id = R.id.settingNormalItemBottomDesc;
      TextView settingNormalItemBottomDesc = ViewBindings.findChildViewById(rootView, id);
      if (settingNormalItemBottomDesc == null) {
        break missingId;
      }

      id = R.id.settingNormalItemEndDesc;
      TextView settingNormalItemEndDesc = ViewBindings.findChildViewById(rootView, id);
      if (settingNormalItemEndDesc == null) {
        break missingId;
      }

      id = R.id.settingNormalItemName;
      TextView settingNormalItemName = ViewBindings.findChildViewById(rootView, id);
      if (settingNormalItemName == null) {
        break missingId;
      }

      id = R.id.settingNormalRightIcon;
      ImageView settingNormalRightIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingNormalRightIcon == null) {
        break missingId;
      }

      id = R.id.settingNormalSecondEndIcon;
      ImageView settingNormalSecondEndIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingNormalSecondEndIcon == null) {
        break missingId;
      }

      // The cast requires rootView to be a ConstraintLayout. A root of any other type fails here
      // with a ClassCastException.
      return new SettingNormalItemBinding((ConstraintLayout) rootView, settingNormalEndIcon,
          settingNormalImage, settingNormalItemBottomDesc, settingNormalItemEndDesc,
          settingNormalItemName, settingNormalRightIcon, settingNormalSecondEndIcon);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
