/*
 * Shows a countdown-timer screen for one device: the user picks a preset of 5 to 30 minutes, and
 * Save turns "now plus that many minutes" into an hour and minute that are posted to a server.
 * onCreate resolves the group and device from the fragment arguments. onStart restores the last
 * saved preset and registers a back-action receiver, which onStop unregisters. Network replies
 * arrive on OkHttp's background thread and are passed as numbered messages to mHandler, which
 * shows a success or failure toast on the thread that created the fragment. The bottom toggles and
 * the back button replace the shared fragment container with other screens.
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
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class FragmentDaojishiNew extends Fragment implements IBack {
    /**
     * Group id, device index and type are read once from the arguments in onCreate; the type is
     * only forwarded to the server as the "type" form field.
     */
    private int mGroupID=0;
    private int mDeviceIndex=0;
    private int mType=0;
    private ETGroup mGroup;
    private ETDevice mDevice;
    /**
     * Session token from the "user_token" preference, sent as the "token" field of every save
     * request.
     */
    private String mUserToken="";
    /**
     * Built in code rather than inflated from the layout; buttonSave uses it only to hold and
     * normalise the computed end hour and minute.
     */
    private TimePicker mTimePicker;
    private RecvReceiver mRecvReceiver;
    @BindView(R.id.backButton)
    Button backButton;
    @BindView(R.id.titleText)
    TextView titleText;
    @BindView(R.id.addToggleButton)
    ToggleButton addToggleButton;
    @BindView(R.id.homepageToggleButton)
    ToggleButton homepageToggleButton;
    @BindView(R.id.myToggleButton)
    ToggleButton myToggleButton;
    @BindView(R.id.buttonSave)
    Button buttonSave;
    Unbinder unbinder;
    @BindView(R.id.oneButton)
    ToggleButton oneButton;
    @BindView(R.id.twoButton)
    ToggleButton twoButton;
    @BindView(R.id.threeButton)
    ToggleButton threeButton;
    @BindView(R.id.fourButton)
    ToggleButton fourButton;
    @BindView(R.id.fiveButton)
    ToggleButton fiveButton;
    @BindView(R.id.sixButton)
    ToggleButton sixButton;

    /**
     * Lets another component close this screen by broadcasting the back action, taking the same
     * path as the on-screen back button.
     */
    public class  RecvReceiver extends  BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter registered in onStart holds only this action, so the check mainly guards
            // against an intent with a different action.
            if (intent.getAction().equals("et.song.app.adf.action.back"))
            {
                Back();
            }
        }}




    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle with "group", "device" and "type"; a missing key reads as
        // 0, so the first group or device would be picked.
        mUserToken=SaveUtil.getInstance(getActivity()).getString("user_token");
        mGroupID=getArguments().getInt("group");
        mDeviceIndex=getArguments().getInt("device");
        mType=getArguments().getInt("type");
        // The group is looked up by id in the ETPage singleton, and the device is then taken by
        // its position inside that group.
        mGroup=(ETGroup) ETPage.getInstance(getActivity()).GetItemByID(mGroupID);
        mDevice=(ETDevice) mGroup.GetItem(mDeviceIndex);

    }

    /**
     * End time of the countdown, filled in by buttonSave and sent as the "hr" and "mn" fields.
     */
    private int mHr=0;
    private int mMn=0;
    /**
     * Selected preset length in minutes; it stays 0 until a preset is restored or tapped, and with
     * 0 the end time sent equals the current time.
     */
    private int mMinutes=0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_daojishi_new,container,false);
        unbinder= ButterKnife.bind(this,view);
        // 24-hour mode keeps getCurrentHour in the 0..23 range used by the end-time arithmetic.
        mTimePicker=new TimePicker(getActivity());
        mTimePicker.setIs24HourView(true);
        return  view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is made on every start, and onStop unregisters it, so the registrations
        // stay paired across repeated start/stop cycles.
        mRecvReceiver=new RecvReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("et.song.app.adf.action.back");
        getActivity().registerReceiver(mRecvReceiver,intentFilter);

        // Restores the preset saved by buttonSave; a stored value other than 5, 10, 15, 20, 25 or
        // 30 checks no button and leaves mMinutes unchanged.
        int daojishi= SaveUtil.getInstance(getActivity()).getInt("daojishi");
        if(daojishi==5){
            oneButton.setChecked(true);
            twoButton.setChecked(false);
            threeButton.setChecked(false);
            fourButton.setChecked(false);
            fiveButton.setChecked(false);
            sixButton.setChecked(false);
            mMinutes=5;
        }else if(daojishi==10){
            oneButton.setChecked(false);
            twoButton.setChecked(true);
            threeButton.setChecked(false);
            fourButton.setChecked(false);
            fiveButton.setChecked(false);
            sixButton.setChecked(false);
            mMinutes=10;
        }else if(daojishi==15){
            oneButton.setChecked(false);
            twoButton.setChecked(false);
            threeButton.setChecked(true);
            fourButton.setChecked(false);
            fiveButton.setChecked(false);
            sixButton.setChecked(false);
            mMinutes=15;
        }else if(daojishi==20){
            oneButton.setChecked(false);
            twoButton.setChecked(false);
            threeButton.setChecked(false);
            fourButton.setChecked(true);
            fiveButton.setChecked(false);
            sixButton.setChecked(false);
            mMinutes=20;
        }else if(daojishi==25){
            oneButton.setChecked(false);
            twoButton.setChecked(false);
            threeButton.setChecked(false);
            fourButton.setChecked(false);
            fiveButton.setChecked(true);
            sixButton.setChecked(false);
            mMinutes=25;
        }else if(daojishi==30){
            oneButton.setChecked(false);
            twoButton.setChecked(false);
            threeButton.setChecked(false);
            fourButton.setChecked(false);
            fiveButton.setChecked(false);
            sixButton.setChecked(true);
            mMinutes=30;
        }

    }
    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onStop() {
        super.onStop();
        // This must follow the onStart registration; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mRecvReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void Back() {

        // Goes back to the device list for the same group; only the group id is passed, so the
        // device selection is not carried back.
        FragmentDeviceNew devicepage=new FragmentDeviceNew();
        FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        Bundle args=new Bundle();
        args.putInt("group",mGroupID);
        devicepage.setArguments(args);
        fragmentTransaction.replace(R.id.fragment_container,devicepage);
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Sends a request whose reply must contain "ret", "wk", "hr" and "mn"; if any key is missing,
     * getString or getInt throws and the reply is only logged.
     */
    private void postTimerString(String url, RequestBody formBody) {
        Request request = new Request.Builder().addHeader("Content-Type", "text/html;charset:utf-8")
                .url(url)
                .post(formBody)
                .build();

        OkHttpClient okHttpClient=StartApplication.getOkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Msg", "onFailure: "+e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String s = response.body().string();
                if(!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String ret = jsonObject.getString("ret");
                        Bundle bundle = new Bundle();
                        int wk=jsonObject.getInt("wk");
                        int hr=jsonObject.getInt("hr");
                        int mn=jsonObject.getInt("mn");

                        // Both -1 and -404 count as errors and post nothing; any other ret sends
                        // the three values to mHandler as message 1.
                        if (!ret.equals("-1") && !ret.equals("-404")) {
                            bundle.putInt("wk",wk);
                            bundle.putInt("hr",hr);
                            bundle.putInt("mn",mn);

                            // A Bundle carries the values because this callback runs off the main
                            // thread and must not touch the fragment directly.
                            Message msg = new Message();
                            msg.setData(bundle);
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Log.i("err",e.getMessage());
                    }
                }
            }
        });


    }

    /**
     * Posts the timer form and reports the outcome through mHandler: message 2 for failure and 255
     * for success.
     */
    private void postString(String url, RequestBody formBody){
        Request request = new Request.Builder().addHeader("Content-Type", "text/html;charset:utf-8")
                .url(url)
                .post(formBody)
                .build();

        OkHttpClient okHttpClient=StartApplication.getOkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Msg", "onFailure: "+e.getMessage());
                // Network errors such as a timeout or no connection end in the same failure toast
                // as a rejected request.
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String s = response.body().string();
                // An empty body posts no message, so the user sees neither the success toast nor
                // the failure toast.
                if(!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String ret = jsonObject.getString("ret");
                        // The ret codes -1, -2 and -404 all map to failure, and any other value,
                        // including unknown codes, is treated as success.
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
                        Log.i("err",e.getMessage());
                        // Unparseable JSON or a missing "ret" key also ends as a failure toast.
                        mHandler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, which
     * moves the toasts off OkHttp's callback thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after the fragment has left its activity; getString and
            // getActivity would then fail, so such messages are dropped.
            if(!isAdded()){
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                // Unpacks the wk, hr and mn values packed by postTimerString.
                case 1:
                    Bundle bundle = msg.getData();
                    int wk = bundle.getInt("wk");
                    int hr = bundle.getInt("hr");
                    int mn = bundle.getInt("mn");
                    break;
                case 2:
                    Toast.makeText(getActivity(),getString(R.string.str_txt_timer_set_fail),Toast.LENGTH_SHORT).show();
                    break;
                case 255:
                    Toast.makeText(getActivity(),getString(R.string.str_txt_timer_set_success),Toast.LENGTH_SHORT).show();
                    break;

            }

        }

    };

    @OnClick({R.id.backButton, R.id.addToggleButton, R.id.homepageToggleButton, R.id.myToggleButton, R.id.buttonSave, R.id.oneButton, R.id.twoButton, R.id.threeButton, R.id.fourButton, R.id.fiveButton, R.id.sixButton})
    public void onViewClicked(View view) {
        // Plays the key-click sound only when the "isYinXiao" preference is true, and does so
        // before any button-specific action.
        if(SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao"))
        {
            StartApplication.playKeyMusic();
        }
        switch (view.getId()) {
            case R.id.backButton:
                Back();
                break;
            case R.id.addToggleButton:
                // Opens CaptureActivity with extra type 0.
                Intent intent=new Intent(getActivity(), CaptureActivity.class);
                intent.putExtra("type",0);
                startActivity(intent);
                break;
            case R.id.homepageToggleButton:
                // The two navigation toggles act as a pair: choosing one unchecks the other, then
                // the container is replaced by that screen.
                myToggleButton.setChecked(false);

                FragmentGroup grouppage=new FragmentGroup();
                FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container,grouppage);
                fragmentTransaction.commit();
                break;
            case R.id.myToggleButton:
                homepageToggleButton.setChecked(false);
                FragmentMy mypage=new FragmentMy();
                FragmentManager fragmentManager1=getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction1=fragmentManager1.beginTransaction();
                fragmentTransaction1.replace(R.id.fragment_container,mypage);
                fragmentTransaction1.commit();
                break;
            case R.id.buttonSave:
                // Countdown end time: current time plus the selected minutes
                Calendar calendar=Calendar.getInstance();
                // Example: at 14:50 with a 15 minute preset, mMn + mMinutes = 65 > 59, so the hour
                // becomes 15 and the minute 65 % 60 = 5, giving 15:05.
                mHr  = calendar.get(Calendar.HOUR_OF_DAY);
                mMn  = calendar.get(Calendar.MINUTE);
                mTimePicker.setCurrentHour(mHr);
                mTimePicker.setCurrentMinute(mMn);
                // Presets are at most 30 minutes, so one hour carry is enough; the % 24 turns
                // 23:50 plus 15 into 00:05.
                if(mMn+mMinutes>59){
                    mTimePicker.setCurrentHour((mHr+1)%24);
                }
                mTimePicker.setCurrentMinute((mMn+mMinutes)%60);
                // The values are read back from the picker so that the form sends exactly what was
                // stored in it.
                mHr = mTimePicker.getCurrentHour();
                mMn = mTimePicker.getCurrentMinute();
                // Saving the preset here is what lets onStart check the same button the next time
                // the screen opens.
                SaveUtil.getInstance(getActivity()).put("daojishi",mMinutes);
                String url="http://203.0.113.10:8888/setTimer";
                // "st" and "wk" are always sent as the fixed values 0 and 128; only hr, mn and
                // type vary between saves.
                RequestBody formBody = new FormBody.Builder()
                        .add("token", mUserToken)
                        .add("devicesn",mDevice.GetToken())
                        .add("st",0+"")
                        .add("wk", 128+"")
                        .add("hr", mHr+"")
                        .add("mn", mMn+"")
                        .add("type",mType+"").build();

                postString(url,formBody);

                break;
            case R.id.oneButton:
                // A ToggleButton flips its own state on click, so each preset case rechecks the
                // tapped button and unchecks the other five, keeping one selected even on a
                // repeated tap.
                oneButton.setChecked(true);
                twoButton.setChecked(false);
                threeButton.setChecked(false);
                fourButton.setChecked(false);
                fiveButton.setChecked(false);
                sixButton.setChecked(false);
                mMinutes=5;
                break;
            case R.id.twoButton:
                oneButton.setChecked(false);
                twoButton.setChecked(true);
                threeButton.setChecked(false);
                fourButton.setChecked(false);
                fiveButton.setChecked(false);
                sixButton.setChecked(false);
                mMinutes=10;
                break;
            case R.id.threeButton:
                oneButton.setChecked(false);
                twoButton.setChecked(false);
                threeButton.setChecked(true);
                fourButton.setChecked(false);
                fiveButton.setChecked(false);
                sixButton.setChecked(false);
                mMinutes=15;
                break;
            case R.id.fourButton:
                oneButton.setChecked(false);
                twoButton.setChecked(false);
                threeButton.setChecked(false);
                fourButton.setChecked(true);
                fiveButton.setChecked(false);
                sixButton.setChecked(false);
                mMinutes=20;
                break;
            case R.id.fiveButton:
                oneButton.setChecked(false);
                twoButton.setChecked(false);
                threeButton.setChecked(false);
                fourButton.setChecked(false);
                fiveButton.setChecked(true);
                sixButton.setChecked(false);
                mMinutes=25;
                break;
            case R.id.sixButton:
                oneButton.setChecked(false);
                twoButton.setChecked(false);
                threeButton.setChecked(false);
                fourButton.setChecked(false);
                fiveButton.setChecked(false);
                sixButton.setChecked(true);
                mMinutes=30;
                break;
        }
    }
}
