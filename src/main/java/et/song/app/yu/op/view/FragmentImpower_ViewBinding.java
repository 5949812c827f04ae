/*
 * Binds the recycler view and the back and save buttons of a FragmentImpower, and sends clicks on
 * both buttons to onViewClicked(View) with the tapped view. The constructor must finish before the
 * fragment uses those fields; a missing id or a wrong widget type throws during the lookup. unbind
 * clears the three fields and both listeners, and throws IllegalStateException if it is called
 * again.
 */
package et.song.app.yu.op.view;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import et.song.app.yu.op.R;

public class FragmentImpower_ViewBinding implements Unbinder {
  private FragmentImpower target;

  private View backButtonView;
  private View saveButtonView;

  public FragmentImpower_ViewBinding(final FragmentImpower target, View source) {
    this.target = target;

    View view;
    // recyclerView gets no click listener, so there is no View field for unbind to clear.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'onViewClicked'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", Button.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.saveButton, "field 'saveButton' and method 'onViewClicked'");
    target.saveButton = Utils.castView(view, R.id.saveButton, "field 'saveButton'", Button.class);
    saveButtonView = view;
    // Passing the clicked view lets the one handler tell save from back by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    FragmentImpower target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.backButton = null;
    target.saveButton = null;

    // Each listener is removed before its field is nulled, which releases the fragment captured by
    // the listener.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
