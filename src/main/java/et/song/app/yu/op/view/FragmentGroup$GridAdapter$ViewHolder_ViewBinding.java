/*
 * Binds and releases the four views of one group grid cell for ButterKnife. The constructor looks
 * up each view by id in the inflated cell, casts it to the field's widget type and fails if a view
 * is missing. unbind nulls the same fields and drops the holder, so it can run only once per
 * binding.
 */
package et.song.app.yu.op.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import et.song.app.yu.op.R;

public class FragmentGroup$GridAdapter$ViewHolder_ViewBinding implements Unbinder {
    private FragmentGroup.GridAdapter.ViewHolder target;

    public FragmentGroup$GridAdapter$ViewHolder_ViewBinding(FragmentGroup.GridAdapter.ViewHolder target, View source) {
        this.target = target;

        target.imageRes = Utils.findRequiredViewAsType(source, R.id.image_res, "field 'imageRes'", ToggleButton.class);
        target.imageGridItemRes = Utils.findRequiredViewAsType(source, R.id.image_grid_item_res, "field 'imageGridItemRes'", ImageView.class);
        target.textGridItemName = Utils.findRequiredViewAsType(source, R.id.text_grid_item_name, "field 'textGridItemName'", TextView.class);
        target.textGridItemContext = Utils.findRequiredViewAsType(source, R.id.text_grid_item_context, "field 'textGridItemContext'", TextView.class);
    }

    @Override
    public void unbind() {
        FragmentGroup.GridAdapter.ViewHolder target = this.target;
        // A second unbind finds target already null and throws, so each binding must be released
        // exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageRes = null;
        target.imageGridItemRes = null;
        target.textGridItemName = null;
        target.textGridItemContext = null;
    }
}
