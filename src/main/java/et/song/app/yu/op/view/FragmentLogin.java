/*
 * Runs the login screen. It pre-fills remembered credentials, checks and saves the entered ones,
 * posts the user name with an MD5 digest of the password, and acts on the reply. The register and
 * forgot-password buttons swap in the first step of those flows through show. The reply is parsed
 * on an OkHttp worker thread and reduced to a message code, and mHandler then either shows a toast
 * or opens FragmentGroup. The back broadcast calls Back, which exits through the host activity, so
 * that activity must be a MainActivity.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import et.song.app.yu.op.MainActivity;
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

public class FragmentLogin extends Fragment implements IBack {
    @BindView(R.id.userEdit)
    EditText userEdit;
    @BindView(R.id.passwordEdit)
    EditText passwordEdit;
    @BindView(R.id.registerButton)
    Button registerButton;
    @BindView(R.id.forgetButton)
    Button forgetButton;
    @BindView(R.id.radioButton)
    CheckBox radioButton;
    @BindView(R.id.loginButton)
    Button loginButton;

    Unbinder unbinder;
    private RecvReceiver mRecvReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        unbinder = ButterKnife.bind(this, view);
        // 记住密码时填入上次的用户名和密码
        if (SaveUtil.getInstance(getActivity()).getBoolean("isRemember")) {
            radioButton.setChecked(true);
            userEdit.setText(SaveUtil.getInstance(getActivity()).getString("login_user"));
            passwordEdit.setText(SaveUtil.getInstance(getActivity()).getString("login_pwd"));
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mRecvReceiver = new RecvReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("et.song.app.adf.action.back");
        getActivity().registerReceiver(mRecvReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mRecvReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Leaving the login screen means exiting through MainActivity.exit; the cast throws
     * ClassCastException under any other host activity.
     */
    @Override
    public void Back() {
        ((MainActivity) getActivity()).exit();
    }

    /**
     * Replaces whatever sits in fragment_container. It serves both the button navigation and the
     * switch after a successful login.
     */
    private void show(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    @OnClick({R.id.registerButton, R.id.forgetButton, R.id.loginButton})
    public void onViewClicked(View view) {
        // The key sound plays for every handled button before any checks, so a rejected login
        // still clicks.
        if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao")) {
            StartApplication.playKeyMusic();
        }

        switch (view.getId()) {
            case R.id.registerButton:
                show(new FragmentRegStep1());
                break;
            case R.id.forgetButton:
                show(new FragmentForgetPwdStep1());
                break;
            case R.id.loginButton:
                String user = userEdit.getText().toString();
                String pwd = passwordEdit.getText().toString();
                // An empty field takes focus and gets a hint instead of a request being sent. The
                // user name is checked first, so when both are empty only the user field is
                // flagged.
                if (StringUtil.isEmpty(user)) {
                    userEdit.requestFocus();
                    userEdit.setHint(R.string.str_hint_user);
                    return;
                }
                if (StringUtil.isEmpty(pwd)) {
                    passwordEdit.requestFocus();
                    passwordEdit.setHint(R.string.str_hint_password);
                    return;
                }
                // Preferences are written before the request goes out, so they change even if the
                // login then fails. The password is kept only when remember is checked; otherwise
                // an empty string replaces any earlier one.
                SaveUtil.getInstance(getActivity()).put("isRemember", radioButton.isChecked());
                SaveUtil.getInstance(getActivity()).put("login_user", user);
                SaveUtil.getInstance(getActivity()).put("login_pwd", radioButton.isChecked() ? pwd : "");
                // Only the digest from MD5Util.MD5 goes into the form, not the typed password.
                RequestBody body = new FormBody.Builder()
                        .add("user", user)
                        .add("pwd", MD5Util.MD5(pwd))
                        .build();
                postString("http://203.0.113.10:8888/login", body);
                break;
        }
    }

    private void postString(String url, RequestBody body) {
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/html;charset:utf-8")
                .url(url)
                .post(body)
                .build();
        StartApplication.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; the user sees no message.
                Log.i("Msg", "onFailure: " + e.getMessage());
            }

            public void onResponse(Call call, Response response) throws IOException {
                String temp = response.body().string();
                if (!TextUtils.isEmpty(temp)) {
                    try {
                        JSONObject jo = new JSONObject(temp);
                        String ret = jo.getString("ret");
                        // ret is either a status or a token. "-1" and "-2" become messages 1 and
                        // 2, and "-404" is dropped with no feedback. Any other value, such as a
                        // token string, is saved as user_token together with the user field, and
                        // triggers message 3.
                        if (ret.equals("-1")) {
                            //密码错误
                            mHandler.sendEmptyMessage(1);
                        } else if (ret.equals("-2")) {
                            //用户不存在
                            mHandler.sendEmptyMessage(2);
                        } else if (!ret.equals("-404")) {
                            // This is the token FragmentImpowerUser reads when it is created.
                            SaveUtil.getInstance(getActivity()).put("user_token", ret);
                            SaveUtil.getInstance(getActivity()).put("user_name", jo.getString("user"));
                            mHandler.sendEmptyMessage(3);
                        }
                    } catch (Exception e) {
                        // A reply without ret, or a success without user, throws. The catch only
                        // logs, so the screen stays as it is.
                        Log.i("err", e.getMessage());
                    }
                }
            }
        });
    }

    public class RecvReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("et.song.app.adf.action.back")) {
                Back();
            }
        }
    }

    /**
     * Runs on the thread that constructed the fragment, which lets it show toasts and change
     * fragments. Codes 1 and 2 give error toasts, 3 opens FragmentGroup, and any other code is
     * ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(getActivity(), R.string.str_txt_err_password, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(getActivity(), R.string.str_txt_err_not_exist, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    show(new FragmentGroup());
                    break;
            }
        }
    };
}
