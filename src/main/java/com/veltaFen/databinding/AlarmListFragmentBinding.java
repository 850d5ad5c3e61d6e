/*
 * Binds the alarm list layout, which holds an empty-state block, a navigation bar and a
 * RecyclerView under a ConstraintLayout root. Both inflate methods end in bind, which must find
 * all three views before it calls the private constructor. If any is absent, it throws a
 * NullPointerException naming the view instead of returning a binding.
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
import com.galrenex.nspanelpro.ui.layout.Empty;
import com.veltaFen.R;

/**
 * ViewBinding for alarm_list_fragment.xml
 */
public final class AlarmListFragmentBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Empty emptyBlock;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final RecyclerView recyclerView;

  private AlarmListFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull Empty emptyBlock,
      @NonNull CustomNavBar navBar, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.emptyBlock = emptyBlock;
    this.navBar = navBar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout's own root, which bind expects. A non-null
    // parent still shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.alarm_list_fragment, parent, false);
    // With attachToParent true, parent must be non-null, or addView fails before any binding
    // exists.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmListFragmentBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block with its id kept for the error message.
    int id;
    // The three lookups run in order: emptyBlock, then navBar, then recyclerView. The first null
    // stops the block with id set to that view, so only one missing view is ever reported, even
    // when several are absent.
    missingId: {
      id = R.id.emptyBlock;
      Empty emptyBlock = ViewBindings.findChildViewById(rootView, id);
      if (emptyBlock == null) {
        break missingId;
      }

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

      // The cast requires the bound root to be a ConstraintLayout. Any other root type throws
      // ClassCastException here.
      return new AlarmListFragmentBinding((ConstraintLayout) rootView, emptyBlock, navBar,
          recyclerView);
    }
    // Resolves the id into its full package:type/entry resource name for the message. An id
    // unknown to these resources raises Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
