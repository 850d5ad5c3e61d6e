/*
 * Binds the setting_language_fragment layout: a RecyclerView and a header wrapped in
 * WelcomePageHeaderBinding, under a ConstraintLayout root. inflate builds the tree and hands the
 * root to bind. bind looks up both ids and throws if either is absent, so a returned object always
 * has both fields set.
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

import com.veltaFen.R;

public final class SettingLanguageFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView settingLanguageList;

  /**
   * Typed as WelcomePageHeaderBinding rather than View, so callers reach the header through that
   * binding's members.
   */
  @NonNull
  public final WelcomePageHeaderBinding welcomePageHeader;

  private SettingLanguageFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView settingLanguageList,
      @NonNull WelcomePageHeaderBinding welcomePageHeader) {
    this.rootView = rootView;
    this.settingLanguageList = settingLanguageList;
    this.welcomePageHeader = welcomePageHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingLanguageFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching; the caller adds getRoot()
    // to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingLanguageFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters. addView below does the attaching, so
    // attachToParent true with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.setting_language_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingLanguageFragmentBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be reported by name.
    int id;
    // The list is checked before the header, so with both absent the message names
    // settingLanguageList.
    missingId: {
      id = R.id.settingLanguageList;
      RecyclerView settingLanguageList = ViewBindings.findChildViewById(rootView, id);
      if (settingLanguageList == null) {
        break missingId;
      }

      id = R.id.welcomePageHeader;
      View welcomePageHeader = ViewBindings.findChildViewById(rootView, id);
      if (welcomePageHeader == null) {
        break missingId;
      }
      // Called only after the null check, so WelcomePageHeaderBinding.bind never receives null
      // from here.
      WelcomePageHeaderBinding binding_welcomePageHeader = WelcomePageHeaderBinding.bind(welcomePageHeader);

      return new SettingLanguageFragmentBinding((ConstraintLayout) rootView, settingLanguageList,
          binding_welcomePageHeader);
    }
    // id still holds the failed lookup, and getResourceName turns it into a readable name, such as
    // one ending in id/welcomePageHeader.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
