/*
 * Connects FragmentDeviceNew to its view. The constructor finds the title, grid and top image
 * views, the back button and three toggle buttons, and stores each in the target's field. The back
 * button calls onViewClicked with no argument, while the homepage, add and my toggles pass the
 * clicked view to onViewClicked(View). unbind clears all seven fields and the four listeners, and
 * may run only once.
 */
package et.song.app.yu.op.view;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import et.song.app.yu.op.R;

public class FragmentDeviceNew_ViewBinding implements Unbinder {
  private FragmentDeviceNew target;

  private View backButtonView;
  private View homepageToggleButtonView;
  private View addToggleButtonView;
  private View myToggleButtonView;

  public FragmentDeviceNew_ViewBinding(final FragmentDeviceNew target, View source) {
    this.target = target;

    View view;
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
    // The lookup fails with an exception naming the field and method when the id is absent from
    // the view.
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'onViewClicked'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", Button.class);
    backButtonView = view;
    // Debouncing makes a fast second tap that comes before the first is handled count only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
    target.grid = Utils.findRequiredViewAsType(source, R.id.grid, "field 'grid'", GridView.class);
    view = Utils.findRequiredView(source, R.id.homepageToggleButton, "field 'homepageToggleButton' and method 'onViewClicked'");
    target.homepageToggleButton = Utils.castView(view, R.id.homepageToggleButton, "field 'homepageToggleButton'", ToggleButton.class);
    homepageToggleButtonView = view;
    // The three toggles share one handler, which tells them apart by the view passed in.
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
    // The top image has no click handler and is only looked up and cast.
    target.imageDeviceTop = Utils.findRequiredViewAsType(source, R.id.image_device_top, "field 'imageDeviceTop'", ImageView.class);
  }

  @Override
  public void unbind() {
    FragmentDeviceNew target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.backButton = null;
    target.grid = null;
    target.homepageToggleButton = null;
    target.addToggleButton = null;
    target.myToggleButton = null;
    target.imageDeviceTop = null;

    // Each listener is removed before its view reference is dropped, so the views no longer call
    // into the fragment.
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
