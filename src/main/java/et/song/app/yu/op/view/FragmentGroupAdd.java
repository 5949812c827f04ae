/*
 * Shows a grid of group kinds taken from the strs_group string array, stores a new group of the
 * tapped kind, then returns to FragmentGroup. onCreateView binds the views and installs an adapter
 * and a click listener. Both index names, ETGlobal.mGroupImages and ETGlobal.mGroupTypes by the
 * same grid position, so those arrays must line up entry for entry. The back button, the back
 * broadcast and a successful add all end in Back. The broadcast receiver is registered only
 * between onStart and onStop.
 */
package et.song.app.yu.op.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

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
import et.song.app.yu.op.etclass.ETGroup;
import et.song.app.yu.op.tag.IBack;
import et.song.app.yu.op.tools.SaveUtil;

/**
 * 添加房间：房间种类的列表，点击即添加该种类的房间
 */
public class FragmentGroupAdd extends Fragment implements IBack {
    @BindView(R.id.backButton)
    Button backButton;
    @BindView(R.id.titleText)
    TextView titleText;
    @BindView(R.id.grid)
    GridView grid;

    Unbinder unbinder;
    private RecvReceiver mRecvReceiver;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_add, container, false);
        unbinder = ButterKnife.bind(this, view);
        titleText.setText(R.string.str_group_add_title);
        // 最后一项是"+"，不列出
        final String[] names = getResources().getStringArray(R.array.strs_group);
        // The adapter captures names, which is read once per view creation.
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The count is one less than the array length, so with five names positions 0 to 3
                // are shown. The array needs at least one entry for the count to stay
                // non-negative.
                return names.length - 1;
            }

            @Override
            public Object getItem(int i) {
                return names[i];
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                // image_res is hidden only when a row is first inflated. Recycled rows keep it
                // hidden because nothing here shows it again.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.layout_group_grid_item, parent, false);
                    convertView.findViewById(R.id.image_res).setVisibility(View.GONE);
                }
                ((ImageView) convertView.findViewById(R.id.image_grid_item_res)).setImageResource(ETGlobal.mGroupImages[i]);
                ((TextView) convertView.findViewById(R.id.text_grid_item_name)).setText(names[i]);
                return convertView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A new ETGroup gets its type from mGroupTypes at the tapped position. SetRes
                // receives the position itself, for example 2 for the third tile, not a drawable
                // id.
                ETGroup group = new ETGroup();
                group.SetType(ETGlobal.mGroupTypes[position]);
                group.SetRes(position);
                group.SetName(names[position]);
                // Inster is given the activity and the ETDB instance. The sound and the navigation
                // run after it, in that order.
                group.Inster(getActivity(), ETDB.getInstance(getActivity()));
                // The key sound plays only when the isYinXiao preference is true.
                if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao")) {
                    StartApplication.playKeyMusic();
                }
                Back();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh receiver is made on every start and unregistered in onStop, which keeps
        // registrations paired across repeated start and stop cycles.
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
        // After this the bound fields, grid and titleText included, are null.
        unbinder.unbind();
    }

    @Override
    public void Back() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // A new FragmentGroup is built on each call, and replace removes this fragment from
        // fragment_container.
        transaction.replace(R.id.fragment_container, new FragmentGroup());
        transaction.commit();
    }

    @OnClick(R.id.backButton)
    public void onViewClicked() {
        Back();
    }

    public class RecvReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the back action is handled; the filter registers no other action.
            if (intent.getAction().equals("et.song.app.adf.action.back")) {
                Back();
            }
        }
    }
}
