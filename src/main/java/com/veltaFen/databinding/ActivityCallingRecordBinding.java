/*
 * Binds the activity_calling_record layout, giving typed access to its card container, empty-state
 * image and text, record list and navigation bar. The inflate overloads create the layout
 * detached, add it to a parent only on request, and hand the root to bind. bind resolves the
 * children in a fixed order and builds the binding only after all five are found; otherwise it
 * throws with the first missing view's resource name.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class ActivityCallingRecordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardContainer;

  @NonNull
  public final ImageView emptyView;

  /**
   * Looked up by R.id.no_data_txt, so the layout id differs in spelling from this field's name.
   */
  @NonNull
  public final TextView noDataTxt;

  @NonNull
  public final RecyclerView rvCallingRecords;

  @NonNull
  public final CustomNavBar settingDetailHeader;

  private ActivityCallingRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardContainer, @NonNull ImageView emptyView, @NonNull TextView noDataTxt,
      @NonNull RecyclerView rvCallingRecords, @NonNull CustomNavBar settingDetailHeader) {
    this.rootView = rootView;
    this.cardContainer = cardContainer;
    this.emptyView = emptyView;
    this.noDataTxt = noDataTxt;
    this.rvCallingRecords = rvCallingRecords;
    this.settingDetailHeader = settingDetailHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and without attaching.
   */
  @NonNull
  public static ActivityCallingRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must not be null, as addView is called on it.
   */
  @NonNull
  public static ActivityCallingRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the layout's own root, which bind needs, instead of the parent.
    View root = inflater.inflate(R.layout.activity_calling_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Order of lookups: cardContainer, emptyView, no_data_txt, rvCallingRecords,
   * settingDetailHeader; the first one absent ends the search.
   */
  @NonNull
  public static ActivityCallingRecordBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.cardContainer;
      CardView cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = R.id.emptyView;
      ImageView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      // If this view is missing, the error names the layout id in the form package:id/no_data_txt,
      // not the field name noDataTxt.
      id = R.id.no_data_txt;
      TextView noDataTxt = ViewBindings.findChildViewById(rootView, id);
      if (noDataTxt == null) {
        break missingId;
      }

      id = R.id.rvCallingRecords;
      RecyclerView rvCallingRecords = ViewBindings.findChildViewById(rootView, id);
      if (rvCallingRecords == null) {
        break missingId;
      }

      id = R.id.settingDetailHeader;
      CustomNavBar settingDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingDetailHeader == null) {
        break missingId;
      }

      // ClassCastException results here if the root is not a ConstraintLayout.
      return new ActivityCallingRecordBinding((ConstraintLayout) rootView, cardContainer, emptyView,
          noDataTxt, rvCallingRecords, settingDetailHeader);
    }
    // getResourceName turns the numeric id into its package:type/entry name for a readable
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
