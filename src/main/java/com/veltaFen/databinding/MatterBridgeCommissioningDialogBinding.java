/*
 * Binds a dialog layout rooted in a ConstraintLayout to typed fields: the images ivClose and
 * ivQRCode and the text views tvCountdown, tvInstructions, tvPairingCode and tvTitle. inflate
 * builds the layout and passes its root to bind, which looks up the six children in a fixed order.
 * bind throws naming the first missing id, so a returned binding never holds a null view.
 */
package com.veltaFen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltaFen.R;

public final class MatterBridgeCommissioningDialogBinding implements ViewBinding {
  /**
   * Set from the cast in bind, which throws ClassCastException if the layout root is not a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivQRCode;

  @NonNull
  public final TextView tvCountdown;

  @NonNull
  public final TextView tvInstructions;

  @NonNull
  public final TextView tvPairingCode;

  @NonNull
  public final TextView tvTitle;

  private MatterBridgeCommissioningDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivClose, @NonNull ImageView ivQRCode, @NonNull TextView tvCountdown,
      @NonNull TextView tvInstructions, @NonNull TextView tvPairingCode,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivQRCode = ivQRCode;
    this.tvCountdown = tvCountdown;
    this.tvInstructions = tvInstructions;
    this.tvPairingCode = tvPairingCode;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MatterBridgeCommissioningDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves the root unattached, so it carries no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MatterBridgeCommissioningDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the result the layout root rather than the parent, which bind
    // relies on; attaching is done by hand next.
    View root = inflater.inflate(R.layout.matter_bridge_commissioning_dialog, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MatterBridgeCommissioningDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup so that, after a break, it names the first missing child;
    // the six lookups run in the order they appear.
    missingId: {
      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivQRCode;
      ImageView ivQRCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQRCode == null) {
        break missingId;
      }

      id = R.id.tvCountdown;
      TextView tvCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountdown == null) {
        break missingId;
      }

      id = R.id.tvInstructions;
      TextView tvInstructions = ViewBindings.findChildViewById(rootView, id);
      if (tvInstructions == null) {
        break missingId;
      }

      id = R.id.tvPairingCode;
      TextView tvPairingCode = ViewBindings.findChildViewById(rootView, id);
      if (tvPairingCode == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new MatterBridgeCommissioningDialogBinding((ConstraintLayout) rootView, ivClose,
          ivQRCode, tvCountdown, tvInstructions, tvPairingCode, tvTitle);
    }
    // Example: ivClose, ivQRCode and tvCountdown found but tvInstructions missing leaves id at
    // R.id.tvInstructions, whose full resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
