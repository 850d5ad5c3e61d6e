/*
 * Binds the activity_matter_hub layout, exposing its header view, logo image and sub-device size
 * text as typed fields. inflate creates the tree and calls bind, which finds the three children by
 * id in order and constructs the binding only when none is missing.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

public final class ActivityMatterHubBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final ImageView matterLogo;

  @NonNull
  public final TextView tvMatterSubDeviceSize;

  /**
   * Private, so instances come only from bind after all three views were found.
   */
  private ActivityMatterHubBinding(@NonNull ConstraintLayout rootView,
      @NonNull DetailHeaderView detailHeaderView, @NonNull ImageView matterLogo,
      @NonNull TextView tvMatterSubDeviceSize) {
    this.rootView = rootView;
    this.detailHeaderView = detailHeaderView;
    this.matterLogo = matterLogo;
    this.tvMatterSubDeviceSize = tvMatterSubDeviceSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMatterHubBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMatterHubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root itself; attachToParent is then
    // handled by adding that root to parent, which must be non-null.
    View root = inflater.inflate(R.layout.activity_matter_hub, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMatterHubBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this labeled block early skips the constructor, and id then holds the id whose
    // lookup returned null.
    missingId: {
      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.matterLogo;
      ImageView matterLogo = ViewBindings.findChildViewById(rootView, id);
      if (matterLogo == null) {
        break missingId;
      }

      id = R.id.tvMatterSubDeviceSize;
      TextView tvMatterSubDeviceSize = ViewBindings.findChildViewById(rootView, id);
      if (tvMatterSubDeviceSize == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so binding a view of another type throws
      // ClassCastException.
      return new ActivityMatterHubBinding((ConstraintLayout) rootView, detailHeaderView, matterLogo,
          tvMatterSubDeviceSize);
    }
    // Names the missing view by its resource name, so a layout lacking matterLogo reports that id
    // even though detailHeaderView was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
