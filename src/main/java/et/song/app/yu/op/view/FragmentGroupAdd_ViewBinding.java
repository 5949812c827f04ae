/*
 * Binds FragmentGroupAdd's back button, title text and grid from a layout, and a click on the back
 * button calls the fragment's argument-less onViewClicked(). unbind clears those three fields and
 * the listener, and it throws if called a second time.
 */
package et.song.app.yu.op.view;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import et.song.app.yu.op.R;

public class FragmentGroupAdd_ViewBinding implements Unbinder {
  private FragmentGroupAdd target;

  private View backButtonView;

  public FragmentGroupAdd_ViewBinding(final FragmentGroupAdd target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'onViewClicked'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", Button.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // No view is passed because the target method takes none, and back is the only bound view
        // with a listener here.
        target.onViewClicked();
      }
    });
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
    // The title and grid are only looked up and cast, with no listener attached.
    target.grid = Utils.findRequiredViewAsType(source, R.id.grid, "field 'grid'", GridView.class);
  }

  @Override
  public void unbind() {
    FragmentGroupAdd target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.titleText = null;
    target.grid = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
