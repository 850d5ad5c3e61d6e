/*
 * Binds the views of the activity_relay_detail layout to typed public fields so callers can reach
 * them without repeated lookups. Callers either use one of the two inflate methods, which both
 * finish in bind, or pass an already inflated root straight to bind. bind looks up seven views in
 * a fixed order. It either returns a binding with every field set or throws for the first view it
 * cannot find, so a returned binding never holds a null view.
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

public final class ActivityRelayDetailBinding implements ViewBinding {
  /**
   * The layout's top-level view, reachable only through getRoot. bind fills it by casting the view
   * it was given, so it is the same object the caller passed in.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CKTouchableItem callsButton;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final CKTouchableItem historyBtn;

  @NonNull
  public final CKTouchableItem recordBtn;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final RecyclerView switchList;

  @NonNull
  public final CKTouchableItem touchableSwitch;

  private ActivityRelayDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull CKTouchableItem callsButton, @NonNull DetailHeaderView detailHeaderView,
      @NonNull CKTouchableItem historyBtn, @NonNull CKTouchableItem recordBtn,
      @NonNull ScrollView scrollContainer, @NonNull RecyclerView switchList,
      @NonNull CKTouchableItem touchableSwitch) {
    this.rootView = rootView;
    this.callsButton = callsButton;
    this.detailHeaderView = detailHeaderView;
    this.historyBtn = historyBtn;
    this.recordBtn = recordBtn;
    this.scrollContainer = scrollContainer;
    this.switchList = switchList;
    this.touchableSwitch = touchableSwitch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached
   * nowhere; the caller must place getRoot() itself.
   */
  @NonNull
  public static ActivityRelayDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRelayDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. attachToRoot is
    // always false here, and attaching, when asked for, happens in the next step through addView.
    // With attachToParent true and a null parent, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_relay_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRelayDetailBinding bind(@NonNull View rootView) {
    // On a missing view, id keeps its resource id for the error below.
    int id;
    // Each lookup leaves this labelled block on its first null, so the lookups after it are
    // skipped and control falls through to the throw below. Only a complete set of views reaches
    // the return inside the block.
    missingId: {
      id = R.id.callsButton;
      CKTouchableItem callsButton = ViewBindings.findChildViewById(rootView, id);
      if (callsButton == null) {
        break missingId;
      }

      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.historyBtn;
      CKTouchableItem historyBtn = ViewBindings.findChildViewById(rootView, id);
      if (historyBtn == null) {
        break missingId;
      }

      id = R.id.recordBtn;
      CKTouchableItem recordBtn = ViewBindings.findChildViewById(rootView, id);
      if (recordBtn == null) {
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

      // The resource id is touchable_switch while the field is touchableSwitch, so an error for
      // this view names touchable_switch.
      id = R.id.touchable_switch;
      CKTouchableItem touchableSwitch = ViewBindings.findChildViewById(rootView, id);
      if (touchableSwitch == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, and it runs only
      // after all seven lookups succeed.
      return new ActivityRelayDetailBinding((ConstraintLayout) rootView, callsButton,
          detailHeaderView, historyBtn, recordBtn, scrollContainer, switchList, touchableSwitch);
    }
    // Example: if callsButton and detailHeaderView are found but historyBtn is not, id still holds
    // R.id.historyBtn. getResourceName turns it into a name of the form package:id/historyBtn, and
    // that name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
