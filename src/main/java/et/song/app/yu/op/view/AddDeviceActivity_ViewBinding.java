/*
 * Connects AddDeviceActivity to its layout. The constructor looks up each view in source, stores
 * it in the matching target field, and sends clicks on the back and next buttons to
 * target.onClick. unbind must be called once, when the views go away; it clears the fields and the
 * two click listeners, and a second call throws.
 */
package et.song.app.yu.op.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import et.song.app.yu.op.R;

public class AddDeviceActivity_ViewBinding implements Unbinder {
  private AddDeviceActivity target;

  private View backButtonView;
  private View nextButtonView;

  public AddDeviceActivity_ViewBinding(final AddDeviceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from source, and the text given here names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'onClick'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", Button.class);
    backButtonView = view;
    // DebouncingOnClickListener drops a second click that comes before the first one has been
    // handled, so a double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Views with no click handler are only looked up and cast; a view of another class makes the
    // lookup throw.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
    target.rightButton = Utils.findRequiredViewAsType(source, R.id.rightButton, "field 'rightButton'", Button.class);
    target.deviceidEdit = Utils.findRequiredViewAsType(source, R.id.deviceidEdit, "field 'deviceidEdit'", EditText.class);
    target.deviceNameEdit = Utils.findRequiredViewAsType(source, R.id.deviceNameEdit, "field 'deviceNameEdit'", EditText.class);
    target.wifiPwdEdit = Utils.findRequiredViewAsType(source, R.id.wifiPwdEdit, "field 'wifiPwdEdit'", EditText.class);
    target.spinnerGroup = Utils.findRequiredViewAsType(source, R.id.spinnerGroup, "field 'spinnerGroup'", Spinner.class);
    target.hidden = Utils.findRequiredViewAsType(source, R.id.hidden, "field 'hidden'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.nextButton, "field 'nextButton' and method 'onClick'");
    target.nextButton = Utils.castView(view, R.id.nextButton, "field 'nextButton'", Button.class);
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.hiddenSwitch = Utils.findRequiredViewAsType(source, R.id.hiddenSwitch, "field 'hiddenSwitch'", Switch.class);
  }

  @Override
  public void unbind() {
    AddDeviceActivity target = this.target;
    // target is nulled just below, so this guard makes a repeated unbind fail instead of clearing
    // the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.titleText = null;
    target.rightButton = null;
    target.deviceidEdit = null;
    target.deviceNameEdit = null;
    target.wifiPwdEdit = null;
    target.spinnerGroup = null;
    target.hidden = null;
    target.nextButton = null;
    target.hiddenSwitch = null;

    // Removing the listeners lets the views drop their references to the activity.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
