/*
 * Binds a navigation-bar layout with a LinearLayout root and eleven children: five ImageViews, an
 * EditText, a TextView, a ProgressBar, two LinearLayouts and a ConstraintLayout. inflate builds
 * the tree and passes the root to bind. bind looks up all eleven ids one by one and stops at the
 * first miss. Only when every view is found does it call the private constructor, which stores
 * them in final public fields. So the binding never exists with a null view, and it keeps no state
 * beyond these references.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class WebViewNavigationBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView clearBtn;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final EditText inputEditText;

  @NonNull
  public final LinearLayout leftBtnBlock;

  /**
   * A nested ConstraintLayout, reached only through this field; it is not the object getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout navigationBarBlock;

  @NonNull
  public final TextView navigationText;

  @NonNull
  public final ImageView nextButton;

  @NonNull
  public final ImageView prevButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView refreshButton;

  @NonNull
  public final LinearLayout rightBtnBlock;

  /**
   * Private, so every instance comes from bind, after all eleven lookups succeed. The arguments
   * follow the same order as those lookups.
   */
  private WebViewNavigationBarBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView clearBtn, @NonNull ImageView closeButton, @NonNull EditText inputEditText,
      @NonNull LinearLayout leftBtnBlock, @NonNull ConstraintLayout navigationBarBlock,
      @NonNull TextView navigationText, @NonNull ImageView nextButton,
      @NonNull ImageView prevButton, @NonNull ProgressBar progressBar,
      @NonNull ImageView refreshButton, @NonNull LinearLayout rightBtnBlock) {
    this.rootView = rootView;
    this.clearBtn = clearBtn;
    this.closeButton = closeButton;
    this.inputEditText = inputEditText;
    this.leftBtnBlock = leftBtnBlock;
    this.navigationBarBlock = navigationBarBlock;
    this.navigationText = navigationText;
    this.nextButton = nextButton;
    this.prevButton = prevButton;
    this.progressBar = progressBar;
    this.refreshButton = refreshButton;
    this.rightBtnBlock = rightBtnBlock;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebViewNavigationBarBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root has no container layout params and is left for the caller to
    // add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebViewNavigationBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params only; attaching is always done by hand below. attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.web_view_navigation_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewNavigationBarBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each step sets id before its lookup, so a break always leaves id holding the view that
    // failed. For example, with inputEditText and progressBar both absent, the message names
    // inputEditText, because the search stops there.
    missingId: {
      id = R.id.clearBtn;
      ImageView clearBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearBtn == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.inputEditText;
      EditText inputEditText = ViewBindings.findChildViewById(rootView, id);
      if (inputEditText == null) {
        break missingId;
      }

      id = R.id.leftBtnBlock;
      LinearLayout leftBtnBlock = ViewBindings.findChildViewById(rootView, id);
      if (leftBtnBlock == null) {
        break missingId;
      }

      id = R.id.navigationBarBlock;
      ConstraintLayout navigationBarBlock = ViewBindings.findChildViewById(rootView, id);
      if (navigationBarBlock == null) {
        break missingId;
      }

      id = R.id.navigationText;
      TextView navigationText = ViewBindings.findChildViewById(rootView, id);
      if (navigationText == null) {
        break missingId;
      }

      id = R.id.nextButton;
      ImageView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.prevButton;
      ImageView prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.refreshButton;
      ImageView refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.rightBtnBlock;
      LinearLayout rightBtnBlock = ViewBindings.findChildViewById(rootView, id);
      if (rightBtnBlock == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other type throws a ClassCastException after
      // all eleven lookups have succeeded.
      return new WebViewNavigationBarBinding((LinearLayout) rootView, clearBtn, closeButton,
          inputEditText, leftBtnBlock, navigationBarBlock, navigationText, nextButton, prevButton,
          progressBar, refreshButton, rightBtnBlock);
    }
    // Converts the numeric id into its resource name, so the message identifies which of the
    // eleven views is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
