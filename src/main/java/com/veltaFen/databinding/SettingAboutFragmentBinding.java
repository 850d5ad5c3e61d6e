/*
 * Binds the setting_about_fragment layout: a ConstraintLayout root holding a CustomNavBar header,
 * five TextViews, twelve wrapper layouts and nine included rows. The included rows are exposed
 * through their own binding types (SettingOtaVersionItemBinding, SettingNormalItemBinding,
 * CommonProgressSliderBinding) rather than as plain views. inflate builds the tree and calls bind,
 * which looks up twenty-seven views by id in a fixed order, wraps the included ones and then calls
 * the private constructor. A missing view stops bind at that id and throws, so every field of a
 * returned binding is non-null.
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

import com.galrenex.nspanelpro.ui.layout.CustomNavBar;
import com.veltaFen.R;

public final class SettingAboutFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Built by SettingOtaVersionItemBinding.bind from the view under R.id.aboutAppUpdateView. The
   * row's children are reached through this binding, not through a plain View field.
   */
  @NonNull
  public final SettingOtaVersionItemBinding aboutAppUpdateView;

  /**
   * Eleven LinearLayout wrappers share names with the rows and sliders. Each is a separate lookup,
   * so a layout that renames a wrapper fails bind even when the matching row is present.
   */
  @NonNull
  public final LinearLayout aboutAppUpdateWrapper;

  /**
   * This is one of six SettingNormalItemBinding fields. Each is built by
   * SettingNormalItemBinding.bind from the view under the id of the same name, and fields of this
   * type differ only in which id fed them.
   */
  @NonNull
  public final SettingNormalItemBinding aboutAppVersionView;

  @NonNull
  public final LinearLayout aboutAppVersionWrapper;

  @NonNull
  public final TextView aboutCpuPercentTextView;

  @NonNull
  public final TextView aboutMemoryPercentTextView;

  @NonNull
  public final SettingNormalItemBinding aboutNsProAutoDownloadUpdateView;

  @NonNull
  public final LinearLayout aboutNsProAutoDownloadUpdateWrapper;

  @NonNull
  public final ConstraintLayout aboutNsProCpuAndMemoryWrapper;

  /**
   * This is one of two CommonProgressSliderBinding fields; the other is
   * aboutNsProMemoryProgressView. Each is built from its own included view under its own id.
   */
  @NonNull
  public final CommonProgressSliderBinding aboutNsProCpuProgressView;

  @NonNull
  public final LinearLayout aboutNsProCpuProgressViewWrapper;

  @NonNull
  public final LinearLayout aboutNsProCpuWrapper;

  @NonNull
  public final SettingNormalItemBinding aboutNsProFeedbackView;

  @NonNull
  public final LinearLayout aboutNsProFeedbackWrapper;

  @NonNull
  public final SettingNormalItemBinding aboutNsProIdView;

  @NonNull
  public final LinearLayout aboutNsProIdWrapper;

  @NonNull
  public final CommonProgressSliderBinding aboutNsProMemoryProgressView;

  @NonNull
  public final LinearLayout aboutNsProMemoryProgressViewWrapper;

  @NonNull
  public final LinearLayout aboutNsProMemoryWrapper;

  @NonNull
  public final SettingNormalItemBinding aboutNsProNameView;

  @NonNull
  public final LinearLayout aboutNsProNameWrapper;

  @NonNull
  public final SettingNormalItemBinding aboutNsProNetIPView;

  @NonNull
  public final LinearLayout aboutNsProNetIPWrapper;

  /**
   * Typed as CustomNavBar, so the view under R.id.aboutSettingDetailHeader must be that class or a
   * subclass, otherwise bind throws ClassCastException.
   */
  @NonNull
  public final CustomNavBar aboutSettingDetailHeader;

  /**
   * logout, rebootSystemTextView and resetSystemTextView are plain TextViews. bind only finds them
   * and attaches no behavior.
   */
  @NonNull
  public final TextView logout;

  @NonNull
  public final TextView rebootSystemTextView;

  @NonNull
  public final TextView resetSystemTextView;

  /**
   * This constructor is private and is called only from bind, after all twenty-seven lookups
   * succeed. The parameter order must match the argument list at the end of bind, where many
   * adjacent parameters share a type, so a swap would still compile.
   */
  private SettingAboutFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull SettingOtaVersionItemBinding aboutAppUpdateView,
      @NonNull LinearLayout aboutAppUpdateWrapper,
      @NonNull SettingNormalItemBinding aboutAppVersionView,
      @NonNull LinearLayout aboutAppVersionWrapper, @NonNull TextView aboutCpuPercentTextView,
      @NonNull TextView aboutMemoryPercentTextView,
      @NonNull SettingNormalItemBinding aboutNsProAutoDownloadUpdateView,
      @NonNull LinearLayout aboutNsProAutoDownloadUpdateWrapper,
      @NonNull ConstraintLayout aboutNsProCpuAndMemoryWrapper,
      @NonNull CommonProgressSliderBinding aboutNsProCpuProgressView,
      @NonNull LinearLayout aboutNsProCpuProgressViewWrapper,
      @NonNull LinearLayout aboutNsProCpuWrapper,
      @NonNull SettingNormalItemBinding aboutNsProFeedbackView,
      @NonNull LinearLayout aboutNsProFeedbackWrapper,
      @NonNull SettingNormalItemBinding aboutNsProIdView, @NonNull LinearLayout aboutNsProIdWrapper,
      @NonNull CommonProgressSliderBinding aboutNsProMemoryProgressView,
      @NonNull LinearLayout aboutNsProMemoryProgressViewWrapper,
      @NonNull LinearLayout aboutNsProMemoryWrapper,
      @NonNull SettingNormalItemBinding aboutNsProNameView,
      @NonNull LinearLayout aboutNsProNameWrapper,
      @NonNull SettingNormalItemBinding aboutNsProNetIPView,
      @NonNull LinearLayout aboutNsProNetIPWrapper,
      @NonNull CustomNavBar aboutSettingDetailHeader, @NonNull TextView logout,
      @NonNull TextView rebootSystemTextView, @NonNull TextView resetSystemTextView) {
    this.rootView = rootView;
    this.aboutAppUpdateView = aboutAppUpdateView;
    this.aboutAppUpdateWrapper = aboutAppUpdateWrapper;
    this.aboutAppVersionView = aboutAppVersionView;
    this.aboutAppVersionWrapper = aboutAppVersionWrapper;
    this.aboutCpuPercentTextView = aboutCpuPercentTextView;
    this.aboutMemoryPercentTextView = aboutMemoryPercentTextView;
    this.aboutNsProAutoDownloadUpdateView = aboutNsProAutoDownloadUpdateView;
    this.aboutNsProAutoDownloadUpdateWrapper = aboutNsProAutoDownloadUpdateWrapper;
    this.aboutNsProCpuAndMemoryWrapper = aboutNsProCpuAndMemoryWrapper;
    this.aboutNsProCpuProgressView = aboutNsProCpuProgressView;
    this.aboutNsProCpuProgressViewWrapper = aboutNsProCpuProgressViewWrapper;
    this.aboutNsProCpuWrapper = aboutNsProCpuWrapper;
    this.aboutNsProFeedbackView = aboutNsProFeedbackView;
    this.aboutNsProFeedbackWrapper = aboutNsProFeedbackWrapper;
    this.aboutNsProIdView = aboutNsProIdView;
    this.aboutNsProIdWrapper = aboutNsProIdWrapper;
    this.aboutNsProMemoryProgressView = aboutNsProMemoryProgressView;
    this.aboutNsProMemoryProgressViewWrapper = aboutNsProMemoryProgressViewWrapper;
    this.aboutNsProMemoryWrapper = aboutNsProMemoryWrapper;
    this.aboutNsProNameView = aboutNsProNameView;
    this.aboutNsProNameWrapper = aboutNsProNameWrapper;
    this.aboutNsProNetIPView = aboutNsProNetIPView;
    this.aboutNsProNetIPWrapper = aboutNsProNetIPWrapper;
    this.aboutSettingDetailHeader = aboutSettingDetailHeader;
    this.logout = logout;
    this.rebootSystemTextView = rebootSystemTextView;
    this.resetSystemTextView = resetSystemTextView;
  }

  /**
   * Returns the same view bind received, cast to ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingAboutFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no parent layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingAboutFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout's own root is returned. parent, when given, only
    // supplies layout params, and the addView below does the attaching.
    View root = inflater.inflate(R.layout.setting_about_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingAboutFragmentBinding bind(@NonNull View rootView) {
    int id;
    // This labeled block is shared by all lookups. Each step assigns id first, so any break leaves
    // id on the view that was not found, and the code after the block turns it into the error
    // message.
    missingId: {
      id = R.id.aboutAppUpdateView;
      // Included rows are fetched as a plain View and wrapped at once in the row's binding type.
      // Their wrapper LinearLayout is looked up separately as its own field.
      View aboutAppUpdateView = ViewBindings.findChildViewById(rootView, id);
      if (aboutAppUpdateView == null) {
        break missingId;
      }
      // Wrapping happens before the next lookup, so any exception thrown by this nested bind ends
      // this method before a later id is checked.
      SettingOtaVersionItemBinding binding_aboutAppUpdateView = SettingOtaVersionItemBinding.bind(aboutAppUpdateView);

      id = R.id.aboutAppUpdateWrapper;
      LinearLayout aboutAppUpdateWrapper = ViewBindings.findChildViewById(rootView, id);
      if (aboutAppUpdateWrapper == null) {
        break missingId;
      }

      id = R.id.aboutAppVersionView;
      View aboutAppVersionView = ViewBindings.findChildViewById(rootView, id);
      if (aboutAppVersionView == null) {
        break missingId;
      }
      SettingNormalItemBinding binding_aboutAppVersionView = SettingNormalItemBinding.bind(aboutAppVersionView);

      id = R.id.aboutAppVersionWrapper;
      LinearLayout aboutAppVersionWrapper = ViewBindings.findChildViewById(rootView, id);
      if (aboutAppVersionWrapper == null) {
        break missingId;
      }

      id = R.id.aboutCpuPercentTextView;
      TextView aboutCpuPercentTextView = ViewBindings.findChildViewById(rootView, id);
      if (aboutCpuPercentTextView == null) {
        break missingId;
      }

      id = R.id.aboutMemoryPercentTextView;
      TextView aboutMemoryPercentTextView = ViewBindings.findChildViewById(rootView, id);
      if (aboutMemoryPercentTextView == null) {
        break missingId;
      }

      id = R.id.aboutNsProAutoDownloadUpdateView;
      View aboutNsProAutoDownloadUpdateView = ViewBindings.findChildViewById(rootView, id);
      if (aboutNsProAutoDownloadUpdateView == null) {
        break missingId;
      }
      SettingNormalItemBinding binding_aboutNsProAutoDownloadUpdateView = SettingNormalItemBinding.bind(aboutNsProAutoDownloadUpdateView);

      id = R.id.aboutNsProAutoDownloadUpdateWrapper;
      LinearLayout aboutNsProAutoDownloadUpdateWrapper = ViewBindings.findChildViewById(rootView, id);
      if (aboutNsProAutoDownloadUpdateWrapper == null) {
        break missingId;
      }

      id = R.id.aboutNsProCpuAndMemoryWrapper;
      // The result is assigned to a ConstraintLayout variable, so the view under this id must be a
      // ConstraintLayout. Any other type fails here with ClassCastException rather than
      // NullPointerException.
      ConstraintLayout aboutNsProCpuAndMemoryWrapper = ViewBindings.findChildViewById(rootView, id);
      if (aboutNsProCpuAndMemoryWrapper == null) {
        break missingId;
      }

      id = R.id.aboutNsProCpuProgressView;
      View aboutNsProCpuProgressView = ViewBindings.findChildViewById(rootView, id);
      if (aboutNsProCpuProgressView == null) {
        break missingId;
      }
      // The CPU slider follows the same pattern as the included rows, and the memory slider
      // further down repeats it, both using CommonProgressSliderBinding.
      CommonProgressSliderBinding binding_aboutNsProCpuProgressView = CommonProgressSliderBinding.bind(aboutNsProCpuProgressView);

      id = R.id.aboutNsProCpuProgressViewWrapper;
      LinearLayout aboutNsProCpuProgressViewWrapper = ViewBindings.findChildViewById(rootView, id);
      if (aboutNsProCpuProgressViewWrapper == null) {
        break missingId;
      }

      id = R.id.aboutNsProCpuWrapper;
      LinearLayout aboutNsProCpuWrapper = ViewBindings.findChildViewById(rootView, id);
      if (aboutNsProCpuWrapper == null) {
        break missingId;
      }

      id = R.id.aboutNsProFeedbackView;
      View aboutNsProFeedbackView = ViewBindings.findChildViewById(rootView, id);
      if (aboutNsProFeedbackView == null) {
        break missingId;
      }
      SettingNormalItemBinding binding_aboutNsProFeedbackView = SettingNormalItemBinding.bind(aboutNsProFeedbackView);

      id = R.id.aboutNsProFeedbackWrapper;
      LinearLayout aboutNsProFeedbackWrapper = ViewBindings.findChildViewById(rootView, id);
      if (aboutNsProFeedbackWrapper == null) {
        break missingId;
      }

      id = R.id.aboutNsProIdView;
      View aboutNsProIdView = ViewBindings.findChildViewById(rootView, id);
      if (aboutNsProIdView == null) {
        break missingId;
      }
      SettingNormalItemBinding binding_aboutNsProIdView = SettingNormalItemBinding.bind(aboutNsProIdView);

      id = R.id.aboutNsProIdWrapper;
      LinearLayout aboutNsProIdWrapper = ViewBindings.findChildViewById(rootView, id);
      if (aboutNsProIdWrapper == null) {
        break missingId;
      }

      id = R.id.aboutNsProMemoryProgressView;
      View aboutNsProMemoryProgressView = ViewBindings.findChildViewById(rootView, id);
      if (aboutNsProMemoryProgressView == null) {
        break missingId;
      }
      CommonProgressSliderBinding binding_aboutNsProMemoryProgressView = CommonProgressSliderBinding.bind(aboutNsProMemoryProgressView);

      id = R.id.aboutNsProMemoryProgressViewWrapper;
      LinearLayout aboutNsProMemoryProgressViewWrapper = ViewBindings.findChildViewById(rootView, id);
      if (aboutNsProMemoryProgressViewWrapper == null) {
        break missingId;
      }

      id = R.id.aboutNsProMemoryWrapper;
      LinearLayout aboutNsProMemoryWrapper = ViewBindings.findChildViewById(rootView, id);
      if (aboutNsProMemoryWrapper == null) {
        break missingId;
      }

      id = R.id.aboutNsProNameView;
      View aboutNsProNameView = ViewBindings.findChildViewById(rootView, id);
      if (aboutNsProNameView == null) {
        break missingId;
      }
      SettingNormalItemBinding binding_aboutNsProNameView = SettingNormalItemBinding.bind(aboutNsProNameView);

      id = R.id.aboutNsProNameWrapper;
      LinearLayout aboutNsProNameWrapper = ViewBindings.findChildViewById(rootView, id);
      if (aboutNsProNameWrapper == null) {
        break missingId;
      }

      id = R.id.aboutNsProNetIPView;
      View aboutNsProNetIPView = ViewBindings.findChildViewById(rootView, id);
      if (aboutNsProNetIPView == null) {
        break missingId;
      }
      SettingNormalItemBinding binding_aboutNsProNetIPView = SettingNormalItemBinding.bind(aboutNsProNetIPView);

      id = R.id.aboutNsProNetIPWrapper;
      LinearLayout aboutNsProNetIPWrapper = ViewBindings.findChildViewById(rootView, id);
      if (aboutNsProNetIPWrapper == null) {
        break missingId;
      }

      id = R.id.aboutSettingDetailHeader;
      CustomNavBar aboutSettingDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (aboutSettingDetailHeader == null) {
        break missingId;
      }

      id = R.id.logout;
      TextView logout = ViewBindings.findChildViewById(rootView, id);
      if (logout == null) {
        break missingId;
      }

      id = R.id.rebootSystemTextView;
      TextView rebootSystemTextView = ViewBindings.findChildViewById(rootView, id);
      if (rebootSystemTextView == null) {
        break missingId;
      }

      // This is the last lookup; the binding is built only when it succeeds.
      id = R.id.resetSystemTextView;
      TextView resetSystemTextView = ViewBindings.findChildViewById(rootView, id);
      if (resetSystemTextView == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. Each included row is passed as its
      // binding_ variable, not the raw view.
      return new SettingAboutFragmentBinding((ConstraintLayout) rootView, binding_aboutAppUpdateView,
          aboutAppUpdateWrapper, binding_aboutAppVersionView, aboutAppVersionWrapper,
          aboutCpuPercentTextView, aboutMemoryPercentTextView,
          binding_aboutNsProAutoDownloadUpdateView, aboutNsProAutoDownloadUpdateWrapper,
          aboutNsProCpuAndMemoryWrapper, binding_aboutNsProCpuProgressView,
          aboutNsProCpuProgressViewWrapper, aboutNsProCpuWrapper, binding_aboutNsProFeedbackView,
          aboutNsProFeedbackWrapper, binding_aboutNsProIdView, aboutNsProIdWrapper,
          binding_aboutNsProMemoryProgressView, aboutNsProMemoryProgressViewWrapper,
          aboutNsProMemoryWrapper, binding_aboutNsProNameView, aboutNsProNameWrapper,
          binding_aboutNsProNetIPView, aboutNsProNetIPWrapper, aboutSettingDetailHeader, logout,
          rebootSystemTextView, resetSystemTextView);
    }
    // Reached only through a break. getResourceName turns the stored id into a name such as
    // package:id/logout; a layout with no logout view reaches here with that id, since every
    // earlier lookup passed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
