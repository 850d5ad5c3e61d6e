/*
 * Binds the ck_touchable_item layout, a LinearLayout row, to ten typed view fields. These are a
 * CKSwitch, left and right content containers, three ImageViews, three TextViews and
 * touchableContainer. inflate builds the tree and hands the root to bind, which looks up nine
 * children by id in field order and throws a NullPointerException naming the first absent one.
 * touchableContainer is not looked up; it is the root itself, so it and getRoot return the same
 * view.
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

import com.galrenex.nspanelpro.ui.layout.CKSwitch;
import com.veltaFen.R;

/**
 * CkTouchableItemBinding class for viewBinding.
 */
public final class CkTouchableItemBinding implements ViewBinding {
  /**
   * Returned by getRoot. It holds the same object as touchableContainer.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CKSwitch ckSwitch;

  @NonNull
  public final LinearLayout leftContent;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView rightArrow;

  @NonNull
  public final LinearLayout rightContent;

  @NonNull
  public final TextView rightDescText;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final TextView subTitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Not found by id: bind assigns the root cast to LinearLayout, so anything done to this field
   * acts on the whole row.
   */
  @NonNull
  public final LinearLayout touchableContainer;

  private CkTouchableItemBinding(@NonNull LinearLayout rootView, @NonNull CKSwitch ckSwitch,
      @NonNull LinearLayout leftContent, @NonNull ImageView leftIcon,
      @NonNull ImageView rightArrow, @NonNull LinearLayout rightContent,
      @NonNull TextView rightDescText, @NonNull ImageView rightIcon,
      @NonNull TextView subTitleText, @NonNull TextView titleText,
      @NonNull LinearLayout touchableContainer) {
    this.rootView = rootView;
    this.ckSwitch = ckSwitch;
    this.leftContent = leftContent;
    this.leftIcon = leftIcon;
    this.rightArrow = rightArrow;
    this.rightContent = rightContent;
    this.rightDescText = rightDescText;
    this.rightIcon = rightIcon;
    this.subTitleText = subTitleText;
    this.titleText = titleText;
    this.touchableContainer = touchableContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false), so there are no parent layout params and nothing is
   * attached.
   */
  @NonNull
  public static CkTouchableItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated unattached and then added with addView, so bind always gets the row
   * root. With attachToParent true, parent must be non-null.
   */
  @NonNull
  public static CkTouchableItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ck_touchable_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Example: if ckSwitch through rightIcon are all found but subTitleText is not, id is
   * R.id.subTitleText when the block is left, and titleText is never searched.
   */
  @NonNull
  public static CkTouchableItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.ckSwitch;
      CKSwitch ckSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ckSwitch == null) {
        break missingId;
      }

      id = R.id.leftContent;
      LinearLayout leftContent = ViewBindings.findChildViewById(rootView, id);
      if (leftContent == null) {
        break missingId;
      }

      id = R.id.leftIcon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.rightArrow;
      ImageView rightArrow = ViewBindings.findChildViewById(rootView, id);
      if (rightArrow == null) {
        break missingId;
      }

      id = R.id.rightContent;
      LinearLayout rightContent = ViewBindings.findChildViewById(rootView, id);
      if (rightContent == null) {
        break missingId;
      }

      id = R.id.rightDescText;
      TextView rightDescText = ViewBindings.findChildViewById(rootView, id);
      if (rightDescText == null) {
        break missingId;
      }

      id = R.id.rightIcon;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = R.id.subTitleText;
      TextView subTitleText = ViewBindings.findChildViewById(rootView, id);
      if (subTitleText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Because touchableContainer is the root, it cannot be missing. That is why it has no null
      // check and never appears in the error path.
      LinearLayout touchableContainer = (LinearLayout) rootView;

      return new CkTouchableItemBinding((LinearLayout) rootView, ckSwitch, leftContent, leftIcon,
          rightArrow, rightContent, rightDescText, rightIcon, subTitleText, titleText,
          touchableContainer);
    }
    // Reached only through a break, so id always holds the id of a view whose lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
