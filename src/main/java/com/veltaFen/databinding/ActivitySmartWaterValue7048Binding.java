/*
 * Binds the views of a two-channel water value screen to typed fields, so callers reach each child
 * without repeated lookups. A caller either uses inflate, which inflates the layout and passes the
 * root to bind, or calls bind on a view it inflated itself. bind looks up every required child in
 * a fixed order and either builds the binding or throws. The per-channel views come in parallel
 * pairs suffixed 1 and 2, while the header, tab container and unit item appear once. All fields
 * are set once at construction, and the object holds no other state.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galrenex.nspanelpro.ui.details.water_value.view.SmartWaterValueInfoWithChannelBlock;
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem;
import com.galrenex.nspanelpro.ui.layout.DetailHeaderView;
import com.galrenex.nspanelpro.ui.layout.TabLayoutContainer;
import com.veltaFen.R;

/**
 * Instances can only come from bind because the constructor is private, so every public field
 * holds a view that bind found to be non-null.
 */
public final class ActivitySmartWaterValue7048Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout channel1Content;

  @NonNull
  public final LinearLayout channel2Content;

  @NonNull
  public final ConstraintLayout containerRoot1;

  @NonNull
  public final ConstraintLayout containerRoot2;

  @NonNull
  public final DetailHeaderView detailHeaderView;

  @NonNull
  public final SmartWaterValueInfoWithChannelBlock infoBlockContainer1;

  @NonNull
  public final SmartWaterValueInfoWithChannelBlock infoBlockContainer2;

  @NonNull
  public final LinearLayout llMessages1;

  @NonNull
  public final LinearLayout llMessages2;

  /**
   * This is not a child lookup: bind assigns the root view itself here, so main and getRoot return
   * the same instance.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ScrollView scrollMessages1;

  @NonNull
  public final ScrollView scrollMessages2;

  @NonNull
  public final CKTouchableItem switchChannel1;

  @NonNull
  public final CKTouchableItem switchChannel2;

  @NonNull
  public final TabLayoutContainer tabContainer;

  @NonNull
  public final CKTouchableItem touchableHistory1;

  @NonNull
  public final CKTouchableItem touchableHistory2;

  @NonNull
  public final CKTouchableItem touchableUnit;

  /**
   * The constructor only stores its arguments; all null and type checks have already been done in
   * bind.
   */
  private ActivitySmartWaterValue7048Binding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout channel1Content, @NonNull LinearLayout channel2Content,
      @NonNull ConstraintLayout containerRoot1, @NonNull ConstraintLayout containerRoot2,
      @NonNull DetailHeaderView detailHeaderView,
      @NonNull SmartWaterValueInfoWithChannelBlock infoBlockContainer1,
      @NonNull SmartWaterValueInfoWithChannelBlock infoBlockContainer2,
      @NonNull LinearLayout llMessages1, @NonNull LinearLayout llMessages2,
      @NonNull ConstraintLayout main, @NonNull ScrollView scrollMessages1,
      @NonNull ScrollView scrollMessages2, @NonNull CKTouchableItem switchChannel1,
      @NonNull CKTouchableItem switchChannel2, @NonNull TabLayoutContainer tabContainer,
      @NonNull CKTouchableItem touchableHistory1, @NonNull CKTouchableItem touchableHistory2,
      @NonNull CKTouchableItem touchableUnit) {
    this.rootView = rootView;
    this.channel1Content = channel1Content;
    this.channel2Content = channel2Content;
    this.containerRoot1 = containerRoot1;
    this.containerRoot2 = containerRoot2;
    this.detailHeaderView = detailHeaderView;
    this.infoBlockContainer1 = infoBlockContainer1;
    this.infoBlockContainer2 = infoBlockContainer2;
    this.llMessages1 = llMessages1;
    this.llMessages2 = llMessages2;
    this.main = main;
    this.scrollMessages1 = scrollMessages1;
    this.scrollMessages2 = scrollMessages2;
    this.switchChannel1 = switchChannel1;
    this.switchChannel2 = switchChannel2;
    this.tabContainer = tabContainer;
    this.touchableHistory1 = touchableHistory1;
    this.touchableHistory2 = touchableHistory2;
    this.touchableUnit = touchableUnit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySmartWaterValue7048Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed here, so the root receives no layout params from a container until
    // something adds it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySmartWaterValue7048Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching is done by hand afterwards.
    // Attaching through the inflater would return the parent rather than the inflated root, and
    // bind needs the root. Passing the parent still lets the root get layout params suited to that
    // parent.
    View root = inflater.inflate(R.layout.activity_smart_water_value_7048, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySmartWaterValue7048Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is assigned before each lookup so that, when a lookup breaks out, id still names the
      // view that was not found.
      id = R.id.channel1Content;
      LinearLayout channel1Content = ViewBindings.findChildViewById(rootView, id);
      if (channel1Content == null) {
        break missingId;
      }

      id = R.id.channel2Content;
      LinearLayout channel2Content = ViewBindings.findChildViewById(rootView, id);
      if (channel2Content == null) {
        break missingId;
      }

      id = R.id.containerRoot1;
      ConstraintLayout containerRoot1 = ViewBindings.findChildViewById(rootView, id);
      if (containerRoot1 == null) {
        break missingId;
      }

      id = R.id.containerRoot2;
      ConstraintLayout containerRoot2 = ViewBindings.findChildViewById(rootView, id);
      if (containerRoot2 == null) {
        break missingId;
      }

      id = R.id.detailHeaderView;
      DetailHeaderView detailHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (detailHeaderView == null) {
        break missingId;
      }

      id = R.id.infoBlockContainer1;
      SmartWaterValueInfoWithChannelBlock infoBlockContainer1 = ViewBindings.findChildViewById(rootView, id);
      if (infoBlockContainer1 == null) {
        break missingId;
      }

      id = R.id.infoBlockContainer2;
      SmartWaterValueInfoWithChannelBlock infoBlockContainer2 = ViewBindings.findChildViewById(rootView, id);
      if (infoBlockContainer2 == null) {
        break missingId;
      }

      id = R.id.llMessages1;
      LinearLayout llMessages1 = ViewBindings.findChildViewById(rootView, id);
      if (llMessages1 == null) {
        break missingId;
      }

      id = R.id.llMessages2;
      LinearLayout llMessages2 = ViewBindings.findChildViewById(rootView, id);
      if (llMessages2 == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a ConstraintLayout. That happens
      // only after the nine earlier lookups succeed, so a missing child among them is reported
      // first.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.scrollMessages1;
      ScrollView scrollMessages1 = ViewBindings.findChildViewById(rootView, id);
      if (scrollMessages1 == null) {
        break missingId;
      }

      id = R.id.scrollMessages2;
      ScrollView scrollMessages2 = ViewBindings.findChildViewById(rootView, id);
      if (scrollMessages2 == null) {
        break missingId;
      }

      id = R.id.switchChannel1;
      CKTouchableItem switchChannel1 = ViewBindings.findChildViewById(rootView, id);
      if (switchChannel1 == null) {
        break missingId;
      }

      id = R.id.switchChannel2;
      CKTouchableItem switchChannel2 = ViewBindings.findChildViewById(rootView, id);
      if (switchChannel2 == null) {
        break missingId;
      }

      id = R.id.tabContainer;
      TabLayoutContainer tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.id.touchableHistory1;
      CKTouchableItem touchableHistory1 = ViewBindings.findChildViewById(rootView, id);
      if (touchableHistory1 == null) {
        break missingId;
      }

      id = R.id.touchableHistory2;
      CKTouchableItem touchableHistory2 = ViewBindings.findChildViewById(rootView, id);
      if (touchableHistory2 == null) {
        break missingId;
      }

      id = R.id.touchableUnit;
      CKTouchableItem touchableUnit = ViewBindings.findChildViewById(rootView, id);
      if (touchableUnit == null) {
        break missingId;
      }

      // The root is cast again for rootView, which gives the same object as main.
      return new ActivitySmartWaterValue7048Binding((ConstraintLayout) rootView, channel1Content,
          channel2Content, containerRoot1, containerRoot2, detailHeaderView, infoBlockContainer1,
          infoBlockContainer2, llMessages1, llMessages2, main, scrollMessages1, scrollMessages2,
          switchChannel1, switchChannel2, tabContainer, touchableHistory1, touchableHistory2,
          touchableUnit);
    }
    // getResourceName gives the full package:type/entry form of the id, and the error message
    // carries it. The exception is a NullPointerException, so callers that catch by type must
    // catch that.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
