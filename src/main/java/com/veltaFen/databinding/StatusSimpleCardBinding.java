/*
 * Binds an inflated status_simple_card tree to typed references for twenty-three child views and
 * one nested detail-icon binding. The card's text, icon and status slots can then be set through
 * fields. inflate hands the inflated root to bind. bind checks each child by id in a fixed order,
 * builds the nested binding partway through, and passes everything to the private constructor. One
 * missing child ends the bind with an exception naming that child's id, and no partial instance is
 * returned.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;
import com.google.android.material.card.MaterialCardView;

public final class StatusSimpleCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView bottomIcon;

  @NonNull
  public final TextView bottomText;

  @NonNull
  public final TextView bottomTextBottomDesc;

  @NonNull
  public final TextView bottomTextTopDesc;

  @NonNull
  public final LinearLayout bottomTextWrapper;

  @NonNull
  public final LinearLayout deviceLayout;

  @NonNull
  public final LinearLayout insertStatus;

  @NonNull
  public final LinearLayout insertStatusEnd;

  @NonNull
  public final ImageView insertStatusEndImage;

  @NonNull
  public final TextView insertStatusEndText;

  @NonNull
  public final LinearLayout insertStatusStart;

  @NonNull
  public final ImageView insertStatusStartImage;

  @NonNull
  public final TextView insertStatusStartText;

  /**
   * A nested binding for the included icon layout rather than a view; bind creates it from the
   * view found under the ivDetail id.
   */
  @NonNull
  public final DetailIconBinding ivDetail;

  /**
   * Unlike the composite card, the type icon and name here are bound as ivType and tvName. Code
   * that fills either card must use that binding's own field names.
   */
  @NonNull
  public final ImageView ivType;

  @NonNull
  public final LinearLayout temperatureAndHumidityWrapper;

  @NonNull
  public final ImageView topIcon;

  @NonNull
  public final TextView topText;

  @NonNull
  public final TextView topTextBottomDesc;

  @NonNull
  public final TextView topTextTopDesc;

  @NonNull
  public final LinearLayout topTextWrapper;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvName;

  /**
   * Only bind calls this, after every lookup has returned non-null, so no field is ever null. The
   * parameter order matches the argument order in bind.
   */
  private StatusSimpleCardBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView bottomIcon, @NonNull TextView bottomText,
      @NonNull TextView bottomTextBottomDesc, @NonNull TextView bottomTextTopDesc,
      @NonNull LinearLayout bottomTextWrapper, @NonNull LinearLayout deviceLayout,
      @NonNull LinearLayout insertStatus, @NonNull LinearLayout insertStatusEnd,
      @NonNull ImageView insertStatusEndImage, @NonNull TextView insertStatusEndText,
      @NonNull LinearLayout insertStatusStart, @NonNull ImageView insertStatusStartImage,
      @NonNull TextView insertStatusStartText, @NonNull DetailIconBinding ivDetail,
      @NonNull ImageView ivType, @NonNull LinearLayout temperatureAndHumidityWrapper,
      @NonNull ImageView topIcon, @NonNull TextView topText, @NonNull TextView topTextBottomDesc,
      @NonNull TextView topTextTopDesc, @NonNull LinearLayout topTextWrapper,
      @NonNull TextView tvContent, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.bottomIcon = bottomIcon;
    this.bottomText = bottomText;
    this.bottomTextBottomDesc = bottomTextBottomDesc;
    this.bottomTextTopDesc = bottomTextTopDesc;
    this.bottomTextWrapper = bottomTextWrapper;
    this.deviceLayout = deviceLayout;
    this.insertStatus = insertStatus;
    this.insertStatusEnd = insertStatusEnd;
    this.insertStatusEndImage = insertStatusEndImage;
    this.insertStatusEndText = insertStatusEndText;
    this.insertStatusStart = insertStatusStart;
    this.insertStatusStartImage = insertStatusStartImage;
    this.insertStatusStartText = insertStatusStartText;
    this.ivDetail = ivDetail;
    this.ivType = ivType;
    this.temperatureAndHumidityWrapper = temperatureAndHumidityWrapper;
    this.topIcon = topIcon;
    this.topText = topText;
    this.topTextBottomDesc = topTextBottomDesc;
    this.topTextTopDesc = topTextTopDesc;
    this.topTextWrapper = topTextWrapper;
    this.tvContent = tvContent;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StatusSimpleCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the card is inflated without container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatusSimpleCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when a parent is given, then attaches by hand on request.
    // attachToParent true therefore requires a non-null parent, or addView fails.
    View root = inflater.inflate(R.layout.status_simple_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatusSimpleCardBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search so that, after a break, it still holds the first id not
    // found. With bottomIcon present and bottomText absent, control leaves at the second check and
    // the message names bottomText.
    missingId: {
      id = R.id.bottomIcon;
      ImageView bottomIcon = ViewBindings.findChildViewById(rootView, id);
      if (bottomIcon == null) {
        break missingId;
      }

      id = R.id.bottomText;
      TextView bottomText = ViewBindings.findChildViewById(rootView, id);
      if (bottomText == null) {
        break missingId;
      }

      id = R.id.bottomTextBottomDesc;
      TextView bottomTextBottomDesc = ViewBindings.findChildViewById(rootView, id);
      if (bottomTextBottomDesc == null) {
        break missingId;
      }

      id = R.id.bottomTextTopDesc;
      TextView bottomTextTopDesc = ViewBindings.findChildViewById(rootView, id);
      if (bottomTextTopDesc == null) {
        break missingId;
      }

      id = R.id.bottomTextWrapper;
      LinearLayout bottomTextWrapper = ViewBindings.findChildViewById(rootView, id);
      if (bottomTextWrapper == null) {
        break missingId;
      }

      id = R.id.deviceLayout;
      LinearLayout deviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceLayout == null) {
        break missingId;
      }

      id = R.id.insertStatus;
      LinearLayout insertStatus = ViewBindings.findChildViewById(rootView, id);
      if (insertStatus == null) {
        break missingId;
      }

      id = R.id.insertStatusEnd;
      LinearLayout insertStatusEnd = ViewBindings.findChildViewById(rootView, id);
      if (insertStatusEnd == null) {
        break missingId;
      }

      id = R.id.insertStatusEndImage;
      ImageView insertStatusEndImage = ViewBindings.findChildViewById(rootView, id);
      if (insertStatusEndImage == null) {
        break missingId;
      }

      id = R.id.insertStatusEndText;
      TextView insertStatusEndText = ViewBindings.findChildViewById(rootView, id);
      if (insertStatusEndText == null) {
        break missingId;
      }

      id = R.id.insertStatusStart;
      LinearLayout insertStatusStart = ViewBindings.findChildViewById(rootView, id);
      if (insertStatusStart == null) {
        break missingId;
      }

      id = R.id.insertStatusStartImage;
      ImageView insertStatusStartImage = ViewBindings.findChildViewById(rootView, id);
      if (insertStatusStartImage == null) {
        break missingId;
      }

      id = R.id.insertStatusStartText;
      TextView insertStatusStartText = ViewBindings.findChildViewById(rootView, id);
      if (insertStatusStartText == null) {
        break missingId;
      }

      id = R.id.ivDetail;
      // Fetched as a plain View because it is the root of an included layout that gets its own
      // binding.
      View ivDetail = ViewBindings.findChildViewById(rootView, id);
      if (ivDetail == null) {
        break missingId;
      }
      // The nested binding is built before ivType and the later children are checked, so anything
      // it requires is enforced at this point in the order.
      DetailIconBinding binding_ivDetail = DetailIconBinding.bind(ivDetail);

      id = R.id.ivType;
      ImageView ivType = ViewBindings.findChildViewById(rootView, id);
      if (ivType == null) {
        break missingId;
      }

      id = R.id.temperatureAndHumidityWrapper;
      LinearLayout temperatureAndHumidityWrapper = ViewBindings.findChildViewById(rootView, id);
      if (temperatureAndHumidityWrapper == null) {
        break missingId;
      }

      id = R.id.topIcon;
      ImageView topIcon = ViewBindings.findChildViewById(rootView, id);
      if (topIcon == null) {
        break missingId;
      }

      id = R.id.topText;
      TextView topText = ViewBindings.findChildViewById(rootView, id);
      if (topText == null) {
        break missingId;
      }

      id = R.id.topTextBottomDesc;
      TextView topTextBottomDesc = ViewBindings.findChildViewById(rootView, id);
      if (topTextBottomDesc == null) {
        break missingId;
      }

      id = R.id.topTextTopDesc;
      TextView topTextTopDesc = ViewBindings.findChildViewById(rootView, id);
      if (topTextTopDesc == null) {
        break missingId;
      }

      id = R.id.topTextWrapper;
      LinearLayout topTextWrapper = ViewBindings.findChildViewById(rootView, id);
      if (topTextWrapper == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Twenty-four arguments after the root; adjacent ones often share a type, such as the
      // TextView descriptions, so the order must follow the constructor's parameters exactly.
      return new StatusSimpleCardBinding((MaterialCardView) rootView, bottomIcon, bottomText,
          bottomTextBottomDesc, bottomTextTopDesc, bottomTextWrapper, deviceLayout, insertStatus,
          insertStatusEnd, insertStatusEndImage, insertStatusEndText, insertStatusStart,
          insertStatusStartImage, insertStatusStartText, binding_ivDetail, ivType,
          temperatureAndHumidityWrapper, topIcon, topText, topTextBottomDesc, topTextTopDesc,
          topTextWrapper, tvContent, tvName);
    }
    // Reached only via a break out of the labelled block; the failing id becomes its full resource
    // name in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
