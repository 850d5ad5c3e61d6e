/*
 * Binds the setting_timezone_manager_fragment layout: a ConstraintLayout root with a TextView, a
 * RecyclerView, an ImageView, an EditText and a ConstraintLayout named timeZoneSearchWrapper.
 * Callers get a fresh tree through inflate or attach a holder to an existing root through bind.
 * Either way, bind checks all five ids in order and throws on the first one absent. The holder
 * sets no adapter, text or listener; it only hands out the typed views.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class SettingTimezoneManagerFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptySearchResultDesc;

  /**
   * bind only finds this list and attaches no adapter or layout manager to it.
   */
  @NonNull
  public final RecyclerView settingTimeZoneList;

  @NonNull
  public final ImageView settingTimeZoneSearchImage;

  @NonNull
  public final EditText timeZoneSearch;

  @NonNull
  public final ConstraintLayout timeZoneSearchWrapper;

  private SettingTimezoneManagerFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptySearchResultDesc, @NonNull RecyclerView settingTimeZoneList,
      @NonNull ImageView settingTimeZoneSearchImage, @NonNull EditText timeZoneSearch,
      @NonNull ConstraintLayout timeZoneSearchWrapper) {
    this.rootView = rootView;
    this.emptySearchResultDesc = emptySearchResultDesc;
    this.settingTimeZoneList = settingTimeZoneList;
    this.settingTimeZoneSearchImage = settingTimeZoneSearchImage;
    this.timeZoneSearch = timeZoneSearch;
    this.timeZoneSearchWrapper = timeZoneSearchWrapper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingTimezoneManagerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller adds getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingTimezoneManagerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params only; addView below needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.setting_timezone_manager_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingTimezoneManagerFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The checks run in this order: empty-result text, list, search image, search field, wrapper.
    // If only the list and the search field are missing, the message names settingTimeZoneList.
    missingId: {
      id = R.id.emptySearchResultDesc;
      TextView emptySearchResultDesc = ViewBindings.findChildViewById(rootView, id);
      if (emptySearchResultDesc == null) {
        break missingId;
      }

      id = R.id.settingTimeZoneList;
      // The generic findChildViewById infers RecyclerView from the assignment. A view of another
      // class under this id fails with a ClassCastException rather than the missing-id error.
      RecyclerView settingTimeZoneList = ViewBindings.findChildViewById(rootView, id);
      if (settingTimeZoneList == null) {
        break missingId;
      }

      id = R.id.settingTimeZoneSearchImage;
      ImageView settingTimeZoneSearchImage = ViewBindings.findChildViewById(rootView, id);
      if (settingTimeZoneSearchImage == null) {
        break missingId;
      }

      id = R.id.timeZoneSearch;
      EditText timeZoneSearch = ViewBindings.findChildViewById(rootView, id);
      if (timeZoneSearch == null) {
        break missingId;
      }

      id = R.id.timeZoneSearchWrapper;
      ConstraintLayout timeZoneSearchWrapper = ViewBindings.findChildViewById(rootView, id);
      if (timeZoneSearchWrapper == null) {
        break missingId;
      }

      // Reached only when all five lookups returned views. The root must be a ConstraintLayout for
      // the cast.
      return new SettingTimezoneManagerFragmentBinding((ConstraintLayout) rootView,
          emptySearchResultDesc, settingTimeZoneList, settingTimeZoneSearchImage, timeZoneSearch,
          timeZoneSearchWrapper);
    }
    // Only a break reaches this line. The resource name of the last id tried becomes part of the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
