/*
 * Wraps the activity_main layout so callers reach its views through typed fields instead of
 * repeated lookups. Either inflate overload builds the view tree and hands it to bind. bind finds
 * each required child by id, binds the nested notification panel through that panel's own binding,
 * and passes the results to the private constructor. An instance exists only when every lookup
 * succeeded, so each public field is non-null for its lifetime; otherwise bind throws and nothing
 * is created.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.galrenex.nspanelpro.ui.layout.VerticalSlidingPaneLayout;
import com.veltaFen.R;

import me.relex.circleindicator.CircleIndicator3;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final CircleIndicator3 indicator;

  @NonNull
  public final VideoView logoView;

  @NonNull
  public final FrameLayout logoWrapper;

  @NonNull
  public final ConstraintLayout mainContainer;

  /**
   * Holds a child binding rather than a raw view, so the panel's own views are reached through
   * notificationPanel's fields.
   */
  @NonNull
  public final NotificationPanelBinding notificationPanel;

  @NonNull
  public final ImageView preLogoView;

  @NonNull
  public final VerticalSlidingPaneLayout slidingPaneLayout;

  @NonNull
  public final ConstraintLayout splashContainer;

  @NonNull
  public final ViewPager2 viewPager2;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backgroundImage,
      @NonNull FrameLayout fragmentContainer, @NonNull CircleIndicator3 indicator,
      @NonNull VideoView logoView, @NonNull FrameLayout logoWrapper,
      @NonNull ConstraintLayout mainContainer, @NonNull NotificationPanelBinding notificationPanel,
      @NonNull ImageView preLogoView, @NonNull VerticalSlidingPaneLayout slidingPaneLayout,
      @NonNull ConstraintLayout splashContainer, @NonNull ViewPager2 viewPager2) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.fragmentContainer = fragmentContainer;
    this.indicator = indicator;
    this.logoView = logoView;
    this.logoWrapper = logoWrapper;
    this.mainContainer = mainContainer;
    this.notificationPanel = notificationPanel;
    this.preLogoView = preLogoView;
    this.slidingPaneLayout = slidingPaneLayout;
    this.splashContainer = splashContainer;
    this.viewPager2 = viewPager2;
  }

  /**
   * Narrows the View return type of ViewBinding to ConstraintLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML are not generated against any
    // container, and the view is left detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout root itself rather than
    // the parent; a non-null parent still lets the root's layout params be generated, and
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true; a null parent here throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; when a lookup fails, the labeled block is left with id still
    // naming that view, so the message below reports the first missing one in this order.
    int id;
    missingId: {
      id = R.id.backgroundImage;
      // findChildViewById searches the root's descendants, not the root itself, and returns null
      // when no view carries the id.
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.indicator;
      CircleIndicator3 indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.logoView;
      VideoView logoView = ViewBindings.findChildViewById(rootView, id);
      if (logoView == null) {
        break missingId;
      }

      id = R.id.logoWrapper;
      FrameLayout logoWrapper = ViewBindings.findChildViewById(rootView, id);
      if (logoWrapper == null) {
        break missingId;
      }

      // The root is not looked up because mainContainer is the layout's root view; the cast throws
      // ClassCastException if the root is of another type.
      ConstraintLayout mainContainer = (ConstraintLayout) rootView;

      id = R.id.notificationPanel;
      View notificationPanel = ViewBindings.findChildViewById(rootView, id);
      if (notificationPanel == null) {
        break missingId;
      }
      // Delegates to the panel's own bind, which checks the panel's required children and throws
      // on its own if one is missing.
      NotificationPanelBinding binding_notificationPanel = NotificationPanelBinding.bind(notificationPanel);

      id = R.id.preLogoView;
      ImageView preLogoView = ViewBindings.findChildViewById(rootView, id);
      if (preLogoView == null) {
        break missingId;
      }

      id = R.id.slidingPaneLayout;
      VerticalSlidingPaneLayout slidingPaneLayout = ViewBindings.findChildViewById(rootView, id);
      if (slidingPaneLayout == null) {
        break missingId;
      }

      id = R.id.splashContainer;
      ConstraintLayout splashContainer = ViewBindings.findChildViewById(rootView, id);
      if (splashContainer == null) {
        break missingId;
      }

      id = R.id.viewPager2;
      ViewPager2 viewPager2 = ViewBindings.findChildViewById(rootView, id);
      if (viewPager2 == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; rootView is cast again for the private root
      // field.
      return new ActivityMainBinding((ConstraintLayout) rootView, backgroundImage,
          fragmentContainer, indicator, logoView, logoWrapper, mainContainer,
          binding_notificationPanel, preLogoView, slidingPaneLayout, splashContainer,
          viewPager2);
    }
    // getResourceName turns the numeric id into its full resource name, so a missing preLogoView
    // is reported by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
