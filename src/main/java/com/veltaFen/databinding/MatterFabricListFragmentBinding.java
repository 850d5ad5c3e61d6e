/*
 * Binds the views of the matter_fabric_list_fragment layout to typed, final fields. inflate builds
 * the view tree and hands its root to bind. bind finds four required children by id and passes
 * them, with the root cast to ConstraintLayout, to the private constructor. After a successful
 * bind every field is set once and is non-null; if any child is missing, no binding object is
 * returned.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.galrenex.nspanelpro.ui.layout.Empty;
import com.veltaFen.R;

public final class MatterFabricListFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Empty emptyBlock;

  @NonNull
  public final CustomNavBar navBar;

  @NonNull
  public final RecyclerView rvMatterFabrics;

  @NonNull
  public final TextView tvStatusMessage;

  /**
   * Private, so bind is the only path that creates an instance; the argument order has to match
   * the lookups in bind.
   */
  private MatterFabricListFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Empty emptyBlock, @NonNull CustomNavBar navBar,
      @NonNull RecyclerView rvMatterFabrics, @NonNull TextView tvStatusMessage) {
    this.rootView = rootView;
    this.emptyBlock = emptyBlock;
    this.navBar = navBar;
    this.rvMatterFabrics = rvMatterFabrics;
    this.tvStatusMessage = tvStatusMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MatterFabricListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MatterFabricListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root, while
    // attachToRoot stays false so the call returns the layout's own root rather than the parent;
    // attaching, when asked, is done afterwards by addView.
    View root = inflater.inflate(R.layout.matter_fabric_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MatterFabricListFragmentBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the error.
    int id;
    // Lookups run in a fixed order and the first null breaks out of this block; the block ends in
    // a return, so the code after it runs only when a view is missing.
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

      id = R.id.rvMatterFabrics;
      RecyclerView rvMatterFabrics = ViewBindings.findChildViewById(rootView, id);
      if (rvMatterFabrics == null) {
        break missingId;
      }

      id = R.id.tvStatusMessage;
      TextView tvStatusMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusMessage == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root of the bound view is not a
      // ConstraintLayout.
      return new MatterFabricListFragmentBinding((ConstraintLayout) rootView, emptyBlock, navBar,
          rvMatterFabrics, tvStatusMessage);
    }
    // getResourceName turns the numeric id into its full resource name, so the exception message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
