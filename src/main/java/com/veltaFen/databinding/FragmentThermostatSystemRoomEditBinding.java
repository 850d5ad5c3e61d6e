/*
 * Binds the fragment_thermostat_system_room_edit layout. It holds a CKStepView, a CustomNavBar and
 * four included blocks, each wrapped in its own nested binding type. inflate loads the layout and
 * calls bind. bind resolves children in a fixed order and binds each include with its type's bind
 * as soon as that include's root is found. It builds this object only after all six lookups
 * succeed, and otherwise throws NullPointerException naming the first id that returned null.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CKStepView;
import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class FragmentThermostatSystemRoomEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CKStepView arrowStepView;

  @NonNull
  public final CustomNavBar navBar;

  /**
   * The four include fields are nested bindings, so a step's inner views are reached as, for
   * example, stepSelectRoom followed by that binding's fields.
   */
  @NonNull
  public final ViewThermostatSystemStepSelectExecutionBinding stepSelectExecution;

  @NonNull
  public final ViewThermostatSystemStepSelectRoomBinding stepSelectRoom;

  @NonNull
  public final ViewThermostatSystemStepSelectTempSourceBinding stepSelectTempSource;

  @NonNull
  public final ViewThermostatSystemStepSelectTypeBinding stepSelectType;

  private FragmentThermostatSystemRoomEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull CKStepView arrowStepView, @NonNull CustomNavBar navBar,
      @NonNull ViewThermostatSystemStepSelectExecutionBinding stepSelectExecution,
      @NonNull ViewThermostatSystemStepSelectRoomBinding stepSelectRoom,
      @NonNull ViewThermostatSystemStepSelectTempSourceBinding stepSelectTempSource,
      @NonNull ViewThermostatSystemStepSelectTypeBinding stepSelectType) {
    this.rootView = rootView;
    this.arrowStepView = arrowStepView;
    this.navBar = navBar;
    this.stepSelectExecution = stepSelectExecution;
    this.stepSelectRoom = stepSelectRoom;
    this.stepSelectTempSource = stepSelectTempSource;
    this.stepSelectType = stepSelectType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThermostatSystemRoomEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThermostatSystemRoomEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here, and attaching is left to the attachToParent
    // branch.
    View root = inflater.inflate(R.layout.fragment_thermostat_system_room_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThermostatSystemRoomEditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.arrowStepView;
      // A top-level child, checked first, so it is reported ahead of any missing include.
      CKStepView arrowStepView = ViewBindings.findChildViewById(rootView, id);
      if (arrowStepView == null) {
        break missingId;
      }

      id = R.id.navBar;
      CustomNavBar navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.stepSelectExecution;
      // An include's root is fetched as a plain View and passed to its binding type right after
      // the null check.
      View stepSelectExecution = ViewBindings.findChildViewById(rootView, id);
      if (stepSelectExecution == null) {
        break missingId;
      }
      // Nested binding happens between lookups, so any exception thrown by this bind comes before
      // the later ids are checked.
      ViewThermostatSystemStepSelectExecutionBinding binding_stepSelectExecution = ViewThermostatSystemStepSelectExecutionBinding.bind(stepSelectExecution);

      id = R.id.stepSelectRoom;
      // Reported only when the execution step and the views before it were found.
      View stepSelectRoom = ViewBindings.findChildViewById(rootView, id);
      if (stepSelectRoom == null) {
        break missingId;
      }
      ViewThermostatSystemStepSelectRoomBinding binding_stepSelectRoom = ViewThermostatSystemStepSelectRoomBinding.bind(stepSelectRoom);

      id = R.id.stepSelectTempSource;
      View stepSelectTempSource = ViewBindings.findChildViewById(rootView, id);
      if (stepSelectTempSource == null) {
        break missingId;
      }
      // Same pattern: find the include's root, check for null, then wrap it in its nested binding.
      ViewThermostatSystemStepSelectTempSourceBinding binding_stepSelectTempSource = ViewThermostatSystemStepSelectTempSourceBinding.bind(stepSelectTempSource);

      id = R.id.stepSelectType;
      View stepSelectType = ViewBindings.findChildViewById(rootView, id);
      if (stepSelectType == null) {
        break missingId;
      }
      // The last nested bind, so reaching the constructor means every lookup and all four nested
      // binds have returned.
      ViewThermostatSystemStepSelectTypeBinding binding_stepSelectType = ViewThermostatSystemStepSelectTypeBinding.bind(stepSelectType);

      // Receives the nested bindings, not their raw root Views; the raw Views are still reachable
      // through each binding's getRoot.
      return new FragmentThermostatSystemRoomEditBinding((ConstraintLayout) rootView, arrowStepView,
          navBar, binding_stepSelectExecution, binding_stepSelectRoom, binding_stepSelectTempSource,
          binding_stepSelectType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
