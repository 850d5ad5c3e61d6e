/*
 * Binds the smart_water_value_info_row layout into an existing parent rather than giving it a root
 * of its own. inflate adds the inflated content to parent and then binds parent itself, so getRoot
 * returns the caller's container. bind finds the six left and right views by id and throws, naming
 * the first one absent.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class SmartWaterValueInfoRowBinding implements ViewBinding {
  /**
   * Typed as plain View because it is whatever root bind receives. No cast is made, so any view
   * type is accepted.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout leftBlock;

  @NonNull
  public final TextView leftDesc;

  @NonNull
  public final TextView leftTitle;

  @NonNull
  public final LinearLayout rightBlock;

  @NonNull
  public final TextView rightDesc;

  @NonNull
  public final TextView rightTitle;

  private SmartWaterValueInfoRowBinding(@NonNull View rootView,
      @NonNull LinearLayout leftBlock, @NonNull TextView leftDesc,
      @NonNull TextView leftTitle, @NonNull LinearLayout rightBlock,
      @NonNull TextView rightDesc, @NonNull TextView rightTitle) {
    this.rootView = rootView;
    this.leftBlock = leftBlock;
    this.leftDesc = leftDesc;
    this.leftTitle = leftTitle;
    this.rightBlock = rightBlock;
    this.rightDesc = rightDesc;
    this.rightTitle = rightTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartWaterValueInfoRowBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at runtime. This explicit check throws a
    // NullPointerException with the message parent before any inflating.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent. This class offers no
    // detached form.
    inflater.inflate(R.layout.smart_water_value_info_row, parent);
    // Binds parent, not an inflated root, so parent must contain all six ids after inflating. The
    // returned binding's getRoot is parent.
    return bind(parent);
  }

  @NonNull
  public static SmartWaterValueInfoRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The left block, description and title are checked before the right side. With leftDesc and
    // rightTitle both absent, leftDesc is reported.
    missingId: {
      id = R.id.leftBlock;
      LinearLayout leftBlock = ViewBindings.findChildViewById(rootView, id);
      if (leftBlock == null) {
        break missingId;
      }

      id = R.id.leftDesc;
      TextView leftDesc = ViewBindings.findChildViewById(rootView, id);
      if (leftDesc == null) {
        break missingId;
      }

      id = R.id.leftTitle;
      TextView leftTitle = ViewBindings.findChildViewById(rootView, id);
      if (leftTitle == null) {
        break missingId;
      }

      id = R.id.rightBlock;
      LinearLayout rightBlock = ViewBindings.findChildViewById(rootView, id);
      if (rightBlock == null) {
        break missingId;
      }

      id = R.id.rightDesc;
      TextView rightDesc = ViewBindings.findChildViewById(rootView, id);
      if (rightDesc == null) {
        break missingId;
      }

      id = R.id.rightTitle;
      TextView rightTitle = ViewBindings.findChildViewById(rootView, id);
      if (rightTitle == null) {
        break missingId;
      }

      // rootView is stored as given, without a cast.
      return new SmartWaterValueInfoRowBinding(rootView, leftBlock, leftDesc, leftTitle,
          rightBlock, rightDesc, rightTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
