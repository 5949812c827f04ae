/*
 * Runs the first registration step: the user types a name and a verification code and ticks the
 * agreement box. The check button posts the name to sendCode, and the next button checks the
 * fields, then posts the name and code to checkCode. OkHttp callbacks run off the main thread, so
 * each turns the reply's "ret" into a message code for mHandler. On the main thread, mHandler
 * shows a toast or replaces this fragment with FragmentRegStep2, passing the name and code along.
 * The back button, or a broadcast received between onStart and onStop, swaps in FragmentLogin.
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
import android.widget.CheckBox;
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
import et.song.app.yu.op.tools.SaveUtil;
import et.song.app.yu.op.tools.StringUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 注册第一步：用户名、验证码和用户协议，验证码在这里校验
 */
public class FragmentRegStep1 extends Fragment implements IBack {
    @BindView(R.id.backButton)
    Button backButton;
    @BindView(R.id.titleText)
    TextView titleText;
    @BindView(R.id.rightButton)
    Button rightButton;
    @BindView(R.id.userEdit)
    EditText userEdit;
    @BindView(R.id.checkEdit)
    EditText checkEdit;
    @BindView(R.id.checkButton)
    Button checkButton;
    @BindView(R.id.copyrightCheckBox)
    CheckBox copyrightCheckBox;
    @BindView(R.id.xieyiText)
    TextView xieyiText;
    @BindView(R.id.delCheckBox)
    CheckBox delCheckBox;
    @BindView(R.id.nextButton)
    Button nextButton;

    /**
     * Set in onCreateView and released in onDestroyView, so it is valid only while the view
     * exists.
     */
    Unbinder unbinder;
    private RecvReceiver mRecvReceiver;
    /**
     * These start from the arguments and are refreshed from both fields on every click. mHandler
     * later passes them to step 2.
     */
    private String mRegUser = "";
    private String mRegCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments are given they prefill both fields. A missing key gives null, which
        // setText shows as empty text.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mRegUser = bundle.getString("reg_user");
            mRegCode = bundle.getString("reg_code");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reg_step1, container, false);
        unbinder = ButterKnife.bind(this, view);
        titleText.setText(R.string.str_reg_title);
        userEdit.setText(mRegUser);
        checkEdit.setText(mRegCode);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is made on each start and unregistered in onStop, so back broadcasts act
        // only while the fragment is started.
        mRecvReceiver = new RecvReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("et.song.app.adf.action.back");
        getActivity().registerReceiver(mRecvReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // This must pair with the registration in onStart. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mRecvReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This drops the bound view references once the view is gone. Any use of the fields after
        // this point would find them null.
        unbinder.unbind();
    }

    @Override
    public void Back() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, new FragmentLogin());
        transaction.commit();
    }

    @OnClick({R.id.backButton, R.id.rightButton, R.id.checkButton, R.id.nextButton})
    public void onViewClicked(View view) {
        // The key sound plays only when the saved preference isYinXiao is true.
        if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao")) {
            StartApplication.playKeyMusic();
        }

        // Both fields are read before any branch, so each request and the later step-2 arguments
        // use the text as it was at this click. rightButton has no case and does nothing beyond
        // this.
        mRegUser = userEdit.getText().toString();
        mRegCode = checkEdit.getText().toString();
        switch (view.getId()) {
            case R.id.backButton:
                Back();
                break;
            case R.id.checkButton:
                // An empty name sends nothing. Instead the name field takes focus and shows a
                // prompt as its hint.
                if (StringUtil.isEmpty(mRegUser)) {
                    userEdit.requestFocus();
                    userEdit.setHint(R.string.str_hint_user);
                    return;
                }
                // what 1 makes a successful reply show the code-sent toast.
                postString("http://203.0.113.10:8888/sendCode",
                        new FormBody.Builder().add("user", mRegUser).build(), 1);
                break;
            case R.id.nextButton:
                // The checks run in order and the first one that fails returns: name, then code,
                // then agreement. No request goes out until all three pass.
                if (StringUtil.isEmpty(mRegUser)) {
                    userEdit.requestFocus();
                    userEdit.setHint(R.string.str_hint_user);
                    return;
                }
                if (StringUtil.isEmpty(mRegCode)) {
                    checkEdit.requestFocus();
                    checkEdit.setHint(R.string.str_hint_code);
                    return;
                }
                if (!copyrightCheckBox.isChecked()) {
                    Toast.makeText(getActivity(), R.string.str_txt_err_agree, Toast.LENGTH_SHORT).show();
                    return;
                }
                // what 3 opens step 2, but only when the reply's ret does not start with "-".
                postString("http://203.0.113.10:8888/checkCode",
                        new FormBody.Builder().add("user", mRegUser).add("code", mRegCode).build(), 3);
                break;
        }
    }

    /**
     * Sends what on success: 1 the code was sent, 3 the code is right.
     */
    private void postString(String url, RequestBody body, final int what) {
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/html;charset:utf-8")
                .url(url)
                .post(body)
                .build();
        // enqueue runs the callback on an OkHttp worker thread, so UI work goes through mHandler
        // instead of being done here.
        StartApplication.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged. The user sees no toast.
                Log.i("Msg", "onFailure: " + e.getMessage());
            }

            public void onResponse(Call call, Response response) throws IOException {
                // An empty body sends no message at all, so the screen stays as it is.
                String temp = response.body().string();
                if (!TextUtils.isEmpty(temp)) {
                    try {
                        String ret = new JSONObject(temp).getString("ret");
                        // For example, {"ret":"-1"} sends 2 (error toast), while {"ret":"0"} sends
                        // the caller's what (1 or 3). A body without "ret" throws JSONException,
                        // which is caught and logged.
                        mHandler.sendEmptyMessage(ret.startsWith("-") ? 2 : what);
                    } catch (Exception e) {
                        Log.i("err", e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * An inner, non-static receiver, so it can call Back on this fragment.
     */
    public class RecvReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("et.song.app.adf.action.back")) {
                Back();
            }
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds the fragment, normally the main
     * thread, which is where toasts and fragment transactions are allowed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(getActivity(), R.string.str_txt_code_sent, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // Both requests share this case, so a refused sendCode and a wrong code show
                    // the same message.
                    Toast.makeText(getActivity(), R.string.str_txt_err_code, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // The name and code read at click time go to step 2 under the same keys that
                    // onCreate reads.
                    Bundle bundle = new Bundle();
                    bundle.putString("reg_user", mRegUser);
                    bundle.putString("reg_code", mRegCode);
                    FragmentRegStep2 step2 = new FragmentRegStep2();
                    step2.setArguments(bundle);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // replace removes step 1, so it does not stay under step 2.
                    transaction.replace(R.id.fragment_container, step2);
                    transaction.commit();
                    break;
            }
        }
    };
}
