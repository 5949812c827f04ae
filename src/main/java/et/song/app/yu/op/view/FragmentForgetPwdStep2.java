/*
 * Second step of a password reset: it collects a new password twice, checks both entries, and
 * posts the user name with the password (passed through MD5Util.MD5) to a remote endpoint. The
 * user name and code arrive as arguments from step 1 and are handed back to it when the user goes
 * back, either by the back button or by a back broadcast received while the fragment is started.
 * The network reply comes on an OkHttp thread and is forwarded as a message code to mHandler. Code
 * 2 shows a not-exist toast; code 3 comes after the token and user name are saved and replaces the
 * container with FragmentGroup.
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
import androidx.fragment.app.FragmentManager;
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

public class FragmentForgetPwdStep2 extends Fragment implements IBack {
	private RecvReceiver mRecvReceiver;

	/**
	 * Set from the arguments in onCreate and written back into step 1's arguments in Back(), so
	 * the entered values survive the round trip.
	 */
	private String mRegUser = "";
	private String mRegPwd = "";
	private String mRegCode = "";
	Unbinder unbinder;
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
	 * Created with the fragment and used to carry results from the OkHttp callback thread back to
	 * the thread that owns this handler, where views and fragment transactions may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply can arrive after the fragment has left its activity, when getActivity()
			// would be null, so the message is dropped.
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
			case 2:
				Toast.makeText(getActivity(), R.string.str_txt_err_not_exist, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				FragmentGroup fGroup = new FragmentGroup();
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.fragment_container, fGroup);
				// The message may land after the activity has saved its state, when a plain commit
				// would throw IllegalStateException; this variant lets the replace go through
				// anyway.
				ft.commitAllowingStateLoss();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = this.getArguments();
		if (b != null) {
			// Bundle.getString returns null for a missing key, so arguments without these keys
			// leave the fields null rather than at their empty defaults.
			mRegUser = b.getString("reg_user");
			mRegCode = b.getString("reg_code");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_forget_password_step2,
				container, false);
		unbinder = ButterKnife.bind(this,v);
		titleText.setText(R.string.str_forget_pwd_title);
		passwordEdit.requestFocus();
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A fresh receiver is made on each start and paired with the unregister in onStop, so back
		// broadcasts are handled only while the fragment is started.
		mRecvReceiver = new RecvReceiver();

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("et.song.app.adf.action.back");
		getActivity().registerReceiver(mRecvReceiver, iFilter);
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
		// Passes user and code back so step 1 can show what was entered earlier instead of
		// starting empty.
		Bundle b = new Bundle();
		b.putString("reg_user", mRegUser);
		b.putString("reg_code", mRegCode);
		
		Fragment fmg = new FragmentForgetPwdStep1();
		fmg.setArguments(b);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_container, fmg);
		ft.commit();
	}

	public class RecvReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("et.song.app.adf.action.back")) {
				Back();
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the bound view fields; the binding throws IllegalStateException if unbind runs a
		// second time.
		unbinder.unbind();
	}


	@OnClick({R.id.backButton, R.id.finishButton})
	public void onViewClicked(View view) {
		if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao")) {
			StartApplication.playKeyMusic();
		}
		switch (view.getId()) {
			case R.id.backButton:
				Back();
				break;
			case R.id.finishButton:
				final String regPwd = passwordEdit.getText().toString();
				String regPwdAgain = passwordAgainEdit.getText().toString();
				// Checks stop at the first failure: empty first field, then empty confirmation,
				// then a mismatch, and each one moves focus and swaps the hint. For example, "abc"
				// and "abd" pass both empty checks, so the confirmation is cleared and shows the
				// not-equal hint.
				if (StringUtil.isEmpty(regPwd)) {
					passwordEdit.requestFocus();
					passwordEdit.setHint(R.string.str_hint_password);
					return;
				}
				if (StringUtil.isEmpty(regPwdAgain)) {
					passwordAgainEdit.requestFocus();
					passwordAgainEdit.setHint(R.string.str_hint_password_again);
					return;
				}
				if (!regPwd.equals(regPwdAgain)) {
					passwordAgainEdit.setText("");
					passwordAgainEdit.requestFocus();
					passwordAgainEdit.setHint(R.string.str_hint_password_not_equ);
					return;
				}

				// Reached only once both entries are non-empty and equal.
				mRegPwd = regPwd;
				RequestBody bodyParams
						= new FormBody.Builder()
						.add("user", mRegUser)
						.add("pwd", MD5Util.MD5(mRegPwd))
						.build();
				postString("http://203.0.113.10:8888/forgetPwd", bodyParams);
				break;
		}

    }

    private String getPhoneInfo() {
        String info = "";
        TelephonyManager tm = (TelephonyManager) this.getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        try{
            info = android.os.Build.BRAND
                    + "#" + android.os.Build.MODEL
                    + "#" + android.os.Build.VERSION.RELEASE
                    + "#" + tm.getDeviceId()
                    + "#" + tm.getSimSerialNumber()
                    + "#" + tm.getLine1Number();
        }catch (SecurityException err){
            Log.d("err",err.getMessage());
        }
        return info;
    }

    private void postString(String url,RequestBody bodyParams){
        Request request = new Request.Builder().
                addHeader("Content-Type","text/html;charset:utf-8").
                url(url)
                .post(bodyParams)
                .build();
        // enqueue returns at once, and the callbacks run later on an OkHttp worker thread, so they
        // hand UI work to mHandler instead of touching views.
        StartApplication.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged, and the user sees no message.
                Log.i("Msg","onFailure: "+e.getMessage());

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole body and can be consumed only once per response.
                String string=response.body().string();
                if(!TextUtils.isEmpty(string)){
                    try{
                        JSONObject jo=new JSONObject(string);
                        // "ret" serves as both status and token. "-2" sends message 2 for the
                        // not-found toast. Any value not among the listed negative codes is stored
                        // as the user token with the returned user name before message 3 switches
                        // screens.
                        String ret = jo.getString("ret");
                        if (ret.equals("-1")){
                        }else if (ret.equals("-2")){
                            mHandler.sendEmptyMessage(2);
                        }else if(ret.equals("-404")){
                        }else{
                            String user=jo.getString("user");
                            // Save the returned token and user name locally
                            SaveUtil.getInstance(getActivity()).put("user_token",ret);
                            SaveUtil.getInstance(getActivity()).put("user_name",user);
                            mHandler.sendEmptyMessage(3);
                        }
                    }catch(Exception e){
                        // Malformed JSON or a missing "ret" or "user" key throws JSONException,
                        // and that exception is only logged.
                        Log.i("err",e.getMessage());
                    }
                }
            }
        });
    }
}
