/*
 * Runs a countdown timer screen for one device. Dragging the minute bar sets the ring's range in
 * seconds and, on release, computes a target clock time. Save posts the token, device serial,
 * on/off state and that time to the server. A success stores the length and start time and starts
 * a once-per-second tick on the ring, and onStart uses those stored values to resume a countdown
 * that is still running. OkHttp callbacks run off the UI thread and report through mHandler with
 * code 2 for failure and 255 for success, while a broadcast receiver registered from onStart to
 * onStop navigates back.
 */
package et.song.app.yu.op.view;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import et.song.app.yu.op.widget.view.CircleSeekBar;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class FragmentDaojishi extends Fragment implements IBack {
    private int mGroupID = 0;
    private int mDeviceIndex = 0;
    private int mType = 0;
    private ETGroup mGroup;
    private ETDevice mDevice;
    private RecvReceiver mRecvReceiver;
    private String mUserToken = "";
    /**
     * Created in code and never added to the layout; onStopTrackingTouch only uses it to hold the
     * hour and minute and read them back.
     */
    private TimePicker mTimePicker;
    /**
     * Target hour and minute from the last bar release, sent on save; both stay 0 until the bar
     * has been released once.
     */
    private int mHr = 0;
    private int mMn = 0;

    @BindView(R.id.circleSeekBar)
    CircleSeekBar circleSeekBar;
    @BindView(R.id.buttonSave)
    Button buttonSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserToken = SaveUtil.getInstance(getActivity()).getString("user_token");
        // Arguments must carry group, device and type; the looked-up items are cast directly, so
        // the ids must resolve to an ETGroup and an ETDevice.
        mGroupID = getArguments().getInt("group");
        mDeviceIndex = getArguments().getInt("device");
        mType = getArguments().getInt("type");

        mGroup = (ETGroup) ETPage.getInstance(getActivity()).GetItemByID(mGroupID);
        mDevice = (ETDevice) mGroup.GetItem(mDeviceIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_daojishi, container, false);
        unbinder = ButterKnife.bind(this, v);

        mTimePicker = new TimePicker(getActivity());
        seekbarMinute.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // Any change to the bar stops the running tick and empties the ring, whose range
                // becomes minutes times 60 seconds, e.g. 5 gives 300.
                if (mHandler != null) {
                    mHandler.removeCallbacks(runDjs);
                }
                circleSeekBar.setMaxProgress(seekBar.getProgress() * 60);
                circleSeekBar.setProgress(0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Target time is now plus the chosen minutes, with at most one hour of carry: at
                // 23:50 with 15, 50+15=65>59 so the hour becomes (23+1)%24=0 and the minute
                // 65%60=5, giving 00:05.
                Calendar c = Calendar.getInstance();
                mHr = c.get(Calendar.HOUR_OF_DAY);
                mMn = c.get(Calendar.MINUTE);

                mTimePicker.setCurrentHour(mHr);
                mTimePicker.setCurrentMinute(mMn);
                if (mMn + seekBar.getProgress() > 59) {
                    mTimePicker.setCurrentHour((mHr + 1) % 24);
                }
                mTimePicker.setCurrentMinute((mMn + seekBar.getProgress()) % 60);
                circleSeekBar.setMaxProgress(seekBar.getProgress() * 60);
                // Read back from the picker so the stored pair matches what was set on it.
                mHr = mTimePicker.getCurrentHour();
                mMn = mTimePicker.getCurrentMinute();
            }
        });

        mTimePicker.setIs24HourView(true);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every onStart and unregistered in onStop, so the two calls must stay
        // paired.
        mRecvReceiver = new RecvReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("et.song.app.adf.action.back");
        getActivity().registerReceiver(mRecvReceiver, filter);

        // "daojishi" holds the countdown length in seconds and "baocunshijian" the epoch millis
        // when the last save succeeded.
        int dj_time = SaveUtil.getInstance(getActivity()).getInt("daojishi");
        long save_time = SaveUtil.getInstance(getActivity()).getLong("baocunshijian");
        long current_time = System.currentTimeMillis();
        // A programmatic setProgress can fire onProgressChanged, which resets the ring, so the
        // ring's range and progress are set only after this line.
        seekbarMinute.setProgress(dj_time/60);

        circleSeekBar.setMaxProgress(dj_time);

        // Resumes only while the elapsed time is within the length: with 300 s saved 120000 ms
        // ago, 120000 <= 300000, so the ring starts at 120 and ticks on.
        if ((current_time - save_time) <= (dj_time * 1000)) {
            circleSeekBar.setProgress((int) (current_time - save_time)/1000);
            mHandler.post(runDjs);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the tick together with the receiver; the next onStart rebuilds the ring from the
        // stored start time instead.
        getActivity().unregisterReceiver(mRecvReceiver);
        mHandler.removeCallbacks(runDjs);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Advances the countdown ring by one step per second until it is full
    Runnable runDjs =  new Runnable() {
        public void run() {

            // Reschedules itself only while below the maximum. Each post starts a new chain, so
            // callers remove pending callbacks first to keep the ring at one step per second.
            if (circleSeekBar.getProgress() < circleSeekBar.getMaxProgress()) {
                circleSeekBar.setProgress(circleSeekBar.getProgress()+1);
                mHandler.postDelayed(this,1000);
            }
        }
    };

    /**
     * Created with the fragment and handles results that the network callbacks send from
     * background threads.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment has left its activity, when getActivity()
            // would be null for toasts and SaveUtil.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    int wk = data.getInt("wk");
                    int hr = data.getInt("hr");
                    int mn = data.getInt("mn");
                    break;
                case 2:
                    Toast.makeText(getActivity(), getString(R.string.str_txt_timer_set_fail), Toast.LENGTH_SHORT).show();
                    break;

                case 255:
                    // Stores the length in seconds and the current time so onStart can resume. The
                    // ring's progress is not reset here; it was emptied by the last drag.
                    SaveUtil.getInstance(getActivity()).put("daojishi", seekbarMinute.getProgress() * 60);
                    SaveUtil.getInstance(getActivity()).put("baocunshijian", System.currentTimeMillis());
                    // Removing before posting keeps a second tick chain from doubling the speed.
                    mHandler.removeCallbacks(runDjs);
                    mHandler.post(runDjs);
                    Toast.makeText(getActivity(), getString(R.string.str_txt_timer_set_success), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void Back() {
        // Returns to the device list for the same group by replacing the shared fragment
        // container.
        FragmentDeviceNew fd = new FragmentDeviceNew();
        FragmentManager fm = getActivity().getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        Bundle home_fragment_bundle = new Bundle();
        home_fragment_bundle.putInt("group", mGroupID);
        fd.setArguments(home_fragment_bundle);
        ft.replace(R.id.fragment_container, fd);
        ft.commit();
    }

    public class RecvReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only admits this action; the check guards the call anyway.
            if (intent.getAction().equals("et.song.app.adf.action.back")) {
                Back();
            }
        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView.
        unbinder.unbind();
    }


    /**
     * Needs all of "ret", "wk", "hr" and "mn" in the reply; a missing key throws and is only
     * logged. Any ret other than "-1" or "-404" is passed to the handler as message 1 with the
     * three values.
     */
    private void postTimerString(String url, RequestBody body)
    {
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/html;charset:utf-8")
                .url(url)
                .post(body)
                .build();

        StartApplication.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Msg", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Runs on an OkHttp worker thread, so results only reach the UI through mHandler.
                String s = response.body().string();

                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String ret = jsonObject.getString("ret");
                        int wk = jsonObject.getInt("wk");
                        int hr = jsonObject.getInt("hr");
                        int mn = jsonObject.getInt("mn");

                        if (ret.equals("-1")) {

                        } else if (ret.equals("-404")) {

                        } else {
                            Bundle data = new Bundle();
                            data.putInt("wk", wk);
                            data.putInt("hr", hr);
                            data.putInt("mn", mn);
                            Message message = new Message();
                            message.setData(data);
                            message.what = 1;
                            mHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        Log.i("err", e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Every failure path sends code 2 and any other ret sends 255. An empty body sends nothing, so
     * the user then sees no toast.
     */
    private void postString(String url, RequestBody body)
    {
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/html;charset:utf-8")
                .url(url)
                .post(body)
                .build();

        StartApplication.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Msg", "onFailure: " + e.getMessage());
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String s = response.body().string();

                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // A reply without "ret" throws and falls into the catch, which also
                        // reports failure.
                        String ret = jsonObject.getString("ret");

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

    /**
     * Set by ButterKnife.bind in onCreateView and used to unbind in onDestroyView.
     */
    Unbinder unbinder;
    @BindView(R.id.titleText)
    TextView titleText;
    @BindView(R.id.backButton)
    Button backButton;
    @BindView(R.id.seekbarMinute)
    SeekBar seekbarMinute;

    @BindView(R.id.homepageToggleButton)
    ToggleButton homepageToggleButton;
    @BindView(R.id.myToggleButton)
    ToggleButton myToggleButton;
    @BindView(R.id.base_layout)
    RelativeLayout baseLayout;
    @BindView(R.id.toggleOnOff)
    ToggleButton toggleOnOff;

    @BindView(R.id.addToggleButton)
    ToggleButton addToggleButton;

    @OnClick({R.id.backButton, R.id.addToggleButton, R.id.homepageToggleButton, R.id.myToggleButton, R.id.toggleOnOff, R.id.buttonSave})
    public void onViewClicked(View view) {
        // Plays the key sound only when the "isYinXiao" preference is set.
        if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao")) {
            StartApplication.playKeyMusic();
        }

        // Read before the switch so it is sent as the "st" field when saving.
        int on_off = toggleOnOff.isChecked() ? 1 : 0;

        switch (view.getId()) {

            case R.id.backButton:
                Back();
                break;
            case R.id.buttonSave:

                // Sends "wk" as a fixed 128 and mHr and mMn from the last release, so a save
                // before any release sends 0 and 0.
                postString("http://203.0.113.10:8888/setTimer",
                        new FormBody.Builder().add("token", mUserToken).add("devicesn", mDevice.GetToken()).add("st", "" + on_off)
                                .add("wk", 128 + "").add("hr", mHr + "")
                                .add("mn", mMn + "").add("type", mType + "").build());
                break;
            case R.id.myToggleButton:
                // Unchecks the other bottom tab before switching the container to that tab's
                // fragment.
                homepageToggleButton.setChecked(false);
                FragmentMy fragmentMy = new FragmentMy();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                ft.replace(R.id.fragment_container, fragmentMy);
                ft.commit();
                break;
            case R.id.homepageToggleButton:
                myToggleButton.setChecked(false);
                FragmentGroup fragmentGroup = new FragmentGroup();
                FragmentManager fn = getActivity().getSupportFragmentManager();
                FragmentTransaction ftn = fn.beginTransaction();

                ftn.replace(R.id.fragment_container, fragmentGroup);
                ftn.commit();
                break;
            case R.id.addToggleButton:
                // Opens CaptureActivity with type 0 for the add button.
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
