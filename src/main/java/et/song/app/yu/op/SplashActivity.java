/*
 * Shows a splash screen that fades an image in, waits briefly, fades it out and then opens
 * MainActivity. When EnvUtil.isProcessRunning returns true, the animation is skipped and
 * MainActivity starts at once. In portrait, the background is decoded at screen size using a
 * computed sample size and kept in an LruCache under a single key. In landscape no image is
 * loaded. imageViewBitmap is set in onCreate before the fade-in starts, placed on the view when
 * the fade-in begins, and recycled after the fade-out ends.
 */
package et.song.app.yu.op;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import et.song.app.yu.op.tools.EnvUtil;

public class SplashActivity extends AppCompatActivity {
    @BindView(R.id.splashImageView)
    ImageView splashImageView;
    /**
     * Pause in milliseconds between the end of the fade-in and the start of the fade-out.
     */
    private final int SPLASH_DISPLAY_TIMEOUT = 100;
    private Handler mHandler = new Handler();
    private int orientation;
    /**
     * Stays null in landscape, because onCreate only decodes in portrait; loadSplashOut recycles
     * it and sets it back to null.
     */
    private Bitmap imageViewBitmap = null;
    private int screenWidth;
    private int screenHeight;
    /**
     * Entry sizes are counted in kilobytes to match cacheSize; getBitmap only ever uses the key
     * "splash".
     */
    private LruCache<String, Bitmap> mMemoryCache;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Heap limit in kilobytes; for example, a 256 MB limit gives 262144 KB and a cache of
        // 32768 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // 使用最大可用内存值的1/8作为缓存的大小。
        final int cacheSize = maxMemory / 8;
        mMemoryCache=new LruCache<String, Bitmap>(cacheSize){
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Must use the same unit as cacheSize; a 1080x1920 ARGB_8888 bitmap is 8294400
                // bytes, counted as 8100.
                return bitmap.getByteCount() / 1024;
            }
        };
        splashImageView = findViewById(R.id.splashImageView);
        Configuration configuration = this.getResources().getConfiguration(); //获取设置的配置信息
        orientation = configuration.orientation; //获取屏幕方向
        // Only portrait decodes the image; in landscape the view is given a null bitmap and the
        // fades show nothing.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            imageViewBitmap= getBitmap(R.drawable.ic_splash_bg);
        }
        // On true, the fade animations never run and imageViewBitmap, if decoded, is not recycled
        // here.
        if(EnvUtil.isProcessRunning(getApplicationContext())){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }else {
            loadSplashIn();
        }
    }

    /**
     * 添加图片到缓存
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap){
       // An existing entry is not replaced, so the first bitmap stored under a key stays until it
       // is evicted.
       if(getBitmapFromMemCache(key)==null){
           mMemoryCache.put(key, bitmap);
       }
    }

    public Bitmap getBitmapFromMemCache(String key){
        return mMemoryCache.get(key);
    }

    /**
     * Fades from 20% to full opacity over 1500 ms, waits SPLASH_DISPLAY_TIMEOUT, then hands off to
     * loadSplashOut; the whole sequence takes about 3100 ms.
     */
    public void loadSplashIn(){
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.0f);
        alphaAnimation.setDuration(1500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(splashImageView != null) {
                    // The bitmap is attached only once the fade-in starts, so the view starts from
                    // whatever the layout shows until then.
                    splashImageView.setImageBitmap(imageViewBitmap);
                }
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadSplashOut();
                    }
                }, SPLASH_DISPLAY_TIMEOUT);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        splashImageView.startAnimation(alphaAnimation);
    }


    /**
     * On a cache hit the cached bitmap is returned whatever resourceId is, because the key is
     * fixed; on a miss the image is decoded to fit the screen size and cached.
     */
    public Bitmap getBitmap(int resourceId){
        Bitmap result = getBitmapFromMemCache("splash");
        if(result == null){
            WindowManager windowManager = getWindowManager();
            //启动画面图片尺寸等于屏幕尺寸
            DisplayMetrics dm = new DisplayMetrics();
            // Pixel size of the default display in the current orientation; it becomes the
            // requested size for decoding.
            windowManager.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            result = decodeSampledBitmapFromResource(getResources(), resourceId, screenWidth, screenHeight);
            addBitmapToMemoryCache("splash", result);
        }
        return result;
    }


    /**
     * Fades from full to 10% opacity over 1500 ms; when it ends, clears the view, starts
     * MainActivity, finishes this activity and recycles the bitmap.
     */
    public void loadSplashOut(){
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
        alphaAnimation.setDuration(1500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Detaches the bitmap from the view so the view no longer draws it once it is
                // recycled below.
                splashImageView.setImageBitmap(null);
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
                // 横屏时没有加载图片
                if (imageViewBitmap != null) {
                    imageViewBitmap.recycle();
                }
                imageViewBitmap = null;
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        splashImageView.startAnimation(alphaAnimation);
    }



    /**
     * Divides the shorter image side by the matching requested side and rounds. For example, a
     * 1080x1920 image with a request of 540x960 gives round(1080/540) = 2. A 1920x1080 image with
     * a request of 1080x1920 gives round(1080/1920) = 1. The result is 1 when the image fits
     * within both requested sides.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    public Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                  int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // The second pass decodes the pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

}
