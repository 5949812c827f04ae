package et.song.app.yu.op.application;

import android.app.Application;
import android.media.AudioManager;
import android.media.SoundPool;

import et.song.app.yu.op.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class StartApplication extends Application {
    private static OkHttpClient okHttpClient;
    public static double mLat = 0.0;
    public static double mLon = 0.0;
    private static SoundPool gSP = null;
    private static int gMusic = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // The client is static, so it is built once per process and shared through
        // getOkHttpClient().
        if (null == okHttpClient) {
            File sdcache = getExternalCacheDir();
            // Responses are cached in the external cache directory, up to 1024*1024*10 = 10485760
            // bytes.
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .cache(new Cache(sdcache.getAbsoluteFile(), 1024 * 1024 * 10))
                    .build();
        }

        // Up to 10 sounds can play at once. load() is asynchronous, so the sound may not be ready
        // on an early playKeyMusic call.
        gSP = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        gMusic = gSP.load(this, R.raw.beep, 1);
    }

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Needs onCreate to have set gSP. Plays the sound once (loop 0) at full volume and normal
     * rate.
     */
    public static void playKeyMusic() {
        gSP.play(gMusic, 1, 1, 0, 0, 1);
    }
}
