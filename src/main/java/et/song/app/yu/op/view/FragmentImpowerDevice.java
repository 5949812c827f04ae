/*
 * Shows the devices one user has shared with another user and lets the current user revoke
 * selected ones. On creation the fragment posts its own token and the target token to the server.
 * The background response is split into one message per device, and the handler appends each
 * device to the adapter's list. Checking rows raises mCountF5, save sends one delete request per
 * checked row, and each accepted reply lowers the counter. When the counter returns to zero, the
 * handler replaces this fragment with a fresh one for the same target so the list reloads, while
 * the back button or a back broadcast returns to the user list.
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

public class FragmentImpowerDevice extends Fragment implements IBack {

    /**
     * Login token and name are read from saved preferences in onCreate; the token is sent as the
     * owner on both the list and delete requests.
     */
    private String mUserToken = "";
    private String mUserName = "";
    /**
     * Token of the user whose shared devices are listed, taken from the "ttoken" argument and
     * passed on unchanged when the fragment reloads.
     */
    private String mToToken = "";
    private String mToName = "";

    /**
     * Number of checked rows minus the delete requests the server has already accepted. A row
     * check adds one, and an uncheck or an accepted delete subtracts one. The reload in the
     * handler happens only at zero. Example: checking two rows gives 2, and saving sends two
     * deletes; the first accepted reply brings the counter to 1 and the second to 0, which
     * triggers the reload.
     */
    private int mCountF5 = 0;
    private RecyclerAdapter recyclerAdapter;

    //渲染控件
    Unbinder unbinder;
    @BindView(R.id.backButton)
    Button backButton;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.saveButton)
    Button saveButton;

    /**
     * Built with the default constructor, so it delivers messages on the looper of the thread that
     * creates the fragment; the network callbacks post here so list and fragment changes happen on
     * that thread rather than on OkHttp's worker threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops messages that arrive after the fragment has been removed, when getActivity and
            // getString would have no activity to work with.
            if (!isAdded())
                return;
            switch (msg.what) {
                // Sent after each accepted delete. Only the message that finds the count at zero
                // swaps in a new instance carrying the same "ttoken", whose onCreate fetches the
                // updated list, and shows a success toast.
                case 254:
                    if (mCountF5 == 0) {

                        FragmentImpowerDevice fragmentImpowerDevice = new FragmentImpowerDevice();

                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                        Bundle bundle = new Bundle();
                        bundle.putString("ttoken", mToToken);

                        fragmentImpowerDevice.setArguments(bundle);

                        transaction.replace(R.id.fragment_container, fragmentImpowerDevice);
                        transaction.commit();

                        Toast.makeText(getActivity(),
                                getString(R.string.str_txt_unimpower_set_success), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // One device from the list response, with the "dt" token, "dn" name and "t" type.
                // Only the light type is copied into the model; any other value leaves the model's
                // default type, which the adapter shows with no image. Rows are appended at the
                // end and start unchecked.
                case 255:
                    Bundle bundle = msg.getData();
                    String dt = bundle.getString("dt");
                    String dn = bundle.getString("dn");
                    int dtype = bundle.getInt("t");

                    ImpowerModel im = new ImpowerModel();
                    im.setToken(dt);
                    im.setName(dn);
                    if (dtype == ETGlobal.ETDEVICE_TYPE_LIGHT)
                        im.setType(ETGlobal.ETDEVICE_TYPE_LIGHT);
                    im.setChecked(false);

                    recyclerAdapter.add(recyclerAdapter.getItemCount(), im);

                    break;
            }
        }
    };

    //返回广播
    private RecvReceiver mRecvReceiver;

    /**
     * Treats the back action broadcast like the back button; it is registered only between onStart
     * and onStop.
     */
    public class RecvReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("et.song.app.adf.action.back"))
                Back();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_impowerdevice, container, false);

        unbinder = ButterKnife.bind(this, view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));    //垂直列表
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The adapter is created here; it must exist before handler message 255 is processed,
        // since that case adds rows to it.
        recyclerAdapter = new RecyclerAdapter(getActivity());
        recyclerView.setAdapter(recyclerAdapter);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers must pass an argument Bundle containing "ttoken", as the handler does when it
        // reloads, because getArguments() is used without a null check.
        mUserToken = SaveUtil.getInstance(getActivity()).getString("user_token");
        mUserName = SaveUtil.getInstance(getActivity()).getString("user_name");

        mToToken = getArguments().getString("ttoken");

        // The list request starts as soon as the fragment is created; its results reach the list
        // through handler message 255.
        postString("http://203.0.113.10:8888/getImpowerDevice", new FormBody.Builder()
                .add("token", mUserToken)
                .add("ttoken", mToToken)
                .build());
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new receiver is created on each start and matched by the unregister in onStop, so the
        // back broadcast is handled only while the fragment is started.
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
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound button and list fields and detaches the button click listeners when the
        // view goes away.
        unbinder.unbind();
    }

    @OnClick({R.id.backButton, R.id.saveButton})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                Back();
                break;
            case R.id.saveButton:
                // Walks the adapter's live list and sends one delete per checked row; the requests
                // run concurrently, and their replies arrive in any order, each lowering mCountF5.
                for (ImpowerModel im : recyclerAdapter.getList()) {
                    if (im.isChecked()) {
                        postImpower("http://203.0.113.10:8888/delImpowerDevice", new FormBody.Builder()
                                .add("ftoken", mUserToken)
                                .add("ttoken", mToToken)
                                .add("devicesn", im.getToken())
                                .build());
                    }
                }
                break;
        }

        // The key sound plays after either button when the "isYinXiao" preference is true.
        if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao"))
            StartApplication.playKeyMusic();
    }

    @Override
    public void Back() {
        // Replaces whatever is in fragment_container with the user list screen; this fragment's
        // state is not kept.
        FragmentImpowerUser fragmentImpowerUser = new FragmentImpowerUser();

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragmentImpowerUser);
        transaction.commit();
    }

    private void postImpower(String url, RequestBody requestBody) {
        // The form fields carry the owner token as "ftoken", the target as "ttoken" and the
        // device's token as "devicesn".
        Request request = new Request.Builder().addHeader("Content-Type", "text/html;charset:utf-8")
                .url(url)
                .post(requestBody)
                .build();

        StartApplication.getOkHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Msg", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp thread. The server signals errors through "ret" values -1, -2
                // and -404. Those replies, empty bodies, network failures and unparseable JSON are
                // only logged or ignored, so mCountF5 stays above zero and no reload follows. Any
                // other "ret" value counts as success.
                String strJson = response.body().string();
                if (!TextUtils.isEmpty(strJson)) {
                    try {
                        JSONObject js = new JSONObject(strJson);

                        String ret = js.getString("ret");
                        if (ret.equals("-1"))
                            return;
                        if (ret.equals("-2"))
                            return;
                        if (ret.equals("-404"))
                            return;

                        mCountF5--;
                        mHandler.sendEmptyMessage(254);
                    } catch (Exception e) {
                        Log.i("err", e.getMessage());
                    }
                }
            }
        });
    }

    //填充列表使用
    private void postString(String url, RequestBody requestBody) {
        Request request = new Request.Builder().addHeader("Content-Type", "text/html;charset:utf-8")
                .url(url)
                .post(requestBody)
                .build();

        StartApplication.getOkHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Msg", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Uses the same error codes as postImpower; on success the same "ret" key holds
                // the array of devices, so it is read again as a JSONArray.
                String strJson = response.body().string();
                if (!TextUtils.isEmpty(strJson)) {
                    try {
                        JSONObject js = new JSONObject(strJson);

                        String ret = js.getString("ret");
                        if (ret.equals("-1"))
                            return;
                        if (ret.equals("-2"))
                            return;
                        if (ret.equals("-404"))
                            return;

                        JSONArray recArray = js.getJSONArray("ret");
                        for (int i = 0; i < recArray.length(); i++) {
                            // Each element has its own try block, so a device with a missing field
                            // is skipped while the rest are still sent to the handler.
                            try {
                                JSONObject recObject = recArray.getJSONObject(i);

                                String dt = recObject.getString("dt");
                                String dn = recObject.getString("dn");
                                // A device counts as a light when its "ds" text contains "Light";
                                // every other device gets type 0.
                                int dtype = recObject.getString("ds").contains("Light") ? ETGlobal.ETDEVICE_TYPE_LIGHT : 0;

                                Bundle bundle = new Bundle();
                                bundle.putString("dt", dt);
                                bundle.putString("dn", dn);
                                bundle.putInt("t", dtype);

                                // The values travel in a Message because this callback does not
                                // run on the handler's thread.
                                Message msg = new Message();
                                msg.what = 255;
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        Log.i("err", e.getMessage());
                    }
                }
            }
        });
    }

    //填充列表控件
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.RecyclerViewHolder> {

        public class RecyclerViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.image_res)
            ImageView imageRes;
            @BindView(R.id.text_name)
            TextView textName;
            @BindView(R.id.button_impower)
            CheckBox buttonImpower;

            //获取控件
            public RecyclerViewHolder(View v) {
                super(v);
                ButterKnife.bind(this, itemView);
            }
        }

        private static final String TAG = "ItemAdapter";

        /**
         * Backing list for the rows; getList hands out this same list, so the save button sees the
         * check states that the rows set.
         */
        private List<ImpowerModel> mList = new ArrayList<>();
        private Context context;

        //传递context，从layout生成item view实例。
        public RecyclerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_impower_list_item, parent, false));
        }

        //设置item视图的显示内容。position数据列表的位置。
        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
            final ImpowerModel im = mList.get(position);

            holder.textName.setText(im.getName());
            if (im.getType() == ETGlobal.ETDEVICE_TYPE_LIGHT)
                holder.imageRes.setImageResource(ETGlobal.mDeviceImages[0]);
            else
                holder.imageRes.setImageDrawable(null);

            // The listener is removed before the state is set, so a recycled holder's old listener
            // does not fire for the new row and change mCountF5.
            holder.buttonImpower.setOnCheckedChangeListener(null);
            holder.buttonImpower.setChecked(im.isChecked());
            // The row's position is stored as a tag and read back in the listeners, so they act on
            // the row this holder was last bound to.
            holder.buttonImpower.setTag(position);
            holder.buttonImpower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                    int position = (int) compoundButton.getTag();
                    if (ischecked) {
                        mList.get(position).setChecked(true);
                        mCountF5++;
                    } else {
                        mList.get(position).setChecked(false);
                        mCountF5--;
                    }

                    if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao"))
                        StartApplication.playKeyMusic();
                }
            });

            holder.itemView.setTag(position);
            // Tapping the row toggles its model and mCountF5 the same way the checkbox does, then
            // rebinds all rows so the checkbox shows the new state. Rebinding detaches the
            // checkbox listener before calling setChecked, so the count is not changed a second
            // time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();

                    if (mList.get(position).isChecked()) {
                        mList.get(position).setChecked(false);
                        mCountF5--;
                    } else {
                        mList.get(position).setChecked(true);
                        mCountF5++;
                    }

                    notifyDataSetChanged();

                    if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao"))
                        StartApplication.playKeyMusic();
                }
            });

            holder.buttonImpower.setChecked(im.isChecked());
        }

        //list size
        @Override
        public int getItemCount() {
            return mList.size();
        }

        //添加节点。
        public boolean add(int position, ImpowerModel impowerModel) {
            // Accepts positions from 0 up to the list size inclusive, where the size means
            // appending; any other position returns false and changes nothing.
            if (position > mList.size() || position < 0) {
                return false;
            } else {
                mList.add(position, impowerModel);
                notifyItemInserted(position);
                return true;
            }
        }

        //删除节点。
        public boolean remove(int position) {
            // Returns false for negative positions and for positions above the size; otherwise it
            // removes the row and animates its removal.
            if (position > mList.size() || position < 0) {
                return false;
            } else {
                mList.remove(position);
                notifyItemRemoved(position);
                return true;
            }
        }

        //清空所有节点。
        public void removeAll() {
            // Clears every row without touching mCountF5.
            mList.clear();
            notifyDataSetChanged();
        }

        //获取列表。
        public List<ImpowerModel> getList() {
            return mList;
        }

    }

}
