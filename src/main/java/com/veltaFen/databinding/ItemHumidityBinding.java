/*
 * Binds the item_humidity layout, whose ConstraintLayout root contains three required text views.
 * Both inflate overloads end in bind, which finds humidityText, humidityUnitText and percentText
 * by id, in that order. It builds the binding only when all three exist. Any absent view aborts
 * the labeled block, and the code after it turns the remembered id into a resource name for the
 * exception.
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

public final class ItemHumidityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView humidityText;

  @NonNull
  public final TextView humidityUnitText;

  @NonNull
  public final TextView percentText;

  private ItemHumidityBinding(@NonNull ConstraintLayout rootView, @NonNull TextView humidityText,
      @NonNull TextView humidityUnitText, @NonNull TextView percentText) {
    this.rootView = rootView;
    this.humidityText = humidityText;
    this.humidityUnitText = humidityUnitText;
    this.percentText = percentText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHumidityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHumidityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters. With attachToParent true it must be
    // non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.item_humidity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHumidityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.humidityText;
      TextView humidityText = ViewBindings.findChildViewById(rootView, id);
      if (humidityText == null) {
        break missingId;
      }

      id = R.id.humidityUnitText;
      TextView humidityUnitText = ViewBindings.findChildViewById(rootView, id);
      if (humidityUnitText == null) {
        break missingId;
      }

      id = R.id.percentText;
      TextView percentText = ViewBindings.findChildViewById(rootView, id);
      if (percentText == null) {
        break missingId;
      }

      // Reached only when all three lookups returned views. The root cast throws
      // ClassCastException if the layout's root is not a ConstraintLayout.
      return new ItemHumidityBinding((ConstraintLayout) rootView, humidityText, humidityUnitText,
          percentText);
    }
    // This runs only after a break, so id holds the id of the first missing view. For example, a
    // layout lacking only percentText produces a message with the name for R.id.percentText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
