package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

/**
 * Holds the views of the proximity settings page: its header and the two switch rows.
 */
public final class DisplayProximityFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomNavBar detailHeader;

  @NonNull
  public final CKTouchableItem proximitySensor;

  @NonNull
  public final CKTouchableItem wakeOnProximity;

  private DisplayProximityFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull CustomNavBar detailHeader, @NonNull CKTouchableItem proximitySensor,
      @NonNull CKTouchableItem wakeOnProximity) {
    this.rootView = rootView;
    this.detailHeader = detailHeader;
    this.proximitySensor = proximitySensor;
    this.wakeOnProximity = wakeOnProximity;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisplayProximityFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DisplayProximityFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with the parent only for layout params; adding to the parent is done below, so
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.display_proximity_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisplayProximityFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup leaves id naming the view it needs, so breaking out of the block reports exactly
    // the first view that is missing.
    missingId: {
      id = R.id.detailHeader;
      CustomNavBar detailHeader = ViewBindings.findChildViewById(rootView, id);
      if (detailHeader == null) {
        break missingId;
      }

      id = R.id.proximitySensor;
      CKTouchableItem proximitySensor = ViewBindings.findChildViewById(rootView, id);
      if (proximitySensor == null) {
        break missingId;
      }

      id = R.id.wakeOnProximity;
      CKTouchableItem wakeOnProximity = ViewBindings.findChildViewById(rootView, id);
      if (wakeOnProximity == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new DisplayProximityFragmentBinding((LinearLayout) rootView, detailHeader,
          proximitySensor, wakeOnProximity);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the missing view's resource, for example its package:id/name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
