/*
 * Inflates the activity_text_input layout and holds final, typed references to its
 * ConstraintLayout root, a TextView, an EditText and a CustomNavBar. Both inflate overloads end in
 * bind. bind looks up each child by id and either builds an instance through the private
 * constructor or throws. As a result, an instance only exists with every field set.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class ActivityTextInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView preText;

  @NonNull
  public final EditText textInput;

  @NonNull
  public final CustomNavBar textInputNavBar;

  private ActivityTextInputBinding(@NonNull ConstraintLayout rootView, @NonNull TextView preText,
      @NonNull EditText textInput, @NonNull CustomNavBar textInputNavBar) {
    this.rootView = rootView;
    this.preText = preText;
    this.textInput = textInput;
    this.textInputNavBar = textInputNavBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTextInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTextInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes the call return the inflated view itself, and the
    // addView below does the attaching. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_text_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTextInputBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    // Children are checked in field order: preText, textInput, then textInputNavBar. If several
    // are missing, the first in that order is the one named in the exception.
    missingId: {
      id = R.id.preText;
      TextView preText = ViewBindings.findChildViewById(rootView, id);
      if (preText == null) {
        break missingId;
      }

      id = R.id.textInput;
      EditText textInput = ViewBindings.findChildViewById(rootView, id);
      if (textInput == null) {
        break missingId;
      }

      id = R.id.textInputNavBar;
      CustomNavBar textInputNavBar = ViewBindings.findChildViewById(rootView, id);
      if (textInputNavBar == null) {
        break missingId;
      }

      // The cast requires the bound view to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivityTextInputBinding((ConstraintLayout) rootView, preText, textInput,
          textInputNavBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
