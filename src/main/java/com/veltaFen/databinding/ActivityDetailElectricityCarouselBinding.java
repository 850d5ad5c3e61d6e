/*
 * Gives callers typed references to the eight required child views of the
 * activity_detail_electricity_carousel layout and to its ConstraintLayout root. Either inflate
 * overload creates the root and passes it to bind. bind finds each child by id in a fixed order
 * and builds the instance only when all are present, throwing with the missing id's name
 * otherwise. The fields are final and set once in the private constructor.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

import me.relex.circleindicator.CircleIndicator3;

public final class ActivityDetailElectricityCarouselBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Only the pager reference is kept. Nothing in this class links indicator to carousel or sets an
   * adapter, so a caller has to do both.
   */
  @NonNull
  public final ViewPager2 carousel;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final CircleIndicator3 indicator;

  @NonNull
  public final ConstraintLayout layoutCarouselBlock;

  @NonNull
  public final ConstraintLayout layoutElectricityInfo;

  @NonNull
  public final RecyclerView rvSwitchList;

  @NonNull
  public final CKTouchableItem touchableEnergy;

  @NonNull
  public final CKTouchableItem touchableSwitch;

  /**
   * Private constructor that only stores references. bind is its sole caller and guarantees that
   * none is null.
   */
  private ActivityDetailElectricityCarouselBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewPager2 carousel, @NonNull DetailHeaderView detailHeaderView,
      @NonNull CircleIndicator3 indicator,
      @NonNull ConstraintLayout layoutCarouselBlock,
      @NonNull ConstraintLayout layoutElectricityInfo, @NonNull RecyclerView rvSwitchList,
      @NonNull CKTouchableItem touchableEnergy, @NonNull CKTouchableItem touchableSwitch) {
    this.rootView = rootView;
    this.carousel = carousel;
    this.detailHeaderView = detailHeaderView;
    this.indicator = indicator;
    this.layoutCarouselBlock = layoutCarouselBlock;
    this.layoutElectricityInfo = layoutElectricityInfo;
    this.rvSwitchList = rvSwitchList;
    this.touchableEnergy = touchableEnergy;
    this.touchableSwitch = touchableSwitch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailElectricityCarouselBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailElectricityCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so parent contributes only layout parameters until
    // the explicit addView below.
    View root = inflater.inflate(R.layout.activity_detail_electricity_carousel, parent, false);
    // A true flag with a null parent fails in addView with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Usable on a root inflated elsewhere, as long as it is a ConstraintLayout; any other root class
   * makes the final cast throw ClassCastException.
   */
  @NonNull
  public static ActivityDetailElectricityCarouselBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error below.
    int id;
    // The first absent view ends the search. If carousel is absent, id stays R.id.carousel and no
    // later lookup runs.
    missingId: {
      id = R.id.carousel;
      ViewPager2 carousel = ViewBindings.findChildViewById(rootView, id);
      if (carousel == null) {
        break missingId;
      }

      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.indicator;
      // A view that has this id but is not the indicator class throws ClassCastException at
      // assignment instead of breaking out.
      CircleIndicator3 indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.layout_carousel_block;
      ConstraintLayout layoutCarouselBlock = ViewBindings.findChildViewById(rootView, id);
      if (layoutCarouselBlock == null) {
        break missingId;
      }

      id = R.id.layout_electricity_info;
      ConstraintLayout layoutElectricityInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutElectricityInfo == null) {
        break missingId;
      }

      id = R.id.rv_switch_list;
      RecyclerView rvSwitchList = ViewBindings.findChildViewById(rootView, id);
      if (rvSwitchList == null) {
        break missingId;
      }

      id = R.id.touchable_energy;
      CKTouchableItem touchableEnergy = ViewBindings.findChildViewById(rootView, id);
      if (touchableEnergy == null) {
        break missingId;
      }

      id = R.id.touchable_switch;
      CKTouchableItem touchableSwitch = ViewBindings.findChildViewById(rootView, id);
      if (touchableSwitch == null) {
        break missingId;
      }

      // Runs only when every lookup returned a view, and the return bypasses the error path after
      // the block.
      return new ActivityDetailElectricityCarouselBinding((ConstraintLayout) rootView, carousel,
          detailHeaderView, indicator, layoutCarouselBlock, layoutElectricityInfo, rvSwitchList,
          touchableEnergy, touchableSwitch);
    }
    // getResourceName converts the last attempted id into its full name for the message. It throws
    // Resources.NotFoundException if the id is unnamed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
