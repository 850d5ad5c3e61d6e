/*
 * Holds the view tree of the item_message_footer layout. That layout's root is a single TextView,
 * so tvFooter and getRoot() return the same object. Both inflate overloads create the tree and
 * hand it to bind(), which only checks and casts the root and does no child lookup.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.veltaFen.R;

public final class ItemMessageFooterBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvFooter;

  private ItemMessageFooterBinding(@NonNull TextView rootView, @NonNull TextView tvFooter) {
    this.rootView = rootView;
    this.tvFooter = tvFooter;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed here only so it can supply layout params. The view is attached
    // afterwards, and only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_message_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageFooterBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView tvFooter = (TextView) rootView;

    return new ItemMessageFooterBinding((TextView) rootView, tvFooter);
  }
}
