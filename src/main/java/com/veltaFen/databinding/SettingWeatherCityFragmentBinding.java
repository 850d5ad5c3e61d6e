/*
 * Binds the weather city search layout to typed references for its city list, header, no-data text
 * and search views. Either inflate method creates the tree and passes its root to bind, which
 * resolves all six views by id before calling the private constructor. A missing view ends binding
 * with a NullPointerException that names it, so callers never receive a partly filled binding.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class SettingWeatherCityFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView settingWeatherCityList;

  @NonNull
  public final CustomNavBar weatherCityDetailHeader;

  @NonNull
  public final TextView weatherCityNoDataTips;

  @NonNull
  public final EditText weatherCitySearch;

  @NonNull
  public final ImageView weatherCitySearchImage;

  /**
   * This wrapper is a ConstraintLayout found beneath the root, separate from rootView, which
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout weatherCitySearchWrapper;

  private SettingWeatherCityFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView settingWeatherCityList,
      @NonNull CustomNavBar weatherCityDetailHeader, @NonNull TextView weatherCityNoDataTips,
      @NonNull EditText weatherCitySearch, @NonNull ImageView weatherCitySearchImage,
      @NonNull ConstraintLayout weatherCitySearchWrapper) {
    this.rootView = rootView;
    this.settingWeatherCityList = settingWeatherCityList;
    this.weatherCityDetailHeader = weatherCityDetailHeader;
    this.weatherCityNoDataTips = weatherCityNoDataTips;
    this.weatherCitySearch = weatherCitySearch;
    this.weatherCitySearchImage = weatherCitySearchImage;
    this.weatherCitySearchWrapper = weatherCitySearchWrapper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingWeatherCityFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingWeatherCityFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; it is joined by addView below, which throws if
    // attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.setting_weather_city_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingWeatherCityFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each id is stored before its lookup, so on failure it names the first absent view; if
      // weatherCitySearch is missing, the image and wrapper lookups are skipped and the message
      // names weatherCitySearch.
      id = R.id.settingWeatherCityList;
      RecyclerView settingWeatherCityList = ViewBindings.findChildViewById(rootView, id);
      if (settingWeatherCityList == null) {
        break missingId;
      }

      id = R.id.weatherCityDetailHeader;
      CustomNavBar weatherCityDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (weatherCityDetailHeader == null) {
        break missingId;
      }

      id = R.id.weatherCityNoDataTips;
      TextView weatherCityNoDataTips = ViewBindings.findChildViewById(rootView, id);
      if (weatherCityNoDataTips == null) {
        break missingId;
      }

      id = R.id.weatherCitySearch;
      EditText weatherCitySearch = ViewBindings.findChildViewById(rootView, id);
      if (weatherCitySearch == null) {
        break missingId;
      }

      id = R.id.weatherCitySearchImage;
      ImageView weatherCitySearchImage = ViewBindings.findChildViewById(rootView, id);
      if (weatherCitySearchImage == null) {
        break missingId;
      }

      id = R.id.weatherCitySearchWrapper;
      ConstraintLayout weatherCitySearchWrapper = ViewBindings.findChildViewById(rootView, id);
      if (weatherCitySearchWrapper == null) {
        break missingId;
      }

      // Only the root is cast, since findChildViewById never returns the root itself; a root of
      // another type fails with ClassCastException rather than a missing-id error.
      return new SettingWeatherCityFragmentBinding((ConstraintLayout) rootView,
          settingWeatherCityList, weatherCityDetailHeader, weatherCityNoDataTips, weatherCitySearch,
          weatherCitySearchImage, weatherCitySearchWrapper);
    }
    // The resource name, in package:id/name form, is joined to the fixed prefix to form the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
