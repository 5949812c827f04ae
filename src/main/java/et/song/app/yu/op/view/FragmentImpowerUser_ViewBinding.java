/*
 * Binds the back button, title text and recycler view of a FragmentImpowerUser from its layout,
 * and sends back-button clicks to the fragment's no-argument onViewClicked. unbind nulls those
 * three fields and removes the one click listener; a second call throws IllegalStateException.
 */
package et.song.app.yu.op.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import et.song.app.yu.op.R;

public class FragmentImpowerUser_ViewBinding implements Unbinder {
  private FragmentImpowerUser target;

  private View backButtonView;

  public FragmentImpowerUser_ViewBinding(final FragmentImpowerUser target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'onViewClicked'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", Button.class);
    backButtonView = view;
    // The debouncing listener ignores further clicks from any such listener until the main thread
    // runs its queued reset, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
    // The recycler view gets no listener, so no View field is kept for it.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FragmentImpowerUser target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.titleText = null;
    target.recyclerView = null;

    // Removing the listener releases the anonymous class that captures the fragment.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
