/*
 * Holds typed references to the sixteen views of the OTA strong reminder layout. The two inflate
 * methods inflate the layout and pass its root to bind, or a caller can bind an existing root
 * directly. bind resolves each required id under the root in declaration order and aborts with an
 * exception naming the first missing one. Only when all sixteen views are found does it build the
 * binding, whose fields never change afterwards.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.StatusBar;
import com.veltaFen.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityOtaStrongReminderBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot. bind casts the supplied view to ConstraintLayout, so
   * binding any other root type throws a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton closeButton;

  @NonNull
  public final FrameLayout container;

  /**
   * Declared as a plain View, so the lookup for this id accepts a view of any class. The other
   * fields require their specific widget types.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView loading;

  @NonNull
  public final LinearLayout loadingMask;

  @NonNull
  public final StatusBar statusBar;

  @NonNull
  public final ImageView upgradeIcon;

  @NonNull
  public final TextView upgradeInfoCMSEntrance;

  @NonNull
  public final LinearLayout upgradeInfoWrapper;

  @NonNull
  public final MaterialButton upgradeRightNow;

  @NonNull
  public final TextView upgradeTitle;

  @NonNull
  public final TextView upgradeVersion;

  @NonNull
  public final SeekBar upgradingProgress;

  @NonNull
  public final TextView upgradingProgressText;

  @NonNull
  public final TextView upgradingTitle;

  @NonNull
  public final ConstraintLayout upgradingWrapper;

  /**
   * Only bind calls this, after confirming every view exists, so all stored references are
   * non-null.
   */
  private ActivityOtaStrongReminderBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton closeButton, @NonNull FrameLayout container, @NonNull View divider,
      @NonNull ImageView loading, @NonNull LinearLayout loadingMask,
      @NonNull StatusBar statusBar, @NonNull ImageView upgradeIcon,
      @NonNull TextView upgradeInfoCMSEntrance, @NonNull LinearLayout upgradeInfoWrapper,
      @NonNull MaterialButton upgradeRightNow, @NonNull TextView upgradeTitle,
      @NonNull TextView upgradeVersion, @NonNull SeekBar upgradingProgress,
      @NonNull TextView upgradingProgressText, @NonNull TextView upgradingTitle,
      @NonNull ConstraintLayout upgradingWrapper) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.container = container;
    this.divider = divider;
    this.loading = loading;
    this.loadingMask = loadingMask;
    this.statusBar = statusBar;
    this.upgradeIcon = upgradeIcon;
    this.upgradeInfoCMSEntrance = upgradeInfoCMSEntrance;
    this.upgradeInfoWrapper = upgradeInfoWrapper;
    this.upgradeRightNow = upgradeRightNow;
    this.upgradeTitle = upgradeTitle;
    this.upgradeVersion = upgradeVersion;
    this.upgradingProgress = upgradingProgress;
    this.upgradingProgressText = upgradingProgressText;
    this.upgradingTitle = upgradingTitle;
    this.upgradingWrapper = upgradingWrapper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Same object that was passed to bind, so adding or removing it from a hierarchy moves the
    // whole bound layout.
    return rootView;
  }

  @NonNull
  public static ActivityOtaStrongReminderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root receives default layout parameters until a caller attaches it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOtaStrongReminderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the inflater returns the layout root itself. Attachment, when
    // requested, is done by the explicit addView below.
    View root = inflater.inflate(R.layout.activity_ota_strong_reminder, parent, false);
    // A true flag with a null parent leads to a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOtaStrongReminderBinding bind(@NonNull View rootView) {
    // Tracks the id of the lookup in progress so the failure path below can name it.
    int id;
    // Breaking out of this labeled block is the only way to reach the throw after it. A successful
    // run returns from inside.
    missingId: {
      id = R.id.closeButton;
      MaterialButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.divider;
      // Because the target type is View, no cast can fail here; only a missing id stops the chain.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.loading;
      ImageView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.loadingMask;
      LinearLayout loadingMask = ViewBindings.findChildViewById(rootView, id);
      if (loadingMask == null) {
        break missingId;
      }

      id = R.id.statusBar;
      StatusBar statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      id = R.id.upgradeIcon;
      ImageView upgradeIcon = ViewBindings.findChildViewById(rootView, id);
      if (upgradeIcon == null) {
        break missingId;
      }

      id = R.id.upgradeInfoCMSEntrance;
      TextView upgradeInfoCMSEntrance = ViewBindings.findChildViewById(rootView, id);
      if (upgradeInfoCMSEntrance == null) {
        break missingId;
      }

      id = R.id.upgradeInfoWrapper;
      LinearLayout upgradeInfoWrapper = ViewBindings.findChildViewById(rootView, id);
      if (upgradeInfoWrapper == null) {
        break missingId;
      }

      id = R.id.upgradeRightNow;
      MaterialButton upgradeRightNow = ViewBindings.findChildViewById(rootView, id);
      if (upgradeRightNow == null) {
        break missingId;
      }

      id = R.id.upgradeTitle;
      TextView upgradeTitle = ViewBindings.findChildViewById(rootView, id);
      if (upgradeTitle == null) {
        break missingId;
      }

      id = R.id.upgradeVersion;
      TextView upgradeVersion = ViewBindings.findChildViewById(rootView, id);
      if (upgradeVersion == null) {
        break missingId;
      }

      id = R.id.upgradingProgress;
      SeekBar upgradingProgress = ViewBindings.findChildViewById(rootView, id);
      if (upgradingProgress == null) {
        break missingId;
      }

      id = R.id.upgradingProgressText;
      TextView upgradingProgressText = ViewBindings.findChildViewById(rootView, id);
      if (upgradingProgressText == null) {
        break missingId;
      }

      id = R.id.upgradingTitle;
      TextView upgradingTitle = ViewBindings.findChildViewById(rootView, id);
      if (upgradingTitle == null) {
        break missingId;
      }

      id = R.id.upgradingWrapper;
      ConstraintLayout upgradingWrapper = ViewBindings.findChildViewById(rootView, id);
      if (upgradingWrapper == null) {
        break missingId;
      }

      // Runs only when all sixteen checks passed. If upgradeTitle were missing, control would have
      // left at its check with id still set to R.id.upgradeTitle.
      return new ActivityOtaStrongReminderBinding((ConstraintLayout) rootView, closeButton,
          container, divider, loading, loadingMask, statusBar, upgradeIcon, upgradeInfoCMSEntrance,
          upgradeInfoWrapper, upgradeRightNow, upgradeTitle, upgradeVersion, upgradingProgress,
          upgradingProgressText, upgradingTitle, upgradingWrapper);
    }
    // Resolves that id to its full resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals the missing view as a NullPointerException naming the id that failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
