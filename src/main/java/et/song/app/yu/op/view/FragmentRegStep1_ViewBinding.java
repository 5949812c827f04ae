/*
 * Connects the views of the first registration step's layout to FragmentRegStep1's fields and
 * sends clicks on four buttons to its one onViewClicked handler; unbind undoes both. The
 * constructor looks up each view by id under the given root and casts it to the field's type. For
 * each clickable view it also keeps the view in a private field so unbind can detach its listener
 * later. The constructor must run before unbind, and unbind may run only once, because a second
 * call finds target cleared and throws.
 */
package et.song.app.yu.op.view;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import et.song.app.yu.op.R;

public class FragmentRegStep1_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind; null afterwards marks this binding as already cleared.
   */
  private FragmentRegStep1 target;

  /**
   * This and the next three view fields exist only so unbind can remove the click listeners set in
   * the constructor.
   */
  private View backButtonView;

  private View rightButtonView;

  private View checkButtonView;

  private View nextButtonView;

  public FragmentRegStep1_ViewBinding(final FragmentRegStep1 target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the handler method, so the error raised for a
    // missing view points at each of them.
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'onViewClicked'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", Button.class);
    backButtonView = view;
    // All four clickable buttons forward to the same onViewClicked, so the fragment must tell them
    // apart by view id; the debouncing base class filters rapid repeat clicks before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rightButton, "field 'rightButton' and method 'onViewClicked'");
    target.rightButton = Utils.castView(view, R.id.rightButton, "field 'rightButton'", Button.class);
    rightButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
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
    // The checkboxes and text views are bound only as fields, with no listener, so unbind has no
    // listener to remove for them.
    target.copyrightCheckBox = Utils.findRequiredViewAsType(source, R.id.copyrightCheckBox, "field 'copyrightCheckBox'", CheckBox.class);
    target.xieyiText = Utils.findRequiredViewAsType(source, R.id.xieyiText, "field 'xieyiText'", TextView.class);
    target.delCheckBox = Utils.findRequiredViewAsType(source, R.id.delCheckBox, "field 'delCheckBox'", CheckBox.class);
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
    FragmentRegStep1 target = this.target;
    // This guard makes a second unbind fail at once instead of calling setOnClickListener on view
    // fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.titleText = null;
    target.rightButton = null;
    target.userEdit = null;
    target.checkEdit = null;
    target.checkButton = null;
    target.copyrightCheckBox = null;
    target.xieyiText = null;
    target.delCheckBox = null;
    target.nextButton = null;

    // The anonymous listeners capture target, so detaching them drops the views' reference to the
    // fragment.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    rightButtonView.setOnClickListener(null);
    rightButtonView = null;
    checkButtonView.setOnClickListener(null);
    checkButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
