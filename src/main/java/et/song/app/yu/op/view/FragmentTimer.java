/*
 * Shows the on and off timers for one device and uploads each change. onCreate reads the saved
 * user token and finds the group and device through ETPage using the ids in the arguments.
 * onCreateView makes both TimerViews load with the same token, device token and type. It also
 * installs callbacks that post setTimer with st "1" for onTimer and "0" for offTimer. Replies come
 * back on OkHttp's thread and become message 255 for success or 2 for failure, each shown as a
 * toast by mHandler. The back button, the back broadcast and the two navigation toggles each
 * replace this fragment in fragment_container.
 */
package et.song.app.yu.op.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import et.song.app.yu.op.R;
import et.song.app.yu.op.application.StartApplication;
import et.song.app.yu.op.etclass.ETDevice;
import et.song.app.yu.op.etclass.ETGroup;
import et.song.app.yu.op.etclass.ETPage;
import et.song.app.yu.op.tag.IBack;
import et.song.app.yu.op.tools.SaveUtil;
import et.song.app.yu.op.widget.view.TimerView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 页面说明：定时类
 */


public class FragmentTimer extends Fragment implements IBack {
    @BindView(R.id.titleText)
    TextView titleText;
    @BindView(R.id.buttonSave)
    Button buttonSave;
    @BindView(R.id.onTimer)
    TimerView onTimer;
    @BindView(R.id.offTimer)
    TimerView offTimer;
    @BindView(R.id.backButton)
    Button backButton;
    @BindView(R.id.homepageToggleButton)
    ToggleButton homepageToggleButton;
    @BindView(R.id.addToggleButton)
    ToggleButton addToggleButton;
    @BindView(R.id.myToggleButton)
    ToggleButton myToggleButton;

