/*
 * Holds typed references to the 24 children that bind requires from the switch_classic_card
 * layout, with a MaterialCardView as root. The inflate methods create the tree and pass it through
 * bind. bind resolves the children by id in a fixed order, wraps the one under
 * R.id.ivClassicDetail in a DetailIconBinding, and passes all of them to the private constructor.
 * The first lookup that returns null aborts construction with a NullPointerException naming that
 * id. As a result, a layout edit that drops or renames one of these ids shows up on the first
 * bind.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Only bind constructs instances. After it returns, each public field refers to a view found under
 * the root, and none can be reassigned.
 */
public final class SwitchClassicCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView bottomTextDesc;

  /**
   * Each field's declared class is enforced when bind assigns the lookup result. A view of another
   * class under this id fails there with ClassCastException, not with the missing-view message.
   */
  @NonNull
  public final ConstraintLayout bottomTextDescWrapper;

  @NonNull
  public final LinearLayout deviceLayout;

  @NonNull
  public final LinearLayout deviceWaveLayout;

  @NonNull
  public final LinearLayout humidityWrapper;

  /**
   * Holds a DetailIconBinding built from the included view, not the view itself.
   */
  @NonNull
  public final DetailIconBinding ivClassicDetail;

  @NonNull
  public final ImageView ivDeviceType;

  @NonNull
  public final ImageView ivHumidity;

  @NonNull
  public final ImageView ivModeIcon;

  @NonNull
  public final ImageView ivTemp;

  /**
   * Kept as a plain View, so any view class under this id is accepted.
   */
  @NonNull
  public final View statusDot;

  /**
   * Typed ImageView, as is statusStartImageWrapper; the two matching TextWrapper fields are
   * TextViews.
   */
  @NonNull
  public final ImageView statusEndImageWrapper;

  @NonNull
  public final TextView statusEndTextWrapper;

  @NonNull
  public final LinearLayout statusEndWrapper;

  @NonNull
  public final ImageView statusStartImageWrapper;

  @NonNull
  public final TextView statusStartTextWrapper;

  @NonNull
  public final LinearLayout statusStartWrapper;

  @NonNull
  public final LinearLayout statusWrapper;

  @NonNull
  public final LinearLayout tempHumidityBlock;

  @NonNull
  public final LinearLayout tempWrapper;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvHumidity;

  @NonNull
  public final TextView tvTemp;

  /**
   * The parameter order must match the argument order in bind's call. Many neighbouring parameters
   * share a type, so a swap there would still compile but would store the wrong views in the
   * fields.
   */
  private SwitchClassicCardBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView bottomTextDesc, @NonNull ConstraintLayout bottomTextDescWrapper,
      @NonNull LinearLayout deviceLayout, @NonNull LinearLayout deviceWaveLayout,
      @NonNull LinearLayout humidityWrapper, @NonNull DetailIconBinding ivClassicDetail,
      @NonNull ImageView ivDeviceType, @NonNull ImageView ivHumidity, @NonNull ImageView ivModeIcon,
      @NonNull ImageView ivTemp, @NonNull View statusDot, @NonNull ImageView statusEndImageWrapper,
      @NonNull TextView statusEndTextWrapper, @NonNull LinearLayout statusEndWrapper,
      @NonNull ImageView statusStartImageWrapper, @NonNull TextView statusStartTextWrapper,
      @NonNull LinearLayout statusStartWrapper, @NonNull LinearLayout statusWrapper,
      @NonNull LinearLayout tempHumidityBlock, @NonNull LinearLayout tempWrapper,
      @NonNull TextView tvContent, @NonNull TextView tvDeviceName, @NonNull TextView tvHumidity,
      @NonNull TextView tvTemp) {
    this.rootView = rootView;
    this.bottomTextDesc = bottomTextDesc;
    this.bottomTextDescWrapper = bottomTextDescWrapper;
    this.deviceLayout = deviceLayout;
    this.deviceWaveLayout = deviceWaveLayout;
    this.humidityWrapper = humidityWrapper;
    this.ivClassicDetail = ivClassicDetail;
    this.ivDeviceType = ivDeviceType;
    this.ivHumidity = ivHumidity;
    this.ivModeIcon = ivModeIcon;
    this.ivTemp = ivTemp;
    this.statusDot = statusDot;
    this.statusEndImageWrapper = statusEndImageWrapper;
    this.statusEndTextWrapper = statusEndTextWrapper;
    this.statusEndWrapper = statusEndWrapper;
    this.statusStartImageWrapper = statusStartImageWrapper;
    this.statusStartTextWrapper = statusStartTextWrapper;
    this.statusStartWrapper = statusStartWrapper;
    this.statusWrapper = statusWrapper;
    this.tempHumidityBlock = tempHumidityBlock;
    this.tempWrapper = tempWrapper;
    this.tvContent = tvContent;
    this.tvDeviceName = tvDeviceName;
    this.tvHumidity = tvHumidity;
    this.tvTemp = tvTemp;
  }

  /**
   * Returns the card passed to bind. When inflate was not asked to attach, callers add this view,
   * not the binding, to a container.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchClassicCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent layout params are applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwitchClassicCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // bind must receive the card itself, and the inflater returns the parent instead when it
    // attaches. That is why false is passed here and attaching is done by hand.
    View root = inflater.inflate(R.layout.switch_classic_card, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitchClassicCardBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // id is overwritten before each lookup, so after a break it holds exactly the id whose view
    // was missing. For example, with every child present except tv_temp, the message names the
    // tv_temp resource.
    missingId: {
      id = R.id.bottomTextDesc;
      TextView bottomTextDesc = ViewBindings.findChildViewById(rootView, id);
      if (bottomTextDesc == null) {
        break missingId;
      }

      id = R.id.bottomTextDescWrapper;
      ConstraintLayout bottomTextDescWrapper = ViewBindings.findChildViewById(rootView, id);
      if (bottomTextDescWrapper == null) {
        break missingId;
      }

      id = R.id.deviceLayout;
      LinearLayout deviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceLayout == null) {
        break missingId;
      }

      id = R.id.deviceWaveLayout;
      LinearLayout deviceWaveLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceWaveLayout == null) {
        break missingId;
      }

      id = R.id.humidityWrapper;
      LinearLayout humidityWrapper = ViewBindings.findChildViewById(rootView, id);
      if (humidityWrapper == null) {
        break missingId;
      }

      // Looked up as a plain View and wrapped only after the null check passes.
      id = R.id.ivClassicDetail;
      View ivClassicDetail = ViewBindings.findChildViewById(rootView, id);
      if (ivClassicDetail == null) {
        break missingId;
      }
      DetailIconBinding binding_ivClassicDetail = DetailIconBinding.bind(ivClassicDetail);

      id = R.id.ivDeviceType;
      ImageView ivDeviceType = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceType == null) {
        break missingId;
      }

      // The resource id (iv_humidity) and the field (ivHumidity) differ in form; the missing-view
      // message reports the resource form. The same holds for iv_temp, tv_humidity and tv_temp.
      id = R.id.iv_humidity;
      ImageView ivHumidity = ViewBindings.findChildViewById(rootView, id);
      if (ivHumidity == null) {
        break missingId;
      }

      id = R.id.ivModeIcon;
      ImageView ivModeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivModeIcon == null) {
        break missingId;
      }

      id = R.id.iv_temp;
      ImageView ivTemp = ViewBindings.findChildViewById(rootView, id);
      if (ivTemp == null) {
        break missingId;
      }

      // Accepts any View subclass under this id, matching the field's plain View type.
      id = R.id.statusDot;
      View statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = R.id.statusEndImageWrapper;
      ImageView statusEndImageWrapper = ViewBindings.findChildViewById(rootView, id);
      if (statusEndImageWrapper == null) {
        break missingId;
      }

      id = R.id.statusEndTextWrapper;
      TextView statusEndTextWrapper = ViewBindings.findChildViewById(rootView, id);
      if (statusEndTextWrapper == null) {
        break missingId;
      }

      id = R.id.statusEndWrapper;
      LinearLayout statusEndWrapper = ViewBindings.findChildViewById(rootView, id);
      if (statusEndWrapper == null) {
        break missingId;
      }

      id = R.id.statusStartImageWrapper;
      ImageView statusStartImageWrapper = ViewBindings.findChildViewById(rootView, id);
      if (statusStartImageWrapper == null) {
        break missingId;
      }

      id = R.id.statusStartTextWrapper;
      TextView statusStartTextWrapper = ViewBindings.findChildViewById(rootView, id);
      if (statusStartTextWrapper == null) {
        break missingId;
      }

      id = R.id.statusStartWrapper;
      LinearLayout statusStartWrapper = ViewBindings.findChildViewById(rootView, id);
      if (statusStartWrapper == null) {
        break missingId;
      }

      id = R.id.statusWrapper;
      LinearLayout statusWrapper = ViewBindings.findChildViewById(rootView, id);
      if (statusWrapper == null) {
        break missingId;
      }

      id = R.id.tempHumidityBlock;
      LinearLayout tempHumidityBlock = ViewBindings.findChildViewById(rootView, id);
      if (tempHumidityBlock == null) {
        break missingId;
      }

      id = R.id.tempWrapper;
      LinearLayout tempWrapper = ViewBindings.findChildViewById(rootView, id);
      if (tempWrapper == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvDeviceName;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_humidity;
      TextView tvHumidity = ViewBindings.findChildViewById(rootView, id);
      if (tvHumidity == null) {
        break missingId;
      }

      id = R.id.tv_temp;
      TextView tvTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvTemp == null) {
        break missingId;
      }

      // The root is cast to MaterialCardView only after every child is found. A root of the wrong
      // class therefore shows up as a ClassCastException, not as a missing-id message.
      return new SwitchClassicCardBinding((MaterialCardView) rootView, bottomTextDesc,
          bottomTextDescWrapper, deviceLayout, deviceWaveLayout, humidityWrapper,
          binding_ivClassicDetail, ivDeviceType, ivHumidity, ivModeIcon, ivTemp, statusDot,
          statusEndImageWrapper, statusEndTextWrapper, statusEndWrapper, statusStartImageWrapper,
          statusStartTextWrapper, statusStartWrapper, statusWrapper, tempHumidityBlock, tempWrapper,
          tvContent, tvDeviceName, tvHumidity, tvTemp);
    }
    // getResourceName gives the package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
