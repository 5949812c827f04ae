/*
 * Shows the user's devices as a checkable list and sends one impower request for each device the
 * user checked. onCreate reads the saved tokens and names and posts a device-list request. Its
 * OkHttp callback turns each returned row into a 255 message, and mHandler appends an ImpowerModel
 * to the adapter for each one. The checked flag lives in each model, and the save button posts
 * setImpower for every checked model, with each success shown through message 254. The back button
 * and a back broadcast received between onStart and onStop both replace this fragment with
 * FragmentMy.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import et.song.app.yu.op.R;
import et.song.app.yu.op.application.ETGlobal;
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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentImpower extends Fragment implements IBack {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.backButton)
    Button backButton;
    @BindView(R.id.saveButton)
    Button saveButton;

    /**
     * Created in onCreateView; the 255 handler case and the save loop both read it.
     */
    private RecyclerAdapter recyclerAdapter;
    private RecvReceiver mRecvReceiver;
    /**
     * The user_token and user_name values are sent as the granting side (token, ftoken, fname),
     * and toToken and toName as the receiving side (ttoken, tname). All four are filled in
     * onCreate.
     */
    private String mUserToken = "";
    private String mUserName = "";
    private String mToToken = "";
    private String mToName = "";

    /**
     * Kept so onDestroyView can release the views bound in onCreateView.
     */
    Unbinder unbinder;

    /**
     * Receives the results of the network callbacks, which run off the thread that owns this
     * handler, so all toasts and list changes happen here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A response can arrive after the fragment is detached; getString and getActivity need
            // an attached fragment, so such messages are dropped.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                // postImpower sends this once per successful request, so saving three checked
                // devices can show three toasts.
                case 254:
                    Toast.makeText(getActivity(), getString(R.string.str_txt_impower_set_success), Toast.LENGTH_SHORT).show();
                    break;
                case 255:
                    // The bundle carries one device row under the same keys the server used: dt,
                    // dn and t.
                    Bundle bundle = msg.getData();
                    String token = bundle.getString("dt");
                    String name = bundle.getString("dn");
                    int type = bundle.getInt("t");

                    ImpowerModel model = new ImpowerModel();
                    model.setToken(token);
                    model.setName(name);
                    // Only the light type is copied. Any other type leaves the model's default,
                    // which onBindViewHolder shows with no image.
                    if(type == ETGlobal.ETDEVICE_TYPE_LIGHT) {
                        model.setType(ETGlobal.ETDEVICE_TYPE_LIGHT);
                    }
                    model.setChecked(false);

                    // Appending at getItemCount keeps rows in the order their messages were sent,
                    // which is the server's order.
                    recyclerAdapter.add(recyclerAdapter.getItemCount(), model);

                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserToken = SaveUtil.getInstance(getActivity()).getString("user_token");
        mUserName = SaveUtil.getInstance(getActivity()).getString("user_name");
        mToToken = SaveUtil.getInstance(getActivity()).getString("toToken");
        mToName = SaveUtil.getInstance(getActivity()).getString("toName");

        String url = "http://203.0.113.10:8888/deviceList";

        // The device list is requested with only the user token.
        RequestBody formBody = new FormBody.Builder()
                .add("token", mUserToken)
                .build();

        // The request is asynchronous: onCreate returns at once and rows arrive later through
        // mHandler.
        postString(url, formBody);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_impower, container, false);

        unbinder = ButterKnife.bind(this, view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerAdapter = new RecyclerAdapter(getActivity());
        recyclerView.setAdapter(recyclerAdapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new receiver is registered on each onStart and removed in onStop, so the back
        // broadcast only works while the fragment is started.
        mRecvReceiver = new RecvReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("et.song.app.adf.action.back");
        getActivity().registerReceiver(mRecvReceiver, intentFilter);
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
        FragmentMy fragment = new FragmentMy();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    public class RecvReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("et.song.app.adf.action.back")) {
                Back();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields bound in onCreateView, because the fragment can outlive its view.
        unbinder.unbind();
    }

    @OnClick({R.id.backButton, R.id.saveButton})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                Back();
                break;
            case R.id.saveButton:
                // Each checked model gets its own independent request. Nothing waits for or
                // combines the results, and with nothing checked no request is sent.
                for(ImpowerModel model : recyclerAdapter.getList()) {
                    if(model.isChecked()) {
                        RequestBody formBody = new FormBody.Builder()
                                .add("ftoken", mUserToken)
                                .add("fname", mUserName)
                                .add("ttoken", mToToken)
                                .add("tname", mToName)
                                .add("devicesn", model.getToken())
                                .build();
                        String url = "http://203.0.113.10:8888/setImpower";
                        postImpower(url, formBody);
                    }
                }
                break;
        }

        // The key sound plays after either button whenever the saved isYinXiao flag is true.
        if(SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao")) {
            StartApplication.playKeyMusic();
        }
    }

    /**
     * Posts the form and returns at once. The callback runs on an OkHttp worker thread, which is
     * why it only reports success to mHandler.
     */
    private void postImpower(String url, RequestBody body) {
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
                // The response body can be read only once, so it is kept as a string for parsing.
                String responseData = response.body().string();

                // An empty body produces no toast and no log.
                if(!TextUtils.isEmpty(responseData)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        // Any value other than the three codes below counts as success; for
                        // example "0" sends message 254.
                        String ret = jsonObject.getString("ret");

                        // error codes -1, -2 and -404 are ignored
                        if (ret.equals("-1")) {
                        } else if (ret.equals("-2")) {
                        } else if (ret.equals("-404")) {
                        } else {
                            mHandler.sendEmptyMessage(254);
                        }
                    } catch (Exception e) {
                        Log.i("err", e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Fetches the device list for the user token. Each parsed row is handed to mHandler as a 255
     * message, because the adapter may only be changed from the handler's thread.
     */
    private void postString(String url, RequestBody body) {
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
                String responseData = response.body().string();

                if(!TextUtils.isEmpty(responseData)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        String ret = jsonObject.getString("ret");

                        // error codes -1, -2 and -404 are ignored
                        if (ret.equals("-1")) {
                        } else if (ret.equals("-2")) {
                        } else if (ret.equals("-404")) {
                        } else {
                            // When ret holds an array, getString yields the array's text, which
                            // matches none of the codes above, so the same key is read again here
                            // as the row array.
                            JSONArray rows = jsonObject.getJSONArray("ret");
                            for(int i = 0; i < rows.length(); i++) {
                                // The per-row try means a malformed row is skipped while later
                                // rows are still added.
                                try {
                                    JSONObject obj = rows.getJSONObject(i);

                                    String itemToken = obj.getString("dt");
                                    String itemName = obj.getString("dn");

                                    // wdl holds JSON stored as a string, so it is parsed a second
                                    // time to read the type t.
                                    JSONObject wifiDeviceLog = new JSONObject(obj.getString("wdl"));
                                    int type = wifiDeviceLog.getInt("t");

                                    Bundle bundle = new Bundle();
                                    bundle.putString("dt", itemToken);
                                    bundle.putString("dn", itemName);
                                    bundle.putInt("t", type);

                                    Message msg = new Message();
                                    msg.what = 255;
                                    msg.setData(bundle);
                                    mHandler.sendMessage(msg);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.i("err", e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Owns mList and keeps each row's checked state in its ImpowerModel rather than in the
     * recycled views. As a result, a view reused for another row shows that row's own state after
     * rebinding.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.RecyclerViewHolder> {
        private static final String TAG = "ItemAdapter";
        private List<ImpowerModel> mList = new ArrayList<ImpowerModel>();
        private Context context;

        public RecyclerAdapter(Context context) {
            this.context = context;
        }

        public class RecyclerViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.image_res)
            ImageView imageRes;
            @BindView(R.id.text_name)
            TextView textName;
            @BindView(R.id.button_impower)
            CheckBox buttonImpower;

            public RecyclerViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        @Override
        public RecyclerAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            RecyclerAdapter.RecyclerViewHolder holder = new RecyclerAdapter.RecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_impower_list_item, viewGroup, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerAdapter.RecyclerViewHolder viewHolder, final int position) {
            ImpowerModel model = mList.get(position);

            viewHolder.textName.setText(model.getName());

            if(model.getType() == ETGlobal.ETDEVICE_TYPE_LIGHT) {
                viewHolder.imageRes.setImageResource(ETGlobal.mDeviceImages[0]);
            } else {
                viewHolder.imageRes.setImageDrawable(null);
            }

            // The position is stored in the tag so each listener reads the row index at event time
            // from the view it fired on.
            viewHolder.buttonImpower.setTag(position);
            // The listener is replaced before setChecked below. A state change caused by that call
            // therefore writes the model's own value back into this row's model, not into the
            // model of the row this view showed before.
            viewHolder.buttonImpower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    int pos = (int) compoundButton.getTag();
                    if (isChecked) {
                        mList.get(pos).setChecked(true);
                    } else {
                        mList.get(pos).setChecked(false);
                    }

                    if(SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao")) {
                        StartApplication.playKeyMusic();
                    }
                }
            });
            viewHolder.itemView.setTag(position);
            // A tap anywhere on the row toggles the model. notifyDataSetChanged then rebinds the
            // rows, and that brings the checkbox in line.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    if(mList.get(pos).isChecked()) {
                        mList.get(pos).setChecked(false);
                    } else {
                        mList.get(pos).setChecked(true);
                    }

                    notifyDataSetChanged();

                    if(SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao")) {
                        StartApplication.playKeyMusic();
                    }
                }
            });

            // The view is set from the model, so the model stays the single source of truth for
            // the checked state.
            viewHolder.buttonImpower.setChecked(model.isChecked());
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Valid positions run from 0 to size inclusive. For example, with 3 items, position 3
         * appends and returns true, while position 4 changes nothing and returns false.
         */
        public boolean add(int position, ImpowerModel task) {
            if (position <= mList.size() && position >= 0) {
                mList.add(position, task);
                notifyItemInserted(position);
                return true;
            } else {
                return false;
            }
        }

        /**
         * Valid positions run from 0 to size minus 1. With 3 items, position 3 is rejected.
         */
        public boolean remove(int position) {
            if (position < mList.size() && position >= 0) {
                mList.remove(position);
                notifyItemRemoved(position);
                return true;
            } else {
                return false;
            }
        }

        public void removeAll() {
            mList.clear();
            notifyDataSetChanged();
        }

        /**
         * Returns the adapter's own list, not a copy, so the save loop sees the current checked
         * flags.
         */
        public List<ImpowerModel> getList() {
            return mList;
        }
    }
}
