/*
 * Runs two network jobs on one shared instance. Ver posts an empty form to the server and reports
 * the parsed answer through OnVersion. download fetches a url into new.apk in the external cache
 * and reports progress through OnDownloadListener. onStop cancels whichever download call was
 * started last.
 */
package et.song.app.yu.op.tools;

import android.content.Context;

import et.song.app.yu.op.application.StartApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Asks the cloud server for the newest version and downloads the update file.
 */
public class DownloadUtil {
    public interface OnVersion {
        void onVersion(boolean isOK, int ver, String msg, String url);
    }

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed();
    }

    private static DownloadUtil mInstance;
    private Call mCall;

    public static DownloadUtil Instance() {
        if (mInstance == null) {
            mInstance = new DownloadUtil();
        }
        return mInstance;
    }

    public void Ver(final OnVersion onVersion) {
        Request request = new Request.Builder()
                .url("http://203.0.113.1:8888/getVersion")
                .post(new FormBody.Builder().build())
                .build();
        // enqueue runs these callbacks on an OkHttp background thread, so an OnVersion that
        // touches views must switch to the main thread itself.
        StartApplication.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onVersion.onVersion(false, 0, e.getMessage(), "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    // A ret beginning with "-" marks failure. A missing ver, msg or url becomes 0
                    // or an empty string, while a missing ret or unreadable JSON lands in the
                    // catch as a failure.
                    boolean isOK = !json.getString("ret").startsWith("-");
                    onVersion.onVersion(isOK, json.optInt("ver"), json.optString("msg"), json.optString("url"));
                } catch (Exception e) {
                    onVersion.onVersion(false, 0, e.getMessage(), "");
                }
            }
        });
    }

    /**
     * Downloads url into the external cache as new.apk on the calling thread, reporting the
     * progress in percent. name tags the call.
     */
    public void download(String url, String name, OnDownloadListener listener, Context context) {
        File file = new File(context.getExternalCacheDir(), "new.apk");
        mCall = StartApplication.getOkHttpClient().newCall(new Request.Builder().url(url).tag(name).build());
        // execute blocks until the response arrives, so download must not be called on the main
        // thread.
        try (Response response = mCall.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                listener.onDownloadFailed();
                return;
            }
            long total = body.contentLength();
            long sum = 0;
            byte[] buf = new byte[8192];
            try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    sum += len;
                    if (total > 0) {
                        // sum is a long, so sum * 100 does not overflow; for example, 499712 of
                        // 1000000 bytes gives 49. With an unknown length (-1), no progress is
                        // reported.
                        listener.onDownloading((int) (sum * 100 / total));
                    }
                }
            }
            listener.onDownloadSuccess();
        } catch (IOException e) {
            // A cancel through onStop also ends here as an IOException, so it is reported as a
            // failed download.
            listener.onDownloadFailed();
        }
    }

    /**
     * Cancels a download under way.
     */
    public void onStop() {
        if (mCall != null) {
            mCall.cancel();
        }
    }
}
