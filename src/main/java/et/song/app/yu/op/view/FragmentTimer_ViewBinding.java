/*
 * Binds a FragmentTimer's views to its fields by resource id when constructed. It routes clicks on
 * seven of them to the fragment's onViewClicked, and unbind undoes all of this once. Each
 * clickable view is also kept here, only so that unbind can detach its listener.
 */
package et.song.app.yu.op.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import et.song.app.yu.op.R;
import et.song.app.yu.op.widget.view.TimerView;

public class FragmentTimer_ViewBinding implements Unbinder {
  /**
   * This is non-null from construction until unbind. Null marks the bindings as cleared.
   */
  private FragmentTimer target;

  /**
   * These are held only so unbind can remove each click listener. They are separate from the
   * fragment's own fields, which unbind also clears.
   */
  private View buttonSaveView;
  private View onTimerView;
  private View offTimerView;
  private View backButtonView;
  private View homepageToggleButtonView;
  private View addToggleButtonView;
  private View myToggleButtonView;

  public FragmentTimer_ViewBinding(final FragmentTimer target, View source) {
    this.target = target;

    View view;
    // titleText is bound but gets no click listener.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
    // findRequiredView throws when the id is not in the layout, naming the field and method in the
    // message. castView then checks that the view is a Button.
    view = Utils.findRequiredView(source, R.id.buttonSave, "field 'buttonSave' and method 'onViewClicked'");
    target.buttonSave = Utils.castView(view, R.id.buttonSave, "field 'buttonSave'", Button.class);
    buttonSaveView = view;
    // A DebouncingOnClickListener drops rapid repeat clicks. Every bound view calls the same
    // onViewClicked, which receives the clicked view and so can tell the buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // onTimer and offTimer must be TimerView instances. Clicking either one goes to the same
    // handler as the buttons.
    view = Utils.findRequiredView(source, R.id.onTimer, "field 'onTimer' and method 'onViewClicked'");
    target.onTimer = Utils.castView(view, R.id.onTimer, "field 'onTimer'", TimerView.class);
    onTimerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.offTimer, "field 'offTimer' and method 'onViewClicked'");
    target.offTimer = Utils.castView(view, R.id.offTimer, "field 'offTimer'", TimerView.class);
    offTimerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'onViewClicked'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", Button.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The three toggle buttons follow the same pattern and must be ToggleButton instances.
    view = Utils.findRequiredView(source, R.id.homepageToggleButton, "field 'homepageToggleButton' and method 'onViewClicked'");
    target.homepageToggleButton = Utils.castView(view, R.id.homepageToggleButton, "field 'homepageToggleButton'", ToggleButton.class);
    homepageToggleButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.addToggleButton, "field 'addToggleButton' and method 'onViewClicked'");
    target.addToggleButton = Utils.castView(view, R.id.addToggleButton, "field 'addToggleButton'", ToggleButton.class);
    addToggleButtonView = view;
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
  }

  @Override
  public void unbind() {
    FragmentTimer target = this.target;
    // A second unbind throws instead of failing silently on null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields stops it from holding views after its view is destroyed.
    target.titleText = null;
    target.buttonSave = null;
    target.onTimer = null;
    target.offTimer = null;
    target.backButton = null;
    target.homepageToggleButton = null;
    target.addToggleButton = null;
    target.myToggleButton = null;

    // Removing each listener stops the views from holding the fragment through the click
    // callbacks.
    buttonSaveView.setOnClickListener(null);
    buttonSaveView = null;
    onTimerView.setOnClickListener(null);
    onTimerView = null;
    offTimerView.setOnClickListener(null);
    offTimerView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    homepageToggleButtonView.setOnClickListener(null);
    homepageToggleButtonView = null;
    addToggleButtonView.setOnClickListener(null);
    addToggleButtonView = null;
    myToggleButtonView.setOnClickListener(null);
    myToggleButtonView = null;
  }
}
