/*
 * Shows the user's device groups as a grid and switches their lights on and off, either per group
 * or all at once. Groups and devices come from the ETPage singleton, which is loaded from the
 * local database. onStart requests the device list; the OkHttp callbacks store the returned
 * devices on a background thread, then post to mHandler, which starts the impowerList request and
 * finally refreshes the grid (F5). Each light switch saves the device, posts its new state to the
 * server and refreshes the grid. Tapping a tile opens that group's device page or the add-group
 * page.
 */
package et.song.app.yu.op.view;

import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import et.song.app.yu.op.MainActivity;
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
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentGroup extends Fragment implements IBack
{
    Unbinder unbinder;
    @BindView(R.id.image_group_top)
    ImageView imageGroupTop;
    @BindView(R.id.backButton)
    Button backButton;
    /**
     * Looked up by hand rather than bound, and given its adapter only in onStart, so F5 and the
     * handler rely on onStart having run before they cast grid.getAdapter().
     */
    GridView grid = null;
    @BindView(R.id.homepageToggleButton)
    ToggleButton homepageToggleButton;
    @BindView(R.id.myToggleButton)
    ToggleButton myToggleButton;
    @BindView(R.id.addToggleButton)
    ToggleButton addToggleButton;
    @BindView(R.id.button_all_on)
    Button buttonAllOn;
    @BindView(R.id.button_all_off)
    Button buttonAllOff;

    /* RecvReceiver广播接收器 */
    private RecvReceiver mRecvReceiver;
    private ProgressDialog mProgressDialog;
    /* 用户名 */
    private String mUserName = "";
    /* 用户token */
    private String mUserToken = "";
    /* 适配器 */
    private GridAdapter mGd = null;

    /**
     * Decides which long-press menu onCreateContextMenu inflates: 0 gives the menu with delete,
     * any other value gives the menu without it.
     */
    private int mMenuId = 0;

    /**
     * Bound to the looper of the thread that created the fragment. It runs the follow-up steps
     * that must touch the grid, so OkHttp callbacks post here instead of refreshing views
     * themselves. Codes: 1 requests impowerList, 2 reloads and redraws, 3 does nothing, and 255
     * toggles the group at position arg1.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Sent after the device list has been stored, or when that request answers -1, so
                // the impowerList request starts only once the owned devices are saved.
                case 1:
                {
                    FormBody.Builder fb = new FormBody.Builder();
                    fb.add("token", mUserToken);
                    RequestBody requestBody = fb.build();
                    // The reply's devices are merged into the database by impowerString, which
                    // then sends 2 to redraw.
                    impowerString("http://203.0.113.10:8888/impowerList",
                            requestBody);
                    break;
                }
                case 2:
                {
                    // Sent by impowerString after its database writes, so the redraw shows the
                    // merged result.
                    F5();
                    break;
                }
                // Sent from onStart, but this case has no effect.
                case 3:
                {
                    break;
                }
                // Posted by a tile's switch with the tile position in arg1. The group is looked up
                // again in ETPage, so the position must still match the loaded list.
                case 255:
                {
                    // isOn stays true only when no device in the group has state 1. The click
                    // therefore turns every device on when all are off, and turns every device off
                    // as soon as any one is on. Example: states 0,0 become 1,1; states 1,0 become
                    // 0,0.
                    boolean isOn = true;
                    int pos = msg.arg1;
                    ETGroup group = (ETGroup) ETPage.getInstance(getActivity()).GetItem(pos);
                    for (int i = 0; i < group.GetCount(); i++)
                    {
                        ETDevice sd = (ETDevice) group.GetItem(i);
                        if (sd.GetSt() == 1)
                        {
                            isOn = false;
                        }
                    }
                    if (isOn)
                    {
                        for (int i = 0; i < group.GetCount(); i++)
                        {
                            ETDevice device = (ETDevice) group.GetItem(i);
                            // Devices already at 1 are skipped, so no request is sent for them.
                            if (device.GetSt() != 1)
                            {
                                device.SetSt(1);
                                // The row is saved before the request is sent, so the local state
                                // changes even if the post later fails.
                                device.Update(getActivity(), ETDB.getInstance(getActivity()));
                                // Only plain lights and PWM lights are posted to the server; other
                                // device types change only in the database.
                                if (device.GetType() == ETGlobal.ETDEVICE_TYPE_LIGHT)
                                {
                                    FormBody.Builder fb = new FormBody.Builder();
                                    // Plain lights send brightness and the colour channels as 0.
                                    // Only the on/off state and the four time fields come from the
                                    // device.
                                    fb.add("token", mUserToken).add("devicesn", device.GetToken())
                                            .add("st", "" + device.GetSt())
                                            .add("ld", "0").add("r", "0").add("g", "0")
                                            .add("b", "0");
                                    // The type check above is what makes this cast valid.
                                    ETDeviceLight tdl = (ETDeviceLight) device;
                                    fb.add("wk", "" + tdl.GetW()).add("hr", "" + tdl.GetH())
                                            .add("mn", "" + tdl.GetM()).add("sc", "" + tdl.GetS())
                                            .add("t", "" + device.GetType());
                                    RequestBody requestBody = fb.build();
                                    postDevice("http://203.0.113.10:8888/setDevice", requestBody);
                                }
                                else if (device.GetType() == ETGlobal.ETDEVICE_TYPE_PWM_LIGHT)
                                {
                                    FormBody.Builder fb = new FormBody.Builder();
                                    fb.add("token", mUserToken).add("devicesn", device.GetToken())
                                            .add("st", "" + device.GetSt());
                                    ETDevicePwmLight tdl = (ETDevicePwmLight) device;
                                    // PWM lights send their own brightness from GetLd; the colour
                                    // channels are still sent as 0.
                                    fb.add("ld", "" + tdl.GetLd()).add("r", "0").add("g", "0").add
                                            ("b", "0")
                                            .add("wk", "" + tdl.GetW()).add("hr", "" + tdl.GetH())
                                            .add("mn", "" + tdl.GetM()).add("sc", "" + tdl.GetS())
                                            .add("t", "" + device.GetType());
                                    RequestBody requestBody = fb.build();
                                    postDevice("http://203.0.113.10:8888/setDevice", requestBody);
                                }
                            }
                        }
                        // ETPage is reloaded once after the loop, so the redrawn switches reflect
                        // the saved rows.
                        F5();
                    }
                    else
                    {
                        for (int i = 0; i < group.GetCount(); i++)
                        {
                            ETDevice device = (ETDevice) group.GetItem(i);
                            // Mirrors the on branch with state 0 and skips devices already at 0;
                            // the request fields are built the same way.
                            if (device.GetSt() != 0)
                            {
                                device.SetSt(0);
                                device.Update(getActivity(), ETDB.getInstance(getActivity()));
                                if (device.GetType() == ETGlobal.ETDEVICE_TYPE_LIGHT)
                                {
                                    FormBody.Builder fb = new FormBody.Builder();
                                    fb.add("token", mUserToken).add("devicesn", device.GetToken())
                                            .add("st", "" + device.GetSt())
                                            .add("ld", "0").add("r", "0").add("g", "0")
                                            .add("b", "0");
                                    ETDeviceLight tdl = (ETDeviceLight) device;
                                    fb.add("wk", "" + tdl.GetW()).add("hr", "" + tdl.GetH())
                                            .add("mn", "" + tdl.GetM()).add("sc", "" + tdl.GetS())
                                            .add("t", "" + device.GetType());
                                    RequestBody requestBody = fb.build();
                                    postDevice("http://203.0.113.10:8888/setDevice", requestBody);
                                }
                                else if (device.GetType() == ETGlobal.ETDEVICE_TYPE_PWM_LIGHT)
                                {
                                    FormBody.Builder fb = new FormBody.Builder();
                                    fb.add("token", mUserToken).add("devicesn", device.GetToken())
                                            .add("st", "" + device.GetSt());
                                    ETDevicePwmLight tdl = (ETDevicePwmLight) device;
                                    fb.add("ld", "" + tdl.GetLd()).add("r", "0").add("g", "0").add
                                            ("b", "0")
                                            .add("wk", "" + tdl.GetW()).add("hr", "" + tdl.GetH())
                                            .add("mn", "" + tdl.GetM()).add("sc", "" + tdl.GetS())
                                            .add("t", "" + device.GetType());
                                    RequestBody requestBody = fb.build();
                                    postDevice("http://203.0.113.10:8888/setDevice", requestBody);
                                }
                            }
                        }
                        // The same single reload after the off loop.
                        F5();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A stored flag is reset to false each time this fragment is created.
        SaveUtil.getInstance(getActivity()).put("mIsCheckNotUse", false);
        mUserName = SaveUtil.getInstance(getActivity()).getString("user_name");
        mUserToken = SaveUtil.getInstance(getActivity()).getString("user_token");
        // If the stored token is empty, Back is called, which calls the activity's exit before any
        // view is built.
        if (mUserToken.length() == 0)
        {
            Back();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Hidden here because leaving this page goes through Back, which exits the activity.
        backButton.setVisibility(View.GONE);
        // The adapter is created here but attached in onStart, after ETPage has been loaded, so
        // its first getCount reads a filled page.
        mGd = new GridAdapter(getActivity());
        grid = view.findViewById(R.id.grid);
        grid.setOnItemClickListener(new ItemClickListener());
        // Long-pressing a tile opens the menu chosen in onCreateContextMenu. onContextItemSelected
        // then reads the tile position from AdapterContextMenuInfo.
        registerForContextMenu(grid);
        imageGroupTop.setAdjustViewBounds(true);
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // A new receiver is created and registered on every start and unregistered in onStop. The
        // back broadcast is therefore only heard while the fragment is started.
        mRecvReceiver = new RecvReceiver();
        IntentFilter filterToInfoList = new IntentFilter();
        filterToInfoList.addAction("et.song.app.adf.action.back");
        getActivity().registerReceiver(mRecvReceiver, filterToInfoList);
        // Loads the page before the adapter is set, so the grid's first getCount sees the stored
        // groups.
        ETPage.getInstance(getActivity()).Load(getActivity(), ETDB.getInstance(getActivity()));
        grid.setAdapter(mGd);
        mHandler.sendEmptyMessage(3);
        /* 启动获取所有设备列表 */
        FormBody.Builder fb = new FormBody.Builder();
        fb.add("token", mUserToken);
        RequestBody requestBody = fb.build();
        // Starts the chain: this callback stores the devices and sends 1. Message 1 requests
        // impowerList, and that callback sends 2 to refresh the grid.
        postString("http://203.0.113.10:8888/deviceList", requestBody);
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
        // Pairs with the registration in onStart. Without it, the next start would register a
        // second receiver while the old one is still registered.
        getActivity().unregisterReceiver(mRecvReceiver);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // mMenuId is only set by its initializer here, so the menu with delete is the one
        // inflated.
        if (mMenuId == 0)
        {
            getActivity().getMenuInflater().inflate(R.menu.menu_group_longclick, menu);
        }
        else
        {
            getActivity().getMenuInflater().inflate(R.menu.menu_group_longclick_no_del, menu);
        }
    }

    @Override
    public void Back()
    {
        ((MainActivity) getActivity()).exit();
        // The key click sound plays only when the stored isYinXiao flag is true. Every click
        // handler in this class checks the same flag after its action.
        if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao"))
        {
            StartApplication.playKeyMusic();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Releases the views bound in onCreateView; onCreateView binds them again the next time
        // the view is built.
        unbinder.unbind();
    }

    @OnClick({R.id.addToggleButton, R.id.button_all_on, R.id.button_all_off, R.id
                                                                                     .homepageToggleButton,
              R.id.myToggleButton})
    public void onViewClicked(View view)
    {
        switch (view.getId())
        {
            case R.id.addToggleButton:
            {
                // Opens CaptureActivity with extra type 0.
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            }
            case R.id.button_all_on:
            {
                // Walks every group ETPage holds and switches on each device whose state is 0 or
                // below. Each such device gets the same save-then-post steps as the per-group
                // toggle.
                List<ETGroup> allGroup = ETPage.getInstance(getActivity()).GetList();
                for (ETGroup group : allGroup)
                {
                    for (int j = 0; j < group.GetCount(); j++)
                    {
                        ETDevice device = (ETDevice) group.GetItem(j);
                        // Any state of 0 or below counts as off here, so it is set to 1, saved and
                        // posted.
                        if (device.GetSt() <= 0)
                        {
                            device.SetSt(1);
                            device.Update(getActivity(),
                                    ETDB.getInstance(getActivity()));
                            if (device.GetType() == ETGlobal.ETDEVICE_TYPE_LIGHT)
                            {
                                FormBody.Builder fb = new FormBody.Builder();
                                fb.add("token", mUserToken).add("devicesn", device.GetToken
                                                ())
                                        .add("st", "" + device.GetSt())
                                        .add("ld", "0").add("r", "0").add("g", "0")
                                        .add("b", "0");
                                ETDeviceLight tdl = (ETDeviceLight) device;
                                fb.add("wk", "" + tdl.GetW()).add("hr", "" + tdl.GetH())
                                        .add("mn", "" + tdl.GetM()).add("sc", "" + tdl.GetS())
                                        .add("t", "" + device.GetType());
                                RequestBody requestBody = fb.build();
                                postDevice("http://203.0.113.10:8888/setDevice", requestBody);
                            }
                            else if (device.GetType() == ETGlobal.ETDEVICE_TYPE_PWM_LIGHT)
                            {
                                FormBody.Builder fb = new FormBody.Builder();
                                fb.add("token", mUserToken).add("devicesn", device.GetToken
                                                ())
                                        .add("st", "" + device.GetSt());
                                ETDevicePwmLight tdl = (ETDevicePwmLight) device;
                                fb.add("ld", "" + tdl.GetLd()).add("r", "0").add("g", "0").add
                                        ("b", "0")
                                        .add("wk", "" + tdl.GetW()).add("hr", "" + tdl.GetH())
                                        .add("mn", "" + tdl.GetM()).add("sc", "" + tdl.GetS())
                                        .add("t", "" + device.GetType());
                                RequestBody requestBody = fb.build();
                                postDevice("http://203.0.113.10:8888/setDevice", requestBody);
                            }
                        }
                    }
                }
                // A single reload after all groups are done, not one per device.
                F5();
                break;
            }
            case R.id.button_all_off:
            {
                List<ETGroup> allGroup = ETPage.getInstance(getActivity()).GetList();
                for (ETGroup group : allGroup)
                {
                    for (int j = 0; j < group.GetCount(); j++)
                    {
                        ETDevice device = (ETDevice) group.GetItem(j);
                        // Any non-zero state counts as on here, so it is set to 0, saved and
                        // posted.
                        if (device.GetSt() != 0)
                        {
                            device.SetSt(0);
                            device.Update(getActivity(),
                                    ETDB.getInstance(getActivity()));
                            if (device.GetType() == ETGlobal.ETDEVICE_TYPE_LIGHT)
                            {
                                FormBody.Builder fb = new FormBody.Builder();
                                fb.add("token", mUserToken).add("devicesn", device.GetToken
                                                ())
                                        .add("st", "" + device.GetSt())
                                        .add("ld", "0").add("r", "0").add("g", "0")
                                        .add("b", "0");
                                ETDeviceLight tdl = (ETDeviceLight) device;
                                fb.add("wk", "" + tdl.GetW()).add("hr", "" + tdl.GetH())
                                        .add("mn", "" + tdl.GetM()).add("sc", "" + tdl.GetS())
                                        .add("t", "" + device.GetType());
                                RequestBody requestBody = fb.build();
                                postDevice("http://203.0.113.10:8888/setDevice", requestBody);
                            }
                            else if (device.GetType() == ETGlobal.ETDEVICE_TYPE_PWM_LIGHT)
                            {
                                FormBody.Builder fb = new FormBody.Builder();
                                fb.add("token", mUserToken).add("devicesn", device.GetToken
                                                ())
                                        .add("st", "" + device.GetSt());
                                ETDevicePwmLight tdl = (ETDevicePwmLight) device;
                                fb.add("ld", "" + tdl.GetLd()).add("r", "0").add("g", "0").add
                                        ("b", "0")
                                        .add("wk", "" + tdl.GetW()).add("hr", "" + tdl.GetH())
                                        .add("mn", "" + tdl.GetM()).add("sc", "" + tdl.GetS())
                                        .add("t", "" + device.GetType());
                                RequestBody requestBody = fb.build();
                                postDevice("http://203.0.113.10:8888/setDevice", requestBody);
                            }
                        }
                    }
                }
                F5();
                break;
            }
            case R.id.homepageToggleButton:
            {
                // The two bottom tabs act as a pair. Checking home unchecks the other tab, and the
                // view stays on this page.
                myToggleButton.setChecked(false);
                break;
            }
            case R.id.myToggleButton:
            {
                homepageToggleButton.setChecked(false);
                // Replaces this fragment in fragment_container. This page then stops, and onStop
                // unregisters the receiver.
                Fragment fragment = new FragmentMy();
                FragmentTransaction ft = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                ft.replace(R.id.fragment_container, fragment);
                ft.commit();
                break;
            }
            default:
                break;
        }
        if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao"))
        {
            StartApplication.playKeyMusic();
        }
    }

    /**
     * Rereads ETPage from the database and tells the grid to redraw. getCount and getItem read
     * ETPage directly, so this reload is what brings in new data. F5 touches the grid, so it is
     * called only from the handler, click handlers and the rename dialog, never straight from an
     * OkHttp callback.
     */
    private void F5()
    {
        ETPage.getInstance(getActivity()).Load(getActivity(), ETDB.getInstance(getActivity()));
        ((GridAdapter) grid.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // position is the long-pressed tile; the grid is the only view registered for a context
        // menu.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final ETGroup group = (ETGroup) ETPage.getInstance(getActivity()).GetItem(menuInfo.position);
        // The add tile has no menu actions. Returning true consumes the selection without doing
        // anything.
        if (group.GetType() == ETGlobal.ETGROUP_TYPE_ADD)
        {
            return true;
        }
        switch (item.getItemId())
        {
            case R.id.menu_group_del:
                // Groups of the other-room type are never deleted.
                if (group.GetType() == ETGlobal.ETGROUP_TYPE_OTHERROOM)
                {
                    return true;
                }
                int count = group.GetCount();
                // Only an empty group is deleted. A group that still holds devices is left as it
                // is, and the selection still returns true.
                if (count > 0)
                {
                }
                else
                {
                    group.Delete(getActivity(), ETDB.getInstance(getActivity()));
                    F5();
                }
                return true;
            case R.id.menu_group_rename:
            {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View viewDialog = inflater.inflate(R.layout.dialog_set_name, null);
                final EditText name = viewDialog.findViewById(R.id.edit_name);
                name.setText(group.GetName());
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).setIcon(R.mipmap.ic_launcher)
                        .setView(viewDialog).setPositiveButton(R.string.str_txt_button_ok, new
                        DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The typed text is saved as it is, so an empty name is stored
                                // too.
                                group.SetName(name.getText().toString());
                                group.Update(getActivity(), ETDB.getInstance(getActivity()));
                                F5();
                            }
                        }).create();
                dialog.setTitle(R.string.str_dialog_set_name_title);
                dialog.show();
                return true;
            }
            default:
                // Menu ids this switch does not handle go to the default handling.
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Holds no data of its own: count and items come straight from the ETPage singleton, so
     * whatever F5 last loaded is what the grid shows. The item id is simply the position.
     */
    class GridAdapter extends BaseAdapter
    {
        private int pos = -1;
        private LayoutInflater mInflater;

        public GridAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return ETPage.getInstance(getActivity()).GetCount();
        }

        @Override
        public long getItemId(int id)
        {
            return id;
        }

        @Override
        public Object getItem(int id)
        {
            return ETPage.getInstance(getActivity()).GetItem(id);
        }

        @SuppressWarnings("ViewHolder")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A cell is inflated only when the grid has none to recycle. A recycled cell keeps its
            // holder in the tag, so its views are not looked up again.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.layout_group_grid_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            ETGroup group = (ETGroup) ETPage.getInstance(getActivity()).GetItem(position);
            // A negative count is treated as 0, so the loop and the label never go below zero; for
            // example, GetCount -1 gives sum 0.
            int sum = group.GetCount() > 0 ? group.GetCount() : 0;
            // The switch shows on when at least one device has state exactly 1. This matches the
            // rule in case 255, where tapping a checked switch turns the whole group off.
            boolean anyOn = false;
            for (int i = 0; i < sum; i++)
            {
                ETDevice device = (ETDevice) group.GetItem(i);
                if (device.GetSt() == 1)
                {
                    anyOn = true;
                }
            }
            if (anyOn)
            {
                holder.imageRes.setChecked(true);
            }
            else
            {
                holder.imageRes.setChecked(false);
            }
            // The label is the device count followed by a string resource; three devices give "3"
            // plus that string.
            holder.textGridItemContext.setText(sum + getString(R.string.str_group_title));
            // The listener is set on every bind because recycled cells move between positions. The
            // position captured here is sent as arg1, so the handler toggles the group this cell
            // currently shows.
            holder.imageRes.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Message msg = new Message();
                    msg.what = 255;
                    msg.arg1 = position;
                    mHandler.sendMessage(msg);
                }
            });
            // GetRes is used as an index into mGroupImages, so it must lie within that array.
            holder.imageGridItemRes.setImageResource(ETGlobal.mGroupImages[group.GetRes()]);
            holder.textGridItemName.setText(group.GetName());
            // The add tile shows no device count.
            if (group.GetType() == ETGlobal.ETGROUP_TYPE_ADD)
            {
                holder.textGridItemContext.setText("");
            }
            return convertView;
        }

        /**
         * The generated binding fills these fields when ButterKnife.bind runs in the constructor.
         * The holder is then kept in the cell's tag.
         */
        class ViewHolder
        {
            @BindView(R.id.image_res)
            ToggleButton imageRes;
            @BindView(R.id.image_grid_item_res)
            ImageView imageGridItemRes;
            @BindView(R.id.text_grid_item_name)
            TextView textGridItemName;
            @BindView(R.id.text_grid_item_context)
            TextView textGridItemContext;

            ViewHolder(View view)
            {
                ButterKnife.bind(this, view);
            }
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id)
        {
            // getItemAtPosition goes through the adapter's getItem, so this is the ETGroup held by
            // ETPage.
            ETGroup group = (ETGroup) parent.getItemAtPosition(position);
            // The add tile opens the add-group page in place of this fragment.
            if (group.GetType() == ETGlobal.ETGROUP_TYPE_ADD)
            {
                Fragment fragment = new FragmentGroupAdd();
                FragmentTransaction ft = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                ft.replace(R.id.fragment_container, fragment);
                ft.commit();
            }
            else
            {
                int count = group.GetCount();
                // An empty group opens nothing, and only the key sound below still plays.
                if (count > 0)
                {
                    Fragment fragment = new FragmentDeviceNew();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager()
                            .beginTransaction();
                    Bundle bundle = new Bundle();
                    // The group id, not its grid position, is passed under the key "group", so the
                    // device page does not depend on grid order.
                    bundle.putInt("group", group.GetID());
                    fragment.setArguments(bundle);
                    ft.replace(R.id.fragment_container, fragment);
                    ft.commit();
                }
            }
            if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao"))
            {
                StartApplication.playKeyMusic();
            }
        }
    }

    /**
     * 关闭程序广播接收器
     */
    public class RecvReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Only this action is added to the filter in onStart, so it is the one that leads to
            // Back.
            if (action.equals("et.song.app.adf.action.back"))
            {
                Back();
            }
        }
    }

    /**
     * Sends the form asynchronously without waiting for the reply. The caller has already saved
     * the device and refreshes the grid on its own. The ret codes in the reply are read, but none
     * of them lead to any action, and failures are only logged.
     */
    private void postDevice(String url, RequestBody requestBody)
    {
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/html;charset:utf-8")
                .url(url).post(requestBody).build();
        StartApplication.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                Log.i("Msg", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // Runs on OkHttp's callback thread. An empty body ends the callback without
                // parsing.
                String content = response.body().string();
                if (TextUtils.isEmpty(content)) return;
                try
                {
                    JSONObject json = new JSONObject(content);
                    //获取ret值，关键词
                    String ret = json.getString("ret");
                    if (ret.equals("-1"))
                    {
                    }
                    else if (ret.equals("-2"))
                    {

                    }
                    else if (ret.equals("-404"))
                    {

                    }
                }
                catch (Exception ex)
                {
                    Log.i("err", ex.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the impowerList devices and syncs them into the database as impower 1 devices. It
     * deletes stored ones the server no longer lists, upserts the listed ones, then sends 2 so the
     * grid is redrawn on the handler's thread.
     */
    private void impowerString(String url, RequestBody requestBody)
    {
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/html;charset:utf-8")
                .url(url).post(requestBody).build();
        StartApplication.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                Log.i("Msg", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String content = response.body().string();
                if (TextUtils.isEmpty(content)) return;
                try
                {
                    JSONObject json = new JSONObject(content);
                    //获取ret值，关键词
                    String ret = json.getString("ret");
                    // -1 removes every stored impower 1 device and then refreshes. Devices stored
                    // with impower 0 stay.
                    if (ret.equals("-1"))
                    {
                        List<ETGroup> gp = ETPage.getInstance(getActivity()).GetList();
                        for (ETGroup group : gp)
                        {
                            for (ETDevice device : group.mDeviceList)
                            {
                                if (device.getImpower() == 1)
                                {
                                    device.Delete(getActivity(), ETDB.getInstance(getActivity()));
                                }
                            }
                        }
                        mHandler.sendEmptyMessage(2);
                    }
                    else if (ret.equals("-404"))
                    {

                    }
                    else
                    {
                        try
                        {
                            // Any other ret is read as the array of devices. If ret is not an
                            // array, the catch below is reached, nothing is merged, but the grid
                            // is still refreshed.
                            JSONArray result = json.getJSONArray("ret");
                            List<ETGroup> gp = ETPage.getInstance(getActivity()).GetList();
                            for (ETGroup group : gp)
                            {
                                for (ETDevice device : group.mDeviceList)
                                {
                                    // A stored impower 1 device is kept only if some entry's dt
                                    // equals its token. The scan checks all entries with no early
                                    // exit. Example: stored tokens A and B with dt values B and C
                                    // delete A and keep B; C is added in the loop below.
                                    boolean isFound = false;
                                    if (device.getImpower() == 1)
                                    {
                                        for (int i = 0; i < result.length(); i++)
                                        {
                                            JSONObject object = result.getJSONObject(i);
                                            String token = object.getString("dt");
                                            if (token.equals(device.GetToken()))
                                            {
                                                isFound = true;
                                            }
                                        }
                                        if (!isFound)
                                        {
                                            device.Delete(getActivity(), ETDB.getInstance(getActivity()));
                                        }
                                    }
                                }
                            }
                            // Each entry is then written as an impower 1 device. isFound decides
                            // between Update and Inster.
                            for (int i = 0; i < result.length(); i++)
                            {
                                JSONObject device = result.getJSONObject(i);
                                String token = device.getString("dt");
                                String name = device.getString("dn");
                                int group_id = device.getInt("gt");
                                // wdl holds a JSON object encoded as a string, so it is parsed a
                                // second time.
                                JSONObject dev = new JSONObject(device.getString("wdl"));
                                int type_code = dev.getInt("t");
                                int st = dev.getInt("st");
                                int ld = dev.getInt("ld");
                                int w = dev.getInt("wk");
                                int h = dev.getInt("hr");
                                int m = dev.getInt("mn");
                                // Seconds are read from the key s here, while the setDevice form
                                // sends them as sc.
                                int s = dev.getInt("s");
                                /* pp、xh、gh 依次读取，前一项缺失时后面的都取默认值 */
                                String pp;
                                String xh;
                                int gh;
                                try
                                {
                                    // Example: with pp present and xh missing, pp keeps its value,
                                    // xh becomes empty and gh becomes 0 even if gh is present.
                                    pp = dev.getString("pp") == null ? "" : dev.getString("pp");
                                    try
                                    {
                                        xh = dev.getString("xh") == null ? "" : dev.getString("xh");
                                        try
                                        {
                                            gh = dev.getInt("gh");
                                        }
                                        catch (Exception ex)
                                        {
                                            gh = 0;
                                        }
                                    }
                                    catch (Exception ex)
                                    {
                                        xh = "";
                                        gh = 0;
                                    }
                                }
                                catch (Exception ex)
                                {
                                    pp = "";
                                    xh = "";
                                    gh = 0;
                                }
                                // Builder picks the device object from the type code. Only light
                                // and PWM light codes are written below; other types are built but
                                // not saved.
                                ETDevice td = ETDevice.Builder(type_code);
                                td.SetGID(group_id);
                                td.SetToken(token);
                                td.SetSt(st);
                                td.SetName(name);
                                td.setUserToken(mUserToken);
                                // Marks the device as coming from impowerList; the deletion pass
                                // above only considers such devices.
                                td.setImpower(1);
                                td.setmPP(pp);
                                td.setmGH(gh);
                                td.setmXH(xh);
                                if (type_code == ETGlobal.ETDEVICE_TYPE_LIGHT)
                                {
                                    td.SetType(ETGlobal.ETDEVICE_TYPE_LIGHT);
                                    td.SetRes(0);
                                    ((ETDeviceLight) td).SetW(w);
                                    ((ETDeviceLight) td).SetH(h);
                                    ((ETDeviceLight) td).SetM(m);
                                    ((ETDeviceLight) td).SetS(s);
                                    if (((ETDeviceLight) td).isFound(getActivity(), ETDB.getInstance
                                            (getActivity())))
                                    {
                                        td.Update(getActivity(), ETDB.getInstance(getActivity()));
                                    }
                                    else
                                    {
                                        td.Inster(getActivity(), ETDB.getInstance(getActivity()));
                                    }
                                }
                                else if (type_code == ETGlobal.ETDEVICE_TYPE_PWM_LIGHT)
                                {
                                    td.SetType(ETGlobal.ETDEVICE_TYPE_PWM_LIGHT);
                                    td.SetRes(0);
                                    ((ETDevicePwmLight) td).SetLd(ld);
                                    ((ETDevicePwmLight) td).SetW(w);
                                    ((ETDevicePwmLight) td).SetH(h);
                                    ((ETDevicePwmLight) td).SetM(m);
                                    ((ETDevicePwmLight) td).SetS(s);
                                    if (((ETDevicePwmLight) td).isFound(getActivity(), ETDB
                                            .getInstance(getActivity())))
                                    {
                                        td.Update(getActivity(), ETDB.getInstance(getActivity()));
                                    }
                                    else
                                    {
                                        td.Inster(getActivity(), ETDB.getInstance(getActivity()));
                                    }
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            // An error stops the merge at that point. Devices handled before it
                            // stay written, and the refresh below still runs.
                            ex.printStackTrace();
                        }
                        mHandler.sendEmptyMessage(2);
                    }
                }
                catch (Exception ex)
                {
                    // Errors outside the inner try, such as a missing ret key, are only logged,
                    // and no refresh is sent.
                    Log.i("err", ex.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the user's own devices from deviceList, stores each one with impower 0, then sends 1
     * so the impowerList request follows.
     */
    private void postString(String url, RequestBody requestBody)
    {
        Request request = new Request.Builder()
                .addHeader("Content-Type", "text/html;charset:utf-8")
                .url(url).post(requestBody).build();
        StartApplication.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                Log.i("Msg", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String content = response.body().string();
                if (TextUtils.isEmpty(content)) return;
                try
                {
                    JSONObject json = new JSONObject(content);
                    //获取ret值，关键词
                    String ret = json.getString("ret");
                    // -1 skips storing but still moves on to the impowerList request. -404 ends
                    // the chain with no further request and no refresh.
                    if (ret.equals("-1"))
                    {
                        mHandler.sendEmptyMessage(1);
                    }
                    else if (ret.equals("-404"))
                    {

                    }
                    else
                    {
                        JSONArray result = json.getJSONArray("ret");
                        for (int i = 0; i < result.length(); i++)
                        {
                            // Each entry has its own try, so a malformed entry is skipped while
                            // the others are still stored.
                            try
                            {
                                JSONObject device = result.getJSONObject(i);
                                String token = device.getString("dt");
                                String name = device.getString("dn");
                                int group_id = device.getInt("gt");
                                JSONObject dev = new JSONObject(device.getString("wdl"));
                                int type_code = dev.getInt("t");
                                int st = dev.getInt("st");
                                int ld = dev.getInt("ld");
                                int w = dev.getInt("wk");
                                int h = dev.getInt("hr");
                                int m = dev.getInt("mn");
                                int s = dev.getInt("s");
                                /* pp、xh、gh 缺失时跳过该设备 */
                                String pp = dev.getString("pp") == null ? "" : dev.getString("pp");
                                String xh = dev.getString("xh") == null ? "" : dev.getString("xh");
                                int gh = dev.getInt("gh");
                                ETDevice td = ETDevice.Builder(type_code);
                                td.SetGID(group_id);
                                td.SetToken(token);
                                td.SetSt(st);
                                td.SetName(name);
                                td.setUserToken(mUserToken);
                                // impower 0 keeps these devices out of impowerString's deletion
                                // pass.
                                td.setImpower(0);
                                td.setmPP(pp);
                                td.setmGH(gh);
                                td.setmXH(xh);
                                if (type_code == ETGlobal.ETDEVICE_TYPE_LIGHT)
                                {
                                    td.SetType(ETGlobal.ETDEVICE_TYPE_LIGHT);
                                    td.SetRes(0);
                                    ((ETDeviceLight) td).SetW(w);
                                    ((ETDeviceLight) td).SetH(h);
                                    ((ETDeviceLight) td).SetM(m);
                                    ((ETDeviceLight) td).SetS(s);
                                    if (((ETDeviceLight) td).isFound(getActivity(), ETDB
                                            .getInstance(getActivity())))
                                    {
                                        td.Update(getActivity(), ETDB.getInstance(getActivity()));
                                    }
                                    else
                                    {
                                        td.Inster(getActivity(), ETDB.getInstance(getActivity()));
                                    }
                                }
                                else if (type_code == ETGlobal.ETDEVICE_TYPE_PWM_LIGHT)
                                {
                                    td.SetType(ETGlobal.ETDEVICE_TYPE_PWM_LIGHT);
                                    td.SetRes(0);
                                    ((ETDevicePwmLight) td).SetLd(ld);
                                    ((ETDevicePwmLight) td).SetW(w);
                                    ((ETDevicePwmLight) td).SetH(h);
                                    ((ETDevicePwmLight) td).SetM(m);
                                    ((ETDevicePwmLight) td).SetS(s);
                                    if (((ETDevicePwmLight) td).isFound(getActivity(), ETDB
                                            .getInstance(getActivity())))
                                    {
                                        td.Update(getActivity(), ETDB.getInstance(getActivity()));
                                    }
                                    else
                                    {
                                        td.Inster(getActivity(), ETDB.getInstance(getActivity()));
                                    }
                                }
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                        // Sent after the loop even if entries were skipped. The grid itself is
                        // redrawn only after impowerString answers.
                        mHandler.sendEmptyMessage(1);
                    }
                }
                catch (Exception ex)
                {
                    // If ret is missing or is not an array, the error is only logged and message 1
                    // is not sent, so impowerList is not requested.
                    Log.i("err", ex.getMessage());
                }
            }
        });
    }

}
