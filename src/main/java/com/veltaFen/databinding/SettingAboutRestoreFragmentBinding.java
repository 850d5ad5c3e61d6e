/*
 * Wraps the inflated setting_about_restore_fragment layout in a view binding that holds typed
 * references to its root and nine required children. A caller either uses inflate, which inflates
 * the layout resource and then hands the result to bind, or calls bind directly on a view that is
 * already inflated. bind looks each child up by ID in a fixed order and stops at the first one
 * that is absent, throwing an exception that names that ID. Otherwise it builds a holder whose
 * fields are final and whose root is the layout's ConstraintLayout.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class SettingAboutRestoreFragmentBinding implements ViewBinding {
  /**
   * Root returned by getRoot; bind casts whatever view it is given to this type, so a root of any
   * other type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView aboutRestoreCancelTextView;

  @NonNull
  public final TextView aboutRestoreConfirmTextView;

  @NonNull
  public final TextView aboutRestoreConfirmTipsTextView;

  @NonNull
  public final CustomNavBar aboutRestoreDetailHeader;

  @NonNull
  public final TextView aboutRestoreNoteTextView;

  @NonNull
  public final LinearLayout aboutRestoreTipsFirstLine;

  @NonNull
  public final LinearLayout aboutRestoreTipsSecondLine;

  @NonNull
  public final TextView aboutRestoreTipsTextView;

  @NonNull
  public final LinearLayout aboutRestoreTipsThreeLine;

  /**
   * Private so instances come only from bind, which has already confirmed that every child
   * argument was found.
   */
  private SettingAboutRestoreFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView aboutRestoreCancelTextView, @NonNull TextView aboutRestoreConfirmTextView,
      @NonNull TextView aboutRestoreConfirmTipsTextView,
      @NonNull CustomNavBar aboutRestoreDetailHeader, @NonNull TextView aboutRestoreNoteTextView,
      @NonNull LinearLayout aboutRestoreTipsFirstLine,
      @NonNull LinearLayout aboutRestoreTipsSecondLine, @NonNull TextView aboutRestoreTipsTextView,
      @NonNull LinearLayout aboutRestoreTipsThreeLine) {
    this.rootView = rootView;
    this.aboutRestoreCancelTextView = aboutRestoreCancelTextView;
    this.aboutRestoreConfirmTextView = aboutRestoreConfirmTextView;
    this.aboutRestoreConfirmTipsTextView = aboutRestoreConfirmTipsTextView;
    this.aboutRestoreDetailHeader = aboutRestoreDetailHeader;
    this.aboutRestoreNoteTextView = aboutRestoreNoteTextView;
    this.aboutRestoreTipsFirstLine = aboutRestoreTipsFirstLine;
    this.aboutRestoreTipsSecondLine = aboutRestoreTipsSecondLine;
    this.aboutRestoreTipsTextView = aboutRestoreTipsTextView;
    this.aboutRestoreTipsThreeLine = aboutRestoreTipsThreeLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingAboutRestoreFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout root's layout params are not resolved against any
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingAboutRestoreFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here so the inflater returns the layout root itself, not the parent,
    // while a non-null parent still supplies layout params; attaching is done by hand below.
    View root = inflater.inflate(R.layout.setting_about_restore_fragment, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, because this branch is the only
      // place it is dereferenced.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingAboutRestoreFragmentBinding bind(@NonNull View rootView) {
    // Any missing child breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      // id is set before every lookup so that after a break it still holds the ID that was not
      // found; if aboutRestoreConfirmTextView is missing, id ends as
      // R.id.aboutRestoreConfirmTextView and the remaining seven lookups are skipped.
      id = R.id.aboutRestoreCancelTextView;
      TextView aboutRestoreCancelTextView = ViewBindings.findChildViewById(rootView, id);
      if (aboutRestoreCancelTextView == null) {
        break missingId;
      }

      id = R.id.aboutRestoreConfirmTextView;
      TextView aboutRestoreConfirmTextView = ViewBindings.findChildViewById(rootView, id);
      if (aboutRestoreConfirmTextView == null) {
        break missingId;
      }

      id = R.id.aboutRestoreConfirmTipsTextView;
      TextView aboutRestoreConfirmTipsTextView = ViewBindings.findChildViewById(rootView, id);
      if (aboutRestoreConfirmTipsTextView == null) {
        break missingId;
      }

      id = R.id.aboutRestoreDetailHeader;
      CustomNavBar aboutRestoreDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (aboutRestoreDetailHeader == null) {
        break missingId;
      }

      id = R.id.aboutRestoreNoteTextView;
      TextView aboutRestoreNoteTextView = ViewBindings.findChildViewById(rootView, id);
      if (aboutRestoreNoteTextView == null) {
        break missingId;
      }

      id = R.id.aboutRestoreTipsFirstLine;
      LinearLayout aboutRestoreTipsFirstLine = ViewBindings.findChildViewById(rootView, id);
      if (aboutRestoreTipsFirstLine == null) {
        break missingId;
      }

      id = R.id.aboutRestoreTipsSecondLine;
      LinearLayout aboutRestoreTipsSecondLine = ViewBindings.findChildViewById(rootView, id);
      if (aboutRestoreTipsSecondLine == null) {
        break missingId;
      }

      id = R.id.aboutRestoreTipsTextView;
      TextView aboutRestoreTipsTextView = ViewBindings.findChildViewById(rootView, id);
      if (aboutRestoreTipsTextView == null) {
        break missingId;
      }

      id = R.id.aboutRestoreTipsThreeLine;
      LinearLayout aboutRestoreTipsThreeLine = ViewBindings.findChildViewById(rootView, id);
      if (aboutRestoreTipsThreeLine == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned a view.
      return new SettingAboutRestoreFragmentBinding((ConstraintLayout) rootView,
          aboutRestoreCancelTextView, aboutRestoreConfirmTextView, aboutRestoreConfirmTipsTextView,
          aboutRestoreDetailHeader, aboutRestoreNoteTextView, aboutRestoreTipsFirstLine,
          aboutRestoreTipsSecondLine, aboutRestoreTipsTextView, aboutRestoreTipsThreeLine);
    }
    // Turns the integer ID into its package-qualified resource name so the exception message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
