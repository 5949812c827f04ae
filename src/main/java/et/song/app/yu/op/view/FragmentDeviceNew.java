/*
 * Shows the devices of one group in a grid, identified by the "group" argument, and lets the user
 * toggle, dim, time, rename, move or delete each device. Device data is never copied into the
 * adapter: each call looks up the group in the ETPage singleton by mGroupID, and F5 reloads that
 * group from ETDB and then notifies the grid. Between onStart and onStop, a Handler runnable posts
 * one sync request per device every 3 seconds. OkHttp callbacks write the answers into the device
 * objects and send message 255 back to the main-thread Handler, which calls F5. User actions save
 * changes locally first and then post them to the server without waiting for a reply.
 */
package et.song.app.yu.op.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import et.song.app.yu.op.R;
import et.song.app.yu.op.application.ETGlobal;
import et.song.app.yu.op.application.StartApplication;
import et.song.app.yu.op.db.ETDB;
import et.song.app.yu.op.etclass.ETDevice;
import et.song.app.yu.op.etclass.ETDeviceLight;
import et.song.app.yu.op.etclass.ETDevicePwmLight;
import et.song.app.yu.op.etclass.ETGroup;
import et.song.app.yu.op.etclass.ETPage;
import et.song.app.yu.op.tag.IBack;
import et.song.app.yu.op.tools.MqttUtil;
import et.song.app.yu.op.tools.SaveUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Back() is reached from the title back button, from the back broadcast, and from callers of the
 * IBack interface, and each of these routes ends in the same container replacement.
 */
public class FragmentDeviceNew extends Fragment implements IBack{
    /**
     * Set in onCreateView and released in onDestroyView; after unbind every bound view field is
     * null again.
     */
    Unbinder unbinder;

    @BindView(R.id.titleText)
    TextView titleText;

    @BindView(R.id.backButton)
    Button backButton;

    @OnClick(R.id.backButton)
    public void onViewClicked() {
        Back();
    }

    @BindView(R.id.grid)
    GridView grid;

    @BindView(R.id.homepageToggleButton)
    ToggleButton homepageToggleButton;
    @BindView(R.id.addToggleButton)
    ToggleButton addToggleButton;
    @BindView(R.id.myToggleButton)
    ToggleButton myToggleButton;

