/*
 * Connects the countdown fragment's fields to the views of its inflated layout and sends clicks on
 * eleven of those views to its onViewClicked method. The constructor looks up each view by id,
 * casts it to the declared field type and, for clickable views, keeps a reference so a listener
 * can be set now and removed later. unbind, reached through the Unbinder that the fragment stores
 * and calls in onDestroyView, clears the fragment's fields and these listeners. A second call to
 * unbind throws.
 */
package et.song.app.yu.op.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import et.song.app.yu.op.R;

public class FragmentDaojishiNew_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private FragmentDaojishiNew target;

  /**
   * The clickable views are kept here, apart from the target's fields, so unbind can still remove
   * their listeners after those fields have been set to null.
   */
  private View backButtonView;
  private View addToggleButtonView;
  private View homepageToggleButtonView;
  private View myToggleButtonView;
  private View buttonSaveView;
  private View oneButtonView;
  private View twoButtonView;
  private View threeButtonView;
  private View fourButtonView;
  private View fiveButtonView;
  private View sixButtonView;

  @UiThread
  public FragmentDaojishiNew_ViewBinding(final FragmentDaojishiNew target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'onViewClicked'");
    // castView fails with an exception naming the field if the view is not a Button.
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", Button.class);
    backButtonView = view;
    // Each anonymous listener captures the final target and forwards the clicked view, so
    // onViewClicked tells the buttons apart by getId; the debouncing base class drops rapid repeat
    // clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // titleText is bound as a field only and gets no click listener, so it is not among the saved
    // views.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.addToggleButton, "field 'addToggleButton' and method 'onViewClicked'");
    target.addToggleButton = Utils.castView(view, R.id.addToggleButton, "field 'addToggleButton'", ToggleButton.class);
    addToggleButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.homepageToggleButton, "field 'homepageToggleButton' and method 'onViewClicked'");
    target.homepageToggleButton = Utils.castView(view, R.id.homepageToggleButton, "field 'homepageToggleButton'", ToggleButton.class);
    homepageToggleButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.myToggleButton, "field 'myToggleButton' and method 'onViewClicked'");
    target.myToggleButton = Utils.castView(view, R.id.myToggleButton, "field 'myToggleButton'", ToggleButton.class);
    myToggleButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonSave, "field 'buttonSave' and method 'onViewClicked'");
    target.buttonSave = Utils.castView(view, R.id.buttonSave, "field 'buttonSave'", Button.class);
    buttonSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.oneButton, "field 'oneButton' and method 'onViewClicked'");
    target.oneButton = Utils.castView(view, R.id.oneButton, "field 'oneButton'", ToggleButton.class);
    oneButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.twoButton, "field 'twoButton' and method 'onViewClicked'");
    target.twoButton = Utils.castView(view, R.id.twoButton, "field 'twoButton'", ToggleButton.class);
    twoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.threeButton, "field 'threeButton' and method 'onViewClicked'");
    target.threeButton = Utils.castView(view, R.id.threeButton, "field 'threeButton'", ToggleButton.class);
    threeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.fourButton, "field 'fourButton' and method 'onViewClicked'");
    target.fourButton = Utils.castView(view, R.id.fourButton, "field 'fourButton'", ToggleButton.class);
    fourButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.fiveButton, "field 'fiveButton' and method 'onViewClicked'");
    target.fiveButton = Utils.castView(view, R.id.fiveButton, "field 'fiveButton'", ToggleButton.class);
    fiveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.sixButton, "field 'sixButton' and method 'onViewClicked'");
    target.sixButton = Utils.castView(view, R.id.sixButton, "field 'sixButton'", ToggleButton.class);
    sixButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    FragmentDaojishiNew target = this.target;
    // Clearing target before the other fields means a repeated unbind call reaches this guard
    // instead of acting on released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields stops it from keeping views from the destroyed view hierarchy
    // alive.
    target.backButton = null;
    target.titleText = null;
    target.addToggleButton = null;
    target.homepageToggleButton = null;
    target.myToggleButton = null;
    target.buttonSave = null;
    target.oneButton = null;
    target.twoButton = null;
    target.threeButton = null;
    target.fourButton = null;
    target.fiveButton = null;
    target.sixButton = null;

    // Removing each listener drops the anonymous class and its captured fragment reference from
    // the view, so neither outlives the binding.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    addToggleButtonView.setOnClickListener(null);
    addToggleButtonView = null;
    homepageToggleButtonView.setOnClickListener(null);
    homepageToggleButtonView = null;
    myToggleButtonView.setOnClickListener(null);
    myToggleButtonView = null;
    buttonSaveView.setOnClickListener(null);
    buttonSaveView = null;
    oneButtonView.setOnClickListener(null);
    oneButtonView = null;
    twoButtonView.setOnClickListener(null);
    twoButtonView = null;
    threeButtonView.setOnClickListener(null);
    threeButtonView = null;
    fourButtonView.setOnClickListener(null);
    fourButtonView = null;
    fiveButtonView.setOnClickListener(null);
    fiveButtonView = null;
    sixButtonView.setOnClickListener(null);
    sixButtonView = null;
  }
}
