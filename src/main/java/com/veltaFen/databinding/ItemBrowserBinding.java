/*
 * Holds typed references to the views of the item_browser layout, so callers avoid repeated id
 * lookups. Either inflate overload builds the view tree and hands it to bind, which finds the two
 * text views by id and wraps them together with the root. bind can also be called directly on a
 * view inflated elsewhere. The ConstraintLayout root is exposed twice: through getRoot and as
 * cardContainer, which is the same object.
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

public final class ItemBrowserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cardContainer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView urlText;

  private ItemBrowserBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cardContainer, @NonNull TextView titleText,
      @NonNull TextView urlText) {
    this.rootView = rootView;
    this.cardContainer = cardContainer;
    this.titleText = titleText;
    this.urlText = urlText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the new root itself, which bind
    // expects, while the parent only supplies layout parameters. Adding the view is done
    // separately below, and an attachToParent of true then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBrowserBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      ConstraintLayout cardContainer = (ConstraintLayout) rootView;

      // id is assigned before each lookup so that, on a break, it still holds the id of the first
      // view found missing, and the message after the block names that view.
      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.urlText;
      TextView urlText = ViewBindings.findChildViewById(rootView, id);
      if (urlText == null) {
        break missingId;
      }

      return new ItemBrowserBinding((ConstraintLayout) rootView, cardContainer, titleText, urlText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
