/*
 * Shows a bitmap in a dialog built from the dialog_qr layout and the Dialog style. A caller sets
 * the bitmap on a Builder, then calls create, which inflates the layout and puts the bitmap into
 * its qrImageView.
 */
package et.song.app.yu.op.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import et.song.app.yu.op.R;

public class QRDialog extends Dialog {

    public QRDialog(Context context){
        super(context);
    }

    public QRDialog(Context context,int theme){
        super(context,theme);
    }


    public static class Builder {
        private Context context;
        /**
         * Bitmap shown by the next create call; null until setImage is called.
         */
        private Bitmap image;

        public Builder(Context context) {
            this.context = context;
        }

        public Bitmap getImage() {
            return image;
        }

        public void setImage(Bitmap image) {
            this.image = image;
        }

        /**
         * Create the custom dialog
         */
        public QRDialog create() {
            // The inflater is taken from the builder's context, so the layout is built against
            // that context's theme and resources.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            QRDialog dialog = new QRDialog(context, R.style.Dialog);
            // Inflated with no parent, so the dialog supplies the parent when the view is added.
            View layout = inflater.inflate(R.layout.dialog_qr, null);
            dialog.addContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // setContentView makes the inflated layout the dialog's content.
            dialog.setContentView(layout);

            ImageView imageView = layout.findViewById(R.id.qrImageView);
            // The bitmap is read at this moment, so a later setImage call does not change a dialog
            // that already exists.
            imageView.setImageBitmap(getImage());

            return dialog;
        }
    }
}
