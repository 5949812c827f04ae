/*
 * Second registration step: takes the user name and code handed over from step one, asks for the
 * password twice and posts a registration request. onViewClicked checks the two entries, then
 * postString sends the user name, an MD5 hash of the password, the location held in
 * StartApplication and a device-info string. The OkHttp callback runs off the main thread, so it
 * only parses the JSON reply, saves the token and name on success, and posts a code to mHandler.
 * Code 1 means failure and 2 means the user exists; for either, mHandler shows a toast. Code 3
 * means success, and mHandler switches to FragmentGroup. Back, reached from the back button or a
 * broadcast received between onStart and onStop, returns to FragmentRegStep1 with the same
 * arguments.
 */
package et.song.app.yu.op.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import et.song.app.yu.op.R;
import et.song.app.yu.op.application.StartApplication;
import et.song.app.yu.op.tag.IBack;
import et.song.app.yu.op.tools.MD5Util;
import et.song.app.yu.op.tools.SaveUtil;
import et.song.app.yu.op.tools.StringUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class FragmentRegStep2 extends Fragment implements IBack {
    @BindView(R.id.backButton)
    Button backButton;
    @BindView(R.id.titleText)
    TextView titleText;
    @BindView(R.id.passwordEdit)
    EditText passwordEdit;
    @BindView(R.id.passwordAgainEdit)
    EditText passwordAgainEdit;
    @BindView(R.id.finishButton)
    Button finishButton;

    /**
     * Set in onCreateView and released in onDestroyView, so the bound views are only valid between
     * those two calls.
     */
    Unbinder unbinder;
    /**
     * A new instance is made in each onStart and unregistered in onStop, so the back broadcast is
     * only heard while the fragment is started.
     */
    private RecvReceiver mRecvReceiver;
    /**
     * Stays empty until the finish button passes all three password checks.
     */
    private String mRegPwd = "";
    private String mRegUser = "";
    private String mRegCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, user and code stay empty strings; with arguments that lack a key,
        // getString returns null instead.
        if (bundle != null) {
            mRegUser = bundle.getString("reg_user");
            mRegCode = bundle.getString("reg_code");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reg_step2, container, false);
        unbinder = ButterKnife.bind(this, view);
        titleText.setText(R.string.str_reg_title);

        passwordEdit.requestFocus();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mRecvReceiver = new RecvReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("et.song.app.adf.action.back");
        // The receiver is registered on the activity, so the unregister call in onStop must run
        // for every onStart to keep the registrations paired.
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
    public void Back() {
        // Builds a new step one with the same user and code arguments this step received, then
        // swaps it into fragment_container.
        Bundle bundle = new Bundle();
        bundle.putString("reg_user", mRegUser);
        bundle.putString("reg_code", mRegCode);
        FragmentRegStep1 step1 = new FragmentRegStep1();
        step1.setArguments(bundle);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, step1);
        transaction.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.backButton, R.id.finishButton})
    public void onViewClicked(View view) {
        // The key sound plays only when the "isYinXiao" preference is true, and it plays before
        // any button action.
        if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao")) {
            StartApplication.playKeyMusic();
        }

        switch (view.getId()) {
            case R.id.backButton: {
                Back();

                break;
            }

            case R.id.finishButton:
                // Checks run in order: first field empty, second field empty, then the two differ.
                // Each failure returns early and leaves focus and a hint on the field to correct;
                // for example, "abc" then "abd" clears the second field and shows the not-equal
                // hint.
                String pwd = passwordEdit.getText().toString();
                String pwdAgain = passwordAgainEdit.getText().toString();
                if (StringUtil.isEmpty(pwd)) {
                    passwordEdit.requestFocus();
                    passwordEdit.setHint(R.string.str_hint_password);
                    return;
                }
                if (StringUtil.isEmpty(pwdAgain)) {
                    passwordAgainEdit.requestFocus();
                    passwordAgainEdit.setHint(R.string.str_hint_password_again);
                    return;
                }
                if (!pwd.equals(pwdAgain)) {
                    passwordAgainEdit.setText("");
                    passwordAgainEdit.requestFocus();
                    passwordAgainEdit.setHint(R.string.str_hint_password_not_equ);
                    return;
                }
                // The hashed password, the lat and lon turned into text with String.valueOf, and
                // the phone info (which may be an empty string) form the request body.
                mRegPwd = pwd;
                //1.获取传过来的数据：用户名密码、地理位置、手机信息、上传保存
                RequestBody body = new FormBody.Builder()
                        .add("user", mRegUser)
                        .add("pwd", MD5Util.MD5(mRegPwd))
                        .add("lat", String.valueOf(StartApplication.mLat))
                        .add("lon", String.valueOf(StartApplication.mLon))
                        .add("phone_info", getPhoneInfo())
                        .build();
                // The call is asynchronous: the click returns at once, and the outcome arrives
                // later through mHandler.
                postString("http://203.0.113.10:8888/regUser", body);
                break;
        }

    }

    /**
     * 获得手机相关信息
     *
     * @return 品牌#型号#系统版本#IMEI#SIM序列号#手机号码，无权限时为空串
     */
    private String getPhoneInfo() {
        // Stays empty if reading the telephony fields throws SecurityException, so the upload then
        // sends an empty phone_info.
        String temp = "";
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Fields are joined with "#" as brand#model#release#deviceId#simSerial#line1Number; a
            // null value from TelephonyManager is appended as the text "null".
            StringBuilder sb = new StringBuilder();
            //获取手机型号
            sb.append(Build.BRAND).append("#")
                    .append(Build.MODEL).append("#")
                    //获取系统版本
                    .append(Build.VERSION.RELEASE).append("#")
                    //获取手机IMEI
                    .append(tm.getDeviceId()).append("#")
                    //获取手机SIM序列号
                    .append(tm.getSimSerialNumber()).append("#")
                    //获取手机号码
                    .append(tm.getLine1Number());
            temp = sb.toString();
        } catch (SecurityException e) {
            Log.d("err", e.getMessage());
        }
        return temp;
    }

    private void postString(String url, RequestBody body) {
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/html;charset:utf-8")
                .url(url)
                .post(body)
                .build();
        // enqueue runs these callbacks on an OkHttp worker thread, which is why results go through
        // mHandler instead of touching views here.
        StartApplication.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            public void onFailure(Call call, IOException e) {
                Log.i("Msg", "onFailure: " + e.getMessage());
                mHandler.sendEmptyMessage(1);
            }

            public void onResponse(Call call, Response response) throws IOException {
                //5.处理返回步骤
                String temp = response.body().string();
                // An empty reply body posts no message, so the user sees no toast at all.
                if (!TextUtils.isEmpty(temp)) {
                    try {
                        JSONObject jo = new JSONObject(temp);
                        // ret holds an error code or, on success, the token: "-1" and "-404" post
                        // 1, "-2" posts 2, and any other value is stored as user_token with the
                        // "user" field as user_name. A missing "ret" or "user" key throws and is
                        // caught below, posting 1.
                        String ret = jo.getString("ret");
                        String user = "";//用户昵称或用户名
                        if (ret.equals("-1")) {
                            //失败
                            mHandler.sendEmptyMessage(1);
                        } else if (ret.equals("-2")) {
                            //有用户存在
                            mHandler.sendEmptyMessage(2);
                        } else if (ret.equals("-404")) {
                            //失败
                            mHandler.sendEmptyMessage(1);
                        } else {
                            //注册成功
                            user = jo.getString("user");
                            SaveUtil.getInstance(getActivity()).put("user_token", ret);
                            SaveUtil.getInstance(getActivity()).put("user_name", user);
                            mHandler.sendEmptyMessage(3);
                        }
                    } catch (Exception e) {
                        Log.i("err", e.getMessage());
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }
        });
    }

    public class RecvReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only this action, so the check here is a second guard on the same
            // string.
            if (action.equals("et.song.app.adf.action.back")) {
                Back();
            }
        }
    }

    /**
     * The no-argument Handler uses the Looper of the thread that creates the fragment, so messages
     * sent from the network thread are handled there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            FragmentGroup groupFragment;
            FragmentTransaction fragmentTransaction;
            // Replies that arrive after the fragment has left its activity are dropped, since
            // getActivity would no longer give a usable context.
            if (!isAdded()) {
                return;
            }

            switch (msg.what) {
                case 1:
                    //注册失败
                    Toast.makeText(getActivity(), R.string.str_txt_err_reg, Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    //有用户存在
                    Toast.makeText(getActivity(), R.string.str_txt_err_exist, Toast.LENGTH_SHORT).show();
                    break;

                case 3:
                    //注册成功
                    groupFragment = new FragmentGroup();
                    fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, groupFragment);
                    // commitAllowingStateLoss lets the switch happen even after the activity has
                    // saved its state, where commit would throw.
                    fragmentTransaction.commitAllowingStateLoss();
                    break;
            }
        }
    };

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }
}
