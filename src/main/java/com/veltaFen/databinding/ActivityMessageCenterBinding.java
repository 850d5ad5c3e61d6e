/*
 * Binds the views of one layout resource to seven typed fields plus the root, either straight from
 * an existing tree through bind or by inflating the layout first. bind searches the ids in a fixed
 * order and creates an instance only when each one is found, otherwise throwing a
 * NullPointerException that names the first absent id.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.Empty;
import com.galrenex.nspanelpro.ui.layout.SecondaryNavigationBar;
import com.veltaFen.R;

public final class ActivityMessageCenterBinding implements ViewBinding {
  /**
   * Set from the tree handed to bind, cast to LinearLayout, so the layout's top view must be of
   * that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout btnMessageBoard;

  @NonNull
  public final FrameLayout btnRelayLog;

  @NonNull
  public final Empty emptyScreen;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final SecondaryNavigationBar header;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Reachable only from bind, after all seven lookups have returned non-null views.
   */
  private ActivityMessageCenterBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout btnMessageBoard, @NonNull FrameLayout btnRelayLog,
      @NonNull Empty emptyScreen, @NonNull FrameLayout fragmentContainer,
      @NonNull SecondaryNavigationBar header, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.btnMessageBoard = btnMessageBoard;
    this.btnRelayLog = btnRelayLog;
    this.emptyScreen = emptyScreen;
    this.fragmentContainer = fragmentContainer;
    this.header = header;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMessageCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent set to true needs a non-null parent, since parent.addView is then called on it.
   */
  @NonNull
  public static ActivityMessageCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the inflated root instead of parent, while parent still
    // shapes the root's layout params.
    View root = inflater.inflate(R.layout.activity_message_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups start from the children of rootView, so an id carried only by rootView is not found.
   */
  @NonNull
  public static ActivityMessageCenterBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block and is reported by its id.
    int id;
    missingId: {
      // id is updated before each search so the error path knows what failed; example: if only
      // header is absent, four lookups succeed and id ends at R.id.header.
      id = R.id.btnMessageBoard;
      FrameLayout btnMessageBoard = ViewBindings.findChildViewById(rootView, id);
      if (btnMessageBoard == null) {
        break missingId;
      }

      id = R.id.btnRelayLog;
      FrameLayout btnRelayLog = ViewBindings.findChildViewById(rootView, id);
      if (btnRelayLog == null) {
        break missingId;
      }

      id = R.id.empty_screen;
      Empty emptyScreen = ViewBindings.findChildViewById(rootView, id);
      if (emptyScreen == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.header;
      SecondaryNavigationBar header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // The LinearLayout cast happens last, so a root of another class fails here with
      // ClassCastException.
      return new ActivityMessageCenterBinding((LinearLayout) rootView, btnMessageBoard, btnRelayLog,
          emptyScreen, fragmentContainer, header, recyclerView, swipeRefreshLayout);
    }
    // The full resource name is fetched only on failure, from the id the last lookup left behind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
