/*
 * Holds typed references to the views of the setting_wifi_manager_fragment layout, so callers can
 * reach them without repeated id lookups. A caller either inflates the layout through one of the
 * inflate overloads or hands an already inflated root to bind. Both paths end in bind, which looks
 * up each required child by id and builds the instance only when all six are found. The fields are
 * final and set once in the private constructor, so an instance keeps pointing at the tree it was
 * bound to.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class SettingWifiManagerFragmentBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot. bind casts the supplied root to ConstraintLayout,
   * so a root of another type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the binding built from the header view, not the header view itself. Only this child is
   * wrapped; the other five are stored as found.
   */
  @NonNull
  public final WelcomePageHeaderBinding welcomePageHeader;

  @NonNull
  public final View wifiInfoInputSplitView;

  @NonNull
  public final TextView wifiName;

  @NonNull
  public final EditText wifiPassword;

  @NonNull
  public final CustomNavBar wifiSettingManagerHeader;

  @NonNull
  public final LinearLayout wifiSettingManagerHeaderWrapper;

  private SettingWifiManagerFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull WelcomePageHeaderBinding welcomePageHeader,
      @NonNull View wifiInfoInputSplitView, @NonNull TextView wifiName,
      @NonNull EditText wifiPassword, @NonNull CustomNavBar wifiSettingManagerHeader,
      @NonNull LinearLayout wifiSettingManagerHeaderWrapper) {
    this.rootView = rootView;
    this.welcomePageHeader = welcomePageHeader;
    this.wifiInfoInputSplitView = wifiInfoInputSplitView;
    this.wifiName = wifiName;
    this.wifiPassword = wifiPassword;
    this.wifiSettingManagerHeader = wifiSettingManagerHeader;
    this.wifiSettingManagerHeaderWrapper = wifiSettingManagerHeaderWrapper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingWifiManagerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingWifiManagerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent with attachToRoot false, so the inflater can size the root for parent while
    // attaching is left to the explicit addView below. With attachToParent true, parent must be
    // non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.setting_wifi_manager_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingWifiManagerFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.welcomePageHeader;
      // findChildViewById searches below rootView, not rootView itself, and returns null when
      // nothing matches. That sends control out of the block with id still naming this view.
      View welcomePageHeader = ViewBindings.findChildViewById(rootView, id);
      if (welcomePageHeader == null) {
        break missingId;
      }
      // The header view is turned into its own binding as soon as it is found, before the
      // remaining lookups run.
      WelcomePageHeaderBinding binding_welcomePageHeader = WelcomePageHeaderBinding.bind(welcomePageHeader);

      id = R.id.wifiInfoInputSplitView;
      View wifiInfoInputSplitView = ViewBindings.findChildViewById(rootView, id);
      if (wifiInfoInputSplitView == null) {
        break missingId;
      }

      id = R.id.wifiName;
      // The generic lookup casts its result to the declared type, so a view with this id but
      // another class fails with a ClassCastException instead of returning null.
      TextView wifiName = ViewBindings.findChildViewById(rootView, id);
      if (wifiName == null) {
        break missingId;
      }

      id = R.id.wifiPassword;
      EditText wifiPassword = ViewBindings.findChildViewById(rootView, id);
      if (wifiPassword == null) {
        break missingId;
      }

      id = R.id.wifiSettingManagerHeader;
      CustomNavBar wifiSettingManagerHeader = ViewBindings.findChildViewById(rootView, id);
      if (wifiSettingManagerHeader == null) {
        break missingId;
      }

      id = R.id.wifiSettingManagerHeaderWrapper;
      LinearLayout wifiSettingManagerHeaderWrapper = ViewBindings.findChildViewById(rootView, id);
      if (wifiSettingManagerHeaderWrapper == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded. The cast requires the root passed to bind to
      // be a ConstraintLayout.
      return new SettingWifiManagerFragmentBinding((ConstraintLayout) rootView,
          binding_welcomePageHeader, wifiInfoInputSplitView, wifiName, wifiPassword,
          wifiSettingManagerHeader, wifiSettingManagerHeaderWrapper);
    }
    // getResourceName turns the numeric id into its full resource name. For example, an absent
    // wifiPassword is reported by that name rather than as an integer, and the name is always that
    // of the first absent view in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
