/*
 * Gives typed access to the views of the item_browser_simple layout, whose root is a
 * MaterialCardView. The inflate overloads create the tree from that layout and pass it to bind,
 * which looks up four child views by id in a fixed order and throws on the first one that is
 * absent. The root appears both as the private rootView behind getRoot and as
 * browserCardContainer. cardContainer is a separate ConstraintLayout found inside the root.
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
import com.google.android.material.card.MaterialCardView;

public final class ItemBrowserSimpleBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView browserCardContainer;

  @NonNull
  public final ConstraintLayout cardContainer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView urlIcon;

  @NonNull
  public final TextView urlText;

  private ItemBrowserSimpleBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView browserCardContainer, @NonNull ConstraintLayout cardContainer,
      @NonNull TextView titleText, @NonNull ImageView urlIcon, @NonNull TextView urlText) {
    this.rootView = rootView;
    this.browserCardContainer = browserCardContainer;
    this.cardContainer = cardContainer;
    this.titleText = titleText;
    this.urlIcon = urlIcon;
    this.urlText = urlText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBrowserSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBrowserSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView below means the view is attached at most once, and
    // only when asked. parent may be null only when attachToParent is false.
    View root = inflater.inflate(R.layout.item_browser_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBrowserSimpleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The root itself serves as browserCardContainer, so a root that is not a MaterialCardView
      // fails here with a ClassCastException before any id is checked.
      MaterialCardView browserCardContainer = (MaterialCardView) rootView;

      id = R.id.cardContainer;
      ConstraintLayout cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.urlIcon;
      ImageView urlIcon = ViewBindings.findChildViewById(rootView, id);
      if (urlIcon == null) {
        break missingId;
      }

      id = R.id.urlText;
      TextView urlText = ViewBindings.findChildViewById(rootView, id);
      if (urlText == null) {
        break missingId;
      }

      return new ItemBrowserSimpleBinding((MaterialCardView) rootView, browserCardContainer,
          cardContainer, titleText, urlIcon, urlText);
    }
    // Turns the id left over from the failed lookup into its resource name, of the form
    // package:type/entry. For example, a missing urlIcon gives a message ending in the name for
    // R.id.urlIcon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
