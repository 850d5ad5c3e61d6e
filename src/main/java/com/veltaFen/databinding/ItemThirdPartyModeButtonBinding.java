/*
 * Binds the item_third_party_mode_button layout: a FrameLayout root that also serves as
 * modeContainer, plus a modeLabel TextView found by id. inflate creates the view tree and passes
 * its root to bind, which returns the holder or throws if the label is absent.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

/**
 * View Binding class for {@code R.layout.item_third_party_mode_button}.
 *
 * <p>Note: The view binding class name is formed by taking the XML file name,
 * removing all underscores and converting to upper camel case, and adding
 * "Binding" at the end.</p>
 */
public final class ItemThirdPartyModeButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Refers to the same object as rootView, because bind takes it from the root itself rather than
   * from a child lookup.
   */
  @NonNull
  public final FrameLayout modeContainer;

  @NonNull
  public final TextView modeLabel;

  private ItemThirdPartyModeButtonBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout modeContainer, @NonNull TextView modeLabel) {
    this.rootView = rootView;
    this.modeContainer = modeContainer;
    this.modeLabel = modeLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThirdPartyModeButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThirdPartyModeButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_third_party_mode_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThirdPartyModeButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Casting the root needs no id lookup and cannot reach the missing-view path; a root that is
      // not a FrameLayout throws ClassCastException here.
      FrameLayout modeContainer = (FrameLayout) rootView;

      id = R.id.modeLabel;
      // The label is the only child looked up, so on the error path id is always R.id.modeLabel.
      TextView modeLabel = ViewBindings.findChildViewById(rootView, id);
      if (modeLabel == null) {
        break missingId;
      }

      return new ItemThirdPartyModeButtonBinding((FrameLayout) rootView, modeContainer, modeLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
