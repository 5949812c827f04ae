/*
 * Connects FragmentDevice to its view. The back button is stored, and its clicks, debounced, call
 * onViewClicked(). The device list view is stored in deviceList. unbind clears both fields and the
 * listener, and throws if called a second time.
 */
package et.song.app.yu.op.view;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import et.song.app.yu.op.R;

public class FragmentDevice_ViewBinding implements Unbinder {
  private FragmentDevice target;

  private View backButtonView;

  public FragmentDevice_ViewBinding(final FragmentDevice target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'onViewClicked'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", Button.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
    // The list is only looked up and cast; a missing id or a view of another class throws.
    target.deviceList = Utils.findRequiredViewAsType(source, R.id.device_list, "field 'deviceList'", ListView.class);
  }

  @Override
  public void unbind() {
    FragmentDevice target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.deviceList = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
