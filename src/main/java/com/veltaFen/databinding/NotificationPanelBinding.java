/*
 * Binds the notification_panel layout, fourteen TopLayerCard children plus a GridLayout, a
 * NestedScrollView, a StatusBar and a TopLayerIndicator, to public final fields. inflate creates
 * the tree with attachToRoot false and hands the root to bind. bind checks the eighteen ids one by
 * one in the same order as the fields and builds the object only if all are found. On the first
 * missing id it throws NullPointerException that names the view, and nothing is returned. The root
 * is kept as a ConstraintLayout and is returned by getRoot.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.StatusBar;
import com.galrenex.nspanelpro.ui.layout.TopLayerCard;
import com.galrenex.nspanelpro.ui.layout.TopLayerIndicator;
import com.veltaFen.R;

public final class NotificationPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TopLayerCard appList;

  @NonNull
  public final TopLayerCard cardAddDevice;

  @NonNull
  public final TopLayerCard cardAlarmClock;

  @NonNull
  public final TopLayerCard cardBindGateway;

  @NonNull
  public final TopLayerCard cardCamera;

  @NonNull
  public final TopLayerCard cardLocalWeb;

  @NonNull
  public final TopLayerCard cardMatterBridge;

  @NonNull
  public final TopLayerCard cardNotice;

  @NonNull
  public final TopLayerCard cardOta;

  @NonNull
  public final TopLayerCard cardROM;

  @NonNull
  public final TopLayerCard cardSettings;

  @NonNull
  public final TopLayerCard cardSubject;

  @NonNull
  public final TopLayerCard cardZ2M;

  @NonNull
  public final TopLayerCard fDroid;

  @NonNull
  public final GridLayout gridLayout;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final StatusBar statusBar;

  @NonNull
  public final TopLayerIndicator topLayerIndicator;

  /**
   * Nineteen positional parameters, fourteen of them of type TopLayerCard; since those can be
   * swapped without a compile error, the argument list in bind must keep the same order as the
   * parameters here.
   */
  private NotificationPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull TopLayerCard appList, @NonNull TopLayerCard cardAddDevice,
      @NonNull TopLayerCard cardAlarmClock, @NonNull TopLayerCard cardBindGateway,
      @NonNull TopLayerCard cardCamera, @NonNull TopLayerCard cardLocalWeb,
      @NonNull TopLayerCard cardMatterBridge, @NonNull TopLayerCard cardNotice,
      @NonNull TopLayerCard cardOta, @NonNull TopLayerCard cardROM,
      @NonNull TopLayerCard cardSettings, @NonNull TopLayerCard cardSubject,
      @NonNull TopLayerCard cardZ2M, @NonNull TopLayerCard fDroid,
      @NonNull GridLayout gridLayout, @NonNull NestedScrollView scrollView,
      @NonNull StatusBar statusBar, @NonNull TopLayerIndicator topLayerIndicator) {
    this.rootView = rootView;
    this.appList = appList;
    this.cardAddDevice = cardAddDevice;
    this.cardAlarmClock = cardAlarmClock;
    this.cardBindGateway = cardBindGateway;
    this.cardCamera = cardCamera;
    this.cardLocalWeb = cardLocalWeb;
    this.cardMatterBridge = cardMatterBridge;
    this.cardNotice = cardNotice;
    this.cardOta = cardOta;
    this.cardROM = cardROM;
    this.cardSettings = cardSettings;
    this.cardSubject = cardSubject;
    this.cardZ2M = cardZ2M;
    this.fDroid = fDroid;
    this.gridLayout = gridLayout;
    this.scrollView = scrollView;
    this.statusBar = statusBar;
    this.topLayerIndicator = topLayerIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached form: the root gets no parent layout params and is not added anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attachToRoot is false so that bind receives the
    // layout root and not the parent.
    View root = inflater.inflate(R.layout.notification_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationPanelBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the error.
    int id;
    // The first null ends the block with id still set to the view that failed. For example, a
    // layout without topLayerIndicator passes seventeen lookups, fails on the eighteenth, and the
    // message names topLayerIndicator. The views are looked up and checked one at a time rather
    // than collected and checked together.
    missingId: {
      id = R.id.appList;
      TopLayerCard appList = ViewBindings.findChildViewById(rootView, id);
      if (appList == null) {
        break missingId;
      }

      id = R.id.cardAddDevice;
      TopLayerCard cardAddDevice = ViewBindings.findChildViewById(rootView, id);
      if (cardAddDevice == null) {
        break missingId;
      }

      id = R.id.cardAlarmClock;
      TopLayerCard cardAlarmClock = ViewBindings.findChildViewById(rootView, id);
      if (cardAlarmClock == null) {
        break missingId;
      }

      id = R.id.cardBindGateway;
      TopLayerCard cardBindGateway = ViewBindings.findChildViewById(rootView, id);
      if (cardBindGateway == null) {
        break missingId;
      }

      id = R.id.cardCamera;
      TopLayerCard cardCamera = ViewBindings.findChildViewById(rootView, id);
      if (cardCamera == null) {
        break missingId;
      }

      id = R.id.cardLocalWeb;
      TopLayerCard cardLocalWeb = ViewBindings.findChildViewById(rootView, id);
      if (cardLocalWeb == null) {
        break missingId;
      }

      id = R.id.cardMatterBridge;
      TopLayerCard cardMatterBridge = ViewBindings.findChildViewById(rootView, id);
      if (cardMatterBridge == null) {
        break missingId;
      }

      id = R.id.cardNotice;
      TopLayerCard cardNotice = ViewBindings.findChildViewById(rootView, id);
      if (cardNotice == null) {
        break missingId;
      }

      id = R.id.cardOta;
      TopLayerCard cardOta = ViewBindings.findChildViewById(rootView, id);
      if (cardOta == null) {
        break missingId;
      }

      id = R.id.cardROM;
      TopLayerCard cardROM = ViewBindings.findChildViewById(rootView, id);
      if (cardROM == null) {
        break missingId;
      }

      id = R.id.cardSettings;
      TopLayerCard cardSettings = ViewBindings.findChildViewById(rootView, id);
      if (cardSettings == null) {
        break missingId;
      }

      id = R.id.cardSubject;
      TopLayerCard cardSubject = ViewBindings.findChildViewById(rootView, id);
      if (cardSubject == null) {
        break missingId;
      }

      id = R.id.cardZ2M;
      TopLayerCard cardZ2M = ViewBindings.findChildViewById(rootView, id);
      if (cardZ2M == null) {
        break missingId;
      }

      id = R.id.fDroid;
      TopLayerCard fDroid = ViewBindings.findChildViewById(rootView, id);
      if (fDroid == null) {
        break missingId;
      }

      id = R.id.gridLayout;
      GridLayout gridLayout = ViewBindings.findChildViewById(rootView, id);
      if (gridLayout == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.statusBar;
      StatusBar statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      id = R.id.topLayerIndicator;
      TopLayerIndicator topLayerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (topLayerIndicator == null) {
        break missingId;
      }

      // Reached only after all eighteen lookups succeed. The root cast throws ClassCastException
      // if the layout root is not a ConstraintLayout.
      return new NotificationPanelBinding((ConstraintLayout) rootView, appList, cardAddDevice,
          cardAlarmClock, cardBindGateway, cardCamera, cardLocalWeb, cardMatterBridge, cardNotice,
          cardOta, cardROM, cardSettings, cardSubject, cardZ2M, fDroid, gridLayout, scrollView,
          statusBar, topLayerIndicator);
    }
    // Converts the failing numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
