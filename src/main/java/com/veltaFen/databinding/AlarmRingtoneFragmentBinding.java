/*
 * Binds the alarm ringtone layout, a ConstraintLayout holding a navigation bar and a RecyclerView.
 * Both inflate methods delegate to bind, which requires both views and calls the private
 * constructor only when both are found. A missing view produces a NullPointerException naming it
 * by resource name.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

/**
 * ViewBinding for alarm_ringtone_fragment.xml
 */
public final class AlarmRingtoneFragmentBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final RecyclerView recyclerView;

  private AlarmRingtoneFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomNavBar navBar, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.navBar = navBar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmRingtoneFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmRingtoneFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root instead of parent. parent, when given, only provides
    // layout parameters for it.
    View root = inflater.inflate(R.layout.alarm_ringtone_fragment, parent, false);
    // Adds the root by hand. A null parent with attachToParent true makes this call throw.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmRingtoneFragmentBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id kept for the error message.
    int id;
    // The search order is navBar, then recyclerView. The id of the first view found missing stays
    // in id when the block is left.
    missingId: {
      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Both views are non-null here. The cast requires a ConstraintLayout root, or it throws
      // ClassCastException.
      return new AlarmRingtoneFragmentBinding((ConstraintLayout) rootView, navBar, recyclerView);
    }
    // Looks up the full resource name of the missing id for a readable error. An id unknown to
    // these resources throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