    Unbinder unbinder;
    private RecvReceiver mRecvReceiver;
    /**
     * Read from the "group" argument and passed back on Back, so FragmentDeviceNew opens on the
     * same group.
     */
    private int mGroupID = 0;
    private int mDeviceIndex = 0;
    private ETGroup mGroup;
    private ETDevice mDevice;
    /**
     * Sent unchanged with every load and every setTimer request.
     */
    private int mType = 0;
    private String mUserToken = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserToken = SaveUtil.getInstance(getActivity()).getString("user_token");
        // Arguments are required here: a null bundle throws, while an absent key reads as 0.
        mGroupID = getArguments().getInt("group");
        mDeviceIndex = getArguments().getInt("device");
        mType = getArguments().getInt("type");
        // The casts assume the item with this id is an ETGroup and that the entry at the device
        // index is an ETDevice.
        mGroup = (ETGroup) ETPage.getInstance(getActivity()).GetItemByID(mGroupID);
        mDevice = (ETDevice) mGroup.GetItem(mDeviceIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timer, container, false);
        unbinder = ButterKnife.bind(this, view);
        //读取定时列表，并在两个timerview中显示
        onTimer.Get(mUserToken, mDevice.GetToken(), mType);
        offTimer.Get(mUserToken, mDevice.GetToken(), mType);
        // st is fixed at "1" here whatever st argument arrives; for example, week 3, hour 7,
        // minute 30 sends wk=3, hr=7, mn=30, st=1.
        onTimer.Set(new TimerView.OnTimer() {
            @Override
            public void onChange(int st, int week, int hour, int minute) {
                //上传定时信息
                FormBody body = new FormBody.Builder()
                        .add("token", mUserToken)
                        .add("devicesn", mDevice.GetToken())
                        .add("st", "1")
                        .add("wk", week + "")
                        .add("hr", hour + "")
                        .add("mn", minute + "")
                        .add("type", mType + "")
                        .build();
                postString("http://203.0.113.10:8888/setTimer", body);
            }

        });
        // Same request as the on timer except st is "0", which is the only field that tells the
        // server the two timers apart.
        offTimer.Set(new TimerView.OnTimer() {
            @Override
            public void onChange(int st, int week, int hour, int minute) {
                //上传定时信息
                FormBody body = new FormBody.Builder()
                        .add("token", mUserToken)
                        .add("devicesn", mDevice.GetToken())
                        .add("st", "0")
                        .add("wk", week + "")
                        .add("hr", hour + "")
                        .add("mn", minute + "")
                        .add("type", mType + "")
                        .build();
                postString("http://203.0.113.10:8888/setTimer", body);
            }

        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh receiver per onStart, unregistered in onStop, keeps the back broadcast active
        // only while the fragment is started.
        mRecvReceiver = new RecvReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("et.song.app.adf.action.back");
        getActivity().registerReceiver(mRecvReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mRecvReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void Back() {
        // Only the group id is passed on; the device index and type are not carried back.
        FragmentDeviceNew deviceFragment = new FragmentDeviceNew();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("group", mGroupID);
        deviceFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.fragment_container, deviceFragment);
        fragmentTransaction.commit();
    }

    private void postString(String url, RequestBody body) {
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/html;charset:utf-8")
                .url(url)
                .post(body)
                .build();
        // These callbacks run on an OkHttp worker thread, so they only post message codes for
        // mHandler to turn into toasts.
        StartApplication.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            public void onFailure(Call call, IOException e) {
                Log.i("Msg", "onFailure: " + e.getMessage());
                mHandler.sendEmptyMessage(2);
            }

            public void onResponse(Call call, Response response) throws IOException {
                //5.处理返回步骤
                String temp = response.body().string();
                // An empty body posts no message, so neither toast appears.
                if (!TextUtils.isEmpty(temp)) {
                    try {
                        JSONObject jo = new JSONObject(temp);
                        // "-1", "-2" and "-404" all post 2, and any other ret posts 255; a parse
                        // error or a missing "ret" also posts 2. Unlike registration, the ret
                        // value is not stored.
                        String ret = jo.getString("ret");
                        if (ret.equals("-1")) {
                            mHandler.sendEmptyMessage(2);
                        } else if (ret.equals("-2")) {
                            mHandler.sendEmptyMessage(2);
                        } else if (ret.equals("-404")) {
                            mHandler.sendEmptyMessage(2);
                        } else {
                            mHandler.sendEmptyMessage(255);
                        }
                    } catch (Exception e) {
                        Log.i("err", e.getMessage());
                        mHandler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }

    // onTimer and offTimer are further clickable views of the layout without own handling
    @OnClick({R.id.backButton, R.id.buttonSave, R.id.onTimer, R.id.offTimer, R.id.addToggleButton,
            R.id.homepageToggleButton, R.id.myToggleButton})
    public void onViewClicked(View view) {
        if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao")) {
            StartApplication.playKeyMusic();
        }

        switch (view.getId()) {
            case R.id.backButton:
                this.Back();
                break;
            case R.id.buttonSave:
                // Save hands off to both views, the on timer first and then the off timer.
                onTimer.OnClick();
                offTimer.OnClick();
                break;
            case R.id.addToggleButton:
                //扫描二维码
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // CaptureActivity gets type 0 as its "type" extra.
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.myToggleButton:
                FragmentTransaction fragmentTransaction;
                // Each navigation toggle unchecks the other before swapping in its own fragment
                // with a plain commit.
                homepageToggleButton.setChecked(false);
                FragmentMy fragmentMy = new FragmentMy();
                fragmentTransaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragmentMy);
                fragmentTransaction.commit();
                break;
            case R.id.homepageToggleButton:
                myToggleButton.setChecked(false);
                FragmentGroup fragmentHome = new FragmentGroup();
                FragmentTransaction fragmentTransaction1 = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction1.replace(R.id.fragment_container, fragmentHome);
                fragmentTransaction1.commit();
                break;
            default:
                break;
        }
    }

    public class RecvReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("et.song.app.adf.action.back")) {
                Back();
            }
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Results that arrive after the fragment has left its activity are dropped, because
            // getActivity and getString need an attached fragment.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 255:
                    //定时设置成功
                    Toast.makeText(getActivity(), getString(R.string.str_txt_timer_set_success), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    //定时设置失败
                    Toast.makeText(getActivity(), getString(R.string.str_txt_timer_set_fail), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

}
