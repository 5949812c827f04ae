/*
 * Binds the seven widgets of one device list row to the fields of a
 * FragmentDevice.AdapterList.ViewHolder, and later releases them. The constructor finds each view
 * in the row by its resource id and casts it to the field's widget type. If a view is missing, the
 * error names the field. unbind clears every field and the stored target, so a second call is
 * detected and throws.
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

public class FragmentDevice$AdapterList$ViewHolder_ViewBinding
        implements
        Unbinder
{
    /**
     * Holder whose fields were filled in the constructor. unbind sets it to null, which is how a
     * repeated unbind is told apart from the first one.
     */
    private FragmentDevice.AdapterList.ViewHolder target;

    public FragmentDevice$AdapterList$ViewHolder_ViewBinding(FragmentDevice.AdapterList.ViewHolder target , View source)
    {
        this.target = target;

        // Each lookup is required: a layout without this id fails here, when the row is created,
        // not later when the field is used.
        target.textLd = Utils
                .findRequiredViewAsType(source , R.id.text_ld , "field 'textLd'" ,
                        TextView.class);
        target.imageRes = Utils
                .findRequiredViewAsType(source , R.id.image_res , "field 'imageRes'" ,
                        ImageView.class);
        target.textName = Utils
                .findRequiredViewAsType(source , R.id.text_name , "field 'textName'" ,
                        TextView.class);
        target.seekLd = Utils
                .findRequiredViewAsType(source , R.id.seekLd , "field 'seekLd'" ,
                        SeekBar.class);
        target.buttonTimer = Utils
                .findRequiredViewAsType(source , R.id.button_timer ,
                        "field 'buttonTimer'" , Button.class);
        target.buttonJilu = Utils
                .findRequiredViewAsType(source , R.id.button_jilu ,
                        "field 'buttonJilu'" , Button.class);
        target.buttonQiehuan = Utils
                .findRequiredViewAsType(source , R.id.button_qiehuan ,
                        "field 'buttonQiehuan'" , Button.class);
    }

    @Override
    public void unbind()
    {
        FragmentDevice.AdapterList.ViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields are, so even an exception while clearing leaves
        // the binding marked as released.
        this.target = null;

        target.textLd = null;
        target.imageRes = null;
        target.textName = null;
        target.seekLd = null;
        target.buttonTimer = null;
        target.buttonJilu = null;
        target.buttonQiehuan = null;
    }
}
