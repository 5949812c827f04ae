/*
 * Fills a message row holder's title, date and content text fields from its item view, and clears
 * them again on unbind. A missing or mistyped view id makes the constructor throw, and a second
 * unbind throws IllegalStateException.
 */
package et.song.app.yu.op.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import et.song.app.yu.op.R;

public class FragmentMessage$RecyclerAdapter$RecyclerViewHolder_ViewBinding implements Unbinder {
  private FragmentMessage.RecyclerAdapter.RecyclerViewHolder target;

  public FragmentMessage$RecyclerAdapter$RecyclerViewHolder_ViewBinding(FragmentMessage.RecyclerAdapter.RecyclerViewHolder target,
      View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.dateTextView, "field 'dateTextView'", TextView.class);
    target.contextTextView = Utils.findRequiredViewAsType(source, R.id.contextTextView, "field 'contextTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentMessage.RecyclerAdapter.RecyclerViewHolder target = this.target;
    // Fields are cleared after the target is nulled, so the holder stops referencing the row's
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.dateTextView = null;
    target.contextTextView = null;
  }
}
