/*
 * Shows the signed-in user's page. On creation it reads the stored user name and token, binds the
 * views, and restores the sound toggle from the "isYinXiao" preference. Each click handler checks
 * that same preference before playing the key sound. While the fragment is started, a receiver
 * turns the "et.song.app.adf.action.back" broadcast into Back(). The buttons swap in other
 * fragments, show QR dialogs, switch language, or check for and download an update. The update
 * check and the child download thread report only through mHandler, by message code: 16 offer, 253
 * up to date, 4 progress, 3 success, 5 failure. So dialogs, toasts and the progress bar are
 * touched only from the handler's thread.
 */
package et.song.app.yu.op.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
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
import et.song.app.yu.op.tools.DownloadUtil;
import et.song.app.yu.op.tools.EnvUtil;
import et.song.app.yu.op.tools.QRUtil;
import et.song.app.yu.op.tools.SaveUtil;
import et.song.app.yu.op.widget.button.ButtonView;
import et.song.app.yu.op.widget.dialog.QRDialog;
import et.song.app.yu.op.widget.image.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements IBack so the hosting code can ask this page to go back, which here always means
 * showing FragmentGroup.
 */
public class FragmentMy extends Fragment implements IBack {
    @BindView(R.id.titleText)
    TextView titleText;
    @BindView(R.id.backButton)
    Button backButton;
    @BindView(R.id.headImageView)
    CircleImageView headImageView;
    @BindView(R.id.nameTextView)
    TextView nameTextView;
    @BindView(R.id.saoyisaoButton)
    ButtonView saoyisaoButton;
    @BindView(R.id.shareButton)
    ButtonView shareButton;
    @BindView(R.id.yuyanxuanzeButton)
    ButtonView yuyanxuanzeButton;
    @BindView(R.id.yinxiaoshezhiButton)
    ToggleButton yinxiaoshezhiButton;
    @BindView(R.id.bangzhuyufankuiButton)
    ButtonView bangzhuyufankuiButton;
    @BindView(R.id.exitButton)
    Button exitButton;
    /**
     * Holds the ButterKnife binding made in onCreateView, released in onDestroyView so the bound
     * view fields don't outlive the inflated view.
     */
    Unbinder unbinder;

    /**
     * A new receiver is made on every onStart and unregistered in onStop, so this field must hold
     * the instance that was registered.
     */
    private RecvReceiver mRecvReceiver;
    /**
     * Starts empty and is overwritten in onCreate; it fills the name label and half of the share
     * QR text.
     */
    private String mUserName = "";
    private String mUserToken = "";
    @BindView(R.id.yuyanxuanzeLL)
    LinearLayout yuyanxuanzeLL;
    @BindView(R.id.yixiaoshezhiLL)
    LinearLayout yixiaoshezhiLL;
    @BindView(R.id.bangzhuyufankuiLL)
    LinearLayout bangzhuyufankuiLL;
    @BindView(R.id.aboutLL)
    LinearLayout aboutLL;
    @BindView(R.id.gengxinjianceLL)
    LinearLayout gengxinjianceLL;
    @BindView(R.id.saoyisaoLL)
    LinearLayout saoyisaoLL;
    @BindView(R.id.pb)
    ProgressBar pb;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The name and token are read only here, once per fragment instance, so a later change to
        // the stored values is not seen until a new instance is created.
        mUserName = SaveUtil.getInstance(getActivity()).getString("user_name");
        mUserToken = SaveUtil.getInstance(getActivity()).getString("user_token");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        unbinder = ButterKnife.bind(this, view);

        nameTextView.setText(mUserName);

