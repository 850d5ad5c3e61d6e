/*
 * Binds the sensor_record_item layout, a ConstraintLayout root with one required TextView child.
 * inflate creates the tree and bind resolves that child, so a SensorRecordItemBinding exists only
 * once sensorNormalItemName has been found.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class SensorRecordItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as rootView, because bind passes the cast root for both.
   */
  @NonNull
  public final ConstraintLayout sensorNormalItem;

  @NonNull
  public final TextView sensorNormalItemName;

  private SensorRecordItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout sensorNormalItem, @NonNull TextView sensorNormalItemName) {
    this.rootView = rootView;
    this.sensorNormalItem = sensorNormalItem;
    this.sensorNormalItemName = sensorNormalItemName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SensorRecordItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SensorRecordItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only provides layout params. The explicit addView below is
    // what attaches the view when attachToParent is true.
    View root = inflater.inflate(R.layout.sensor_record_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SensorRecordItemBinding bind(@NonNull View rootView) {
    ConstraintLayout sensorNormalItem = (ConstraintLayout) rootView;

    // With a single required child, no labeled block is needed. A null lookup throws at once,
    // naming R.id.sensorNormalItemName by its resource name, for example
    // package:id/sensorNormalItemName.
    int id = R.id.sensorNormalItemName;
    TextView sensorNormalItemName = ViewBindings.findChildViewById(rootView, id);
    if (sensorNormalItemName == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root is cast twice to the same type, once above for sensorNormalItem and once here; a
    // root that is not a ConstraintLayout already failed on the first cast.
    return new SensorRecordItemBinding((ConstraintLayout) rootView, sensorNormalItem,
        sensorNormalItemName);
  }
}
