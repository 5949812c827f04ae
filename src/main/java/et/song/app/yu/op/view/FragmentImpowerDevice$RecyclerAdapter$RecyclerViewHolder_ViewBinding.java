/*
 * Looks up the image, name label and checkbox inside one list row's view and stores them in the
 * row holder's fields, then clears them on unbind; unbind may run only once per binding.
 */
package et.song.app.yu.op.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import et.song.app.yu.op.R;

public class FragmentImpowerDevice$RecyclerAdapter$RecyclerViewHolder_ViewBinding implements Unbinder {
  private FragmentImpowerDevice.RecyclerAdapter.RecyclerViewHolder target;

  /**
   * Each lookup uses Utils.findRequiredViewAsType, which throws an exception naming the field when
   * the id is missing from the row layout or belongs to a view of another type.
   */
  public FragmentImpowerDevice$RecyclerAdapter$RecyclerViewHolder_ViewBinding(FragmentImpowerDevice.RecyclerAdapter.RecyclerViewHolder target,
      View source) {
    this.target = target;

    target.imageRes = Utils.findRequiredViewAsType(source, R.id.image_res, "field 'imageRes'", ImageView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.buttonImpower = Utils.findRequiredViewAsType(source, R.id.button_impower, "field 'buttonImpower'", CheckBox.class);
  }

  @Override
  public void unbind() {
    FragmentImpowerDevice.RecyclerAdapter.RecyclerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageRes = null;
    target.textName = null;
    target.buttonImpower = null;
  }
}
