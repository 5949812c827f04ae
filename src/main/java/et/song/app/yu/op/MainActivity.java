package et.song.app.yu.op;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import et.song.app.yu.op.application.StartApplication;
import et.song.app.yu.op.tools.MqttUtil;
import et.song.app.yu.op.tools.SaveUtil;
import et.song.app.yu.op.view.FragmentGroup;
import et.song.app.yu.op.view.FragmentLogin;

/**
 * Holds the screens in fragment_container: the login without a saved user token, else the home
 * page. The back key goes to the screen shown, as the broadcast et.song.app.adf.action.back.
 * While a user is logged in, MqttUtil is connected to the broker on the server's host.
 */
public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private SharedPreferences mSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        String token = SaveUtil.getInstance(this).getString("user_token");
        Fragment fragment = token.length() == 0 ? new FragmentLogin() : new FragmentGroup();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        // SaveUtil keeps its values in the preferences named after the package.
        mSave = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        mSave.registerOnSharedPreferenceChangeListener(this);
        connect(token);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSave.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("user_token".equals(key)) {
            MqttUtil.release();
            connect(SaveUtil.getInstance(this).getString("user_token"));
        }
    }

    private void connect(final String token) {
        if (token.length() == 0) {
            return;
        }
        final String host = "tcp://" + StartApplication.getServerHost(this, "203.0.113.10") + ":1883";
        // connecting blocks until the broker answers
        new Thread() {
            @Override
            public void run() {
                MqttUtil.getInstance().creatConnect(host, null, null, token, token);
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendBroadcast(new Intent("et.song.app.adf.action.back"));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        MqttUtil.release();
        finish();
    }
}
