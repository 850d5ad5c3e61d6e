/*
 * Gives typed references to the progress bar and web view of the page_web_shortcut layout. inflate
 * hands the inflated root to bind. bind looks up the progress bar and then the web view by id, and
 * throws a NullPointerException naming the first one absent. The FrameLayout cast of the root
 * happens only after both lookups succeed.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class PageWebShortcutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found under the id loading_progress_bar, not under the field name.
   */
  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final WebView webview;

  private PageWebShortcutBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar loadingProgressBar, @NonNull WebView webview) {
    this.rootView = rootView;
    this.loadingProgressBar = loadingProgressBar;
    this.webview = webview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageWebShortcutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageWebShortcutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment stays false so inflate returns this layout's root for bind; addView below does
    // the attaching when requested.
    View root = inflater.inflate(R.layout.page_web_shortcut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageWebShortcutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // loading_progress_bar is checked before webview, so when both are missing the message names
    // loading_progress_bar.
    missingId: {
      id = R.id.loading_progress_bar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The cast comes last, so a root of another type that contains both views throws
      // ClassCastException here.
      return new PageWebShortcutBinding((FrameLayout) rootView, loadingProgressBar, webview);
    }
    // id holds whichever of the two ids the failed lookup used, and getResourceName turns it into
    // a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