        // The listener is attached before the stored state is restored below, so a restoring
        // setChecked that changes the state also applies the matching drawable and rewrites the
        // preference.
        yinxiaoshezhiButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    yinxiaoshezhiButton.setBackgroundResource(R.drawable.ic_button_onoff_checked);
                    // Stores the new state on every change; the back button and onViewClicked read
                    // this key to decide whether to play the key sound.
                    SaveUtil.getInstance(getActivity()).put("isYinXiao", true);
                } else {
                    yinxiaoshezhiButton.setBackgroundResource(R.drawable.ic_button_onoff_normal);
                    SaveUtil.getInstance(getActivity()).put("isYinXiao", false);
                }
            }
        });

        if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao")) {
            yinxiaoshezhiButton.setChecked(true);
        } else {
            yinxiaoshezhiButton.setChecked(false);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration here pairs with unregisterReceiver in onStop; registering without that
        // pairing would leak the receiver on the activity.
        mRecvReceiver = new RecvReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("et.song.app.adf.action.back");
        getActivity().registerReceiver(mRecvReceiver, iFilter);

        // When the "isImpower" flag holds 1, this page is at once replaced by FragmentImpower.
        // onStop writes 0 back, so the redirect happens only once for each time the flag is set to
        // 1.
        if (SaveUtil.getInstance(getActivity()).getInt("isImpower") == 1) {
            FragmentImpower fragmentImpower = new FragmentImpower();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragmentImpower);
            transaction.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Must unregister the same instance created in onStart; onStart and onStop alternate, so
        // each registration is removed exactly once.
        getActivity().unregisterReceiver(mRecvReceiver);

        // Stops any download started from this page once the page is no longer visible.
        DownloadUtil.Instance().onStop();

        // Clears the redirect flag checked in onStart; this runs even when that redirect itself
        // caused the stop.
        SaveUtil.getInstance(getActivity()).put("isImpower", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu entries come from menu_device_longclick.
        this.getActivity().getMenuInflater().inflate(R.menu.menu_device_longclick, menu);
    }

    public class RecvReceiver extends BroadcastReceiver {
        @Override
        public void onReceive( Context context, Intent intent ) {
            // Only the back action is registered in onStart; the action is compared again before
            // navigating.
            if (intent.getAction().equals("et.song.app.adf.action.back")) {
                Back();
            }
        }
    }

    @Override
    public void Back() {
        // Back always builds a fresh FragmentGroup and replaces whatever fills fragment_container.
        // The commit is scheduled, not run at once.
        FragmentGroup fragmentGroup = new FragmentGroup();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragmentGroup);
        transaction.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    @OnClick(R.id.backButton)
    public void onViewClicked() {
        // The transaction is only scheduled, so getActivity() is still valid for the sound check
        // that follows.
        Back();

        if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao")) {
            StartApplication.playKeyMusic();
        }
    }

    /**
     * Posts the body to url on OkHttp's queue. The callbacks run on an OkHttp worker thread, so UI
     * work has to go through mHandler.
     */
    private void postString(String url, RequestBody body) {

        final Request request = new Request.Builder().addHeader("Content-Type", "text/html;charset:utf-8").
                url(url).post(body).build();

        StartApplication.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {

            //请求失败，执行的方法
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Msg", "onFailure: " + e.getMessage());
            }

            //请求成功，执行的方法
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // string() reads the whole body in one go; an empty body is skipped. Invalid JSON
                // or a missing "ret" field throws and is only logged.
                String responseStr = response.body().string();
                if (!TextUtils.isEmpty(responseStr)) {
                    try {
                        JSONObject data = new JSONObject(responseStr);
                        String ret = data.getString("ret");

                        if (ret.equals("-1")) {

                        }
                        else if (ret.equals("-2")) {

                            mHandler.sendEmptyMessage(2);
                        }
                        else if (ret.equals("-404")) {
                        }
                    }
                    catch (Exception e) {
                        Log.i("err",e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 方法描述：改变App语言
     */
    public void changeAppLanguage(Locale locale) {
        // Changes the locale of this fragment's resources, then restarts MainActivity with
        // CLEAR_TASK and NEW_TASK so every screen is rebuilt under the new configuration.
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // setLocale exists only from API 17; older devices assign the public locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        resources.updateConfiguration(config, dm);

        Intent intent = new Intent(this.getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Created with the looper of the thread that constructs the fragment. Worker threads post
     * numeric codes here, and the matching cases run the UI work.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment is detached, when getActivity() would be
            // null; they are dropped then.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 3: { //下载成功
                    if(msg.what==3) {
                        //升级安装
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Expects the finished package as new.apk in the app's external cache
                        // directory; both branches build the same path.
                        String fileName = "new.apk";
                        // 判断是否是AndroidN以及更高的版本
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            File file = new File(getActivity().getExternalCacheDir(), fileName);
                            Uri contentUri = FileProvider.getUriForFile(getActivity(),
                                            "et.song.app.adf.provider", file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        } else {
                            intent.setDataAndType(Uri.fromFile(new File(getActivity().getExternalCacheDir(),
                                    fileName)), "application/vnd.android.package-archive");
                        }
                        startActivity(intent);

                        Toast.makeText(getActivity(), "下载完成", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 4: {
                    Bundle bundle = msg.getData();
                    int progress = bundle.getInt("progress");
                    // pb becomes null once onDestroyView unbinds the views, while a download may
                    // still be sending progress.
                    if (pb != null) {
                        pb.setProgress(progress);
                    }
                }
                break;
                case 5: { //下载失败
                    Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
                }
                break;
                case 16: {
                    Bundle bundle = msg.getData();
                    // Unpacks the three strings packed by the version check in onViewClicked and
                    // offers the update dialog.
                    String text = bundle.getString("msg");
                    String ver = bundle.getString("version");

                    onVersionClick(ver, text, bundle.getString("url"));
                }
                break;
                case 253: {
                    // Sent when the server version is not newer than the installed version code.
                    Toast.makeText(getActivity(), getString(R.string.str_no_update), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    };

    /**
     * Only flips the toggle; the checked-change listener does the drawable change and the
     * preference write.
     */
    private void onYinXiaoClick() {

        if (yinxiaoshezhiButton.isChecked()) {
            yinxiaoshezhiButton.setChecked(false);
        }
        else {
            yinxiaoshezhiButton.setChecked(true);
        }
    }

    private void onYuYanClick() {

        // The order of strs_lang must match the switch below: index 0 simplified Chinese, 1
        // traditional Chinese, 2 US English. Any other index changes nothing.
        String languages[] = getActivity().getResources().getStringArray(R.array.strs_lang);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.str_txt_yuyanxuanze);
        builder.setItems(languages, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0: {
                        changeAppLanguage(Locale.SIMPLIFIED_CHINESE);
                    }
                    break;
                    case 1: {
                        changeAppLanguage(Locale.TRADITIONAL_CHINESE);
                    }
                    break;
                    case 2: {
                        changeAppLanguage(Locale.US);
                    }
                    break;
                    default: {

                    }
                    break;
                }

            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Runs DownloadUtil.download on a child thread. Its callbacks map to handler codes 3, 4 and 5,
     * so no view is touched off the handler's thread.
     */
    private void onDownload(final String url) {
        // 开启子线程部分
        Thread childThread = new Thread() {
            @Override
            public void run() {
                super.run();
                DownloadUtil.Instance().download(url, "adf", new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess() {
                        mHandler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onDownloading(int progress) {
                        // obtain() reuses pooled messages, which helps here because progress can
                        // be reported many times per download.
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        message.what = 4;
                        bundle.putInt("progress", progress);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onDownloadFailed() {
                        mHandler.sendEmptyMessage(5);
                    }
                }, getActivity());
            }
        };
        childThread.start();
    }

    private void onVersionClick(String ver, String msg, final String url) {

        // The dialog title is the version number as text, such as "12". The download starts only
        // from the positive button; cancelling simply closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ver);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.str_txt_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                onDownload(url);
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    @OnClick({R.id.aboutLL, R.id.saoyisaoButton, R.id.headImageView, R.id.shareButton, R.id.saoyisaoLL,
            R.id.yinxiaoshezhiButton, R.id.yixiaoshezhiLL, R.id.yuyanxuanzeButton, R.id.yuyanxuanzeLL,
            R.id.gengxinjianceLL, R.id.bangzhuyufankuiButton, R.id.bangzhuyufankuiLL, R.id.exitButton})
    public void onViewClicked(View view) {

        // The key sound plays before the dispatch, so it plays for every id listed above,
        // including the ones whose case does nothing.
        if (SaveUtil.getInstance(getActivity()).getBoolean("isYinXiao")) {
            StartApplication.playKeyMusic();
        }

        switch (view.getId()) {
            case R.id.bangzhuyufankuiLL:
                break;
            case R.id.bangzhuyufankuiButton: {
            }
            break;
            case R.id.shareButton: {
                QRDialog.Builder builder = new QRDialog.Builder(getActivity());
                // The QR text is the token, "&", then the name. For example, token "abc" and name
                // "li" encode "abc&li" in a 480 by 480 bitmap.
                builder.setImage(QRUtil.createQRCodeBitmap(mUserToken + "&" + mUserName, 480, 480));
                QRDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
            break;
            case R.id.yuyanxuanzeLL: {
                onYuYanClick();
            }
            break;
            case R.id.yuyanxuanzeButton: {
                onYuYanClick();
            }
            break;
            case R.id.aboutLL: {
                // The about dialog shows a QR code of this fixed download URL. Its title formats
                // the installed version name into str_txt_about.
                String url = "http://203.0.113.1:8888/download/new.apk";

                String txt = String.format(getString(R.string.str_txt_about), EnvUtil.getVerName(getActivity()));

                QRDialog.Builder builder = new QRDialog.Builder(getActivity());
                builder.setImage(QRUtil.createQRCodeBitmap(url, 480, 480));
                QRDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.setTitle(txt);
                dialog.show();
            }
            break;
            case R.id.gengxinjianceLL: {

                // Only an isOK result acts. For example, server version 12 against installed code
                // 10 sends message 16 with version "12", equal codes send 253, and isOK false does
                // nothing at all.
                DownloadUtil.Instance().Ver(new DownloadUtil.OnVersion() {
                    @Override
                    public void onVersion(boolean isOK, int ver, String msg, String url) {
                        if (isOK) {
                            if (ver > EnvUtil.getVerCode(getActivity())) {
                                // 消息中心
                                Message message = new Message();
                                message.what = 16;
                                Bundle bundle = new Bundle();
                                bundle.putString("msg", msg);
                                bundle.putString("version", String.valueOf(ver));
                                bundle.putString("url", url);
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                            } else {
                                mHandler.sendEmptyMessage(253);
                            }
                        }
                    }
                });
            }
            break;
            case R.id.exitButton: {

                // Clears only the stored token; user_name is kept, then the login page replaces
                // this one.
                SaveUtil.getInstance(getActivity()).put("user_token", "");

                FragmentLogin fragmentLogin = new FragmentLogin();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, fragmentLogin);
                transaction.commit();
            }
            break;
            case R.id.yinxiaoshezhiButton: {
                // the toggle button has already switched itself
            }
            break;
            case R.id.yixiaoshezhiLL: {
                onYinXiaoClick();
            }
            break;
            case R.id.saoyisaoLL: {

                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // Opens CaptureActivity with extra "type" set to 1.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
            break;
            case R.id.saoyisaoButton: { //用户管理

                // Uses the same replace-and-commit pattern as Back, with FragmentImpowerUser as
                // the new content of fragment_container.
                FragmentImpowerUser fragmentImpowerUser = new FragmentImpowerUser();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, fragmentImpowerUser);
                transaction.commit();
            }
            break;
        }
    }
}
