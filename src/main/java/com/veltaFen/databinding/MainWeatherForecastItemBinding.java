/*
 * Binds a layout rooted in a LinearLayout to typed fields for a title text, a weather image,
 * maximum and minimum temperature texts and a WeatherTemperatureView. Both inflate variants end in
 * bind, which finds the five children by id in order. bind either builds the binding or throws
 * with the resource name of the first child not found. Each field is set once by the private
 * constructor and never changes.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.WeatherTemperatureView;
import com.veltaFen.R;

public final class MainWeatherForecastItemBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, cast to LinearLayout; a root of another type makes that cast
   * throw ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView forecastTitle;

  @NonNull
  public final ImageView forecastWeather;

  @NonNull
  public final TextView maximumTemp;

  @NonNull
  public final TextView minimumTemp;

  @NonNull
  public final WeatherTemperatureView weatherTemperatureView;

  private MainWeatherForecastItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView forecastTitle, @NonNull ImageView forecastWeather,
      @NonNull TextView maximumTemp, @NonNull TextView minimumTemp,
      @NonNull WeatherTemperatureView weatherTemperatureView) {
    this.rootView = rootView;
    this.forecastTitle = forecastTitle;
    this.forecastWeather = forecastWeather;
    this.maximumTemp = maximumTemp;
    this.minimumTemp = minimumTemp;
    this.weatherTemperatureView = weatherTemperatureView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainWeatherForecastItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainWeatherForecastItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the returned view the layout root, which bind needs; the parent, if
    // any, only provides layout params until addView below attaches the root.
    View root = inflater.inflate(R.layout.main_weather_forecast_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainWeatherForecastItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup first records its id, so breaking out leaves id naming the missing view; the
    // return at the end is reached only when all five were found.
    missingId: {
      id = R.id.forecastTitle;
      TextView forecastTitle = ViewBindings.findChildViewById(rootView, id);
      if (forecastTitle == null) {
        break missingId;
      }

      id = R.id.forecastWeather;
      ImageView forecastWeather = ViewBindings.findChildViewById(rootView, id);
      if (forecastWeather == null) {
        break missingId;
      }

      id = R.id.maximumTemp;
      TextView maximumTemp = ViewBindings.findChildViewById(rootView, id);
      if (maximumTemp == null) {
        break missingId;
      }

      id = R.id.minimumTemp;
      TextView minimumTemp = ViewBindings.findChildViewById(rootView, id);
      if (minimumTemp == null) {
        break missingId;
      }

      id = R.id.weatherTemperatureView;
      WeatherTemperatureView weatherTemperatureView = ViewBindings.findChildViewById(rootView, id);
      if (weatherTemperatureView == null) {
        break missingId;
      }

      return new MainWeatherForecastItemBinding((LinearLayout) rootView, forecastTitle,
          forecastWeather, maximumTemp, minimumTemp, weatherTemperatureView);
    }
    // Example: if forecastTitle and forecastWeather are found but maximumTemp is not, id is
    // R.id.maximumTemp, the message ends with its resource name, and minimumTemp is never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
