/*
 * Binds four views of one layout resource and its ConstraintLayout root into an object with final
 * fields. inflate builds the tree and forwards it to bind; bind searches each id in turn and
 * returns an instance only when all four are found, otherwise it throws a NullPointerException
 * naming the missing id.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.veltaFen.R;

public final class ActivityMultiSwitchBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the tree it gets, so the layout's top view must be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final RecyclerView switchList;

  @NonNull
  public final CKTouchableItem touchableSwitch;

  private ActivityMultiSwitchBinding(@NonNull ConstraintLayout rootView,
      @NonNull DetailHeaderView detailHeaderView, @NonNull ScrollView scrollContainer,
      @NonNull RecyclerView switchList, @NonNull CKTouchableItem touchableSwitch) {
    this.rootView = rootView;
    this.detailHeaderView = detailHeaderView;
    this.scrollContainer = scrollContainer;
    this.switchList = switchList;
    this.touchableSwitch = touchableSwitch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMultiSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must not be null, because addView is called on it after
   * inflation.
   */
  @NonNull
  public static ActivityMultiSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the new root, which bind needs, rather than
    // parent.
    View root = inflater.inflate(R.layout.activity_multi_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches start at the children of rootView, so rootView itself is never matched.
   */
  @NonNull
  public static ActivityMultiSwitchBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and is reported by its id.
    int id;
    missingId: {
      // Example: if switchList is absent, two lookups succeed, the third breaks with id equal to
      // R.id.switchList, and touchable_switch is never searched.
      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.scrollContainer;
      ScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.switchList;
      RecyclerView switchList = ViewBindings.findChildViewById(rootView, id);
      if (switchList == null) {
        break missingId;
      }

      id = R.id.touchable_switch;
      CKTouchableItem touchableSwitch = ViewBindings.findChildViewById(rootView, id);
      if (touchableSwitch == null) {
        break missingId;
      }

      // Only reached once all four lookups succeed; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new ActivityMultiSwitchBinding((ConstraintLayout) rootView, detailHeaderView,
          scrollContainer, switchList, touchableSwitch);
    }
    // id holds the last id searched, which on this path is the one that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
