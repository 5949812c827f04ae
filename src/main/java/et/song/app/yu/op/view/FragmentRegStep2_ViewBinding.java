/*
 * Binds FragmentRegStep2's layout views to its fields and forwards clicks on the back and finish
 * buttons to its one onViewClicked; unbind clears the fields and detaches both listeners. The
 * constructor must run first, and a second unbind throws because target is already null.
 */
package et.song.app.yu.op.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import et.song.app.yu.op.R;

public class FragmentRegStep2_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind.
   */
  private FragmentRegStep2 target;

  private View backButtonView;

  /**
   * Kept, like backButtonView, only so unbind can remove the listener set in the constructor.
   */
  private View finishButtonView;

  public FragmentRegStep2_ViewBinding(final FragmentRegStep2 target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'onViewClicked'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", Button.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
    // The two password fields are bound by type with no listener, so unbind only nulls them.
    target.passwordEdit = Utils.findRequiredViewAsType(source, R.id.passwordEdit, "field 'passwordEdit'", EditText.class);
    target.passwordAgainEdit = Utils.findRequiredViewAsType(source, R.id.passwordAgainEdit, "field 'passwordAgainEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.finishButton, "field 'finishButton' and method 'onViewClicked'");
    target.finishButton = Utils.castView(view, R.id.finishButton, "field 'finishButton'", Button.class);
    finishButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    FragmentRegStep2 target = this.target;
    // This guard stops a repeated unbind before it touches view fields that the first call already
    // set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.titleText = null;
    target.passwordEdit = null;
    target.passwordAgainEdit = null;
    target.finishButton = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
    finishButtonView.setOnClickListener(null);
    finishButtonView = null;
  }
}
