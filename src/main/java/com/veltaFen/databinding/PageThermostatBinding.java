/*
 * Holds typed references to thirty-three views of the page_thermostat layout plus its root, so
 * callers read fields instead of searching the view tree. An instance comes from inflate, which
 * builds the tree from R.layout.page_thermostat and passes its root to bind, or from calling bind
 * directly on a tree inflated elsewhere. bind looks up each required id under the root in a fixed
 * order and constructs the binding only when every lookup succeeds; otherwise it throws, naming
 * the first id it could not find. All fields are final, so a binding stays tied to the one view
 * tree it was built from.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.layout.Empty;
import com.galrenex.nspanelpro.ui.layout.EnhancedSeekBar;
import com.veltaFen.R;

/**
 * Implementing ViewBinding lets code that only knows the interface reach the layout's root through
 * getRoot.
 */
public final class PageThermostatBinding implements ViewBinding {
  /**
   * Top-level view of the layout, returned by getRoot; bind stores the same object here and in
   * container.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout autoButton;

  @NonNull
  public final ImageView autoIcon;

  @NonNull
  public final TextView autoText;

  @NonNull
  public final ImageView bgIcon;

  @NonNull
  public final LinearLayout buttonBlock;

  /**
   * Not found by id: bind assigns the root view itself here, so container and getRoot() are always
   * the same object.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final FrameLayout deviceContainer;

  @NonNull
  public final TextView disableText;

  @NonNull
  public final LinearLayout enableButton;

  @NonNull
  public final ImageView enableIcon;

  /**
   * Declared with a class from the com.galrenex layout package, so the view with id
   * enhancedSeekBar must be an instance of that class for bind to succeed.
   */
  @NonNull
  public final EnhancedSeekBar enhancedSeekBar;

  @NonNull
  public final ImageView historyIcon;

  @NonNull
  public final ImageView ivHumidity;

  @NonNull
  public final ImageView ivTemp;

  @NonNull
  public final ConstraintLayout leftGroup;

  @NonNull
  public final ImageView lockButton;

  @NonNull
  public final LinearLayout manualButton;

  @NonNull
  public final ImageView manualIcon;

  @NonNull
  public final TextView manualText;

  @NonNull
  public final TextView originHumidityText;

  @NonNull
  public final ConstraintLayout originTempHumidityBlock;

  @NonNull
  public final TextView originTempText;

  @NonNull
  public final ConstraintLayout rightGroup;

  @NonNull
  public final LinearLayout statusBlock;

  /**
   * Likewise typed as that package's Empty class; a view of any other class under this id makes
   * bind fail with a ClassCastException.
   */
  @NonNull
  public final Empty tcEmptyBlock;

  @NonNull
  public final LinearLayout tcListBlock;

  @NonNull
  public final ImageView tcListIcon;

  @NonNull
  public final TextView tcName;

  @NonNull
  public final ConstraintLayout tcPageBlock;

  @NonNull
  public final LinearLayout tcStatus;

  @NonNull
  public final ImageView tcStatusIcon;

  @NonNull
  public final TextView tcStatusText;

  @NonNull
  public final LinearLayout tcTopBlock;

