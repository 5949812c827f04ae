/*
 * Shows the message history for one device. On creation it posts the device token from the
 * fragment arguments to a message endpoint, parses the JSON reply on OkHttp's callback thread, and
 * hands each record as a Bundle to a Handler bound to the thread that constructed the fragment.
 * The Handler turns each record into a MsgModel and appends it to the RecyclerAdapter behind the
 * list inflated in onCreateView. Leaving the screen, by the back button or by a matching broadcast
 * received between onStart and onStop, replaces it with FragmentDeviceNew for the same group id.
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
import et.song.app.yu.op.model.MsgModel;
import et.song.app.yu.op.tag.IBack;
import et.song.app.yu.op.tools.SaveUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMessage extends Fragment implements IBack {

    @BindView(R.id.backButton)
    Button backButton;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    Unbinder unbinder;

    private RecyclerAdapter recyclerAdapter;

    private RecvReceiver mRecvReceiver;

    /**
     * Group id from the arguments, used only to reopen FragmentDeviceNew at the same group.
     */
    private int mGroupID = 0;
    private String mUserToken = "";
    private String mDeviceToken = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserToken = SaveUtil.getInstance(getActivity()).getString("user_token");
        // The fragment must be created with arguments holding device_token and group; a null
        // getArguments() would throw here.
        mDeviceToken = getArguments().getString("device_token");
        mGroupID = getArguments().getInt("group");

        // The request is sent as soon as the fragment is created, and results arrive
        // asynchronously through postString's callback.
        String url = "http://203.0.113.10:8888/getMsg";
        RequestBody requestBody = new FormBody.Builder().add("token", mDeviceToken).build();
        postString(url, requestBody);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_msg, container, false);
        unbinder = ButterKnife.bind(this, view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter starts empty and is filled only by mHandler as records come in.
        this.recyclerAdapter = new RecyclerAdapter(getActivity());

        recyclerView.setAdapter(recyclerAdapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is made on every start and unregistered in onStop, so registrations stay
        // paired across start/stop cycles.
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
        FragmentDeviceNew fragmentDeviceNew = new FragmentDeviceNew();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putInt("group", mGroupID);
        fragmentDeviceNew.setArguments(bundle);

        fragmentTransaction.replace(R.id.fragment_container, fragmentDeviceNew);
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the field bindings for the destroyed view; unbinding twice would throw.
        unbinder.unbind();
    }

    @OnClick(R.id.backButton)
    public void onViewClicked() {
        Back();
    }

    public class RecvReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the back action registered in onStart is handled, and other actions are
            // ignored.
            if (action.equals("et.song.app.adf.action.back")) {
                Back();
            }
        }
    }

    /**
     * Receives one message per parsed record from postString's callback; code 255, sent as 0xff,
     * carries t, st, ld and lt in its Bundle.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Records that arrive after the fragment is detached are dropped, since getActivity()
            // and getString() need an attached fragment.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 255: {
                    Bundle bundle = msg.getData();
                    int t = bundle.getInt("t");
                    int st = bundle.getInt("st");
                    int ld = bundle.getInt("ld");
                    String lt = bundle.getString("lt");

                    MsgModel msgModel = new MsgModel();

                    // Only type 1 gets a title, and other types leave the title unset.
                    if (t == 1) {
                        msgModel.setTitle(getActivity().getString(R.string.str_type_light));
                    }

                    // st chooses the off (0) or on (1) label, which is formatted together with ld.
                    // For example, st=1 and ld=3 formats str_txt_msg_context with the on label and
                    // 3. Any other st leaves the content empty.
                    String text = "";
                    if (st == 0) {
                        text = text + String.format(getString(R.string.str_txt_msg_context), getString(R.string.str_txt_off), ld);
                    } else if (st == 1) {
                        text = text + String.format(getString(R.string.str_txt_msg_context), getString(R.string.str_txt_on), ld);
                    }
                    msgModel.setContext(text);
                    msgModel.setDate(lt);
                    // Appending at getItemCount() always passes add's range check and keeps
                    // records in the server's order.
                    recyclerAdapter.add(recyclerAdapter.getItemCount(), msgModel);
                }
                break;
            }
        }
    };

    /**
     * Keeps MsgModel rows in an in-memory list and notifies the RecyclerView of each change, so
     * only the affected rows are redrawn.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.RecyclerViewHolder> {

        private static final String TAG = "ItemAdapter";

        private Context context;
        private List<MsgModel> mList;

        public RecyclerAdapter(Context context) {
            mList = new ArrayList<>();
            this.context = context;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_message_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerAdapter.RecyclerViewHolder holder, int position) {
            MsgModel item = mList.get(position);
            holder.titleTextView.setText(item.getTitle());
            holder.contextTextView.setText(item.getContext());
            holder.dateTextView.setText(item.getDate());
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }


        /**
         * Accepts positions 0..size inclusive, where size appends. For example, with 3 items
         * add(3, m) appends, while add(4, m) returns false and changes nothing.
         */
        public boolean add(int position, MsgModel item) {
            if (position > mList.size() || position < 0) {
                return false;
            }

            mList.add(position, item);
            notifyItemInserted(position);
            return true;
        }


        /**
         * Valid positions are 0..size-1, and out-of-range positions return false with the list
         * unchanged.
         */
        public boolean remove(int position) {
            if (position >= mList.size() || position < 0) {
                return false;
            }
            mList.remove(position);
            notifyItemRemoved(position);
            return true;
        }

        public void removeAll() {
            mList.clear();
            // A full refresh is signalled because every row is gone at once.
            notifyDataSetChanged();
        }


        /**
         * Returns the live list, so changes made through it bypass the adapter's notifications.
         */
        public List<MsgModel> getList() {
            return mList;
        }

        public class RecyclerViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.titleTextView)
            TextView titleTextView;
            @BindView(R.id.dateTextView)
            TextView dateTextView;
            @BindView(R.id.contextTextView)
            TextView contextTextView;

            public RecyclerViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * Posts the form body asynchronously with the shared client from StartApplication. Failures
     * are only logged, so the list then stays empty.
     */
    private void postString(String url, RequestBody body) {

        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/html;charset:utf-8")
                .url(url)
                .post(body)
                .build();
        OkHttpClient okHttpClient = StartApplication.getOkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Msg", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                // An empty body produces no rows.
                if (!TextUtils.isEmpty(responseText)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseText);
                        String r = jsonObject.getString("ret");
                        // These string codes in ret mean there are no records; any other value is
                        // read as an array of records.
                        if (r.equals("-1") || r.equals("-2") || r.equals("-404")) {
                            return;
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("ret");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each record has its own try, so a malformed record is skipped and
                            // the rest still reach the handler.
                            try {
                                JSONObject item = jsonArray.getJSONObject(i);
                                String lt = item.getString("lt");
                                // ld is JSON text nested inside a string, so it is parsed a second
                                // time to read t, st and ld.
                                String str = item.getString("ld");
                                JSONObject ldObject = new JSONObject(str);
                                int t = ldObject.getInt("t");
                                int st = ldObject.getInt("st");
                                int ld = ldObject.getInt("ld");

                                Bundle data = new Bundle();
                                data.putInt("t", t);
                                data.putInt("st", st);
                                data.putInt("ld", ld);
                                data.putString("lt", lt);
                                Message message = new Message();
                                message.what = 0xff;
                                message.setData(data);
                                // Sending through mHandler moves the list update off OkHttp's
                                // callback thread onto the handler's thread.
                                mHandler.sendMessage(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {
                        Log.i("err", ex.getMessage());
                    }
                }
            }
        });
    }
}
