/*
 * Binds the setting_local_web_fragment layout: three TextViews under a ConstraintLayout root.
 * inflate produces the tree and hands its root to bind, which finds all three by id. bind throws a
 * NullPointerException naming the first one missing, so a returned object never holds a null
 * field.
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

public final class SettingLocalWebFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView localWebIntroduce;

  @NonNull
  public final TextView localWebVisit1;

  @NonNull
  public final TextView localWebVisit2;

  /**
   * All three parameters are TextViews, so order matters. bind passes introduce, visit1, visit2 in
   * that order, and a swap would compile but cross the fields.
   */
  private SettingLocalWebFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView localWebIntroduce, @NonNull TextView localWebVisit1,
      @NonNull TextView localWebVisit2) {
    this.rootView = rootView;
    this.localWebIntroduce = localWebIntroduce;
    this.localWebVisit1 = localWebVisit1;
    this.localWebVisit2 = localWebVisit2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingLocalWebFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root's XML layout parameters have no container to resolve
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingLocalWebFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps its layout parameters, while addView below
    // does the attaching. This needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.setting_local_web_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingLocalWebFragmentBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be reported by name.
    int id;
    // Lookups stop at the first null in the order introduce, visit1, visit2, so only one missing
    // id is ever reported.
    missingId: {
      id = R.id.localWebIntroduce;
      TextView localWebIntroduce = ViewBindings.findChildViewById(rootView, id);
      if (localWebIntroduce == null) {
        break missingId;
      }

      id = R.id.localWebVisit1;
      TextView localWebVisit1 = ViewBindings.findChildViewById(rootView, id);
      if (localWebVisit1 == null) {
        break missingId;
      }

      id = R.id.localWebVisit2;
      TextView localWebVisit2 = ViewBindings.findChildViewById(rootView, id);
      if (localWebVisit2 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout.
      return new SettingLocalWebFragmentBinding((ConstraintLayout) rootView, localWebIntroduce,
          localWebVisit1, localWebVisit2);
    }
    // getResourceName maps id to a readable name. For example, if localWebVisit2 alone is absent,
    // the message ends with id/localWebVisit2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
