/*
 * Binds the alarm repeat-type layout, a ConstraintLayout holding a navigation bar and a
 * RecyclerView. The inflate methods inflate the layout and pass its root to bind. bind finds both
 * views by id and builds the instance only if neither is missing; otherwise it throws a
 * NullPointerException that carries the missing view's resource name.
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
 * ViewBinding for alarm_repeat_type_fragment.xml
 */
public final class AlarmRepeatTypeFragmentBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final RecyclerView recyclerView;

  private AlarmRepeatTypeFragmentBinding(@NonNull ConstraintLayout rootView,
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
  public static AlarmRepeatTypeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmRepeatTypeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout root rather than parent. The root is added
    // by hand below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.alarm_repeat_type_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmRepeatTypeFragmentBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id kept for the error message.
    int id;
    // navBar is searched first, then recyclerView. id always holds the id of the search in
    // progress, so a break leaves the missing view's id for the message.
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

      // Runs only when both lookups succeeded. The root must be a ConstraintLayout, or the cast
      // throws ClassCastException.
      return new AlarmRepeatTypeFragmentBinding((ConstraintLayout) rootView, navBar, recyclerView);
    }
    // Converts the stored id into its full package:type/entry name. For example, a layout without
    // a recyclerView yields a message ending with that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
