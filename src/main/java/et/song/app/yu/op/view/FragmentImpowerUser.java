/*
 * Lists the users to whom the signed-in user has granted devices and opens FragmentImpowerDevice
 * for the tapped user. onCreate reads the saved token and sends the request before any view
 * exists. onResponse runs on an OkHttp worker thread: it builds a fresh list, swaps it into mList
 * and sends message 255, so that the Handler refreshes the adapter on its own thread. The adapter
 * reads mList at bind time, so it always shows whichever list is current. Back, reached from the
 * button or the back broadcast, returns to FragmentMy.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import et.song.app.yu.op.R;
import et.song.app.yu.op.application.StartApplication;
import et.song.app.yu.op.model.ImpowerModel;
import et.song.app.yu.op.tag.IBack;
import et.song.app.yu.op.tools.SaveUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户管理：我授权过设备的用户，点击进入该用户的授权设备
 */
public class FragmentImpowerUser extends Fragment implements IBack {
    @BindView(R.id.backButton)
    Button backButton;
    @BindView(R.id.titleText)
    TextView titleText;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    Unbinder unbinder;
    private RecvReceiver mRecvReceiver;
    /**
     * Filled from the user_token preference in onCreate; FragmentLogin stores that value after a
     * successful login.
     */
    private String mUserToken = "";
    /**
     * Starts empty, so the list shows no rows until a response arrives. It is replaced as a whole
     * and never edited in place.
     */
    private List<ImpowerModel> mList = new ArrayList<>();

    /**
     * Created with no looper argument, so messages run on the thread that constructs the fragment.
     * The null check skips the refresh when the response lands after unbind has cleared
     * recyclerView.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 255 && recyclerView != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserToken = SaveUtil.getInstance(getActivity()).getString("user_token");
        // The form carries only the token. The request is sent once per fragment creation, not on
        // each view creation.
        postString("http://203.0.113.10:8888/getImpowerUser", new FormBody.Builder()
                .add("token", mUserToken)
                .build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_impoweruser, container, false);
        unbinder = ButterKnife.bind(this, view);
        titleText.setText(R.string.str_txt_user_manage);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, hence the empty anonymous subclass. The root of
                // simple_list_item_1 is a TextView, which the cast in onBindViewHolder relies on.
                return new RecyclerView.ViewHolder(LayoutInflater.from(getActivity())
                        .inflate(android.R.layout.simple_list_item_1, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final ImpowerModel user = mList.get(position);
                ((TextView) holder.itemView).setText(user.getName());
                // The listener captures this row's user, and each bind sets a new listener, so a
                // recycled row opens the user it currently shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The chosen user's token is passed to FragmentImpowerDevice under the key
                        // ttoken.
                        bundle.putString("ttoken", user.getToken());
                        FragmentImpowerDevice fragment = new FragmentImpowerDevice();
                        fragment.setArguments(bundle);
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.fragment_container, fragment);
                        transaction.commit();
                        if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao")) {
                            StartApplication.playKeyMusic();
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mList.size();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh receiver on every start, matched by the unregister in onStop.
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

    @Override
    public void Back() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, new FragmentMy());
        transaction.commit();
    }

    @OnClick(R.id.backButton)
    public void onViewClicked() {
        Back();
    }

    public class RecvReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("et.song.app.adf.action.back")) {
                Back();
            }
        }
    }

    private void postString(String url, FormBody body) {
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/html;charset:utf-8")
                .url(url)
                .post(body)
                .build();
        StartApplication.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure only a log line is written, and the list keeps what it had.
                Log.i("Msg", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String content = response.body().string();
                // An empty body ends here silently, with no refresh.
                if (TextUtils.isEmpty(content)) return;
                try {
                    JSONObject json = new JSONObject(content);
                    // getString also succeeds when ret is an array, returning its JSON text, which
                    // starts with "[" and so passes. A reply such as {"ret":"-1"} stops here.
                    if (json.getString("ret").startsWith("-")) return;
                    JSONArray rows = json.getJSONArray("ret");
                    List<ImpowerModel> list = new ArrayList<>();
                    // Every row needs ttoken and tname. A missing key throws, and the catch only
                    // logs it, so for example two good rows followed by a bad one leave mList
                    // unchanged.
                    for (int i = 0; i < rows.length(); i++) {
                        ImpowerModel user = new ImpowerModel();
                        user.setToken(rows.getJSONObject(i).getString("ttoken"));
                        user.setName(rows.getJSONObject(i).getString("tname"));
                        list.add(user);
                    }
                    // The finished list is assigned in one step, so the adapter never sees a
                    // partly built list.
                    mList = list;
                    mHandler.sendEmptyMessage(255);
                } catch (Exception e) {
                    Log.i("err", e.getMessage());
                }
            }
        });
    }
}
