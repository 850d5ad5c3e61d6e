/*
 * Binds the volume settings layout to typed references so callers reach its views without repeated
 * lookups. Both inflate methods build the view tree and hand its root to bind, which finds each
 * required view by id, wraps the two included rows in SettingNormalItemBinding objects and only
 * then calls the private constructor. If any view is absent, bind throws a NullPointerException
 * naming that view, so no instance is ever built with a null field.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.CustomSlider;
import com.veltaFen.R;

/**
 * Every field is final and set once from bind, so a binding keeps pointing at the views it found
 * even if the tree is changed later.
 */
public final class SettingVolumeFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout settingBootVolumeItemContainer;

  /**
   * The included boot volume row's own children are reached through this nested binding rather
   * than through fields here.
   */
  @NonNull
  public final SettingNormalItemBinding settingBootVolumeItemView;

  @NonNull
  public final LinearLayout settingDndModeItemContainer;

  @NonNull
  public final SettingNormalItemBinding settingDndModeItemView;

  @NonNull
  public final CustomSlider settingVolumeSlider;

  @NonNull
  public final LinearLayout settingVolumeSliderItemContainer;

  @NonNull
  public final TextView settingVolumeSliderItemName;

  private SettingVolumeFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout settingBootVolumeItemContainer,
      @NonNull SettingNormalItemBinding settingBootVolumeItemView,
      @NonNull LinearLayout settingDndModeItemContainer,
      @NonNull SettingNormalItemBinding settingDndModeItemView,
      @NonNull CustomSlider settingVolumeSlider,
      @NonNull LinearLayout settingVolumeSliderItemContainer,
      @NonNull TextView settingVolumeSliderItemName) {
    this.rootView = rootView;
    this.settingBootVolumeItemContainer = settingBootVolumeItemContainer;
    this.settingBootVolumeItemView = settingBootVolumeItemView;
    this.settingDndModeItemContainer = settingDndModeItemContainer;
    this.settingDndModeItemView = settingDndModeItemView;
    this.settingVolumeSlider = settingVolumeSlider;
    this.settingVolumeSliderItemContainer = settingVolumeSliderItemContainer;
    this.settingVolumeSliderItemName = settingVolumeSliderItemName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingVolumeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingVolumeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater build layout params from it without
    // attaching; attachment happens below only on request, so attachToParent true needs a non-null
    // parent or addView throws.
    View root = inflater.inflate(R.layout.setting_volume_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingVolumeFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in field order, so if the DND container is absent, id still holds
      // R.id.settingDndModeItemContainer when the block is left and the slider checks never run.
      id = R.id.settingBootVolumeItemContainer;
      LinearLayout settingBootVolumeItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingBootVolumeItemContainer == null) {
        break missingId;
      }

      id = R.id.settingBootVolumeItemView;
      View settingBootVolumeItemView = ViewBindings.findChildViewById(rootView, id);
      if (settingBootVolumeItemView == null) {
        break missingId;
      }
      // The included row is bound as soon as it is found, ahead of the later lookups, so anything
      // SettingNormalItemBinding.bind raises comes before a missing id further down.
      SettingNormalItemBinding binding_settingBootVolumeItemView = SettingNormalItemBinding.bind(settingBootVolumeItemView);

      id = R.id.settingDndModeItemContainer;
      LinearLayout settingDndModeItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingDndModeItemContainer == null) {
        break missingId;
      }

      id = R.id.settingDndModeItemView;
      View settingDndModeItemView = ViewBindings.findChildViewById(rootView, id);
      if (settingDndModeItemView == null) {
        break missingId;
      }
      SettingNormalItemBinding binding_settingDndModeItemView = SettingNormalItemBinding.bind(settingDndModeItemView);

      id = R.id.settingVolumeSlider;
      CustomSlider settingVolumeSlider = ViewBindings.findChildViewById(rootView, id);
      if (settingVolumeSlider == null) {
        break missingId;
      }

      id = R.id.settingVolumeSliderItemContainer;
      LinearLayout settingVolumeSliderItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingVolumeSliderItemContainer == null) {
        break missingId;
      }

      id = R.id.settingVolumeSliderItemName;
      TextView settingVolumeSliderItemName = ViewBindings.findChildViewById(rootView, id);
      if (settingVolumeSliderItemName == null) {
        break missingId;
      }

      // The cast needs the given root itself to be a ConstraintLayout; findChildViewById only
      // searches beneath it, so a wrong root type fails here with a ClassCastException.
      return new SettingVolumeFragmentBinding((ConstraintLayout) rootView,
          settingBootVolumeItemContainer, binding_settingBootVolumeItemView,
          settingDndModeItemContainer, binding_settingDndModeItemView, settingVolumeSlider,
          settingVolumeSliderItemContainer, settingVolumeSliderItemName);
    }
    // getResourceName turns the numeric id into its package:id/name form, so the message says
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
