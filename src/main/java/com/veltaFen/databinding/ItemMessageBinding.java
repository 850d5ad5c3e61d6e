/*
 * Binds the item_message layout, whose root is a CardView holding a container, two icons, two text
 * views and a plain View. Inflation creates the tree and defers to bind, which finds six views by
 * id in a fixed order. It builds the binding only when every one of them exists. On the first
 * absent view, control leaves the labeled block and a NullPointerException is thrown naming that
 * view's resource. getRoot returns the card itself, which has no separate public field.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class ItemMessageBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ConstraintLayout messageContainer;

  @NonNull
  public final TextView messageContent;

  @NonNull
  public final TextView messageTitle;

  /**
   * Typed only as View, so callers get no widget-specific methods through this field.
   */
  @NonNull
  public final View newInfoPoint;

  @NonNull
  public final ImageView rightIcon;

  private ItemMessageBinding(@NonNull CardView rootView, @NonNull ImageView leftIcon,
      @NonNull ConstraintLayout messageContainer, @NonNull TextView messageContent,
      @NonNull TextView messageTitle, @NonNull View newInfoPoint, @NonNull ImageView rightIcon) {
    this.rootView = rootView;
    this.leftIcon = leftIcon;
    this.messageContainer = messageContainer;
    this.messageContent = messageContent;
    this.messageTitle = messageTitle;
    this.newInfoPoint = newInfoPoint;
    this.rightIcon = rightIcon;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters. Because attachToRoot is false, the returned view
    // is the card. It is added to parent only when attachToParent is true, which then requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.leftIcon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.messageContainer;
      ConstraintLayout messageContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageContainer == null) {
        break missingId;
      }

      id = R.id.messageContent;
      TextView messageContent = ViewBindings.findChildViewById(rootView, id);
      if (messageContent == null) {
        break missingId;
      }

      id = R.id.messageTitle;
      TextView messageTitle = ViewBindings.findChildViewById(rootView, id);
      if (messageTitle == null) {
        break missingId;
      }

      id = R.id.newInfoPoint;
      // Lookup order matters only for the error. If both newInfoPoint and rightIcon are missing,
      // id holds R.id.newInfoPoint at the break, so only newInfoPoint is named.
      View newInfoPoint = ViewBindings.findChildViewById(rootView, id);
      if (newInfoPoint == null) {
        break missingId;
      }

      id = R.id.rightIcon;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      return new ItemMessageBinding((CardView) rootView, leftIcon, messageContainer, messageContent,
          messageTitle, newInfoPoint, rightIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
