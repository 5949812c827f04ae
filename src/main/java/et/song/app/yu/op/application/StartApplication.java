/*
 * At process start, builds one shared OkHttpClient and a SoundPool with a beep loaded, both kept
 * in static fields that getOkHttpClient and playKeyMusic expose. The client's interceptor reads
 * the "server" setting from SaveUtil on every request, so a changed setting applies without
 * rebuilding the client. getServerHost applies the same setting to a bare host name. mLat and mLon
 * are static and start at 0.0.
 */
package et.song.app.yu.op.application;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import et.song.app.yu.op.R;
import et.song.app.yu.op.tools.SaveUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StartApplication extends Application {
    private static OkHttpClient okHttpClient;
    public static double mLat = 0.0;
    public static double mLon = 0.0;
    private static SoundPool gSP = null;
    private static int gMusic = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static check keeps an existing client instead of building a second one.
        if (null == okHttpClient) {
            File sdcache = getExternalCacheDir();
            if (sdcache == null) {
                sdcache = getCacheDir();
            }
            // Responses are cached in the external cache directory (the internal one while
            // external storage is unavailable), up to 1024*1024*10 = 10485760 bytes.
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .cache(new Cache(sdcache.getAbsoluteFile(), 1024 * 1024 * 10))
                    .addInterceptor(new Interceptor() {
                        // The cloud server's requests (port 8888) go to the server setting, when set.
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // Read on every request; if the setting can't be parsed, HttpUrl.parse
                            // returns null and the request passes through unchanged.
                            HttpUrl server = HttpUrl.parse(SaveUtil.getInstance(StartApplication.this).getString("server"));
                            if (server != null && request.url().port() == 8888) {
                                request = request.newBuilder().url(request.url().newBuilder().scheme(server.scheme())
                                        .host(server.host()).port(server.port()).build()).build();
                            }
                            return chain.proceed(request);
                        }
                    })
                    .build();
        }

        // Up to 10 streams can play at once, on the system audio stream.
        gSP = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        // Stores the sample id that playKeyMusic plays; loading happens in the background.
        gMusic = gSP.load(this, R.raw.beep, 1);
    }

    /**
     * The host of the server setting (a base URL such as http://127.0.0.1:8888), or host when the
     * setting is empty.
     */
    public static String getServerHost(Context context, String host) {
        HttpUrl server = HttpUrl.parse(SaveUtil.getInstance(context).getString("server"));
        return server == null ? host : server.host();
    }

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static void playKeyMusic() {
        // Plays at full volume on both channels, priority 0, with no loop and at normal rate;
        // onCreate must have run first, or gSP is null.
        gSP.play(gMusic, 1, 1, 0, 0, 1);
    }
}
