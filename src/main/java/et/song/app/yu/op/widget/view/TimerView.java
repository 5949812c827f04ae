/*
 * A compound timer editor made of a time picker, seven day toggles and an on/off toggle. Listeners
 * keep the chosen hour and minute and a bitmask of the toggles in fields. The save button passes
 * them to an OnTimer callback, so Set must be called before any save. Get posts a form to a
 * server; the OkHttp callback parses the JSON reply on a worker thread and passes it through
 * mHandler, which sets the picker and toggles on the handler's thread.
 */
package et.song.app.yu.op.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import et.song.app.yu.op.R;
import et.song.app.yu.op.application.StartApplication;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class TimerView extends LinearLayout {
    public interface OnTimer{
        /**
         * onoff is 1 or 0 from mIsOn, week is the toggle bitmask, and hour and minute come from
         * the picker.
         */
        void onChange(int onoff, int week,int hour,int minutes);
    }

    private TextView mOnoffTextView;
    private TimePicker mTimePicker;
    private Button mSaveButton;
    private ToggleButton mOnoffButton;
    private ToggleButton mOneButton;
    private ToggleButton mTwoButton;
    private ToggleButton mThreeButton;
    private ToggleButton mFourButton;
    private ToggleButton mFiveButton;
    private ToggleButton mSixButton;
    private ToggleButton mSevenButton;

    private OnTimer mOnTimer = null;

    /**
     * Bits 0x01 to 0x40 of mWk follow the toggles one to seven, and 0x80 follows the on/off
     * toggle; mHr and mMn start at the current time.
     */
    private int mSt = 0,mWk = 0,mHr = 0,mMn = 0;
    /**
     * Set once from the isOn attribute; it picks the endpoint in Get and the onoff value sent on
     * save.
     */
    private boolean mIsOn = false;

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_timer, this,true);
        Calendar calendar = Calendar.getInstance();
        mHr = calendar.get(Calendar.HOUR_OF_DAY);
        mMn = calendar.get(Calendar.MINUTE);
        mOnoffTextView = layout.findViewById(R.id.onoffTextView);
        mTimePicker = layout.findViewById(R.id.timePicker);
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                mHr = hourOfDay;
                mMn = minute;
            }
        });
        mSaveButton = layout.findViewById(R.id.saveButton);
        mSaveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The onoff value sent comes from mIsOn, not from the on/off toggle, whose state
                // travels in bit 0x80 of mWk.
                if(mIsOn){
                    mSt = 1;
                }else{
                    mSt = 0;
                }
                mOnTimer.onChange(mSt, mWk, mHr, mMn);
            }
        });
        mOnoffButton = layout.findViewById(R.id.onoffButton);
        mOnoffButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    // With toggles one and three and this one checked, mWk is 0x01 | 0x04 | 0x80 =
                    // 0x85.
                    mWk = mWk | 0x80;
                }else{
                    mWk = mWk & (~0x80);
                }
            }
        });
        mOneButton = layout.findViewById(R.id.oneButton);
        mOneButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    mWk = mWk | 0x01;
                }else{
                    mWk = mWk & (~0x01);
                }
            }
        });
        mTwoButton = layout.findViewById(R.id.twoButton);
        mTwoButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    mWk = mWk | 0x02;
                }else{
                    mWk = mWk & (~0x02);
                }
            }
        });
        mThreeButton = layout.findViewById(R.id.threeButton);
        mThreeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    mWk = mWk | 0x04;
                }else{
                    mWk = mWk & (~0x04);
                }
            }
        });
        mFourButton = layout.findViewById(R.id.fourButton);
        mFourButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    mWk = mWk | 0x08;
                }else{
                    mWk = mWk & (~0x08);
                }
            }
        });
        mFiveButton = layout.findViewById(R.id.fiveButton);
        mFiveButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    mWk = mWk | 0x10;
                }else{
                    mWk = mWk & (~0x10);
                }
            }
        });
        mSixButton = layout.findViewById(R.id.sixButton);
        mSixButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    mWk = mWk | 0x20;
                }else{
                    mWk = mWk & (~0x20);
                }
            }
        });
        mSevenButton = layout.findViewById(R.id.sevenButton);
        mSevenButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    mWk = mWk | 0x40;
                }else{
                    mWk = mWk & (~0x40);
                }
            }
        });
        // Attributes are read after the listeners are attached: title text, 24-hour display
        // (default true) and mIsOn (default false).
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TimerView);
        if(attributes !=null){
            mOnoffTextView.setText(attributes.getString(R.styleable.TimerView_timerTitle));
            mTimePicker.setIs24HourView(attributes.getBoolean(R.styleable.TimerView_is24Hour, true));
            mIsOn = attributes.getBoolean(R.styleable.TimerView_isOn, false);
            attributes.recycle();
        }
    }

    public void Set(OnTimer onTimer){
        this.mOnTimer = onTimer;
    }

    /**
     * Sends token, devicesn and type as form fields, with type turned into a decimal string. The
     * reply arrives later, on OkHttp's callback thread.
     */
    public void Get(String token,String deviceToken, int type){
        RequestBody requestBody = new FormBody.Builder()
                .add("token",token)
                .add("devicesn",deviceToken)
                .add("type", ""+type)
                .build();
        if(mIsOn) {
            postString("http://203.0.113.10:8888/getTimerOn",requestBody);
        }else{
            postString("http://203.0.113.10:8888/getTimerOff",requestBody);
        }


    }

    /**
     * Created with no Looper argument, so it handles messages on the thread that built this view.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // 0xFF is the code onResponse gives the message it sends.
            if (msg.what == 0xFF) {
                Bundle data = msg.getData();
                int wk = data.getInt("wk");
                int hr = data.getInt("hr");
                int mn = data.getInt("mn");
                mTimePicker.setCurrentHour(hr);
                mTimePicker.setCurrentMinute(mn);
                // Each setChecked that changes a toggle runs that toggle's listener, so mWk is
                // rebuilt bit by bit to match wk; wk 0x85 checks one, three and on/off and clears
                // the rest.
                if(( wk & 0x01 ) == 0x01) mOneButton.setChecked(true);
                else mOneButton.setChecked(false);

                if(( wk & 0x02 ) == 0x02) mTwoButton.setChecked(true);
                else mTwoButton.setChecked(false);

                if(( wk & 0x04 ) == 0x04) mThreeButton.setChecked(true);
                else mThreeButton.setChecked(false);

                if(( wk & 0x08 ) == 0x08) mFourButton.setChecked(true);
                else mFourButton.setChecked(false);

                if(( wk & 0x10 ) == 0x10) mFiveButton.setChecked(true);
                else mFiveButton.setChecked(false);

                if(( wk & 0x20 ) == 0x20) mSixButton.setChecked(true);
                else mSixButton.setChecked(false);

                if(( wk & 0x40 ) == 0x40) mSevenButton.setChecked(true);
                else mSevenButton.setChecked(false);

                if(( wk & 0x80 ) == 0x80) mOnoffButton.setChecked(true);
                else mOnoffButton.setChecked(false);
            }
        }
    };

    private void postString(String url, RequestBody requestBody) {
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/html;charset:utf-8")
                .url(url)
                .post(requestBody)
                .build();

        // enqueue returns at once; the callbacks run off the main thread, which is why results go
        // through mHandler.
        StartApplication.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the error is only logged and the views keep their values.
                Log.i("Msg", "onFailure: "+e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The whole body is read into a string.
                String result = response.body().string();

                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // If any of ret, wk, hr or mn is missing, the catch below logs the error
                        // and nothing is applied.
                        String ret = jsonObject.getString("ret");
                        int wk = jsonObject.getInt("wk");
                        int hr = jsonObject.getInt("hr");
                        int mn = jsonObject.getInt("mn");
                        // Replies whose ret is "-1" or "-404" are ignored.
                        if (!ret.equals("-1")
                                    && !ret.equals("-404")) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("wk", wk);
                            bundle.putInt("hr", hr);
                            bundle.putInt("mn", mn);
                            Message msg = new Message();
                            msg.setData(bundle);
                            msg.what = 0xFF;
                            mHandler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        Log.i("err",e.getMessage());
                    }

                }

            }
        });
    }

    /**
     * Runs the save button's click handler, so the callback gets the same values as a user click.
     */
    public void OnClick(){
        mSaveButton.callOnClick();
    }
}
