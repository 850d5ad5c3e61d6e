/*
 * Wraps the weather-station detail layout in an object whose final fields point straight at its
 * child views, so callers don't look them up one at a time. Both inflate overloads build the tree
 * from R.layout.activity_weather_station_detail and pass it to bind. bind resolves every required
 * child by ID in a fixed order and only then calls the private constructor. A missing child makes
 * bind throw before any instance exists, so each binding it returns has every lookup filled. Once
 * built, the object holds nothing but references into that one view tree.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

/**
 * Instances come only from bind, since the constructor is private; both inflate overloads end by
 * calling bind as well.
 */
public final class ActivityWeatherStationDetailBinding implements ViewBinding {
  /**
   * The view handed to bind, narrowed to ConstraintLayout; it is not looked up by ID like the
   * children, and it is exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is assigned exactly once, in the constructor, from the bind lookup
   * whose resource ID shares its name, and it points into the tree under rootView.
   */
  @NonNull
  public final ImageView arrowHum;

  @NonNull
  public final ImageView arrowIllumination;

  @NonNull
  public final ImageView arrowPressure;

  @NonNull
  public final ImageView arrowTemp;

  @NonNull
  public final ConstraintLayout cardHum;

  @NonNull
  public final ConstraintLayout cardIllumination;

  @NonNull
  public final ConstraintLayout cardPressure;

  @NonNull
  public final ConstraintLayout cardTemp;

  @NonNull
  public final ConstraintLayout cardUv;

  @NonNull
  public final ConstraintLayout cardWind;

  /**
   * The declared class is enforced in bind: the view found under this ID must be a
   * DetailHeaderView or a subclass, otherwise the assignment there throws ClassCastException. The
   * same holds for touchableHistory and CKTouchableItem.
   */
  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final GridLayout gridCards;

  @NonNull
  public final ImageView iconHum;

  @NonNull
  public final ImageView iconIllumination;

  @NonNull
  public final ImageView iconPressure;

  @NonNull
  public final ImageView iconTemp;

  @NonNull
  public final ImageView iconUv;

  @NonNull
  public final ImageView iconWind;

  @NonNull
  public final TextView labelHum;

  @NonNull
  public final TextView labelIllumination;

  @NonNull
  public final TextView labelPressure;

  @NonNull
  public final TextView labelTemp;

  @NonNull
  public final TextView labelUv;

  @NonNull
  public final TextView labelWind;

  @NonNull
  public final TextView labelWindDirection;

  /**
   * Has its own ID and lookup, separate from labelWindDirection; this block is typed LinearLayout
   * while that label is a TextView, and labelWindSpeedBlock and labelWindSpeed follow the same
   * pattern.
   */
  @NonNull
  public final LinearLayout labelWindDirectionBlock;

  @NonNull
  public final TextView labelWindSpeed;

  @NonNull
  public final LinearLayout labelWindSpeedBlock;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final CKTouchableItem touchableHistory;

  @NonNull
  public final TextView unitHumBottom;

  @NonNull
  public final TextView unitHumTop;

  @NonNull
  public final TextView unitIllumination;

  @NonNull
  public final TextView unitPressure;

  @NonNull
  public final TextView unitTemp;

  @NonNull
  public final TextView unitUv;

  @NonNull
  public final TextView valueHum;

  @NonNull
  public final TextView valueIllumination;

  @NonNull
  public final TextView valuePressure;

  @NonNull
  public final TextView valueTemp;

  @NonNull
  public final TextView valueUv;

  @NonNull
  public final TextView valueWindDirection;

  @NonNull
  public final TextView valueWindSpeed;

