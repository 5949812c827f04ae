/*
 * Wires the login fragment's layout into its fields and click handling. The constructor looks up
 * two text inputs, a check box and three buttons in the source view and stores them in the
 * fragment. Clicks on all three buttons go to the fragment's single onViewClicked(View) handler,
 * which receives the clicked view so it can tell the buttons apart. unbind undoes this wiring and
 * may run only once per instance.
 */
package et.song.app.yu.op.view;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import et.song.app.yu.op.R;

public class FragmentLogin_ViewBinding implements Unbinder {
  private FragmentLogin target;

  private View registerButtonView;

  private View forgetButtonView;

  private View loginButtonView;

  public FragmentLogin_ViewBinding(final FragmentLogin target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from the source view or the view has another
    // type, so a layout change fails here rather than as a later null.
    target.userEdit = Utils.findRequiredViewAsType(source, R.id.userEdit, "field 'userEdit'", EditText.class);
    target.passwordEdit = Utils.findRequiredViewAsType(source, R.id.passwordEdit, "field 'passwordEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.registerButton, "field 'registerButton' and method 'onViewClicked'");
    target.registerButton = Utils.castView(view, R.id.registerButton, "field 'registerButton'", Button.class);
    // The button views are kept in this object so unbind can detach their listeners after the
    // fragment's fields are cleared.
    registerButtonView = view;
    // The debouncing listener collapses rapid repeat clicks, so only one of them reaches doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.forgetButton, "field 'forgetButton' and method 'onViewClicked'");
    target.forgetButton = Utils.castView(view, R.id.forgetButton, "field 'forgetButton'", Button.class);
    forgetButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.radioButton = Utils.findRequiredViewAsType(source, R.id.radioButton, "field 'radioButton'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.loginButton, "field 'loginButton' and method 'onViewClicked'");
    target.loginButton = Utils.castView(view, R.id.loginButton, "field 'loginButton'", Button.class);
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    FragmentLogin target = this.target;
    // A null target marks an instance that is already unbound, so a second call fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userEdit = null;
    target.passwordEdit = null;
    target.registerButton = null;
    target.forgetButton = null;
    target.radioButton = null;
    target.loginButton = null;

    // Removing the listeners drops the anonymous classes' references to the fragment, so the views
    // no longer keep it reachable.
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
    forgetButtonView.setOnClickListener(null);
    forgetButtonView = null;
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
  }
}
