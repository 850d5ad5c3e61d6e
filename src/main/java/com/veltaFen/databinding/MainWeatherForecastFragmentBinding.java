/*
 * Binds a page layout rooted in a ConstraintLayout to typed fields for a background image, a list
 * view, a close icon, a text view and a view of type Empty. inflate reads the layout and forwards
 * its root to bind, which resolves the five children in order. bind either returns a binding whose
 * fields are all non-null or throws with the name of the first id it cannot find. The fields are
 * final, so a different view tree needs a new binding.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.Empty;
import com.veltaFen.R;

public final class MainWeatherForecastFragmentBinding implements ViewBinding {
  /**
   * bind casts the root to ConstraintLayout, so a layout with another root type throws
   * ClassCastException there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  /**
   * Typed as Empty, so the lookup in bind throws ClassCastException if the view with this id has
   * another type.
   */
  @NonNull
  public final Empty emptyBlock;

  @NonNull
  public final ListView forecastList;

  @NonNull
  public final ImageView pageClose;

  @NonNull
  public final TextView pageLeftText;

  private MainWeatherForecastFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull Empty emptyBlock,
      @NonNull ListView forecastList, @NonNull ImageView pageClose,
      @NonNull TextView pageLeftText) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.emptyBlock = emptyBlock;
    this.forecastList = forecastList;
    this.pageClose = pageClose;
    this.pageLeftText = pageLeftText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainWeatherForecastFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainWeatherForecastFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout root itself for bind; parent, when given,
    // only supplies layout params, and attachToParent true with no parent fails at addView.
    View root = inflater.inflate(R.layout.main_weather_forecast_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainWeatherForecastFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each id is stored before its lookup, so a break leaves id naming the first missing child and
    // skips the return below.
    missingId: {
      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.emptyBlock;
      Empty emptyBlock = ViewBindings.findChildViewById(rootView, id);
      if (emptyBlock == null) {
        break missingId;
      }

      id = R.id.forecastList;
      ListView forecastList = ViewBindings.findChildViewById(rootView, id);
      if (forecastList == null) {
        break missingId;
      }

      id = R.id.pageClose;
      ImageView pageClose = ViewBindings.findChildViewById(rootView, id);
      if (pageClose == null) {
        break missingId;
      }

      id = R.id.pageLeftText;
      TextView pageLeftText = ViewBindings.findChildViewById(rootView, id);
      if (pageLeftText == null) {
        break missingId;
      }

      return new MainWeatherForecastFragmentBinding((ConstraintLayout) rootView, backgroundImage,
          emptyBlock, forecastList, pageClose, pageLeftText);
    }
    // Example: with backgroundImage, emptyBlock and forecastList found but pageClose missing, id
    // stays R.id.pageClose and pageLeftText is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