  /**
   * Private, so the only instances are those bind creates after checking that every argument is
   * non-null; each reference is stored unchanged.
   */
  private PageThermostatBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout autoButton,
      @NonNull ImageView autoIcon, @NonNull TextView autoText, @NonNull ImageView bgIcon,
      @NonNull LinearLayout buttonBlock, @NonNull LinearLayout container,
      @NonNull FrameLayout deviceContainer, @NonNull TextView disableText,
      @NonNull LinearLayout enableButton, @NonNull ImageView enableIcon,
      @NonNull EnhancedSeekBar enhancedSeekBar, @NonNull ImageView historyIcon,
      @NonNull ImageView ivHumidity, @NonNull ImageView ivTemp, @NonNull ConstraintLayout leftGroup,
      @NonNull ImageView lockButton, @NonNull LinearLayout manualButton,
      @NonNull ImageView manualIcon, @NonNull TextView manualText,
      @NonNull TextView originHumidityText, @NonNull ConstraintLayout originTempHumidityBlock,
      @NonNull TextView originTempText, @NonNull ConstraintLayout rightGroup,
      @NonNull LinearLayout statusBlock, @NonNull Empty tcEmptyBlock,
      @NonNull LinearLayout tcListBlock, @NonNull ImageView tcListIcon, @NonNull TextView tcName,
      @NonNull ConstraintLayout tcPageBlock, @NonNull LinearLayout tcStatus,
      @NonNull ImageView tcStatusIcon, @NonNull TextView tcStatusText,
      @NonNull LinearLayout tcTopBlock) {
    this.rootView = rootView;
    this.autoButton = autoButton;
    this.autoIcon = autoIcon;
    this.autoText = autoText;
    this.bgIcon = bgIcon;
    this.buttonBlock = buttonBlock;
    this.container = container;
    this.deviceContainer = deviceContainer;
    this.disableText = disableText;
    this.enableButton = enableButton;
    this.enableIcon = enableIcon;
    this.enhancedSeekBar = enhancedSeekBar;
    this.historyIcon = historyIcon;
    this.ivHumidity = ivHumidity;
    this.ivTemp = ivTemp;
    this.leftGroup = leftGroup;
    this.lockButton = lockButton;
    this.manualButton = manualButton;
    this.manualIcon = manualIcon;
    this.manualText = manualText;
    this.originHumidityText = originHumidityText;
    this.originTempHumidityBlock = originTempHumidityBlock;
    this.originTempText = originTempText;
    this.rightGroup = rightGroup;
    this.statusBlock = statusBlock;
    this.tcEmptyBlock = tcEmptyBlock;
    this.tcListBlock = tcListBlock;
    this.tcListIcon = tcListIcon;
    this.tcName = tcName;
    this.tcPageBlock = tcPageBlock;
    this.tcStatus = tcStatus;
    this.tcStatusIcon = tcStatusIcon;
    this.tcStatusText = tcStatusText;
    this.tcTopBlock = tcTopBlock;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageThermostatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageThermostatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false even when attaching makes inflate return the layout's root rather than parent;
    // a non-null parent still lets the inflater build layout params that suit the parent's type.
    View root = inflater.inflate(R.layout.page_thermostat, parent, false);
    // Adding the view here, after inflation, keeps root as the view handed to bind; with parent
    // null and attachToParent true this line throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageThermostatBinding bind(@NonNull View rootView) {
    // id always holds the last id tried, so after a break it identifies the first view that was
    // not found.
    int id;
    // Any null lookup breaks out of this block, skipping the constructor and falling through to
    // the throw below; because lookups run in this order, only the first missing id is reported
    // even when several are absent.
    missingId: {
      id = R.id.autoButton;
      // findChildViewById searches the root's children and their subtrees, not the root itself,
      // and returns null when no view carries the id; the generic result is cast to the local's
      // type, so a view of another class under this id throws ClassCastException here instead of
      // the missing-view error.
      LinearLayout autoButton = ViewBindings.findChildViewById(rootView, id);
      if (autoButton == null) {
        break missingId;
      }

      id = R.id.autoIcon;
      ImageView autoIcon = ViewBindings.findChildViewById(rootView, id);
      if (autoIcon == null) {
        break missingId;
      }

      id = R.id.autoText;
      TextView autoText = ViewBindings.findChildViewById(rootView, id);
      if (autoText == null) {
        break missingId;
      }

      id = R.id.bgIcon;
      ImageView bgIcon = ViewBindings.findChildViewById(rootView, id);
      if (bgIcon == null) {
        break missingId;
      }

      id = R.id.buttonBlock;
      LinearLayout buttonBlock = ViewBindings.findChildViewById(rootView, id);
      if (buttonBlock == null) {
        break missingId;
      }

      // Taken from the root directly because findChildViewById would never match the root itself;
      // if the root is not a LinearLayout this cast throws ClassCastException, which happens only
      // after the five lookups above have passed.
      LinearLayout container = (LinearLayout) rootView;

      // The resource names used for ids, such as device_container, left_group or iv_temp, differ
      // from the field names, so a renamed id in the layout must be changed both here and in the
      // field it fills.
      id = R.id.device_container;
      FrameLayout deviceContainer = ViewBindings.findChildViewById(rootView, id);
      if (deviceContainer == null) {
        break missingId;
      }

      id = R.id.disableText;
      TextView disableText = ViewBindings.findChildViewById(rootView, id);
      if (disableText == null) {
        break missingId;
      }

      id = R.id.enableButton;
      LinearLayout enableButton = ViewBindings.findChildViewById(rootView, id);
      if (enableButton == null) {
        break missingId;
      }

      id = R.id.enableIcon;
      ImageView enableIcon = ViewBindings.findChildViewById(rootView, id);
      if (enableIcon == null) {
        break missingId;
      }

      id = R.id.enhancedSeekBar;
      EnhancedSeekBar enhancedSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (enhancedSeekBar == null) {
        break missingId;
      }

      id = R.id.historyIcon;
      ImageView historyIcon = ViewBindings.findChildViewById(rootView, id);
      if (historyIcon == null) {
        break missingId;
      }

      id = R.id.iv_humidity;
      ImageView ivHumidity = ViewBindings.findChildViewById(rootView, id);
      if (ivHumidity == null) {
        break missingId;
      }

      id = R.id.iv_temp;
      ImageView ivTemp = ViewBindings.findChildViewById(rootView, id);
      if (ivTemp == null) {
        break missingId;
      }

      id = R.id.left_group;
      ConstraintLayout leftGroup = ViewBindings.findChildViewById(rootView, id);
      if (leftGroup == null) {
        break missingId;
      }

      id = R.id.lockButton;
      ImageView lockButton = ViewBindings.findChildViewById(rootView, id);
      if (lockButton == null) {
        break missingId;
      }

      id = R.id.manualButton;
      LinearLayout manualButton = ViewBindings.findChildViewById(rootView, id);
      if (manualButton == null) {
        break missingId;
      }

      id = R.id.manualIcon;
      ImageView manualIcon = ViewBindings.findChildViewById(rootView, id);
      if (manualIcon == null) {
        break missingId;
      }

      id = R.id.manualText;
      TextView manualText = ViewBindings.findChildViewById(rootView, id);
      if (manualText == null) {
        break missingId;
      }

      id = R.id.originHumidityText;
      TextView originHumidityText = ViewBindings.findChildViewById(rootView, id);
      if (originHumidityText == null) {
        break missingId;
      }

      id = R.id.originTempHumidityBlock;
      ConstraintLayout originTempHumidityBlock = ViewBindings.findChildViewById(rootView, id);
      if (originTempHumidityBlock == null) {
        break missingId;
      }

      id = R.id.originTempText;
      TextView originTempText = ViewBindings.findChildViewById(rootView, id);
      if (originTempText == null) {
        break missingId;
      }

      id = R.id.right_group;
      ConstraintLayout rightGroup = ViewBindings.findChildViewById(rootView, id);
      if (rightGroup == null) {
        break missingId;
      }

      id = R.id.statusBlock;
      LinearLayout statusBlock = ViewBindings.findChildViewById(rootView, id);
      if (statusBlock == null) {
        break missingId;
      }

      id = R.id.tcEmptyBlock;
      Empty tcEmptyBlock = ViewBindings.findChildViewById(rootView, id);
      if (tcEmptyBlock == null) {
        break missingId;
      }

      id = R.id.tcListBlock;
      LinearLayout tcListBlock = ViewBindings.findChildViewById(rootView, id);
      if (tcListBlock == null) {
        break missingId;
      }

      id = R.id.tcListIcon;
      ImageView tcListIcon = ViewBindings.findChildViewById(rootView, id);
      if (tcListIcon == null) {
        break missingId;
      }

      id = R.id.tcName;
      TextView tcName = ViewBindings.findChildViewById(rootView, id);
      if (tcName == null) {
        break missingId;
      }

      id = R.id.tcPageBlock;
      ConstraintLayout tcPageBlock = ViewBindings.findChildViewById(rootView, id);
      if (tcPageBlock == null) {
        break missingId;
      }

      id = R.id.tcStatus;
      LinearLayout tcStatus = ViewBindings.findChildViewById(rootView, id);
      if (tcStatus == null) {
        break missingId;
      }

      id = R.id.tcStatusIcon;
      ImageView tcStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (tcStatusIcon == null) {
        break missingId;
      }

      id = R.id.tcStatusText;
      TextView tcStatusText = ViewBindings.findChildViewById(rootView, id);
      if (tcStatusText == null) {
        break missingId;
      }

      id = R.id.tcTopBlock;
      LinearLayout tcTopBlock = ViewBindings.findChildViewById(rootView, id);
      if (tcTopBlock == null) {
        break missingId;
      }

      // Reached only when all thirty-two lookups returned non-null; the root is passed twice, once
      // as rootView and once as container.
      return new PageThermostatBinding((LinearLayout) rootView, autoButton, autoIcon, autoText,
          bgIcon, buttonBlock, container, deviceContainer, disableText, enableButton, enableIcon,
          enhancedSeekBar, historyIcon, ivHumidity, ivTemp, leftGroup, lockButton, manualButton,
          manualIcon, manualText, originHumidityText, originTempHumidityBlock, originTempText,
          rightGroup, statusBlock, tcEmptyBlock, tcListBlock, tcListIcon, tcName, tcPageBlock,
          tcStatus, tcStatusIcon, tcStatusText, tcTopBlock);
    }
    // Example: if no view has R.id.autoIcon, the second lookup breaks with id equal to
    // R.id.autoIcon, getResourceName returns a string of the form package:id/autoIcon, and that
    // name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means neither inflate nor bind ever hands back a partly
    // filled binding, so callers can use every field without null checks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
