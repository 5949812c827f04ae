/*
 * Screen for adding a device whose serial comes from the launching intent. Next checks Wi-Fi,
 * saves the password and runs Esptouch in the background to send the Wi-Fi credentials to the
 * device. On success it posts a registration form to the server, whose JSON reply gives the device
 * type and token. It then sends a JSON command to the device's own address, finds or creates the
 * local group, stores a new device record and closes after 2 seconds. Results from the background
 * threads reach the UI as numbered messages on mHandler.
 */
package et.song.app.yu.op.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import et.song.app.yu.op.R;
import et.song.app.yu.op.application.ETGlobal;
import et.song.app.yu.op.application.StartApplication;
import et.song.app.yu.op.db.ETDB;
import et.song.app.yu.op.etclass.ETDevice;
import et.song.app.yu.op.etclass.ETDeviceLight;
import et.song.app.yu.op.etclass.ETDevicePwmLight;
import et.song.app.yu.op.etclass.ETGroup;
import et.song.app.yu.op.etclass.ETPage;
import et.song.app.yu.op.tools.SaveUtil;
import et.song.app.yu.op.view.esp.EspWifiAdminSimple;
import et.song.app.yu.op.view.esp.esptouch.EsptouchTask;
import et.song.app.yu.op.view.esp.esptouch.IEsptouchResult;
import et.song.app.yu.op.view.esp.esptouch.IEsptouchTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AddDeviceActivity extends AppCompatActivity {

    private static final String TAG = "AddDevice";

    @BindView(R.id.backButton)
    Button backButton;

    @BindView(R.id.titleText)
    TextView titleText;

    @BindView(R.id.rightButton)
    Button rightButton;


    @BindView(R.id.deviceidEdit)
    EditText deviceidEdit;

    @BindView(R.id.deviceNameEdit)
    EditText deviceNameEdit;

    @BindView(R.id.wifiPwdEdit)
    EditText wifiPwdEdit;


    @BindView(R.id.spinnerGroup)
    Spinner spinnerGroup;

    @BindView(R.id.hidden)
    LinearLayout hidden;

    @BindView(R.id.nextButton)
    Button nextButton;

    @BindView(R.id.hiddenSwitch)
    Switch hiddenSwitch;

    //设备sn
    private String mDeviceSn;

    /**
     * Used for the connectivity check and to read the connected network's SSID and BSSID.
     */
    private EspWifiAdminSimple mWifiAdmin;

    /**
     * Set in onPostExecute before the registration request; postString's callback later uses it as
     * the target URL for postJson.
     */
    private String mIP = "";
    private String mUserName = "";
    /**
     * Sent unchanged in the registration form, but Base64-decoded before it goes into postJson's
     * JSON body.
     */
    private String mUserToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adddevice);
        ButterKnife.bind(this);
        titleText.setText(R.string.str_txt_title_adddevice);
        mUserName = SaveUtil.getInstance(this).getString("user_name");
        mUserToken = SaveUtil.getInstance(this).getString("user_token");

        mDeviceSn = getIntent().getStringExtra("deviceid");

        mWifiAdmin = new EspWifiAdminSimple(this);

        List<String> groups = new ArrayList<>();
        // Takes every entry of strs_group except the last; the spinner position later indexes
        // ETGlobal.mGroupTypes.
        for (int i = 0; i < getResources().getStringArray(R.array.strs_group).length - 1; i++) {
            groups.add(getResources().getStringArray(R.array.strs_group)[i]);
        }
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, groups);
        spinnerGroup.setAdapter(adapter);


        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to CaptureActivity instead of simply closing this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void Back() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), CaptureActivity.class);
        startActivity(intent);
        finish();
    }

    @OnClick ({R.id.backButton, R.id.nextButton})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                Back();
                break;
            case R.id.nextButton:
                // Without Wi-Fi only a toast is shown and no provisioning starts.
                if (!mWifiAdmin.isWifiConnected()) {
                    Toast.makeText(AddDeviceActivity.this,R.string.str_msg_wifi_disconnect,Toast.LENGTH_SHORT).show();
                } else {
                    String ssid = mWifiAdmin.getWifiConnectedSsid();
                    String bssid = "";
                    String pwd = wifiPwdEdit.getText().toString();
                    bssid = mWifiAdmin.getWifiConnectedBssid();
                    String deviceName = deviceNameEdit.getText().toString();

                    // An empty password or name focuses that field and returns early, which also
                    // skips the key sound below.
                    if (pwd.length() == 0) {
                        wifiPwdEdit.requestFocus();
                        return;
                    } else if (deviceName.length() == 0) {
                        deviceNameEdit.requestFocus();
                        return;
                    } else {
                        // Saved before provisioning so initView can fill it in next time.
                        SaveUtil.getInstance(this).put("wifipwd", pwd);
                        if (hiddenSwitch.isChecked()) {
                            // The hidden-SSID flag travels as "YES" or "NO" because every
                            // AsyncTask parameter is a String.
                            new EsptouchAsyncTask().execute(ssid, bssid, pwd, "YES");
                        } else {
                            new EsptouchAsyncTask().execute(ssid, bssid, pwd, "NO");
                        }
                    }
                }
                break;

        }

        // Key sound plays only when the method gets this far.
        if (SaveUtil.getInstance(getApplication()).getBoolean("isYinXiao")) {
            StartApplication.playKeyMusic();
        }
    }

    private void initView() {
        deviceidEdit.setText(mDeviceSn);
        deviceidEdit.setEnabled(false);

        deviceNameEdit.setText("");

        // getString gives "" for an unset key, so the field is filled only when a password was
        // saved before.
        String pwd = SaveUtil.getInstance(this).getString("wifipwd");
        if (pwd != null && pwd.length() > 0) {
            wifiPwdEdit.setText(pwd);
        }
        wifiPwdEdit.requestFocus();
    }


    private class EsptouchAsyncTask extends AsyncTask<String, Void, IEsptouchResult> {

        private ProgressDialog mProgressDialog;

        /**
         * Assigned on the background thread in doInBackground; if the dialog is cancelled before
         * that, the cancel listener finds it null and interrupts nothing.
         */
        private IEsptouchTask mEsptouchTask;
        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(AddDeviceActivity.this);
            mProgressDialog.setMessage(getString(R.string.str_msg_set_wifi));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.i(TAG, "progress dialog is canceled");
                    if (mEsptouchTask != null) {
                        mEsptouchTask.interrupt();
                    }
                }
            });
            // A positive button with no action, shown disabled; getButton is called only after
            // show because AlertDialog creates its buttons when shown.
            mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.str_txt_wait),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            mProgressDialog.show();
            mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }

        @Override
        protected IEsptouchResult doInBackground(String... params) {
            String apSsid = params[0];
            String apBssid = params[1];
            String apPassword =params[2];
            String isSsidHiddenStr = params[3];
            // Any value other than "YES" means the network is not hidden.
            boolean isSsidHidden = isSsidHiddenStr.equals("YES");
            mEsptouchTask =  new EsptouchTask(apSsid, apBssid, apPassword, isSsidHidden, AddDeviceActivity.this);
            // Blocks the background thread until Esptouch returns a result or is interrupted.
            return mEsptouchTask.executeForResult();
        }

        @Override
        protected void onPostExecute(IEsptouchResult result) {
            mProgressDialog.dismiss();
            // A cancelled run ends silently, with no toast.
            if (!result.isCancelled()) {
                if (result.isSuc()) {
                    // The device MAC sent to the server is the result's BSSID.
                    String mac = result.getBssid();
                    String ip = result.getInetAddress().getHostAddress();
                    String name = deviceNameEdit.getText().toString();
                    RequestBody formBody =  new FormBody.Builder()
                            .add("token", mUserToken)
                            .add("devicesn", mDeviceSn)
                            .add("devicename", name)
                            .add("deviceip", ip)
                            .add("devicemac", mac)
                            .add("grouptype", String.valueOf(spinnerGroup.getSelectedItemPosition() + 1))
                            .build();
                    // Must be set before postString, because the response callback reads it.
                    mIP = "http://" + ip +":8894/";
                    postString("http://203.0.113.10:8888/regDevice", formBody);
                } else {
                    // 255 shows the Wi-Fi setup error toast.
                    mHandler.sendEmptyMessage(255);
                }
            }
        }
    }

    /**
     * Built on the main thread as an activity field, so messages sent from OkHttp's background
     * callbacks are handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // 设备绑定成功
                case 252:
                    // 252 is received but has no effect.
                    break;
                case 255:
                    Toast.makeText(AddDeviceActivity.this,R.string.str_txt_err_set_wifi,Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(AddDeviceActivity.this,R.string.str_txt_err_exist_device,Toast.LENGTH_SHORT).show();
                    break;
                // 254 shows the success toast and closes the screen.
                case 254:
                    Toast.makeText(AddDeviceActivity.this,R.string.str_txt_success_set_wifi,Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends a command with MsgID 138 to the device at url, carrying the decoded user token, the
     * key from the server, the device type and the user name (also used as telephone). A reply
     * containing "200" sends 252; any other non-empty reply sends 255.
     */
    private void postJson(String url, String token, int t) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                "{\"MsgType\":\"Cmd\",\"MsgID\":138,\"user_token\":\""
                        + new String(Base64.decode(mUserToken,Base64.DEFAULT)) + "\",\"user_key\":\""
                        + token + "\",\"device_type\":"
                        + t + ",\"user_name\":\"" + mUserName + "\",\"telephone\":\""+ mUserName + "\"}");
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        okhttp3.Call call = StartApplication.getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.i("Msg", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {

                String deviceInfo = response.body().string();
                if (!TextUtils.isEmpty(deviceInfo)) {
                    try{
                        // This is a plain substring test, so any reply text with "200" anywhere in
                        // it counts.
                        if (deviceInfo.contains("200")) {
                            response.close();
                            mHandler.sendEmptyMessage(252);

                        } else {
                            mHandler.sendEmptyMessage(255);
                        }
                    }catch (Exception e) {
                        Log.i("err", e.getMessage());
                    }

                }
            }
        });
    }

    private void postString(String url, RequestBody formBody) {
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/html;charset:utf-8")
                .url(url)
                .post(formBody)
                .build();

        okhttp3.Call call = StartApplication.getOkHttpClient().newCall(request);

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.i("Msg", "onFailure: " + e.getMessage());
                // A network failure sends 255, the Wi-Fi setup error toast.
                mHandler.sendEmptyMessage(255);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                if (!TextUtils.isEmpty(responseStr)) {
                    try{
                        JSONObject jsonObject = new JSONObject(responseStr);
                        // "t" is the device type and "ret" the token or status: "-1" and "-404" do
                        // nothing, "-2" sends 2 (device already exists), and any other value
                        // continues.
                        int type = jsonObject.getInt("t");
                        String token = jsonObject.getString("ret");
                        if (!token.equals("-1")) {
                            if (token.equals("-2")) {
                               mHandler.sendEmptyMessage(2);
                            } else if (!token.equals("-404")) {
                                // postJson runs on its own, and the local record below is created
                                // whatever its outcome.
                                postJson(mIP, token, type);
                                int nSel = spinnerGroup.getSelectedItemPosition();
                                int gid = 0;
                                ETGroup group = null;
                                boolean isAdd = true;
                                // Linear search over all page items except the last; the first
                                // group whose type matches the selected position wins.
                                for (int i = 0; i < ETPage.getInstance(AddDeviceActivity.this).GetCount() - 1; i++) {
                                    group = (ETGroup) ETPage.getInstance(AddDeviceActivity.this).GetItem(i);
                                    if (group.GetType() == ETGlobal.mGroupTypes[nSel]) {
                                        gid = group.GetID();
                                        isAdd = false;
                                        break;
                                    }
                                }

                                // When no group matched, a new group is inserted, the page is
                                // reloaded, and the item at GetCount() - 2 is taken as the new
                                // group. For example, with 6 items after the reload, item 4 is
                                // used.
                                if (isAdd) {
                                    group = new ETGroup();
                                    group.SetType(ETGlobal.mGroupTypes[nSel]);
                                    group.SetRes(nSel);
                                    group.SetName(spinnerGroup.getSelectedItem().toString());
                                    group.Inster(AddDeviceActivity.this, ETDB.getInstance(AddDeviceActivity.this));
                                    ETPage.getInstance(AddDeviceActivity.this).Load(AddDeviceActivity.this, ETDB.getInstance(AddDeviceActivity.this));
                                    group = (ETGroup) ETPage.getInstance(AddDeviceActivity.this).GetItem(ETPage.getInstance(AddDeviceActivity.this).GetCount() - 2);
                                    gid = group.GetID();
                                }

                                // The casts in the switch below need Builder to return
                                // ETDeviceLight or ETDevicePwmLight for those types; a
                                // ClassCastException would land in the catch below and send 255.
                                ETDevice device = ETDevice.Builder(type);
                                device.SetName(deviceNameEdit.getText().toString());
                                device.SetToken(token);
                                device.setUserToken(mUserToken);
                                device.setImpower(0);
                                device.SetGID(gid);
                                device.SetSt(0);

                                switch (type) {
                                    case ETGlobal.ETDEVICE_TYPE_LIGHT:
                                        ((ETDeviceLight)device).SetType(ETGlobal.ETDEVICE_TYPE_LIGHT);
                                        ((ETDeviceLight)device).SetRes(0);
                                        ((ETDeviceLight)device).SetW(0);
                                        ((ETDeviceLight)device).SetH(0);
                                        ((ETDeviceLight)device).SetM(0);
                                        ((ETDeviceLight)device).SetS(0);
                                        break;
                                    case ETGlobal.ETDEVICE_TYPE_PWM_LIGHT:
                                        ((ETDevicePwmLight)device).SetLd(80);
                                        ((ETDevicePwmLight)device).SetW(0);
                                        ((ETDevicePwmLight)device).SetH(0);
                                        ((ETDevicePwmLight)device).SetM(0);
                                        ((ETDevicePwmLight)device).SetS(0);
                                        break;
                                    default:
                                        break;
                                }
                                // The device is written to the local database before the success
                                // message is sent.
                                device.Inster(AddDeviceActivity.this, ETDB.getInstance(AddDeviceActivity.this));
                                // Waits 2 seconds, then sends 254, which shows the success toast
                                // and closes the screen.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mHandler.sendEmptyMessage(254);
                                    }
                                }, 2000);
                            }
                        }
                    }catch (Exception e) {
                        // JSON parse errors, missing "t" or "ret" keys and database failures all
                        // send 255.
                        mHandler.sendEmptyMessage(255);
                        Log.i("err", "" + e.getMessage());
                    }

                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any menu items.
        return true;
    }
}
