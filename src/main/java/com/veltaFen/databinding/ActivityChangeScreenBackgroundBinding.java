/*
 * Binds the activity_change_screen_background layout, giving typed access to its ViewPager2
 * carousel, CircleIndicator3 indicator, info block, navigation bar and two theme text views. The
 * inflate overloads create the layout detached, attach it to a parent only when asked, and pass
 * the root to bind. bind looks up six children in a fixed order and constructs the binding only
 * when all of them are found. Otherwise it throws, naming the first missing id, so no field of a
 * returned binding is null.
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
import androidx.viewpager2.widget.ViewPager2;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

import me.relex.circleindicator.CircleIndicator3;

public final class ActivityChangeScreenBackgroundBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewPager2 carousel;

  @NonNull
  public final CircleIndicator3 indicator;

  @NonNull
  public final LinearLayout infoBlock;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final TextView tvThemeDesc;

  @NonNull
  public final TextView tvThemeName;

  private ActivityChangeScreenBackgroundBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewPager2 carousel, @NonNull CircleIndicator3 indicator,
      @NonNull LinearLayout infoBlock, @NonNull CustomNavBar navBar, @NonNull TextView tvThemeDesc,
      @NonNull TextView tvThemeName) {
    this.rootView = rootView;
    this.carousel = carousel;
    this.indicator = indicator;
    this.infoBlock = infoBlock;
    this.navBar = navBar;
    this.tvThemeDesc = tvThemeDesc;
    this.tvThemeName = tvThemeName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the full overload with a null parent and attachToParent false.
   */
  @NonNull
  public static ActivityChangeScreenBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, since addView is called on it otherwise.
   */
  @NonNull
  public static ActivityChangeScreenBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflated layout root itself is returned and bound, instead
    // of the parent.
    View root = inflater.inflate(R.layout.activity_change_screen_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Order: carousel, indicator, infoBlock, navBar, tvThemeDesc, tvThemeName; if several are
   * missing, the earliest is the one named.
   */
  @NonNull
  public static ActivityChangeScreenBackgroundBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.carousel;
      ViewPager2 carousel = ViewBindings.findChildViewById(rootView, id);
      if (carousel == null) {
        break missingId;
      }

      id = R.id.indicator;
      // The indicator is found like any other child, by its id.
      CircleIndicator3 indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.infoBlock;
      LinearLayout infoBlock = ViewBindings.findChildViewById(rootView, id);
      if (infoBlock == null) {
        break missingId;
      }

      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.tvThemeDesc;
      TextView tvThemeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvThemeDesc == null) {
        break missingId;
      }

      id = R.id.tvThemeName;
      TextView tvThemeName = ViewBindings.findChildViewById(rootView, id);
      if (tvThemeName == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's top view is not a
      // ConstraintLayout.
      return new ActivityChangeScreenBackgroundBinding((ConstraintLayout) rootView, carousel,
          indicator, infoBlock, navBar, tvThemeDesc, tvThemeName);
    }
    // id holds the lookup that failed; for example, a missing tvThemeName gives a message ending
    // in a name of the form package:id/tvThemeName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
