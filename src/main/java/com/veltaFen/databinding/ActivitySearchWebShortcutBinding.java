/*
 * Binds the web shortcut search screen: a ConstraintLayout root with two ConstraintLayout
 * containers, a CustomNavBar, two ProgressBars, a RecyclerView for found shortcuts and a hint
 * TextView. Both inflate overloads end in bind, which resolves the seven children in a fixed
 * order. The binding is built only when every lookup succeeds, so each public field is non-null on
 * any instance.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class ActivitySearchWebShortcutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout foundListContainer;

  @NonNull
  public final ConstraintLayout loadingContainer;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final RecyclerView rvFoundWebShortcuts;

  @NonNull
  public final ProgressBar smallScanningBar;

  @NonNull
  public final TextView tvLoadingHint;

  /**
   * Private so that only bind, after its null checks, can create instances.
   */
  private ActivitySearchWebShortcutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout foundListContainer, @NonNull ConstraintLayout loadingContainer,
      @NonNull CustomNavBar navBar, @NonNull ProgressBar progressLoading,
      @NonNull RecyclerView rvFoundWebShortcuts, @NonNull ProgressBar smallScanningBar,
      @NonNull TextView tvLoadingHint) {
    this.rootView = rootView;
    this.foundListContainer = foundListContainer;
    this.loadingContainer = loadingContainer;
    this.navBar = navBar;
    this.progressLoading = progressLoading;
    this.rvFoundWebShortcuts = rvFoundWebShortcuts;
    this.smallScanningBar = smallScanningBar;
    this.tvLoadingHint = tvLoadingHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchWebShortcutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no parent-derived layout params are applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchWebShortcutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params only; attaching is done separately, and a true attachToParent
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_search_web_shortcut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchWebShortcutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the error.
    int id;
    // A missing view breaks out of this block before the constructor runs, with id still set to
    // that view's ID.
    missingId: {
      id = R.id.foundListContainer;
      ConstraintLayout foundListContainer = ViewBindings.findChildViewById(rootView, id);
      if (foundListContainer == null) {
        break missingId;
      }

      id = R.id.loadingContainer;
      ConstraintLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.navBar;
      // The assignment checks the found view against CustomNavBar, so a view with this ID of
      // another class throws ClassCastException.
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.progressLoading;
      ProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.rvFoundWebShortcuts;
      // Only the view is resolved here; the RecyclerView has no adapter or layout manager attached
      // in this class.
      RecyclerView rvFoundWebShortcuts = ViewBindings.findChildViewById(rootView, id);
      if (rvFoundWebShortcuts == null) {
        break missingId;
      }

      id = R.id.smallScanningBar;
      ProgressBar smallScanningBar = ViewBindings.findChildViewById(rootView, id);
      if (smallScanningBar == null) {
        break missingId;
      }

      id = R.id.tvLoadingHint;
      TextView tvLoadingHint = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingHint == null) {
        break missingId;
      }

      // The two container fields are distinct from the root, since lookups search only beneath it;
      // the root must itself be a ConstraintLayout or the cast throws.
      return new ActivitySearchWebShortcutBinding((ConstraintLayout) rootView, foundListContainer,
          loadingContainer, navBar, progressLoading, rvFoundWebShortcuts, smallScanningBar,
          tvLoadingHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, with navBar present but progressLoading absent, the break leaves id at
    // R.id.progressLoading, so the exception names that resource and the later three views are
    // never looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
