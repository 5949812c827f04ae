/*
 * Shows the devices of one group as a list and lets the user switch, dim, rename, delete or move
 * them, keeping them in step with a remote server. onCreate reads the group id from the arguments
 * and the saved user token. onCreateView loads the group from the database and attaches
 * AdapterList, whose rows look the group up afresh through the ETPage singleton on every call.
 * Each user change is written to the device, saved with Update, posted as a form to setDevice, and
 * followed by reloadDevices. Between onStart and onStop, runSync polls getSync for each device,
 * and a detected state change goes through mHandler to refresh the list.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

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
import et.song.app.yu.op.tools.SaveUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class FragmentDevice
        extends
        Fragment
        implements
        IBack
{
    /**
     * Adapter that caches no data. Count, items and rows are all fetched through ETPage by
     * mGroupID on each call. Reloading the group and calling notifyDataSetChanged is therefore
     * enough to refresh the list.
     */
    class AdapterList
            extends
            BaseAdapter
    {
        /**
         * Row widgets are stored in the row view's tag, so a recycled row skips the id lookups.
         * ButterKnife fills the fields through the generated binding class.
         */
        class ViewHolder
        {
            @BindView(R.id.text_ld)
            TextView  textLd;
            @BindView(R.id.image_res)
            ImageView imageRes;
            @BindView(R.id.text_name)
            TextView  textName;
            @BindView(R.id.seekLd)
            SeekBar   seekLd;
            @BindView(R.id.button_timer)
            Button    buttonTimer;
            @BindView(R.id.button_jilu)
            Button    buttonJilu;
            @BindView(R.id.button_qiehuan)
            Button    buttonQiehuan;

            ViewHolder(View view)
            {
                ButterKnife.bind(this , view);
            }
        }

        private LayoutInflater mInflater;

        public AdapterList(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            // Precondition: mGroupID must name an ETGroup in ETPage, or this cast and the call
            // after it fail.
            ETGroup group = (ETGroup) ETPage.getInstance(getActivity())
                    .GetItemByID(mGroupID);
            return group.GetCount();
        }

        @Override
        public Object getItem(int position)
        {
            ETGroup group = (ETGroup) ETPage.getInstance(getActivity())
                    .GetItemByID(mGroupID);
            return group.GetItem(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are just positions, so a device's id shifts when an earlier device is
            // deleted or moved.
            return position;
        }

        /**
         * Builds or refills one row. The device state decides the label, icon and which controls
         * are enabled. The device type then adjusts the seek bar. New listeners are attached on
         * every call, capturing this row's device and pos, so a recycled row never acts on the
         * device it showed before.
         */
        @Override
        public View getView(int pos , View view , ViewGroup viewGroup)
        {
            ViewHolder viewHolder;

            if (null == view)
            {
                view = mInflater.inflate(R.layout.layout_device_list_item ,
                        null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else
            {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The device is looked up by position at draw time, so the row always matches the
            // group's current order after a reload.
            final ETDevice device = (ETDevice) ((ETGroup) ETPage
                    .getInstance(getActivity()).GetItemByID(mGroupID))
                    .GetItem(pos);
            // A negative state shows the name followed by the str_txt_lixian text in brackets,
            // uses image 0, and disables both the seek bar and the Qiehuan button.
            if (device.GetSt() < 0)
            {
                viewHolder.textName.setText(device.GetName() + "[" + getString(R.string.str_txt_lixian) + "]");
                viewHolder.imageRes.setImageResource(ETGlobal.mLightStateImages[0]);
                viewHolder.seekLd.setEnabled(false);
                viewHolder.buttonQiehuan.setEnabled(false);
            } else
            {
                // State 0 uses image 0 and disables the controls. Any other non-negative state (1
                // from a tap, or 2 to 10 from the Qiehuan cycle) uses image 1 and enables them.
                if (device.GetSt() != 0)
                {
                    viewHolder.imageRes.setImageResource(ETGlobal.mLightStateImages[1]);
                    viewHolder.seekLd.setEnabled(true);
                    viewHolder.buttonQiehuan.setEnabled(true);
                } else
                {
                    viewHolder.imageRes.setImageResource(ETGlobal.mLightStateImages[0]);
                    viewHolder.seekLd.setEnabled(false);
                    viewHolder.buttonQiehuan.setEnabled(false);
                }
                viewHolder.textName.setText(device.GetName());
            }

            // This check runs after the state branch and overrides it for the seek bar. A plain
            // light always shows a disabled bar at 0, even when switched on. A PWM light shows its
            // stored Ld value.
            if(device.GetType() == ETGlobal.ETDEVICE_TYPE_LIGHT)
            {
                viewHolder.seekLd.setEnabled(false);
                viewHolder.seekLd.setProgress(0);
                viewHolder.textLd.setText(String.valueOf(0));
            }else if(device.GetType() == ETGlobal.ETDEVICE_TYPE_PWM_LIGHT)
            {
                viewHolder.seekLd.setProgress(((ETDevicePwmLight) device).GetLd());
            }

            // Only the final position is acted on, in onStopTrackingTouch, so one drag sends one
            // request instead of one per progress step.
            viewHolder.seekLd
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                    {

                        @Override
                        public void onStopTrackingTouch(SeekBar bar)
                        {
                            // For a PWM light, the new Ld is saved locally first and then the
                            // whole device record is posted. The r, g and b fields are always sent
                            // as 0.
                            if (device.GetType() == ETGlobal.ETDEVICE_TYPE_PWM_LIGHT)
                            {
                                ((ETDevicePwmLight) device).SetLd(bar.getProgress());
                                device.Update(getActivity(),
                                        ETDB.getInstance(getActivity()));

                                FormBody formBody = new FormBody.Builder()
                                        .add("token", mUserToken)
                                        .add("devicesn", device.GetToken())
                                        .add("st", "" + device.GetSt())
                                        .add("ld", "" + ((ETDevicePwmLight) device)
                                                .GetLd())
                                        .add("r", "" + 0).add("g", "" + 0)
                                        .add("b", "" + 0)
                                        .add("wk",
                                                "" + ((ETDevicePwmLight) device).GetW())
                                        .add("hr",
                                                "" + ((ETDevicePwmLight) device).GetH())
                                        .add("mn",
                                                "" + ((ETDevicePwmLight) device).GetM())
                                        .add("sc",
                                                "" + ((ETDevicePwmLight) device).GetS())
                                        .add("t" , "" + device.GetType()).build();

                                String url = "http://203.0.113.1:8888/setDevice";
                                postString(url , formBody);
                            }
                            // The reload runs for any device type, so the list is redrawn from the
                            // database after every drag.
                            reloadDevices();
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar bar)
                        {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar ,
                                                      int progress , boolean fromUser)
                        {
                        }
                    });

            viewHolder.buttonTimer.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // FragmentTimer receives the group id and the row position, so it finds the
                    // device by its place in the group's order.
                    FragmentTimer fragmentTimer = new FragmentTimer();
                    FragmentTransaction transaction = getActivity()
                            .getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putInt("group" , mGroupID);
                    bundle.putInt("device" , pos);
                    fragmentTimer.setArguments(bundle);
                    transaction.replace(R.id.fragment_container ,
                            fragmentTimer);
                    transaction.commit();
                    // The key sound plays only when the isYinXiao setting is true.
                    if (SaveUtil.getInstance(getActivity())
                            .getBoolean("isYinXiao"))
                    {
                        StartApplication.playKeyMusic();
                    }
                }
            });

            viewHolder.buttonJilu.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Unlike the timer screen, FragmentMessage is given the device's token and
                    // name instead of its position.
                    FragmentMessage fragmentMessage = new FragmentMessage();
                    FragmentTransaction transaction = getActivity()
                            .getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putInt("group" , mGroupID);
                    bundle.putString("device_token" , device.GetToken());
                    bundle.putString("device_name" , device.GetName());
                    fragmentMessage.setArguments(bundle);
                    transaction.replace(R.id.fragment_container ,
                            fragmentMessage);
                    transaction.commit();
                    if (SaveUtil.getInstance(getActivity())
                            .getBoolean("isYinXiao"))
                    {
                        StartApplication.playKeyMusic();
                    }
                }
            });

            viewHolder.buttonQiehuan.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Cycles the state of a switched-on device through 2..10
                    if (device.GetSt() != 0)
                    {
                        // mQieHuanIndex is one counter for the whole fragment, not one per device.
                        // Each press on a device with non-zero state advances it by one and wraps
                        // from 10 back to 2 (for example 9 becomes 10, and 10 becomes 2). Because
                        // it starts at 2, the first press sets state 3. Pressing another device
                        // continues from wherever the last press left off.
                        if (mQieHuanIndex > 9)
                        {
                            mQieHuanIndex = 2;
                        } else
                        {
                            mQieHuanIndex++;
                        }
                        device.SetSt(mQieHuanIndex);
                    }
                    // The device is saved before the request is built, so the posted st is the
                    // value just stored.
                    device.Update(getActivity(),
                            ETDB.getInstance(getActivity()));

                    // The two request forms differ only in ld: a plain light always sends 0, and a
                    // PWM light sends its stored value. wk, hr, mn and sc come from the device in
                    // both cases.
                    if (device.GetType() == ETGlobal.ETDEVICE_TYPE_LIGHT)
                    {
                        FormBody formBody = new FormBody.Builder()
                                .add("token", mUserToken)
                                .add("devicesn", device.GetToken())
                                .add("st", "" + device.GetSt()).add("ld", "" + 0)
                                .add("r", "" + 0).add("g", "" + 0).add("b",
                                        "" + 0)
                                .add("wk", "" + ((ETDeviceLight) device).GetW())
                                .add("hr", "" + ((ETDeviceLight) device).GetH())
                                .add("mn", "" + ((ETDeviceLight) device).GetM())
                                .add("sc", "" + ((ETDeviceLight) device).GetS())
                                .add("t" , "" + device.GetType()).build();
                        String url = "http://203.0.113.1:8888/setDevice";
                        postString(url , formBody);
                    }

                    else if (device.GetType() == ETGlobal.ETDEVICE_TYPE_PWM_LIGHT)
                    {
                        FormBody formBody = new FormBody.Builder()
                                .add("token", mUserToken)
                                .add("devicesn", device.GetToken())
                                .add("st", "" + device.GetSt())
                                .add("ld", "" + ((ETDevicePwmLight) device)
                                        .GetLd())
                                .add("r", "" + 0).add("g", "" + 0).add("b", "" + 0)
                                .add("wk",
                                        "" + ((ETDevicePwmLight) device).GetW())
                                .add("hr",
                                        "" + ((ETDevicePwmLight) device).GetH())
                                .add("mn",
                                        "" + ((ETDevicePwmLight) device).GetM())
                                .add("sc",
                                        "" + ((ETDevicePwmLight) device).GetS())
                                .add("t" , "" + device.GetType()).build();
                        String url = "http://203.0.113.1:8888/setDevice";
                        postString(url , formBody);
                    }

                }
            });

            return view;
        }

    }

    /**
     * Calls Back when the back action is broadcast. It is registered in onStart and unregistered
     * in onStop, so it only reacts while the fragment is started.
     */
    public class RecvReceiver
            extends
            BroadcastReceiver
    {

        @Override
        public void onReceive(Context context , Intent intent)
        {
            if (intent.getAction().equals("et.song.app.adf.action.back"))
            {
                Back();
            }
        }
    }

    Unbinder unbinder;

    @BindView(R.id.backButton)
    Button backButton;
    @BindView(R.id.device_list)
    ListView deviceList;
    /**
     * Key of this fragment's group in ETPage, read from the "group" argument. Every device lookup
     * in this class goes through it.
     */
    private int mGroupID = 0;
    private RecvReceiver mRecvReceiver;
    /**
     * Sent with every setDevice request. It stays empty until onCreate reads user_token from
     * SaveUtil.
     */
    private String mUserToken = "";
    /**
     * Last state set by the Qiehuan button, shared by all rows.
     */
    private int mQieHuanIndex = 2;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mUserToken = SaveUtil.getInstance(getActivity()).getString("user_token");
        // Requires an arguments bundle. A missing "group" key gives 0, because Bundle.getInt
        // defaults to 0.
        mGroupID = getArguments().getInt("group");
    }

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container ,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_device , container ,
                false);
        // The Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this , view);

        ETGroup group = (ETGroup) ETPage.getInstance(getActivity())
                .GetItemByID(mGroupID);
        // Loads the group's devices from the database before the adapter is attached, so the first
        // getCount already sees them.
        group.Load(getActivity(), ETDB.getInstance(getActivity()));

        AdapterList adapter = new AdapterList(getActivity());
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(new ItemClickListener());
        // Long-pressing a row opens menu_device_longclick, which is handled in
        // onContextItemSelected.
        registerForContextMenu(deviceList);
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // A new receiver is created on each start, so the unregister in onStop always matches the
        // instance registered here.
        mRecvReceiver = new RecvReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("et.song.app.adf.action.back");

        getActivity().registerReceiver(mRecvReceiver , filter);
        // The first poll runs after 500 ms. runSync then reschedules itself, and removeCallbacks
        // in onStop ends the chain.
        mHandler.postDelayed(runSync , 500);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Unregistering here pairs with the registration in onStart. The two calls must stay in
        // these matching lifecycle methods or registration would be unbalanced.
        getActivity().unregisterReceiver(mRecvReceiver);
        mHandler.removeCallbacks(runSync);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu , View view ,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        getActivity().getMenuInflater().inflate(R.menu.menu_device_longclick ,
                menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The menu info's position is the long-pressed row, and it is used to find the device in
        // the group.
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        final ETDevice device = (ETDevice) ((ETGroup) ETPage
                .getInstance(getActivity()).GetItemByID(mGroupID))
                .GetItem(adapterContextMenuInfo.position);

        switch (item.getItemId())
        {
            case R.id.menu_device_del:
            {
                // Delete, then reload. Because rows read the group live, the list shrinks without
                // rebuilding the adapter.
                device.Delete(getActivity(), ETDB.getInstance(getActivity()));
                reloadDevices();
            }
            break;
            case R.id.menu_device_rename:
            {
                LayoutInflater layoutInflater = LayoutInflater
                        .from(getActivity());
                View nameView = layoutInflater
                        .inflate(R.layout.dialog_set_name , null);
                final EditText name = nameView
                        .findViewById(R.id.edit_name);
                name.setText(device.GetName());

                // Only a positive button is set, so dismissing the dialog leaves the name
                // unchanged. The new name is taken exactly as typed.
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).setIcon(R.mipmap.ic_launcher)

                        .setView(nameView).setPositiveButton(R.string.str_txt_button_ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface , int i)
                            {
                                device.SetName(name.getText().toString());
                                device.Update(getActivity(),
                                        ETDB.getInstance(getActivity()));
                                reloadDevices();
                            }
                        })

                        .create();

                dialog.setTitle(R.string.str_dialog_set_name_title);
                dialog.show();
            }
            break;
            case R.id.menu_device_moveto:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle(R.string.str_menu_device_moveto);
                // Entries come from strs_group. The picked index selects a type from
                // ETGlobal.mGroupTypes and also becomes a new group's res, so the two arrays must
                // stay in the same order.
                builder.setItems(
                        getResources().getStringArray(R.array.strs_group) ,
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog , int which)
                            {
                                int moveTo;
                                boolean isFind = false;
                                ETGroup moveToGroup = null;
                                // The scan covers only the first GetCount() - 1 entries of ETPage,
                                // and the first group of the chosen type wins.
                                for (int i = 0 ; i < ETPage
                                        .getInstance(getActivity())
                                        .GetCount() - 1 ; i++)
                                {
                                    ETGroup aGroup = (ETGroup) ETPage
                                            .getInstance(getActivity()).GetItem(i);
                                    if (aGroup.GetType() == ETGlobal.mGroupTypes[which])
                                    {
                                        moveToGroup = aGroup;
                                        isFind = true;
                                        break;
                                    }
                                }
                                // No group of the chosen type yet: create it and use the newly loaded entry
                                if (isFind == false)
                                {
                                    ETGroup group = new ETGroup();
                                    group.SetType(ETGlobal.mGroupTypes[which]);
                                    group.SetRes(which);
                                    group.SetName(getResources()
                                            .getStringArray(R.array.strs_group)[which]);
                                    group.Inster(getActivity(),
                                            ETDB.getInstance(getActivity()));

                                    ETPage.getInstance(getActivity()).Load(getActivity(),
                                            ETDB.getInstance(getActivity()));
                                    // The entry at GetCount() - 2 is taken as the new group. For
                                    // example, with 5 entries after the reload, index 3 is used:
                                    // the entry just before the last one, which the scan above
                                    // also skips.
                                    moveToGroup = (ETGroup) ETPage
                                            .getInstance(getActivity())
                                            .GetItem(ETPage.getInstance(getActivity())
                                                    .GetCount() - 2);
                                }

                                moveTo = moveToGroup.GetID();
                                // Only the device's group id changes. Saving it and reloading this
                                // group refreshes the list from the database.
                                device.SetGID(moveTo);

                                device.Update(getActivity(),
                                        ETDB.getInstance(getActivity()));
                                reloadDevices();
                            }

                        });
                builder.show();
            }
            break;
        }
        // The default result is returned even after one of the three items has been handled.
        return super.onContextItemSelected(item);
    }

    /**
     * Tapping a row toggles the state: 0 becomes 1, and any other value, including a negative one,
     * becomes 0. The row's widgets are changed directly for immediate feedback before the reload
     * redraws them.
     */
    private class ItemClickListener
            implements
            AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent , View view ,
                                int position , long id)
        {
            // The device comes from the adapter's getItem, which reads the group live, so it is
            // the same object the row was drawn from.
            ETDevice device = (ETDevice) parent.getItemAtPosition(position);
            if (device.GetSt() == 0)
            {
                device.SetSt(1);
                view.findViewById(R.id.seekLd).setEnabled(true);
                view.findViewById(R.id.button_qiehuan).setEnabled(true);
            } else
            {
                device.SetSt(0);
                view.findViewById(R.id.button_qiehuan).setEnabled(false);
            }

            if(device.GetType() == ETGlobal.ETDEVICE_TYPE_LIGHT)
            {
                // A plain light's seek bar stays disabled even after it is switched on, matching
                // what getView shows.
                view.findViewById(R.id.seekLd).setEnabled(false);

                device.Update(getActivity(),
                        ETDB.getInstance(getActivity()));

                FormBody formBody = new FormBody.Builder()
                        .add("token", mUserToken)
                        .add("devicesn", device.GetToken())
                        .add("st", "" + device.GetSt()).add("ld", "" + 0)
                        .add("r", "" + 0).add("g", "" + 0).add("b", "" + 0)
                        .add("wk", "" + ((ETDeviceLight) device).GetW())
                        .add("hr", "" + ((ETDeviceLight) device).GetH())
                        .add("mn", "" + ((ETDeviceLight) device).GetM())
                        .add("sc", "" + ((ETDeviceLight) device).GetS())
                        .add("t" , "" + device.GetType()).build();
                String url = "http://203.0.113.1:8888/setDevice";
                postString(url , formBody);

                reloadDevices();
                if (SaveUtil.getInstance(getActivity())
                        .getBoolean("isYinXiao"))
                {
                    StartApplication.playKeyMusic();
                }
            } else if (device.GetType() == ETGlobal.ETDEVICE_TYPE_PWM_LIGHT)
            {
                // Save, post, reload and sound run in the same order as the plain light branch.
                // Only the ld value sent differs.
                device.Update(getActivity(),
                        ETDB.getInstance(getActivity()));

                FormBody formBody = new FormBody.Builder()
                        .add("token", mUserToken)
                        .add("devicesn", device.GetToken())
                        .add("st", "" + device.GetSt())
                        .add("ld", "" + ((ETDevicePwmLight) device).GetLd())
                        .add("r", "" + 0).add("g", "" + 0).add("b", "" + 0)
                        .add("wk", "" + ((ETDevicePwmLight) device).GetW())
                        .add("hr", "" + ((ETDevicePwmLight) device).GetH())
                        .add("mn", "" + ((ETDevicePwmLight) device).GetM())
                        .add("sc", "" + ((ETDevicePwmLight) device).GetS())
                        .add("t" , "" + device.GetType()).build();
                String url = "http://203.0.113.1:8888/setDevice";
                postString(url , formBody);

                reloadDevices();
                if (SaveUtil.getInstance(getActivity())
                        .getBoolean("isYinXiao"))
                {
                    StartApplication.playKeyMusic();
                }
            }

        }

    }

    /**
     * Replaces this fragment with a new FragmentGroup in the shared container. It is reached from
     * the back button and from the back broadcast.
     */
    @Override
    public void Back()
    {
        FragmentGroup fragmentGroup = new FragmentGroup();
        FragmentTransaction transaction = getActivity()
                .getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container , fragmentGroup);
        transaction.commit();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Releases the ButterKnife view bindings.
        unbinder.unbind();
    }

    @OnClick(R.id.backButton)
    public void onViewClicked()
    {
        Back();
    }

    /**
     * Re-reads the group's devices from the database and tells the adapter to redraw. The adapter
     * needs no new data because it reads the group live.
     */
    private void reloadDevices()
    {
        ((ETGroup) ETPage.getInstance(getActivity()).GetItemByID(mGroupID))
                .Load(getActivity(), ETDB.getInstance(getActivity()));
        // deviceList is null once onDestroyView has unbound the views. Late callbacks then still
        // reload the group data but skip the adapter refresh.
        if (null != deviceList)
        {
            AdapterList adapter = (AdapterList) deviceList.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends a form POST asynchronously on the shared OkHttp client. The reply is only checked for
     * ret equal to "-2", which sends message 2 to mHandler. Failures and unparsable replies are
     * only logged.
     */
    private void postString(String url , final RequestBody formBody)
    {
        Request request = new Request.Builder()
                .addHeader("Content-Type" , "text/html;charset:utf-8").url(url)
                .post(formBody).build();

        OkHttpClient okHttpClient = StartApplication.getOkHttpClient();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call , IOException e)
            {
                Log.i("Msg" , "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call , Response response) throws IOException
            {
                // This runs on an OkHttp worker thread, so any UI work must go through mHandler,
                // not be done here. string() reads the body fully.
                String body = response.body().string();
                if (!TextUtils.isEmpty(body))
                {
                    try
                    {
                        // A body that is not JSON, or that has no ret key, throws and is logged by
                        // the catch below.
                        JSONObject jsonObject = new JSONObject(body);
                        String ret = jsonObject.getString("ret");
                        if (ret.equals("-2"))
                        {
                            mHandler.sendEmptyMessage(2);
                        }
                    } catch (Exception e)
                    {
                        Log.i("err" , e.getMessage());
                    }
                }
            }
        });
    }

    // Polls the state of every device in the group every 3 seconds
    Runnable runSync = new Runnable()
    {
        @Override
        public void run()
        {
            // count stays 0 for an empty group, so no request is sent, but the task still
            // reschedules itself.
            int count = 0;
            ETGroup aGroup = (ETGroup) ETPage.getInstance(getActivity()).GetItemByID(mGroupID);
            if(aGroup.GetCount() > 0)
            {
                count = aGroup
                        .GetCount();
            }
            for(int i = 0;i < count;i++)
            {
                ETDevice device = (ETDevice) aGroup.GetItem(i);
                // Each device is polled with its own device token, not the user token: one request
                // per device in each round.
                RequestBody body = new FormBody.Builder().add("token" , device.GetToken()).build();
                String sync_url = "http://203.0.113.1:8888/getSync";
                postDeviceString(sync_url , body);
            }

            mHandler.postDelayed(this , 3000);
        }
    };

    /**
     * Created with no looper argument, so it runs on the looper of the thread that built the
     * fragment. Only what equal to 255, sent by the sync callback when a state changes, triggers a
     * reload.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 255)
            {
                reloadDevices();
            }
        }
    };

    /**
     * Posts one getSync request. Its reply is matched to a device by the token it carries. Timing
     * and level fields are copied into that device, and a state change is saved and announced.
     */
    private void postDeviceString(String url , final RequestBody formBody)
    {
        Request request = new Request.Builder()
                .addHeader("Content-Type" , "text/html;charset:utf-8").url(url)
                .post(formBody).build();

        OkHttpClient okHttpClient = StartApplication.getOkHttpClient();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call , IOException e)
            {
                Log.i("Msg" , "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call , Response response) throws IOException
            {
                String body = response.body().string();
                if (!TextUtils.isEmpty(body))
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(body);

                        // The reply's own token selects the device, so replies that arrive out of
                        // order still update the right device.
                        ETDevice device = (ETDevice) ((ETGroup) ETPage
                                .getInstance(getActivity()).GetItemByID(mGroupID))
                                .GetItem(jsonObject.getString("token"));


                        int st = jsonObject.getInt("st");
                        // When st is -1, the other fields are not read and only the state is
                        // compared. For any other st, ld, wk, hr, mn and s must all be present, or
                        // getInt throws and the whole reply is dropped by the catch.
                        if(st != -1)
                        {
                            int ld = jsonObject.getInt("ld");
                            int w = jsonObject.getInt("wk");
                            int h = jsonObject.getInt("hr");
                            int m = jsonObject.getInt("mn");
                            int s = jsonObject.getInt("s");
                            // A plain light ignores ld. A PWM light stores it along with the other
                            // four values.
                            if(device.GetType() == ETGlobal.ETDEVICE_TYPE_LIGHT)
                            {
                                ((ETDeviceLight) device).SetW(w);
                                ((ETDeviceLight) device).SetH(h);
                                ((ETDeviceLight) device).SetM(m);
                                ((ETDeviceLight) device).SetS(s);
                            }else if(device.GetType() == ETGlobal.ETDEVICE_TYPE_PWM_LIGHT)
                            {
                                ((ETDevicePwmLight) device).SetLd(ld);
                                ((ETDevicePwmLight) device).SetW(w);
                                ((ETDevicePwmLight) device).SetH(h);
                                ((ETDevicePwmLight) device).SetM(m);
                                ((ETDevicePwmLight) device).SetS(s);
                            }
                        }
                        // Only a state change is saved and announced. For example, a reply with st
                        // 1 for a device stored at 0 is saved and triggers a refresh. A reply that
                        // changes only the other values updates the device in memory with no
                        // Update and no redraw.
                        if(st != device.GetSt())
                        {
                            device.SetSt(st);

                            device.Update(getActivity(),
                                    ETDB.getInstance(getActivity()));

                            // The refresh goes through mHandler because this callback is not on
                            // the thread that owns the views.
                            mHandler.sendEmptyMessage(255);
                        }

                    } catch (Exception e)
                    {
                        Log.i("err" , e.getMessage());
                    }
                }
            }
        });
    }
}
