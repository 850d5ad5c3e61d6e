/*
 * Gives callers typed references to the required views of the
 * activity_detail_environmental_humiture layout, with a ConstraintLayout root. inflate creates the
 * tree and always ends in bind. bind resolves nine child ids in order and constructs the binding
 * only if every one is found; on the first miss it throws an exception naming that id. All
 * references are final, so one binding serves exactly one inflated tree.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.ComfortInfoView;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

public final class ActivityDetailEnvironmentalHumitureBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * All five ComfortInfoView fields are separate lookups. A layout missing any one of them makes
   * bind fail, even if the others are present.
   */
  @NonNull
  public final ComfortInfoView co2Wrapper;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  /**
   * Held as a plain GridLayout reference; this class adds no children and sets no counts on it.
   */
  @NonNull
  public final GridLayout gridLayout;

  @NonNull
  public final ComfortInfoView humWrapper;

  @NonNull
  public final ComfortInfoView pm10Wrapper;

  @NonNull
  public final ComfortInfoView pm25Wrapper;

  @NonNull
  public final ConstraintLayout tempHumSwitchWrapper;

  @NonNull
  public final ComfortInfoView tempWrapper;

  @NonNull
  public final CKTouchableItem touchableHistory;

  /**
   * Stores the checked references unchanged. Being private, it can be reached only through bind.
   */
  private ActivityDetailEnvironmentalHumitureBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComfortInfoView co2Wrapper, @NonNull DetailHeaderView detailHeaderView,
      @NonNull GridLayout gridLayout, @NonNull ComfortInfoView humWrapper,
      @NonNull ComfortInfoView pm10Wrapper, @NonNull ComfortInfoView pm25Wrapper,
      @NonNull ConstraintLayout tempHumSwitchWrapper, @NonNull ComfortInfoView tempWrapper,
      @NonNull CKTouchableItem touchableHistory) {
    this.rootView = rootView;
    this.co2Wrapper = co2Wrapper;
    this.detailHeaderView = detailHeaderView;
    this.gridLayout = gridLayout;
    this.humWrapper = humWrapper;
    this.pm10Wrapper = pm10Wrapper;
    this.pm25Wrapper = pm25Wrapper;
    this.tempHumSwitchWrapper = tempHumSwitchWrapper;
    this.tempWrapper = tempWrapper;
    this.touchableHistory = touchableHistory;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailEnvironmentalHumitureBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailEnvironmentalHumitureBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so parent, if given, only shapes the root's layout
    // parameters.
    View root = inflater.inflate(R.layout.activity_detail_environmental_humiture, parent, false);
    // Attachment is done manually and requires a non-null parent whenever the flag is true;
    // otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attachment, so on a lookup failure the root stays in parent.
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout. A root of another class passes all lookups and then fails
   * at the cast with ClassCastException.
   */
  @NonNull
  public static ActivityDetailEnvironmentalHumitureBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error below.
    int id;
    // Lookups go in a fixed order and stop at the first miss. For example, with co2Wrapper and
    // detailHeaderView present but gridLayout absent, the error names gridLayout and nothing after
    // it is checked.
    missingId: {
      id = R.id.co2Wrapper;
      ComfortInfoView co2Wrapper = ViewBindings.findChildViewById(rootView, id);
      if (co2Wrapper == null) {
        break missingId;
      }

      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.gridLayout;
      // The variable's type drives the cast, so a view with this id but another class throws
      // ClassCastException here.
      GridLayout gridLayout = ViewBindings.findChildViewById(rootView, id);
      if (gridLayout == null) {
        break missingId;
      }

      id = R.id.humWrapper;
      ComfortInfoView humWrapper = ViewBindings.findChildViewById(rootView, id);
      if (humWrapper == null) {
        break missingId;
      }

      id = R.id.pm10Wrapper;
      ComfortInfoView pm10Wrapper = ViewBindings.findChildViewById(rootView, id);
      if (pm10Wrapper == null) {
        break missingId;
      }

      id = R.id.pm25Wrapper;
      ComfortInfoView pm25Wrapper = ViewBindings.findChildViewById(rootView, id);
      if (pm25Wrapper == null) {
        break missingId;
      }

      id = R.id.tempHumSwitchWrapper;
      ConstraintLayout tempHumSwitchWrapper = ViewBindings.findChildViewById(rootView, id);
      if (tempHumSwitchWrapper == null) {
        break missingId;
      }

      id = R.id.tempWrapper;
      ComfortInfoView tempWrapper = ViewBindings.findChildViewById(rootView, id);
      if (tempWrapper == null) {
        break missingId;
      }

      id = R.id.touchableHistory;
      CKTouchableItem touchableHistory = ViewBindings.findChildViewById(rootView, id);
      if (touchableHistory == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the return skips the error code below.
      return new ActivityDetailEnvironmentalHumitureBinding((ConstraintLayout) rootView, co2Wrapper,
          detailHeaderView, gridLayout, humWrapper, pm10Wrapper, pm25Wrapper, tempHumSwitchWrapper,
          tempWrapper, touchableHistory);
    }
    // id holds the value assigned just before the failing lookup. getResourceName throws
    // Resources.NotFoundException if that id has no name in these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
