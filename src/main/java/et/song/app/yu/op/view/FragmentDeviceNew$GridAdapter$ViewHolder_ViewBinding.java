/*
 * Connects each of the twelve view fields of a grid cell's holder to the matching view in the
 * inflated cell layout, and clears those fields again on unbind. The constructor does every lookup
 * at once, and unbind may run only once for each binding instance.
 */
package et.song.app.yu.op.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import et.song.app.yu.op.R;

public class FragmentDeviceNew$GridAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Kept so that unbind can reach the holder; unbind sets it to null, which marks these bindings
   * as cleared.
   */
  private FragmentDeviceNew.GridAdapter.ViewHolder target;

  public FragmentDeviceNew$GridAdapter$ViewHolder_ViewBinding(
      FragmentDeviceNew.GridAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup searches the source view tree by id and casts the result to the given class;
    // ButterKnife throws if the id is absent, and the quoted field name is used in that error
    // message.
    target.textName = Utils.findRequiredViewAsType(source, R.id.textName, "field 'textName'", TextView.class);
    target.textPinpai = Utils.findRequiredViewAsType(source, R.id.textPinpai, "field 'textPinpai'", TextView.class);
    target.textXinghao = Utils.findRequiredViewAsType(source, R.id.textXinghao, "field 'textXinghao'", TextView.class);
    target.textGonghao = Utils.findRequiredViewAsType(source, R.id.textGonghao, "field 'textGonghao'", TextView.class);
    target.imageRes = Utils.findRequiredViewAsType(source, R.id.image_res, "field 'imageRes'", ImageView.class);
    target.buttonTimerShangwu = Utils.findRequiredViewAsType(source, R.id.button_timer_shangwu, "field 'buttonTimerShangwu'", Button.class);
    target.buttonTimerXiawu = Utils.findRequiredViewAsType(source, R.id.button_timer_xiawu, "field 'buttonTimerXiawu'", Button.class);
    target.buttonDaojishi = Utils.findRequiredViewAsType(source, R.id.button_daojishi, "field 'buttonDaojishi'", Button.class);
    target.buttonQiehuan = Utils.findRequiredViewAsType(source, R.id.button_qiehuan, "field 'buttonQiehuan'", Button.class);
    target.buttonJilu = Utils.findRequiredViewAsType(source, R.id.button_jilu, "field 'buttonJilu'", Button.class);
    target.seekLd = Utils.findRequiredViewAsType(source, R.id.seekLd, "field 'seekLd'", SeekBar.class);
    target.buttonState = Utils.findRequiredViewAsType(source, R.id.button_state, "field 'buttonState'", Button.class);
  }

  @Override
  public void unbind() {
    FragmentDeviceNew.GridAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references means the holder no longer keeps these views reachable through
    // its fields.
    target.textName = null;
    target.textPinpai = null;
    target.textXinghao = null;
    target.textGonghao = null;
    target.imageRes = null;
    target.buttonTimerShangwu = null;
    target.buttonTimerXiawu = null;
    target.buttonDaojishi = null;
    target.buttonQiehuan = null;
    target.buttonJilu = null;
    target.seekLd = null;
    target.buttonState = null;
  }
}
