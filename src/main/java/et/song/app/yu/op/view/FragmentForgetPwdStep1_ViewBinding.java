/*
 * Connects the views of the first forgot-password screen to fields of a FragmentForgetPwdStep1 and
 * sends clicks on its back, check and next buttons to that fragment's onViewClicked(View). The
 * constructor looks up every view in the inflated layout, so it must run before the fragment reads
 * those fields. unbind reverses the work by nulling the fields and detaching the listeners, and it
 * may run only once.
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

public class FragmentForgetPwdStep1_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind sets it to null; unbind uses that null to detect a second
   * call.
   */
  private FragmentForgetPwdStep1 target;

  private View backButtonView;

  private View checkButtonView;

  private View nextButtonView;

  /**
   * Utils.findRequiredView throws when the id is absent from source, and castView throws when the
   * view is not of the requested class, so a mismatch between layout and fragment fails here at
   * bind time.
   */
  public FragmentForgetPwdStep1_ViewBinding(final FragmentForgetPwdStep1 target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'onViewClicked'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", Button.class);
    backButtonView = view;
    // All three buttons pass the clicked view on, so a single handler on the fragment serves them
    // and can tell them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
    target.userEdit = Utils.findRequiredViewAsType(source, R.id.userEdit, "field 'userEdit'", EditText.class);
    target.checkEdit = Utils.findRequiredViewAsType(source, R.id.checkEdit, "field 'checkEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.checkButton, "field 'checkButton' and method 'onViewClicked'");
    target.checkButton = Utils.castView(view, R.id.checkButton, "field 'checkButton'", Button.class);
    checkButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.nextButton, "field 'nextButton' and method 'onViewClicked'");
    target.nextButton = Utils.castView(view, R.id.nextButton, "field 'nextButton'", Button.class);
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    FragmentForgetPwdStep1 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.titleText = null;
    target.userEdit = null;
    target.checkEdit = null;
    target.checkButton = null;
    target.nextButton = null;

    // Clearing each listener drops the view's hold on the anonymous listener, which captures
    // target, so the views stop keeping the fragment reachable.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    checkButtonView.setOnClickListener(null);
    checkButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