  /**
   * Stores each argument as given and checks nothing, relying on bind to have rejected every null
   * lookup first. The parameter order must match the argument list in bind's return statement:
   * many parameters share a type, so swapping two would still compile but wire the wrong view to a
   * field.
   */
  private ActivityWeatherStationDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView arrowHum, @NonNull ImageView arrowIllumination,
      @NonNull ImageView arrowPressure, @NonNull ImageView arrowTemp,
      @NonNull ConstraintLayout cardHum, @NonNull ConstraintLayout cardIllumination,
      @NonNull ConstraintLayout cardPressure, @NonNull ConstraintLayout cardTemp,
      @NonNull ConstraintLayout cardUv, @NonNull ConstraintLayout cardWind,
      @NonNull DetailHeaderView detailHeaderView, @NonNull GridLayout gridCards,
      @NonNull ImageView iconHum, @NonNull ImageView iconIllumination,
      @NonNull ImageView iconPressure, @NonNull ImageView iconTemp, @NonNull ImageView iconUv,
      @NonNull ImageView iconWind, @NonNull TextView labelHum, @NonNull TextView labelIllumination,
      @NonNull TextView labelPressure, @NonNull TextView labelTemp, @NonNull TextView labelUv,
      @NonNull TextView labelWind, @NonNull TextView labelWindDirection,
      @NonNull LinearLayout labelWindDirectionBlock, @NonNull TextView labelWindSpeed,
      @NonNull LinearLayout labelWindSpeedBlock, @NonNull NestedScrollView scrollContent,
      @NonNull CKTouchableItem touchableHistory, @NonNull TextView unitHumBottom,
      @NonNull TextView unitHumTop, @NonNull TextView unitIllumination,
      @NonNull TextView unitPressure, @NonNull TextView unitTemp, @NonNull TextView unitUv,
      @NonNull TextView valueHum, @NonNull TextView valueIllumination,
      @NonNull TextView valuePressure, @NonNull TextView valueTemp, @NonNull TextView valueUv,
      @NonNull TextView valueWindDirection, @NonNull TextView valueWindSpeed) {
    // rootView is the only value not produced by a findChildViewById call; it is the same object
    // that bind received.
    this.rootView = rootView;
    this.arrowHum = arrowHum;
    this.arrowIllumination = arrowIllumination;
    this.arrowPressure = arrowPressure;
    this.arrowTemp = arrowTemp;
    this.cardHum = cardHum;
    this.cardIllumination = cardIllumination;
    this.cardPressure = cardPressure;
    this.cardTemp = cardTemp;
    this.cardUv = cardUv;
    this.cardWind = cardWind;
    this.detailHeaderView = detailHeaderView;
    this.gridCards = gridCards;
    this.iconHum = iconHum;
    this.iconIllumination = iconIllumination;
    this.iconPressure = iconPressure;
    this.iconTemp = iconTemp;
    this.iconUv = iconUv;
    this.iconWind = iconWind;
    this.labelHum = labelHum;
    this.labelIllumination = labelIllumination;
    this.labelPressure = labelPressure;
    this.labelTemp = labelTemp;
    this.labelUv = labelUv;
    this.labelWind = labelWind;
    this.labelWindDirection = labelWindDirection;
    this.labelWindDirectionBlock = labelWindDirectionBlock;
    this.labelWindSpeed = labelWindSpeed;
    this.labelWindSpeedBlock = labelWindSpeedBlock;
    this.scrollContent = scrollContent;
    this.touchableHistory = touchableHistory;
    this.unitHumBottom = unitHumBottom;
    this.unitHumTop = unitHumTop;
    this.unitIllumination = unitIllumination;
    this.unitPressure = unitPressure;
    this.unitTemp = unitTemp;
    this.unitUv = unitUv;
    this.valueHum = valueHum;
    this.valueIllumination = valueIllumination;
    this.valuePressure = valuePressure;
    this.valueTemp = valueTemp;
    this.valueUv = valueUv;
    this.valueWindDirection = valueWindDirection;
    this.valueWindSpeed = valueWindSpeed;
  }

  /**
   * Returns the ConstraintLayout stored at construction; after inflate, this is the root of the
   * freshly inflated layout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attachment, so the layout_ attributes on the XML root are not
   * turned into LayoutParams until the caller adds the root somewhere.
   */
  @NonNull
  public static ActivityWeatherStationDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attach set to false and adds the root by hand afterwards. With attach set
   * to true, LayoutInflater.inflate returns the parent rather than the layout root, and bind needs
   * the layout root.
   */
  @NonNull
  public static ActivityWeatherStationDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent even though attach is false lets the inflater build LayoutParams for the root
    // that suit the parent's type.
    View root = inflater.inflate(R.layout.activity_weather_station_detail, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a required view is missing, the exception is thrown with the
    // root already added to parent.
    return bind(root);
  }

  /**
   * Accepts any view whose children include all the required IDs and whose own class is
   * ConstraintLayout. Nothing ties the tree to R.layout.activity_weather_station_detail, so
   * another layout carrying the same IDs and types also binds.
   */
  @NonNull
  public static ActivityWeatherStationDetailBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing leaves the block with its ID.
    int id;
    // Each failed check breaks straight past the constructor call to the error code after the
    // block. The return at the end of the block is the only normal way out.
    missingId: {
      // id is assigned before each lookup rather than after it, so a break leaves it naming the
      // view just tried. For example, if arrowHum is found but arrowIllumination is not, the
      // second check breaks with id equal to R.id.arrowIllumination.
      id = R.id.arrowHum;
      // findChildViewById is generic, so a cast to ImageView is inserted at this assignment. A
      // view that has this ID but another class throws ClassCastException here instead of reaching
      // the missing-view error.
      ImageView arrowHum = ViewBindings.findChildViewById(rootView, id);
      if (arrowHum == null) {
        break missingId;
      }

      id = R.id.arrowIllumination;
      ImageView arrowIllumination = ViewBindings.findChildViewById(rootView, id);
      if (arrowIllumination == null) {
        break missingId;
      }

      id = R.id.arrowPressure;
      ImageView arrowPressure = ViewBindings.findChildViewById(rootView, id);
      if (arrowPressure == null) {
        break missingId;
      }

      id = R.id.arrowTemp;
      ImageView arrowTemp = ViewBindings.findChildViewById(rootView, id);
      if (arrowTemp == null) {
        break missingId;
      }

      // When several views are absent, only the first in this order is reported. If both cardTemp
      // and cardUv are missing, the error names cardTemp and the cardUv lookup never runs.
      id = R.id.cardHum;
      ConstraintLayout cardHum = ViewBindings.findChildViewById(rootView, id);
      if (cardHum == null) {
        break missingId;
      }

      id = R.id.cardIllumination;
      ConstraintLayout cardIllumination = ViewBindings.findChildViewById(rootView, id);
      if (cardIllumination == null) {
        break missingId;
      }

      id = R.id.cardPressure;
      ConstraintLayout cardPressure = ViewBindings.findChildViewById(rootView, id);
      if (cardPressure == null) {
        break missingId;
      }

      id = R.id.cardTemp;
      ConstraintLayout cardTemp = ViewBindings.findChildViewById(rootView, id);
      if (cardTemp == null) {
        break missingId;
      }

      id = R.id.cardUv;
      ConstraintLayout cardUv = ViewBindings.findChildViewById(rootView, id);
      if (cardUv == null) {
        break missingId;
      }

      id = R.id.cardWind;
      ConstraintLayout cardWind = ViewBindings.findChildViewById(rootView, id);
      if (cardWind == null) {
        break missingId;
      }

      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.gridCards;
      GridLayout gridCards = ViewBindings.findChildViewById(rootView, id);
      if (gridCards == null) {
        break missingId;
      }

      id = R.id.iconHum;
      ImageView iconHum = ViewBindings.findChildViewById(rootView, id);
      if (iconHum == null) {
        break missingId;
      }

      id = R.id.iconIllumination;
      ImageView iconIllumination = ViewBindings.findChildViewById(rootView, id);
      if (iconIllumination == null) {
        break missingId;
      }

      id = R.id.iconPressure;
      ImageView iconPressure = ViewBindings.findChildViewById(rootView, id);
      if (iconPressure == null) {
        break missingId;
      }

      id = R.id.iconTemp;
      ImageView iconTemp = ViewBindings.findChildViewById(rootView, id);
      if (iconTemp == null) {
        break missingId;
      }

      id = R.id.iconUv;
      ImageView iconUv = ViewBindings.findChildViewById(rootView, id);
      if (iconUv == null) {
        break missingId;
      }

      id = R.id.iconWind;
      ImageView iconWind = ViewBindings.findChildViewById(rootView, id);
      if (iconWind == null) {
        break missingId;
      }

      id = R.id.labelHum;
      TextView labelHum = ViewBindings.findChildViewById(rootView, id);
      if (labelHum == null) {
        break missingId;
      }

      id = R.id.labelIllumination;
      TextView labelIllumination = ViewBindings.findChildViewById(rootView, id);
      if (labelIllumination == null) {
        break missingId;
      }

      id = R.id.labelPressure;
      TextView labelPressure = ViewBindings.findChildViewById(rootView, id);
      if (labelPressure == null) {
        break missingId;
      }

      id = R.id.labelTemp;
      TextView labelTemp = ViewBindings.findChildViewById(rootView, id);
      if (labelTemp == null) {
        break missingId;
      }

      id = R.id.labelUv;
      TextView labelUv = ViewBindings.findChildViewById(rootView, id);
      if (labelUv == null) {
        break missingId;
      }

      id = R.id.labelWind;
      TextView labelWind = ViewBindings.findChildViewById(rootView, id);
      if (labelWind == null) {
        break missingId;
      }

      id = R.id.labelWindDirection;
      TextView labelWindDirection = ViewBindings.findChildViewById(rootView, id);
      if (labelWindDirection == null) {
        break missingId;
      }

      id = R.id.labelWindDirectionBlock;
      LinearLayout labelWindDirectionBlock = ViewBindings.findChildViewById(rootView, id);
      if (labelWindDirectionBlock == null) {
        break missingId;
      }

      id = R.id.labelWindSpeed;
      TextView labelWindSpeed = ViewBindings.findChildViewById(rootView, id);
      if (labelWindSpeed == null) {
        break missingId;
      }

      id = R.id.labelWindSpeedBlock;
      LinearLayout labelWindSpeedBlock = ViewBindings.findChildViewById(rootView, id);
      if (labelWindSpeedBlock == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.touchableHistory;
      CKTouchableItem touchableHistory = ViewBindings.findChildViewById(rootView, id);
      if (touchableHistory == null) {
        break missingId;
      }

      id = R.id.unitHumBottom;
      TextView unitHumBottom = ViewBindings.findChildViewById(rootView, id);
      if (unitHumBottom == null) {
        break missingId;
      }

      id = R.id.unitHumTop;
      TextView unitHumTop = ViewBindings.findChildViewById(rootView, id);
      if (unitHumTop == null) {
        break missingId;
      }

      id = R.id.unitIllumination;
      TextView unitIllumination = ViewBindings.findChildViewById(rootView, id);
      if (unitIllumination == null) {
        break missingId;
      }

      id = R.id.unitPressure;
      TextView unitPressure = ViewBindings.findChildViewById(rootView, id);
      if (unitPressure == null) {
        break missingId;
      }

      id = R.id.unitTemp;
      TextView unitTemp = ViewBindings.findChildViewById(rootView, id);
      if (unitTemp == null) {
        break missingId;
      }

      id = R.id.unitUv;
      TextView unitUv = ViewBindings.findChildViewById(rootView, id);
      if (unitUv == null) {
        break missingId;
      }

      id = R.id.valueHum;
      TextView valueHum = ViewBindings.findChildViewById(rootView, id);
      if (valueHum == null) {
        break missingId;
      }

      id = R.id.valueIllumination;
      TextView valueIllumination = ViewBindings.findChildViewById(rootView, id);
      if (valueIllumination == null) {
        break missingId;
      }

      id = R.id.valuePressure;
      TextView valuePressure = ViewBindings.findChildViewById(rootView, id);
      if (valuePressure == null) {
        break missingId;
      }

      id = R.id.valueTemp;
      TextView valueTemp = ViewBindings.findChildViewById(rootView, id);
      if (valueTemp == null) {
        break missingId;
      }

      id = R.id.valueUv;
      TextView valueUv = ViewBindings.findChildViewById(rootView, id);
      if (valueUv == null) {
        break missingId;
      }

      id = R.id.valueWindDirection;
      TextView valueWindDirection = ViewBindings.findChildViewById(rootView, id);
      if (valueWindDirection == null) {
        break missingId;
      }

      // Final lookup; getting past this check means all 43 child IDs resolved to non-null views.
      id = R.id.valueWindSpeed;
      TextView valueWindSpeed = ViewBindings.findChildViewById(rootView, id);
      if (valueWindSpeed == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after every child has been found. A root
      // of another class that has all its children therefore fails with ClassCastException, not
      // the missing-view message.
      return new ActivityWeatherStationDetailBinding((ConstraintLayout) rootView, arrowHum,
          arrowIllumination, arrowPressure, arrowTemp, cardHum, cardIllumination, cardPressure,
          cardTemp, cardUv, cardWind, detailHeaderView, gridCards, iconHum, iconIllumination,
          iconPressure, iconTemp, iconUv, iconWind, labelHum, labelIllumination, labelPressure,
          labelTemp, labelUv, labelWind, labelWindDirection, labelWindDirectionBlock, labelWindSpeed,
          labelWindSpeedBlock, scrollContent, touchableHistory, unitHumBottom, unitHumTop,
          unitIllumination, unitPressure, unitTemp, unitUv, valueHum, valueIllumination, valuePressure,
          valueTemp, valueUv, valueWindDirection, valueWindSpeed);
    }
    // Turns the numeric ID left by the break into its full resource name in package:type/entry
    // form, so the message names the view instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // bind returns nothing on this path, so a caller never receives a partly filled binding; the
    // only sign of which view was missing is the resource name in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
