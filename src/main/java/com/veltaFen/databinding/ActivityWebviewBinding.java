/*
 * Binds the three child views of a layout whose root is a FrameLayout: a LinearLayout
 * navContainer, an ImageView pullDownIcon and a FrameLayout webViewContainer. Both inflate
 * overloads end in bind, which looks up the ids in that order and throws with the resource name of
 * the first one absent, so a returned instance has no null fields.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class ActivityWebviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout navContainer;

  @NonNull
  public final ImageView pullDownIcon;

  @NonNull
  public final FrameLayout webViewContainer;

  private ActivityWebviewBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout navContainer, @NonNull ImageView pullDownIcon,
      @NonNull FrameLayout webViewContainer) {
    this.rootView = rootView;
    this.navContainer = navContainer;
    this.pullDownIcon = pullDownIcon;
    this.webViewContainer = webViewContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that bind gets the layout's own root; a non-null parent still
    // provides layout params, and attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // With pullDownIcon and webViewContainer both absent, id is R.id.pullDownIcon at the break,
    // and only that id appears in the message.
    missingId: {
      id = R.id.navContainer;
      LinearLayout navContainer = ViewBindings.findChildViewById(rootView, id);
      if (navContainer == null) {
        break missingId;
      }

      id = R.id.pullDownIcon;
      ImageView pullDownIcon = ViewBindings.findChildViewById(rootView, id);
      if (pullDownIcon == null) {
        break missingId;
      }

      id = R.id.webViewContainer;
      FrameLayout webViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (webViewContainer == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new ActivityWebviewBinding((FrameLayout) rootView, navContainer, pullDownIcon,
          webViewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
