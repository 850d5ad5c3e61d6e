/*
 * Binds the activity_temp_hum_nspanel layout: either inflate overload creates the view tree and
 * passes it to bind, which resolves seven child views by id and hands them with the root to the
 * private constructor. The root fills two fields, the private rootView behind getRoot and the
 * public main, so both always name the same ConstraintLayout. A layout missing any looked-up id
 * makes bind throw instead of returning.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

public final class ActivityTempHumNspanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final ImageView humIcon;

  @NonNull
  public final TextView humValue;

  /**
   * Not found by id like the other fields; bind assigns the root view itself here, so this and
   * getRoot return the same object.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final RecyclerView switchList;

  @NonNull
  public final ConstraintLayout tempHumCard;

  @NonNull
  public final ImageView tempIcon;

  @NonNull
  public final TextView tempValue;

  /**
   * rootView and main arrive as the same instance from bind.
   */
  private ActivityTempHumNspanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull DetailHeaderView detailHeaderView, @NonNull ImageView humIcon,
      @NonNull TextView humValue, @NonNull ConstraintLayout main, @NonNull RecyclerView switchList,
      @NonNull ConstraintLayout tempHumCard, @NonNull ImageView tempIcon,
      @NonNull TextView tempValue) {
    this.rootView = rootView;
    this.detailHeaderView = detailHeaderView;
    this.humIcon = humIcon;
    this.humValue = humValue;
    this.main = main;
    this.switchList = switchList;
    this.tempHumCard = tempHumCard;
    this.tempIcon = tempIcon;
    this.tempValue = tempValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTempHumNspanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params during inflation; attaching happens through addView,
   * which needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static ActivityTempHumNspanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_temp_hum_nspanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Takes a root inflated from this layout, or any hierarchy holding the same ids.
   */
  @NonNull
  public static ActivityTempHumNspanelBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // and its id is reported.
    int id;
    missingId: {
      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.humIcon;
      ImageView humIcon = ViewBindings.findChildViewById(rootView, id);
      if (humIcon == null) {
        break missingId;
      }

      id = R.id.humValue;
      TextView humValue = ViewBindings.findChildViewById(rootView, id);
      if (humValue == null) {
        break missingId;
      }

      // The root itself is taken as main instead of being searched for, so no null check applies;
      // a root of another type throws ClassCastException here, after the first three lookups have
      // passed and before the rest run.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.switchList;
      RecyclerView switchList = ViewBindings.findChildViewById(rootView, id);
      if (switchList == null) {
        break missingId;
      }

      id = R.id.tempHumCard;
      ConstraintLayout tempHumCard = ViewBindings.findChildViewById(rootView, id);
      if (tempHumCard == null) {
        break missingId;
      }

      id = R.id.tempIcon;
      ImageView tempIcon = ViewBindings.findChildViewById(rootView, id);
      if (tempIcon == null) {
        break missingId;
      }

      id = R.id.tempValue;
      TextView tempValue = ViewBindings.findChildViewById(rootView, id);
      if (tempValue == null) {
        break missingId;
      }

      return new ActivityTempHumNspanelBinding((ConstraintLayout) rootView, detailHeaderView, humIcon,
          humValue, main, switchList, tempHumCard, tempIcon, tempValue);
    }
    // id holds whichever lookup failed; if tempIcon is absent the message names that id and
    // tempValue is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