    /**
     * The three bottom toggles act as a tab bar; selecting one of the two page tabs clears the
     * other's checked state before the container fragment is swapped.
     */
    @OnClick({R.id.homepageToggleButton, R.id.addToggleButton, R.id.myToggleButton})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.homepageToggleButton:
                myToggleButton.setChecked(false);
                FragmentGroup fragmentGroup = new FragmentGroup();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragmentGroup);
                fragmentTransaction.commit();
                break;
            // Opens the capture screen with type 0 and leaves this fragment in place, so no toggle
            // state is changed here.
            case R.id.addToggleButton:
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.myToggleButton:
                homepageToggleButton.setChecked(false);
                FragmentMy my = new FragmentMy();
                FragmentTransaction fragmentTransactionMy = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransactionMy.replace(R.id.fragment_container, my);
                fragmentTransactionMy.commit();
                break;
        }
    }

    /**
     * Id of the displayed group, read from the arguments in onCreate; the adapter, the sync
     * runnable, the context menu and the response parser all use it to fetch the group from
     * ETPage, so it must be set before onCreateView runs.
     */
    private int mGroupID = 0;

    /**
     * Reloads the group's devices from the database and redraws the grid from the fresh data; the
     * null check skips the redraw when the views are not bound, for example after onDestroyView
     * has unbound them.
     */
    private void F5() {
        ETGroup group = (ETGroup) ETPage.getInstance(getActivity()).GetItemByID(mGroupID);
        group.Load(getActivity(), ETDB.getInstance(getActivity()));

        if (grid != null) {
            GridAdapter adapter = (GridAdapter) (grid.getAdapter());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * User token from saved preferences, read in onCreate and sent as "token" in the rename, move,
     * delete and set-device requests.
     */
    private String mUserToken = "";
    /**
     * Created without a Looper argument, so it runs on the thread that built the fragment, which
     * is the main thread; network callbacks run on OkHttp threads and send message codes here so
     * that UI work happens on the main thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 这里是用来刷新UI的，所以需要在这里实现Handler并且覆写handlerMessage
            // 方法来对UI进行操作。这里的msg也是从子线程发回来的Message对象
            switch (msg.what) {
                // Codes 0 and 2 (2 is sent by postString on ret -2) take no action; only 255, sent
                // by a sync or group-change response, triggers a refresh.
                case 0:
                    break;
                case 2:
                    break;
                case 255:// 更新设备状态
                    F5();
                    break;
            }

        }
    };
    /**
     * Sync loop: enqueues one asynchronous sync request per device, each carrying that device's
     * token, and then reschedules itself. Example: with 4 devices, 4 requests go out every 3
     * seconds, and each reply is handled separately by postDeviceString.
     */
    Runnable runSync = new Runnable() {
        @Override
        public void run() {
            ETGroup group = (ETGroup) ETPage.getInstance(getActivity()).GetItemByID(mGroupID);
            int count = 0;
            // A zero or negative count leaves count at 0, so no request is sent, but the loop
            // still reschedules itself.
            if (group.GetCount() > 0)
                count = group.GetCount();

            for (int i = 0; i < count; i++) {
                ETDevice device = (ETDevice) group.GetItem(i);
                // 查询
                RequestBody requestBody = new FormBody.Builder()
                        .add("token", device.GetToken())
                        .build();
                postDeviceString("http://203.0.113.10:8888/getSync", requestBody);
            }

            // Rescheduling happens after the requests are only enqueued, so the 3000 ms period
            // does not wait for any reply; onStop and the rename dialog remove this callback to
            // stop the loop.
            mHandler.postDelayed(this, 3000);
        }
    };
    /**
     * Kept as a field so onStop unregisters the same instance that onStart registered.
     */
    private RecvReceiver mRecvReceiver;
    /**
     * One counter shared by every device in the grid for the switch button; each press on a device
     * that is not off gives 3, 4, 5, 6, 7, 8, then 2, 3 again, continuing from wherever the last
     * device left off.
     */
    private int mQieHuanIndex = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 if the "group" key is missing, which would make every lookup ask
        // ETPage for group id 0.
        mUserToken = SaveUtil.getInstance(getActivity()).getString("user_token");
        mGroupID = getArguments().getInt("group");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_new, container, false);
        // Binding must come first, because the title, header image and grid fields below are null
        // until it runs.
        unbinder = ButterKnife.bind(this, view);
        ETGroup group = (ETGroup) ETPage.getInstance(getActivity()).GetItemByID(mGroupID);
        // The group is loaded before the adapter is attached, so the first getCount and getView
        // calls see the stored devices.
        group.Load(getActivity(), ETDB.getInstance(getActivity()));
        titleText.setText(group.GetName());
        // The header image follows the group type; any type not listed falls back to the generic
        // top image.
        if (group.GetType() == ETGlobal.ETGROUP_TYPE_SHUFANG) {
            imageDeviceTop.setImageResource(R.drawable.ic_device_shufang);
        } else if (group.GetType() == ETGlobal.ETGROUP_TYPE_CHUFANG) {
            imageDeviceTop.setImageResource(R.drawable.ic_device_chufang);
        } else if (group.GetType() == ETGlobal.ETGROUP_TYPE_CHEKU) {
            imageDeviceTop.setImageResource(R.drawable.ic_device_cheku);
        } else if (group.GetType() == ETGlobal.ETGROUP_TYPE_YANGTAI) {
            imageDeviceTop.setImageResource(R.drawable.ic_device_yangtai);
        } else if (group.GetType() == ETGlobal.ETGROUP_TYPE_ZAWUJIAN) {
            imageDeviceTop.setImageResource(R.drawable.ic_device_zawujian);
        } else if (group.GetType() == ETGlobal.ETGROUP_TYPE_WEISHENGJIAN) {
            imageDeviceTop.setImageResource(R.drawable.ic_device_yushi);
        } else if (group.GetType() == ETGlobal.ETGROUP_TYPE_KETING) {
            imageDeviceTop.setImageResource(R.drawable.ic_device_keting);
        } else if (group.GetType() == ETGlobal.ETGROUP_TYPE_OTHERROOM) {
            imageDeviceTop.setImageResource(R.drawable.ic_device_qita);
        } else {
            imageDeviceTop.setImageResource(R.drawable.ic_device_top);
        }
        grid.setOnItemClickListener(new FragmentDeviceNew.ItemClickListener());
        // The adapter holds no data of its own and reads the group live on each call, as described
        // on GridAdapter.
        grid.setAdapter(new FragmentDeviceNew.GridAdapter(getActivity()));
        // A long press on a grid cell opens the device context menu, and the chosen item is
        // handled in onContextItemSelected.
        registerForContextMenu(grid);
        return view;
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            ETDevice device = (ETDevice) parent.getItemAtPosition(position);

        }
    }

    /**
     * Registers for the back broadcast and starts the sync loop after 500 ms; onStop undoes both,
     * so the loop only runs while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        mRecvReceiver = new FragmentDeviceNew.RecvReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("et.song.app.adf.action.back");
        getActivity().registerReceiver(mRecvReceiver, intentFilter);
        mHandler.postDelayed(runSync, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing runSync here also cancels a pending restart that a rename dialog may have
        // scheduled.
        getActivity().unregisterReceiver(mRecvReceiver);
        mHandler.removeCallbacks(runSync);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().getMenuInflater().inflate(R.menu.menu_device_longclick, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // menuInfo.position is the grid position of the long-pressed cell, which is also the
        // device index the adapter uses, so it picks the same device from the group.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        ETGroup group = (ETGroup) ETPage.getInstance(getActivity()).GetItemByID(mGroupID);
        final ETDevice device = (ETDevice) group.GetItem(menuInfo.position);

        switch (item.getItemId()) {
            case R.id.menu_device_rename: {

                // 改名称
                mHandler.removeCallbacks(runSync);
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                View setNameDialog = layoutInflater.inflate(R.layout.dialog_set_name, null);
                final EditText name = setNameDialog.findViewById(R.id.edit_name);
                name.setText(device.GetName());
                AlertDialog addDevice = new AlertDialog.Builder(getActivity())
                        .setIcon(R.mipmap.ic_launcher)
                        .setView(setNameDialog)
                        .setPositiveButton(R.string.str_txt_button_ok, new
                                DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 改名
                                        RequestBody requestBody = new FormBody.Builder()
                                                .add("token", mUserToken)
                                                .add("devicesn", device.GetToken())
                                                .add("devicename", name.getText().toString())
                                                .build();
                                        // The server is told first, and the new name is then saved
                                        // and shown locally without waiting for the reply; the
                                        // reply only matters if ret is -2, which sends message 2.
                                        postString("http://203.0.113.10:8888/renameDevice", requestBody);

                                        device.SetName(name.getText().toString());
                                        device.Update(getActivity(), ETDB.getInstance(getActivity()));

                                        F5();

                                        mHandler.postDelayed(runSync, 500);
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mHandler.postDelayed(runSync, 500);
                            }
                        }).create();

                addDevice.setTitle(R.string.str_dialog_set_name_title);
                addDevice.show();
            }
            break;

            case R.id.menu_device_moveto: {
                // The choice list is the group name array without its last entry. Example: 9 names
                // give 8 choices, and "which" indexes both strs_group and ETGlobal.mGroupTypes.
                String[] groups = new String[getResources().getStringArray(R.array.strs_group).length - 1];
                for (int kk = 0; kk < getResources().getStringArray(R.array.strs_group).length - 1; kk++) {
                    groups[kk] = getResources().getStringArray(R.array.strs_group)[kk];
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.str_menu_device_moveto);

                builder.setItems(groups, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ETGroup moveToGroup = null;
                        boolean isHas = false;
                        // The search stops before the last page item. Example: with 5 page items,
                        // indexes 0 to 3 are checked, and the first group whose type matches the
                        // chosen type is reused.
                        int zs = ETPage.getInstance(getActivity()).GetCount() - 1;
                        for (int kk = 0; kk < zs; kk++) {
                            moveToGroup = (ETGroup) ETPage.getInstance(getActivity()).GetItem(kk);
                            if (moveToGroup.GetType() == ETGlobal.mGroupTypes[which]) {
                                isHas = true;
                                break;
                            }
                        }

                        // With no matching group, a new group is inserted and the page is
                        // reloaded, and the item second from the end is taken as that new group,
                        // since the last page item is kept outside the group range.
                        if (!isHas) {
                            moveToGroup = new ETGroup();
                            moveToGroup.SetType(ETGlobal.mGroupTypes[which]);
                            moveToGroup.SetRes(which);
                            moveToGroup.SetName(getResources().getStringArray(R.array.strs_group)[which]);
                            moveToGroup.Inster(getActivity(), ETDB.getInstance(getActivity()));

                            ETPage.getInstance(getActivity()).Load(getActivity(), ETDB.getInstance(getActivity()));
                            moveToGroup = (ETGroup) ETPage.getInstance(getActivity()).GetItem(ETPage.getInstance(getActivity()).GetCount() - 2);
                        }

                        int gid = moveToGroup.GetID();

                        // The device is first moved locally, then the server receives the group id
                        // in the "grouptype" field; a reply whose ret is not -1, -2 or -404 sends
                        // message 255, and the refresh then drops the device from this group's
                        // grid.
                        device.SetGID(gid);
                        device.Update(getActivity(), ETDB.getInstance(getActivity()));

                        RequestBody requestBody = new FormBody.Builder()
                                .add("token", mUserToken)
                                .add("devicesn", device.GetToken())
                                .add("grouptype", "" + gid)
                                .build();
                        postChargeGroupString("http://203.0.113.10:8888/chargeGroup", requestBody);
                    }
                });

                builder.show();

            }
            break;

            case R.id.menu_device_del: {
                // Only devices in the other-room group type ask for confirmation and send a server
                // delete; in every other group the device is removed from the local database only,
                // with no request.
                if (group.GetType() == ETGlobal.ETGROUP_TYPE_OTHERROOM) {
                    AlertDialog addDevice = new AlertDialog.Builder(getActivity())
                            .setIcon(R.mipmap.ic_launcher)
                            .setMessage(R.string.str_msg_del_device)
                            .setPositiveButton(R.string.str_txt_button_ok, new
                                    DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            RequestBody requestBody = new FormBody.Builder()
                                                    .add("token", mUserToken)
                                                    .add("devicesn", device.GetToken())
                                                    .build();
                                            postString("http://203.0.113.10:8888/delDevice", requestBody);
                                            device.Delete(getActivity(), ETDB.getInstance(getActivity()));
                                            F5();
                                        }
                                    }).create();

                    addDevice.setTitle(R.string.str_msg_del_device_title);
                    addDevice.show();
                } else {
                    device.Delete(getActivity(), ETDB.getInstance(getActivity()));
                    F5();
                }
            }
            break;
        }

        // The superclass result is returned for every item, including the three handled above.
        return super.onContextItemSelected(item);
    }

    public class RecvReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is compared directly to the filter's string; onStart registers this
            // receiver for that single action only.
            if (action.equals("et.song.app.adf.action.back")) {
                Back();
            }
        }
    }

    @Override
    public void Back() {
        // Replaces the container with the group list; the bottom homepage toggle does the same
        // replacement.
        FragmentGroup fragmentGroup = new FragmentGroup();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragmentGroup);
        fragmentTransaction.commit();
    }

    /**
     * Every count, item and cell is read from the ETPage group on each call, so after F5 reloads
     * the group, notifyDataSetChanged is enough to show new data.
     */
    class GridAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public GridAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            ETGroup group = (ETGroup) ETPage.getInstance(getActivity()).GetItemByID(mGroupID);
            return group.GetCount();
        }

        public Object getItem(int p) {

            ETGroup group = (ETGroup) ETPage.getInstance(getActivity()).GetItemByID(mGroupID);
            return group.GetItem(p);
        }

        /**
         * The position is used as the item id, since devices are only looked up by index here.
         */
        public long getItemId(int p) {
            return p;
        }

        /**
         * ButterKnife.bind finds the generated holder binding class and fills the annotated fields
         * from the cell view.
         */
        class ViewHolder {
            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            @BindView(R.id.textName)
            TextView textName;
            @BindView(R.id.textPinpai)
            TextView textPinpai;
            @BindView(R.id.textXinghao)
            TextView textXinghao;
            @BindView(R.id.textGonghao)
            TextView textGonghao;
            @BindView(R.id.image_res)
            ImageView imageRes;
            @BindView(R.id.button_timer_shangwu)
            Button buttonTimerShangwu;
            @BindView(R.id.button_timer_xiawu)
            Button buttonTimerXiawu;
            @BindView(R.id.button_daojishi)
            Button buttonDaojishi;
            @BindView(R.id.button_qiehuan)
            Button buttonQiehuan;
            @BindView(R.id.button_jilu)
            Button buttonJilu;
            @BindView(R.id.seekLd)
            SeekBar seekLd;
            @BindView(R.id.button_state)
            Button buttonState;
        }

        /**
         * A recycled convertView brings its holder in the tag, so the lookups happen only when a
         * cell is first inflated; all listeners are set again below, so each cell's handlers
         * capture the current device and pos.
         */
        public View getView(final int pos, View convertView, ViewGroup parent) {
            final FragmentDeviceNew.GridAdapter.ViewHolder holder;
            if (convertView == null) {

                convertView = mInflater.inflate(
                        R.layout.layout_device_grid_item, null);

                holder = new FragmentDeviceNew.GridAdapter.ViewHolder(convertView);

                convertView.setTag(holder);

            } else {

                holder = (FragmentDeviceNew.GridAdapter.ViewHolder) convertView.getTag();
            }
            ETGroup group = (ETGroup) ETPage.getInstance(getActivity()).GetItemByID(mGroupID);
            final ETDevice device = (ETDevice) group.GetItem(pos);
            // State drives the controls: a negative St shows the offline drawable, a nonzero St
            // shows on with dimmer, countdown, switch and record enabled, and zero shows off with
            // them disabled; the two timer buttons stay usable in every state.
            if (device.GetSt() < 0) {
                holder.buttonState.setBackgroundResource(R.drawable.ic_button_state_lixian);
                holder.imageRes.setImageResource(R.drawable.ic_light);
                holder.seekLd.setEnabled(false);
                holder.buttonQiehuan.setEnabled(false);
                holder.buttonDaojishi.setEnabled(false);
                holder.buttonQiehuan.setEnabled(false);
                holder.buttonJilu.setEnabled(false);
            } else if (device.GetSt() != 0) {
                holder.imageRes.setImageResource(R.drawable.ic_light);
                holder.buttonState.setBackgroundResource(R.drawable.ic_button_device_state_on);
                holder.seekLd.setEnabled(true);
                holder.buttonDaojishi.setEnabled(true);
                holder.buttonQiehuan.setEnabled(true);
                holder.buttonJilu.setEnabled(true);
            } else {
                holder.imageRes.setImageResource(R.drawable.ic_light);
                holder.buttonState.setBackgroundResource(R.drawable.ic_button_device_state_off);
                holder.seekLd.setEnabled(false);
                holder.buttonQiehuan.setEnabled(false);
                holder.buttonDaojishi.setEnabled(false);
                holder.buttonQiehuan.setEnabled(false);
                holder.buttonJilu.setEnabled(false);
            }
            holder.buttonState.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only light and PWM light devices react: an on (positive) or offline
                    // (negative) device becomes 0, and an off device becomes 1.
                    if (device.GetType() == ETGlobal.ETDEVICE_TYPE_LIGHT || device.GetType() == ETGlobal.ETDEVICE_TYPE_PWM_LIGHT) {
                        if (device.GetSt() > 0) {
                            device.SetSt(0);
                        } else if (device.GetSt() < 0) {
                            device.SetSt(0);
                        } else {
                            device.SetSt(1);
                        }

                        // After the state flips, an MQTT publish goes to the device token, then
                        // the state is saved locally, and the full device state is posted; a plain
                        // light sends ld 0 and a PWM light sends its stored brightness, while r, g
                        // and b are always 0.
                        MqttUtil.getInstance().publish(device.GetToken(), 0, "hello123");
                        device.Update(getActivity(), ETDB.getInstance(getActivity()));

                        if (device.GetType() == ETGlobal.ETDEVICE_TYPE_LIGHT) {
                            RequestBody requestBody = new FormBody.Builder()
                                    .add("token", mUserToken)
                                    .add("devicesn", device.GetToken())
                                    .add("st", "" + device.GetSt())
                                    .add("ld", "" + 0)
                                    .add("r", "" + 0)
                                    .add("g", "" + 0)
                                    .add("b", "" + 0)
                                    .add("wk", "" + ((ETDeviceLight) device).GetW())
                                    .add("hr", "" + ((ETDeviceLight) device).GetH())
                                    .add("mn", "" + ((ETDeviceLight) device).GetM())
                                    .add("sc", "" + ((ETDeviceLight) device).GetS())
                                    .add("t", "" + device.GetType())
                                    .build();
                            postString("http://203.0.113.10:8888/setDevice", requestBody);
                        } else if (device.GetType() == ETGlobal.ETDEVICE_TYPE_PWM_LIGHT) { // 调节亮度
                            RequestBody requestBody = new FormBody.Builder()
                                    .add("token", mUserToken)
                                    .add("devicesn", device.GetToken())
                                    .add("st", "" + device.GetSt())
                                    .add("ld", "" + ((ETDevicePwmLight) device).GetLd())
                                    .add("r", "" + 0)
                                    .add("g", "" + 0)
                                    .add("b", "" + 0)
                                    .add("wk", "" + ((ETDevicePwmLight) device).GetW())
                                    .add("hr", "" + ((ETDevicePwmLight) device).GetH())
                                    .add("mn", "" + ((ETDevicePwmLight) device).GetM())
                                    .add("sc", "" + ((ETDevicePwmLight) device).GetS())
                                    .add("t", "" + device.GetType())
                                    .build();

                            postString("http://203.0.113.10:8888/setDevice", requestBody);
                        }
                        // Refreshes at once from the database copy just updated, without waiting
                        // for the server reply.
                        F5();

                        if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao")) {
                            StartApplication.playKeyMusic();
                        }
                    }
                }
            });
            holder.textName.setText(device.GetName());
            holder.textPinpai.setText(device.getmPP());
            holder.textGonghao.setText(device.getmGH() + "W");
            holder.textXinghao.setText(device.getmXH());
            // A plain light has no dimming, so its slider is disabled and reset to 0 even when the
            // device is on; a PWM light's slider shows its stored Ld.
            if (device.GetType() == ETGlobal.ETDEVICE_TYPE_LIGHT) {
                holder.seekLd.setEnabled(false);
                holder.seekLd.setProgress(0);
            } else if (device.GetType() == ETGlobal.ETDEVICE_TYPE_PWM_LIGHT) {
                holder.seekLd.setProgress(((ETDevicePwmLight) device).GetLd());
            }
            holder.seekLd.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // Brightness is saved and sent only when the finger is lifted, not on every
                // progress step, so dragging from 10 to 80 sends one request with ld 80.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (device.GetType() == ETGlobal.ETDEVICE_TYPE_PWM_LIGHT) { // 调节亮度
                        ((ETDevicePwmLight) device).SetLd(seekBar.getProgress());
                        device.Update(getActivity(), ETDB.getInstance(getActivity()));
                        RequestBody requestBody = new FormBody.Builder()
                                .add("token", mUserToken)
                                .add("devicesn", device.GetToken())
                                .add("st", "" + device.GetSt())
                                .add("ld", "" + ((ETDevicePwmLight) device).GetLd())
                                .add("r", "" + 0)
                                .add("g", "" + 0)
                                .add("b", "" + 0)
                                .add("wk", "" + ((ETDevicePwmLight) device).GetW())
                                .add("hr", "" + ((ETDevicePwmLight) device).GetH())
                                .add("mn", "" + ((ETDevicePwmLight) device).GetM())
                                .add("sc", "" + ((ETDevicePwmLight) device).GetS())
                                .add("t", "" + device.GetType())
                                .build();

                        postString("http://203.0.113.10:8888/setDevice", requestBody);
                    }

                    // The refresh runs after any release, including on devices that are not PWM
                    // lights.
                    F5();
                }
            });
            // Countdown, morning timer and afternoon timer screens get the group id and the
            // device's grid position, with type 2, 0 and 1; the record screen below gets the
            // device token and name instead of a position.
            holder.buttonDaojishi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragmentDaojishiNew daojishi = new FragmentDaojishiNew();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putInt("group", mGroupID);
                    bundle.putInt("device", pos);
                    bundle.putInt("type", 2);
                    daojishi.setArguments(bundle);
                    fragmentTransaction.replace(R.id.fragment_container, daojishi);
                    fragmentTransaction.commit();

                    if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao")) {
                        StartApplication.playKeyMusic();
                    }
                }
            });
            holder.buttonTimerShangwu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragmentTimer shangwu = new FragmentTimer();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putInt("group", mGroupID);
                    bundle.putInt("device", pos);
                    bundle.putInt("type", 0);
                    shangwu.setArguments(bundle);
                    fragmentTransaction.replace(R.id.fragment_container, shangwu);
                    fragmentTransaction.commit();

                    if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao")) {
                        StartApplication.playKeyMusic();
                    }
                }
            });
            holder.buttonTimerXiawu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragmentTimer xiawu = new FragmentTimer();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putInt("group", mGroupID);
                    bundle.putInt("device", pos);
                    bundle.putInt("type", 1);
                    xiawu.setArguments(bundle);
                    fragmentTransaction.replace(R.id.fragment_container, xiawu);
                    fragmentTransaction.commit();

                    if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao")) {
                        StartApplication.playKeyMusic();
                    }
                }
            });
            holder.buttonJilu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragmentMessage jilu = new FragmentMessage();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putInt("group", mGroupID);
                    bundle.putString("device_token", device.GetToken());
                    bundle.putString("device_name", device.GetName());
                    jilu.setArguments(bundle);
                    fragmentTransaction.replace(R.id.fragment_container, jilu);
                    fragmentTransaction.commit();

                    if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao")) {
                        StartApplication.playKeyMusic();
                    }
                }
            });
            // The switch button only changes St when the device is not off; an off device keeps St
            // 0 but is still saved and posted with that value.
            holder.buttonQiehuan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (device.GetSt() != 0) {
                        if (mQieHuanIndex > 7) {
                            mQieHuanIndex = 2;
                        } else {
                            mQieHuanIndex = mQieHuanIndex + 1;
                        }

                        device.SetSt(mQieHuanIndex);
                    }
                    device.Update(getActivity(), ETDB.getInstance(getActivity()));

                    // Same request fields as the state toggle, but carrying the cycled St value;
                    // no F5 call follows here.
                    if (device.GetType() == ETGlobal.ETDEVICE_TYPE_LIGHT) {
                        RequestBody requestBody = new FormBody.Builder()
                                .add("token", mUserToken)
                                .add("devicesn", device.GetToken())
                                .add("st", "" + device.GetSt())
                                .add("ld", "" + 0)
                                .add("r", "" + 0)
                                .add("g", "" + 0)
                                .add("b", "" + 0)
                                .add("wk", "" + ((ETDeviceLight) device).GetW())
                                .add("hr", "" + ((ETDeviceLight) device).GetH())
                                .add("mn", "" + ((ETDeviceLight) device).GetM())
                                .add("sc", "" + ((ETDeviceLight) device).GetS())
                                .add("t", "" + device.GetType())
                                .build();

                        postString("http://203.0.113.10:8888/setDevice", requestBody);
                    } else if (device.GetType() == ETGlobal.ETDEVICE_TYPE_PWM_LIGHT) { // 调节亮度
                        RequestBody requestBody = new FormBody.Builder()
                                .add("token", mUserToken)
                                .add("devicesn", device.GetToken())
                                .add("st", "" + device.GetSt())
                                .add("ld", "" + ((ETDevicePwmLight) device).GetLd())
                                .add("r", "" + 0)
                                .add("g", "" + 0)
                                .add("b", "" + 0)
                                .add("wk", "" + ((ETDevicePwmLight) device).GetW())
                                .add("hr", "" + ((ETDevicePwmLight) device).GetH())
                                .add("mn", "" + ((ETDevicePwmLight) device).GetM())
                                .add("sc", "" + ((ETDevicePwmLight) device).GetS())
                                .add("t", "" + device.GetType())
                                .build();

                        postString("http://203.0.113.10:8888/setDevice", requestBody);
                    }
                }
            });
            return convertView;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind, grid is null, so a late F5 from a network reply skips the redraw.
        unbinder.unbind();
    }

    @BindView(R.id.image_device_top)
    ImageView imageDeviceTop;

    /**
     * Posts a group move asynchronously; an empty body is ignored and a JSON error is logged,
     * while ret -1, -2 and -404 take no action and any other ret sends 255 to refresh on the main
     * thread.
     */
    private void postChargeGroupString(String url, RequestBody requestBody) {

        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/html;charset:utf-8")
                .url(url)
                .post(requestBody)
                .build();
        Call call = StartApplication.getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Msg", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response res) throws IOException {
                String body = res.body().string();
                if (!TextUtils.isEmpty(body)) {
                    JSONObject getjson = null;
                    String getCode;
                    try {
                        getjson = new JSONObject(body);
                        getCode = getjson.getString("ret");
                        if (getCode.equals("-1")) {

                        } else if (getCode.equals("-2")) {

                        } else if (getCode.equals("-404")) {

                        } else {
                            mHandler.sendEmptyMessage(255);
                        }
                    } catch (Exception e) {
                        Log.i("err", e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Fire-and-forget post used for rename, delete and device settings; the only reply that
     * reaches the Handler is ret -2, which sends message 2 and takes no action there.
     */
    private void postString(String url, RequestBody requestBody) {
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/html;charset:utf-8")
                .url(url)
                .post(requestBody)
                .build();
        Call call = StartApplication.getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Msg", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response res) throws IOException {
                String body = res.body().string();
                if (!TextUtils.isEmpty(body)) {
                    JSONObject getjson = null;
                    String getCode;
                    try {
                        getjson = new JSONObject(body);
                        getCode = getjson.getString("ret");
                        if (getCode.equals("-1")) {

                        } else if (getCode.equals("-2")) {
                            mHandler.sendEmptyMessage(2);
                        } else if (getCode.equals("-404")) {

                        } else {

                        }
                    } catch (Exception e) {
                        Log.i("err", e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Handles one sync reply: its "token" picks the device within the current group, and the
     * reply's values are copied into the in-memory device.
     */
    private void postDeviceString(String url, RequestBody requestBody) {
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/html;charset:utf-8")
                .url(url)
                .post(requestBody)
                .build();
        Call call = StartApplication.getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Msg", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response res) throws IOException {
                String body = res.body().string();
                if (!TextUtils.isEmpty(body)) {
                    JSONObject getjson = null;
                    try {
                        getjson = new JSONObject(body);

                        ETGroup group = (ETGroup) ETPage.getInstance(getActivity()).GetItemByID(mGroupID);
                        ETDevice device = (ETDevice) group.GetItem(getjson.getString("token"));
                        int st = getjson.getInt("st");
                        // A st of -1 skips all other fields; otherwise ld, wk, hr, mn and "s" are
                        // read, with ld kept only for PWM lights.
                        if (st != -1) {

                            int ld = getjson.getInt("ld");
                            int wk = getjson.getInt("wk");
                            int hr = getjson.getInt("hr");
                            int mn = getjson.getInt("mn");
                            int sc = getjson.getInt("s");

                            if (device.GetType() == ETGlobal.ETDEVICE_TYPE_LIGHT) {
                                ((ETDeviceLight) device).SetW(wk);
                                ((ETDeviceLight) device).SetH(hr);
                                ((ETDeviceLight) device).SetM(mn);
                                ((ETDeviceLight) device).SetS(sc);
                            } else if (device.GetType() == ETGlobal.ETDEVICE_TYPE_PWM_LIGHT) { // 调节亮度
                                ((ETDevicePwmLight) device).SetLd(ld);
                                ((ETDevicePwmLight) device).SetW(wk);
                                ((ETDevicePwmLight) device).SetH(hr);
                                ((ETDevicePwmLight) device).SetM(mn);
                                ((ETDevicePwmLight) device).SetS(sc);
                            }
                        }

                        // Only a change in st is saved and refreshed. Example: stored 0 and reply
                        // 1 saves the device and sends 255; equal st values leave any newly read
                        // timer or brightness values in memory only, unsaved and not redrawn.
                        if (st != device.GetSt()) {
                            device.SetSt(st);

                            device.Update(getActivity(), ETDB.getInstance(getActivity()));

                            mHandler.sendEmptyMessage(255);
                        }

                    } catch (Exception e) {
                        Log.i("err", e.getMessage());
                    }
                }
            }
        });
    }
}
