/*
 * Holds typed references to the views of the compound_seekbar layout: a HalfCircleSeekBar,
 * increase and decrease buttons, three labels, a mode image and two ConstraintLayout blocks.
 * inflate adds the layout's views directly into the given parent and then passes that parent to
 * bind, so the parent itself becomes the binding's root. bind looks up the nine required views in
 * a fixed order, stops at the first one it cannot find, and throws with that view's resource name.
 * Only when every lookup succeeds is an instance built, and its fields are final, so a binding
 * never changes afterwards.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.HalfCircleSeekBar;
import com.veltaFen.R;

public final class CompoundSeekbarBinding implements ViewBinding {
  /**
   * Typed only as View because it is whatever bind was given; after inflate it is the caller's
   * parent, not a view that the layout created.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton btnDecrease;

  @NonNull
  public final ImageButton btnIncrease;

  @NonNull
  public final ConstraintLayout contentBlock;

  @NonNull
  public final ImageView preferenceMode;

  @NonNull
  public final HalfCircleSeekBar seekBar;

  @NonNull
  public final ConstraintLayout textBlock;

  @NonNull
  public final TextView tvText;

  @NonNull
  public final TextView tvUnit;

  @NonNull
  public final TextView tvValue;

  /**
   * Private so that instances come only from bind, which has already checked that each argument is
   * non-null.
   */
  private CompoundSeekbarBinding(@NonNull View rootView, @NonNull ImageButton btnDecrease,
      @NonNull ImageButton btnIncrease, @NonNull ConstraintLayout contentBlock,
      @NonNull ImageView preferenceMode, @NonNull HalfCircleSeekBar seekBar,
      @NonNull ConstraintLayout textBlock, @NonNull TextView tvText, @NonNull TextView tvUnit,
      @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.btnDecrease = btnDecrease;
    this.btnIncrease = btnIncrease;
    this.contentBlock = contentBlock;
    this.preferenceMode = preferenceMode;
    this.seekBar = seekBar;
    this.textBlock = textBlock;
    this.tvText = tvText;
    this.tvUnit = tvUnit;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CompoundSeekbarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with the message "parent". Without a parent the inflated views
    // would have nowhere to go, and bind would have no tree to search.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument form attaches the inflated content to parent, so no separate addView is
    // needed and the returned view is not kept.
    inflater.inflate(R.layout.compound_seekbar, parent);
    return bind(parent);
  }

  @NonNull
  public static CompoundSeekbarBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it still holds the failing id. For
    // example, if btnDecrease and btnIncrease are found but contentBlock is not, the exception
    // names contentBlock.
    missingId: {
      id = R.id.btnDecrease;
      // findChildViewById searches below rootView, so a view with the same id elsewhere in the
      // window is not picked up.
      ImageButton btnDecrease = ViewBindings.findChildViewById(rootView, id);
      if (btnDecrease == null) {
        break missingId;
      }

      id = R.id.btnIncrease;
      ImageButton btnIncrease = ViewBindings.findChildViewById(rootView, id);
      if (btnIncrease == null) {
        break missingId;
      }

      id = R.id.contentBlock;
      ConstraintLayout contentBlock = ViewBindings.findChildViewById(rootView, id);
      if (contentBlock == null) {
        break missingId;
      }

      id = R.id.preferenceMode;
      ImageView preferenceMode = ViewBindings.findChildViewById(rootView, id);
      if (preferenceMode == null) {
        break missingId;
      }

      id = R.id.seekBar;
      HalfCircleSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.textBlock;
      ConstraintLayout textBlock = ViewBindings.findChildViewById(rootView, id);
      if (textBlock == null) {
        break missingId;
      }

      id = R.id.tvText;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      id = R.id.tvUnit;
      TextView tvUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvUnit == null) {
        break missingId;
      }

      id = R.id.tvValue;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      return new CompoundSeekbarBinding(rootView, btnDecrease, btnIncrease, contentBlock,
          preferenceMode, seekBar, textBlock, tvText, tvUnit, tvValue);
    }
    // getResourceName returns the full package:type/entry form, which makes the exception readable
    // without looking up the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
