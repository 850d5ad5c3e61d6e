/*
 * Gives typed access to a layout whose ConstraintLayout root holds one Button. inflate builds the
 * tree and attaches it if asked, then passes the root to bind. bind returns a binding only if the
 * button is found and the root is a ConstraintLayout; otherwise it throws.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class WelcomeFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button welcomeStartButton;

  private WelcomeFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button welcomeStartButton) {
    this.rootView = rootView;
    this.welcomeStartButton = welcomeStartButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent: the root is inflated without container layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is never passed to the inflater; the addView below does it, and it needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.welcome_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.welcomeStartButton;
      Button welcomeStartButton = ViewBindings.findChildViewById(rootView, id);
      if (welcomeStartButton == null) {
        break missingId;
      }

      // Only one view is required, so reaching this line means the button was found; the cast
      // still fails for a root of another type.
      return new WelcomeFragmentBinding((ConstraintLayout) rootView, welcomeStartButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
