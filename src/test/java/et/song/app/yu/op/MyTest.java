/*
 * Exercises the My page of MainActivity under Robolectric. my() starts a saved user whose device
 * and share lists answer without rows, waits for the share-list request, then taps the My toggle
 * until FragmentMy shows. shareAndUpdate decodes the share QR with ZXing and drives the update
 * check through /getVersion and a served APK. soundAndLanguage flips the isYinXiao setting and
 * picks languages, checking both the restart intent and the locale that the activity's resources
 * resolve.
 */
package et.song.app.yu.op;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import et.song.app.yu.op.view.FragmentMy;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The My page. */
public class MyTest extends AppTestBase {
    private MainActivity my() throws Exception {
        save().put("user_token", "tokA");
        save().put("user_name", "alice");
        // Both lists answer with ret "-1" instead of a row array. Waiting for /impowerList and
        // settling lets start-up work finish before the My page is opened.
        answers.put("/deviceList", "{\"ret\":\"-1\"}");
        answers.put("/impowerList", "{\"ret\":\"-1\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !requestsTo("/impowerList").isEmpty());
        settle();
        main.findViewById(R.id.myToggleButton).performClick();
        waitFor(() -> shown(main) instanceof FragmentMy);
        return main;
    }

    /** Share shows my "token&name" QR; a newer server version is downloaded and installed, an older one is not. */
    @Test
    public void shareAndUpdate() throws Exception {
        MainActivity main = my();
        main.findViewById(R.id.shareButton).performClick();
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.qrImageView);
        Bitmap bmp = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are copied row by row into one width-times-height array, which
        // RGBLuminanceSource turns into gray levels for the QR reader.
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // The QR text joins the saved user_token and user_name with '&'.
        assertEquals("tokA&alice", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText());

        // A server ver of 1 must yield only the no-update toast.
        answers.put("/getVersion", "{\"ret\":\"0\",\"ver\":1,\"msg\":\"notes\",\"url\":\"1.0\"}");
        waitFor(() -> true);
        main.findViewById(R.id.gengxinjianceLL).performClick();
        waitFor(() -> context().getString(R.string.str_no_update).equals(ShadowToast.getTextOfLatestToast()));

        // The fake server serves these bytes at the update url's path. After install they must be
        // found byte for byte in new.apk under the external cache dir.
        String apk = "PK-new-apk-bytes-0123456789";
        answers.put("/download/new.apk", apk);
        answers.put("/getVersion", "{\"ret\":\"0\",\"ver\":2,\"msg\":\"notes\",\"url\":\"http://203.0.113.1:8888/download/new.apk\"}");
        main.findViewById(R.id.gengxinjianceLL).performClick();
        // ver 2 brings an update dialog titled with the version and showing msg as its message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("2", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("notes", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming downloads the APK, fills the progress bar to 100 and starts a view intent for
        // the package through a content URI.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals("et.song.app.adf.provider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(100, ((ProgressBar) main.findViewById(R.id.pb)).getProgress());
        assertArrayEquals(apk.getBytes("UTF-8"), Files.readAllBytes(new File(main.getExternalCacheDir(), "new.apk").toPath()));
    }

    /** The sound row and its button toggle isYinXiao; a language choice restarts MainActivity in that locale. */
    @Test
    public void soundAndLanguage() throws Exception {
        MainActivity main = my();
        // The row flips isYinXiao on each click, on then off; the button alone turns it back on.
        main.findViewById(R.id.yixiaoshezhiLL).performClick();
        waitFor(() -> save().getBoolean("isYinXiao"));
        main.findViewById(R.id.yixiaoshezhiLL).performClick();
        waitFor(() -> !save().getBoolean("isYinXiao"));
        main.findViewById(R.id.yinxiaoshezhiButton).performClick();
        waitFor(() -> save().getBoolean("isYinXiao"));

        // List items 1 and 2 are expected to pick Traditional Chinese and US English.
        Locale[] locales = {Locale.TRADITIONAL_CHINESE, Locale.US};
        int[] items = {1, 2};
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.yuyanxuanzeLL).performClick();
            waitFor(() -> true);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, items[i], items[i]);
            // Choosing an item starts MainActivity again in a new, cleared task, with exactly
            // those two flags.
            Intent restart = shadowOf(main).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
            // A context built for the chosen locale supplies the expected string, so main's own
            // resources must already use that locale.
            Configuration config = new Configuration();
            config.setLocale(locales[i]);
            assertEquals(context().createConfigurationContext(config).getString(R.string.str_txt_login),
                    main.getString(R.string.str_txt_login));
        }
    }
}
