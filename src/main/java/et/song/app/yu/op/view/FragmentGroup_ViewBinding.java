/*
 * Binds FragmentGroup's three toggle buttons, back button, top image, and all-on and all-off
 * buttons from a layout. Five of these views get debounced click listeners that all forward the
 * clicked view to one onViewClicked(View), so the handler can tell which one fired. The back
 * button and top image are only looked up and stored. unbind nulls all seven fields, detaches the
 * five listeners, and throws IllegalStateException if called again after the target is cleared.
 */
package et.song.app.yu.op.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import et.song.app.yu.op.R;

public class FragmentGroup_ViewBinding implements Unbinder {
  private FragmentGroup target;

  /**
   * Each clickable view is also kept in its own field so unbind can remove its listener after the
   * target's fields are nulled.
   */
  private View homepageToggleButtonView;

  private View addToggleButtonView;

  private View myToggleButtonView;

  private View buttonAllOnView;

  private View buttonAllOffView;

  public FragmentGroup_ViewBinding(final FragmentGroup target, View source) {
    this.target = target;

    View view;
    // Missing ids fail at bind time, because findRequiredView throws with this description naming
    // the field and handler.
    view = Utils.findRequiredView(source, R.id.homepageToggleButton, "field 'homepageToggleButton' and method 'onViewClicked'");
    // castView throws if the view found is not a ToggleButton, so a widget type change in the
    // layout shows up at bind time.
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
    // Unlike in the other bindings, no click listener is attached to the back button here, so its
    // clicks are not routed through this class.
    target.backButton = Utils.findRequiredViewAsType(source, R.id.backButton, "field 'backButton'", Button.class);
    target.imageGroupTop = Utils.findRequiredViewAsType(source, R.id.image_group_top, "field 'imageGroupTop'", ImageView.class);
    // The layout ids use underscores while the fields use camelCase, and the description string
    // carries both so an error points at the right pair.
    view = Utils.findRequiredView(source, R.id.button_all_on, "field 'buttonAllOn' and method 'onViewClicked'");
    target.buttonAllOn = Utils.castView(view, R.id.button_all_on, "field 'buttonAllOn'", Button.class);
    buttonAllOnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_all_off, "field 'buttonAllOff' and method 'onViewClicked'");
    target.buttonAllOff = Utils.castView(view, R.id.button_all_off, "field 'buttonAllOff'", Button.class);
    buttonAllOffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    FragmentGroup target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homepageToggleButton = null;
    target.addToggleButton = null;
    target.myToggleButton = null;
    target.backButton = null;
    target.imageGroupTop = null;
    target.buttonAllOn = null;
    target.buttonAllOff = null;

    // The listeners capture the fragment, so they are detached before the view references are
    // dropped.
    homepageToggleButtonView.setOnClickListener(null);
    homepageToggleButtonView = null;
    addToggleButtonView.setOnClickListener(null);
    addToggleButtonView = null;
    myToggleButtonView.setOnClickListener(null);
    myToggleButtonView = null;
    buttonAllOnView.setOnClickListener(null);
    buttonAllOnView = null;
    buttonAllOffView.setOnClickListener(null);
    buttonAllOffView = null;
  }
}
