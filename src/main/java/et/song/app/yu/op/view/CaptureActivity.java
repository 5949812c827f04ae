/*
 * Scans QR codes from the camera preview and acts on the first one read. The camera is opened in
 * onResume and released in onPause. Each preview frame goes to onPreviewFrame, which decodes it
 * and, on success, either saves a user or opens AddDeviceActivity, then finishes.
 */
package et.song.app.yu.op.view;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import et.song.app.yu.op.R;
import et.song.app.yu.op.tools.SaveUtil;

/**
 * 扫描二维码。type 0：灯的编号，转到添加设备；type 1：好友的 token&name，保存后由"我的"页转到授权设备
 */
public class CaptureActivity extends AppCompatActivity implements Camera.PreviewCallback {
    private static final String TAG = "Capture";

    private Camera mCamera;
    private SurfaceView mSurfaceView;
    private int mType = 0;
    private QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Any type other than 1 is handled like 0.
        mType = getIntent().getIntExtra("type", 0);
        ((TextView) findViewById(R.id.titleText)).setText(R.string.str_txt_saoyisao);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSurfaceView = findViewById(R.id.surfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open takes the first back camera; if any step fails, the error is only logged
            // and no frames arrive.
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.i(TAG, "camera: " + e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The callback is removed before stopping, so no frame reaches a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text;
        try {
            // Only the first width*height bytes of the frame are read, as the luminance plane.
            text = mReader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
                    size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
        } catch (Exception e) {
            // 这一帧没有二维码
            return;
        }
        if (mType == 1) {
            // The limit of 2 keeps any further & in the name; for example, "t1&Ann&Co" gives token
            // t1 and name Ann&Co. Text without & is ignored and scanning goes on.
            String[] user = text.split("&", 2);
            if (user.length < 2) {
                return;
            }
            SaveUtil.getInstance(this).put("toToken", user[0]);
            SaveUtil.getInstance(this).put("toName", user[1]);
            SaveUtil.getInstance(this).put("isImpower", 1);
        } else {
            Intent intent = new Intent(this, AddDeviceActivity.class);
            intent.putExtra("deviceid", text);
            startActivity(intent);
        }
        finish();
    }
}
