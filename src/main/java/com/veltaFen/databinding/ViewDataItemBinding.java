/*
 * Binds the data-item layout, which is inflated straight into a parent the caller supplies rather
 * than as a standalone tree. inflate has no detached form, and the parent itself becomes the
 * binding's root. bind then finds the value, title and unit text views below that root and throws,
 * naming the first one missing.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class ViewDataItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvDataValue;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUnit;

  private ViewDataItemBinding(@NonNull View rootView, @NonNull TextView tvDataValue,
      @NonNull TextView tvTitle, @NonNull TextView tvUnit) {
    this.rootView = rootView;
    this.tvDataValue = tvDataValue;
    this.tvTitle = tvTitle;
    this.tvUnit = tvUnit;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDataItemBinding inflate(@NonNull LayoutInflater inflater,
                                            @NonNull ViewGroup parent) {
    // The annotation alone does not stop a null at run time, so this check fails early with a
    // message naming the argument, before the inflater is reached.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The inflated views are added to parent here, so parent already holds them when bind searches
    // it.
    inflater.inflate(R.layout.view_data_item, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewDataItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.tvDataValue;
      TextView tvDataValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDataValue == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvUnit;
      TextView tvUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvUnit == null) {
        break missingId;
      }

      // There is no cast here: the root stays a plain View, so any container type can serve as
      // parent.
      return new ViewDataItemBinding(rootView, tvDataValue, tvTitle, tvUnit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
