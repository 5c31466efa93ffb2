/*
 * Hosts the logged-in main screen: a four-page pager that cannot be swiped, a bottom tab bar, a
 * fingerprint mask over everything, and a popup that offers, downloads and installs a newer APK.
 * onCreate sends a user who is not logged in to the login screen; otherwise it starts background
 * services, loads the voice-command menu list and starts fingerprint checking. Voice dictation
 * text, push notifications delivered through EventBus and barcode scan results are each turned
 * into a tab switch, an EventBus jump event or a web view. Work on OkHttp and Timer threads
 * reaches the views only through MainHandler messages. The static fields currentPosition,
 * mainFunctionBeanList and apk_name carry state between the page listener, the network callbacks
 * and the handler.
 */
package com.dradera.oa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gyf.barlibrary.ImmersionBar;
import com.hailong.biometricprompt.fingerprint.FingerprintCallback;
import com.hailong.biometricprompt.fingerprint.FingerprintVerifyManager;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.sunflower.FlowerCollector;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.dradera.oa.MyApplication;
import com.dradera.oa.R;
import com.dradera.oa.adapter.FragmentAdapter;
import com.dradera.oa.entity.BaseInfoBean;
import com.dradera.oa.entity.EventBusBean;
import com.dradera.oa.entity.FunctionBean;
import com.dradera.oa.entity.IFlyResult;
import com.dradera.oa.entity.MainFunctionBean;
import com.dradera.oa.fragment.AddressBookFragment;
import com.dradera.oa.fragment.BacklogFragment;
import com.dradera.oa.fragment.MainFunctionFragment;
import com.dradera.oa.fragment.MyFragment;
import com.dradera.oa.service.OAService;
import com.dradera.oa.util.AES256Utils;
import com.dradera.oa.util.EventBusAction;
import com.dradera.oa.util.FileUtils;
import com.dradera.oa.util.MD5Util;
import com.dradera.oa.util.MethodUtil;
import com.dradera.oa.util.OkHttpClientManager;
import com.dradera.oa.util.SharedPrefsUtil;
import com.dradera.oa.view.CircleProgressBar;
import com.dradera.oa.view.NoScrollViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import priv.songxusheng.easydialog.EasyDialog;

/**
 * A single click listener serves the four tab areas, the voice, fingerprint-retry and exit
 * buttons, and the cancel and OK buttons of the update popup. onClick tells them apart by view id.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView iv_to_do;
    private ImageView iv_address_book;
    private ImageView iv_function;
    private ImageView iv_mine;
    private TextView tv_to_do;
    private TextView tv_address_book;
    private TextView tv_function;
    private TextView tv_mine;
    /**
     * Text colours for the selected tab and the unselected tabs. They are read once in onCreate
     * and used only by MyOnPageChangeListener.
     */
    private int colorPrimary;
    private int colorText;
    /**
     * Index of the last page that onPageSelected reported. MainHandler compares it with a target
     * tab to choose a posting delay of 0 or 1000 ms. It is static, so it is shared by every
     * instance of this activity.
     */
    private static int currentPosition;
    /**
     * Tab animation loaded in onCreate. One instance is started on whichever tab icon becomes
     * selected.
     */
    private Animation animation;
    private LinearLayout ll_buttons;
    private TextView tv_update_msg;
    /**
     * Menus that can be reached by voice command. onCreate replaces it with an empty list, and the
     * getMenuList response appends to it later. A voice command handled before that response
     * arrives therefore finds no submenu.
     */
    private static List<MainFunctionBean> mainFunctionBeanList;
    private LinearLayout parentLinearLayout;
    /**
     * Full-screen overlay that blocks the content. It is hidden only when fingerprint verification
     * succeeds or when fingerprint checking is turned off.
     */
    private FrameLayout fl_mask;
    /**
     * Update popup built once in initUpdateWindow. checkUpdate shows it, and MainHandler switches
     * it between the message-and-buttons state and the progress state.
     */
    private PopupWindow pw_update;
    private CircleProgressBar cpb_percent;
    /**
     * 下载界面关闭
     */
    public static final int HIDE_DOWNLOAD_WINDOW = 2;
    /**
     * 下载进度更新
     */
    public static final int UPDATE_DOWNLOAD_PERCENT = 1;
    /**
     * 下载成功
     */
    public static final int DOWNLOAD_SUCCESS = 3;
    /**
     * 语音识别结果跳转页面
     */
    public static final int JUMP_PAGE = 4;
    /**
     * 基本信息
     */
    private BaseInfoBean baseInfoBean;
    /**
     * 指纹验证
     */
    private final FingerprintVerifyManager.Builder builder = new FingerprintVerifyManager.Builder(this);
    /**
     * Timer that clears backClickCount two seconds after the first back press. Each new first
     * press cancels and replaces it.
     */
    private Timer backTimer;
    /**
     * Back presses counted inside the current two-second window. It is written from the UI thread
     * and from the timer thread.
     */
    private static int backClickCount;
    /**
     * 语音听写对象
     */
    private SpeechRecognizer speechRecognizer;
    /**
     * 语音听写UI
     */
    private RecognizerDialog recognizerDialog;
    /**
     * Word segments gathered from the partial results of one dictation session. iFlyWork clears
     * it, and the final result joins it into one string.
     */
    private final List<IFlyResult.Ws> wsList = new ArrayList<>();
    /**
     * Created in onCreate after initView, because every message it handles touches views found
     * there.
     */
    private MainHandler handler;
    /**
     * File name for the downloaded APK, taken as the last '/'-separated part of the refresh
     * address. For example, "a/b/oa_12.apk" splits into ["a", "b", "oa_12.apk"] and gives
     * "oa_12.apk".
     */
    private static String apk_name;
    private NoScrollViewPager vp_main;
    /**
     * True only between onResume and onPause. dealEventBus drops push dialogs while the activity
     * is paused.
     */
    private boolean canShowDialog = true;

    /**
     * Receives the outcome of the two AndPermission requests started in onClick. Request code 100
     * (microphone) resumes dictation, and 101 (storage) resumes the APK download.
     */
    private final PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == 100) {
                iFlyWork();
            } else if (requestCode == 101) {
                downloadApk();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Any denial, for either request code, only shows this toast. The action that asked
            // for the permission does not run.
            showToast("没有权限");
        }
    };
    /**
     * 初始化语音识别监听器。
     */
    private final InitListener initListener = code -> {
        // Only a non-zero init code is reported to the user; a code of 0 passes silently.
        if (code != 0) {
            showToast("初始化失败，错误码：" + code);
        }
    };
    /**
     * 听写对话框监听器
     */
    private final RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            // Each callback carries one partial JSON result. Its segments are appended in arrival
            // order, so the joined text follows the spoken order.
            IFlyResult iFlyResult = JSON.parseObject(recognizerResult.getResultString(), IFlyResult.class);
            wsList.addAll(iFlyResult.getWs());
            // getLs marks the last result of the session. All cw words of all segments are then
            // concatenated. For example, segments [[打开],[日程]] give "打开日程", which the handler then
            // routes.
            if (iFlyResult.getLs()) {
                speechRecognizer.cancel();
                StringBuilder stringBuilder = new StringBuilder();
                for (IFlyResult.Ws ws : wsList) {
                    for (IFlyResult.Ws.Cw cw : ws.getCw()) {
                        stringBuilder.append(cw.getW());
                    }
                }
                Message message = new Message();
                message.what = JUMP_PAGE;
                message.obj = stringBuilder.toString();
                // The handler's routing is invoked directly inside this callback rather than
                // queued, so tab switching and speech start before onResult returns.
                handler.handleMessage(message);
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            // Cancelling after an error leaves the recognizer idle, so the next voice press starts
            // a fresh session.
            showToast(speechError.getErrorDescription());
            speechRecognizer.cancel();
        }
    };
    /**
     * 退出登录广播接收器
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast for the logout action closes this screen. The receiver is registered
            // for that action alone in onCreate.
            if (intent.getAction().equals("com.dradera.oa.logout")) {
                finish();
            }
        }
    };

    /**
     * @param saveInstanceState 被销毁前保存的数据
     */
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        SharedPrefsUtil.recordNavigationShownStatus(true);
        ImmersionBar.with(this)
                .transparentStatusBar()
                .init();
        SharedPrefsUtil.recordStatus(false);
        Resources resources = getResources();
        colorPrimary = resources.getColor(R.color.colorPrimary);
        colorText = resources.getColor(R.color.colorText);
        animation = AnimationUtils.loadAnimation(this, R.anim.anim_tab);
        // A new empty list for every creation, so menus appended by an earlier instance do not
        // carry over.
        mainFunctionBeanList = new ArrayList<>();

        // Must run before anything else touches views. It also swaps in parentLinearLayout, which
        // the setContentView override depends on.
        initView();

        handler = new MainHandler(this);
        IntentFilter intentFilter = new IntentFilter("com.dradera.oa.logout");
        // Registered on both branches below, including the one that finishes at once, so the
        // unregister in onDestroy always has a matching registration.
        registerReceiver(receiver, intentFilter);
        // The popup has to exist before onResume, because checkUpdate may show it as soon as its
        // response arrives.
        initUpdateWindow();

        // An SMS state of 1 clears the stored login flag, so the check just below sends the user
        // to LoginActivity.
        if (SharedPrefsUtil.getSmsState() == 1) {
            SharedPrefsUtil.recordLoginStatus(false);
        }

        if (SharedPrefsUtil.getLoginStatus()) {
            MethodUtil.initJPush(MyApplication.getContext());
            startService(new Intent(this, OAService.class));

            // Starts loading the voice-command menus. The response fills mainFunctionBeanList
            // asynchronously.
            getMenuList();

            // With fingerprint enabled, fl_mask stays visible until onSucceeded. Every other
            // callback leaves the mask in place, and btn_refingerprint can start a new prompt with
            // the same builder.
            if (SharedPrefsUtil.getFingerprintState()) {
                builder.enableAndroidP(true);
                builder.callback(new FingerprintCallback() {
                    @Override
                    public void onSucceeded() {
                        showToast("验证成功");
                        fl_mask.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onUsepwd() {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onNoneEnrolled() {

                    }

                    @Override
                    public void onHwUnavailable() {

                    }
                });
                // One-shot timer: after 1000 ms it builds the fingerprint prompt from the timer
                // thread and then cancels itself so the thread ends.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        builder.build();
                        timer.cancel();
                    }
                }, 1000);
            } else {
                // Fingerprint checking is off, so the mask is removed at once.
                fl_mask.setVisibility(View.GONE);
            }

            // The guard stops a second registration, which EventBus would reject for the same
            // subscriber.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } else {
            // Without a login, LoginActivity is shown and this screen closes. No services start
            // and EventBus is not registered.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Delivered on the main thread. Only EB_SHOW_MSG_DIALOG is acted on; every other action is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealEventBus(@NonNull EventBusBean eventBusBean) {
        if (!canShowDialog) {
            return;
        }

        if (eventBusBean.getAction() == EventBusAction.EB_SHOW_MSG_DIALOG) {
            // The event data is expected to be a push NotificationMessage whose extras JSON holds
            // the keys msg, content and url. The dialog title comes from "content".
            NotificationMessage notificationMessage = (NotificationMessage) eventBusBean.getData();
            int notificationId = notificationMessage.notificationId;
            JSONObject jsonObject = JSON.parseObject(notificationMessage.notificationExtras);
            String msg = jsonObject.getString("msg");
            String title = jsonObject.getString("content");
            String url = jsonObject.getString("url");

            new EasyDialog(R.layout.popup_prompt, this)
                    .setOnBindDialogListener(holder -> {
                        TextView tv_msg = holder.getViewAsTextView(R.id.tv_msg);
                        holder.getViewAsTextView(R.id.tv_title).setText(title);
                        tv_msg.setText(msg);
                        // Caps the message at two thirds of the screen height, after integer
                        // division. For example, 1920 px gives 1920 / 3 * 2 = 1280 px.
                        tv_msg.setMaxHeight(Resources.getSystem().getDisplayMetrics().heightPixels / 3 * 2);
                        holder.setOnClickListener(R.id.btn_cancel, v -> holder.dismissDialog());
                        holder.setOnClickListener(R.id.btn_ok, v -> {
                            holder.dismissDialog();
                            // Confirming removes that push notification by its id and opens the
                            // linked page. The base class field domain is prefixed to the relative
                            // url from the extras.
                            JPushInterface.clearNotificationById(MyApplication.getContext(), notificationId);
                            Intent intent = new Intent(MyApplication.getContext(), BaseWebViewActivity.class);
                            intent.putExtra("title", title);
                            intent.putExtra("url", domain + url);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        });
                    })
                    .setAllowDismissWhenTouchOutside(false)
                    .showDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the update prompt can appear again after returning from the
        // background if the server still reports a newer version.
        checkUpdate();
        canShowDialog = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        canShowDialog = false;
    }

    /**
     * Posts the stored company name and AES-decrypts the reply. The first element of its "sylist"
     * array becomes baseInfoBean. Any parse or decryption failure is only printed: no popup is
     * shown and nothing is recorded.
     */
    private void checkUpdate() {
        Map<String, String> map = new HashMap<>();
        map.put("app_full_name_unit", SharedPrefsUtil.getLoginInfo("inputCompanyName"));
        OkHttpClientManager.postAsync("https://service.oa-vendor.example:9092/portal/appmana/android_refurl_list", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                hideLoadingDialog();
                showToast("网络异常，请检查网络后重试:0x006");
            }

            @Override
            protected void onResponse(String response) {
                try {
                    String info = AES256Utils.decrypt(response);
                    JSONObject jsonObject = JSON.parseObject(info.trim());
                    String sylist = jsonObject.getString("sylist");
                    JSONArray jsonArray = JSON.parseArray(sylist);
                    sylist = jsonArray.get(0).toString();
                    baseInfoBean = JSON.parseObject(sylist, BaseInfoBean.class);
                    String version_unit = baseInfoBean.getApp_version();

                    if (version_unit != null && !version_unit.equals("")) {
                        // The server version must be an integer string. A non-numeric value throws
                        // here, the catch swallows it, and recordBaseInfo is skipped.
                        int versionCode = Integer.parseInt(version_unit);
                        int localVersionCode = MethodUtil.getLocalVersionCode();
                        // The popup appears only when the server is strictly newer. For example,
                        // server 35 against local 34 shows it, while 34 against 34 does not.
                        if (versionCode > localVersionCode) {
                            tv_update_msg.setText("软件有新版本，请升级");
                            // Dims the activity window to 30% alpha behind the popup. The dismiss
                            // listener set in initUpdateWindow restores it to 1.
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 0.3f;
                            getWindow().setAttributes(lp);
                            pw_update.showAtLocation(vp_main, Gravity.CENTER, 0, 0);
                            String[] urlParts = baseInfoBean.getApp_refresh_address().split("/");
                            apk_name = urlParts[urlParts.length - 1];
                        }
                    }
                    // Stored whether or not an update was offered, as long as parsing succeeded.
                    SharedPrefsUtil.recordBaseInfo(baseInfoBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made on both branches of onCreate.
        unregisterReceiver(receiver);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initUpdateWindow() {
        // Full-screen popup with a transparent background, so the layout and the dimmed window
        // show through around its content.
        pw_update = new PopupWindow(this);
        pw_update.setAnimationStyle(R.style.popupAnimStyle);
        pw_update.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pw_update.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        View mPopView = getLayoutInflater().inflate(R.layout.popup_update, null);
        pw_update.setContentView(mPopView);
        pw_update.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = getWindow();
        // Captures the attributes object once. The dismiss listener writes alpha back to 1 on that
        // same object, undoing the dimming from checkUpdate.
        WindowManager.LayoutParams lp = window.getAttributes();
        // the screen is dimmed while the update window shows
        pw_update.setOnDismissListener(() -> {
            lp.alpha = 1f;
            window.setAttributes(lp);
        });

        tv_update_msg = mPopView.findViewById(R.id.tv_update_msg);
        ((Button) mPopView.findViewById(R.id.btn_cancel)).setOnClickListener(this);
        ((Button) mPopView.findViewById(R.id.btn_ok)).setOnClickListener(this);
        // The button row and the progress circle swap visibility with tv_update_msg when a
        // download starts, and MainHandler swaps them back.
        ll_buttons = mPopView.findViewById(R.id.ll_buttons);
        cpb_percent = mPopView.findViewById(R.id.cpb_percent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (++backClickCount) {
                case 1:
                    Toast.makeText(this, "再按一次返回桌面", Toast.LENGTH_LONG).show();
                    if (backTimer != null) {
                        backTimer.cancel();
                    }
                    // The local alias gives the TimerTask an effectively final reference to its
                    // own timer, so it can cancel itself after resetting the count.
                    Timer timer = backTimer = new Timer();
                    backTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            backClickCount = 0;
                            timer.cancel();
                        }
                    }, 2000);
                    return false;
                case 2:
                    // No return follows, so control falls into default and reaches the shared
                    // return false below.
                    finish();
                default:
                    break;
            }
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Replaces everything under the content root with a vertical LinearLayout and inflates
        // activity_main into it. The setContentView override later adds views to this same layout.
        ViewGroup viewGroup = findViewById(android.R.id.content);
        viewGroup.removeAllViews();
        parentLinearLayout = new LinearLayout(this);
        parentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        viewGroup.addView(parentLinearLayout);
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_main, parentLinearLayout, true);

        ((Button) contentView.findViewById(R.id.btn_exit)).setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.btn_refingerprint)).setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.btn_voice)).setOnClickListener(this);
        vp_main = contentView.findViewById(R.id.vp_main);
        // Swiping is disabled. Pages change only through tab clicks and voice commands.
        vp_main.setScroll(false);
        iv_to_do = contentView.findViewById(R.id.iv_to_do);
        tv_to_do = contentView.findViewById(R.id.tv_to_do);
        LinearLayout ll_to_do = contentView.findViewById(R.id.ll_to_do);
        iv_address_book = contentView.findViewById(R.id.iv_address_book);
        tv_address_book = contentView.findViewById(R.id.tv_address_book);
        LinearLayout ll_address_book = contentView.findViewById(R.id.ll_address_book);
        iv_function = contentView.findViewById(R.id.iv_function);
        tv_function = contentView.findViewById(R.id.tv_function);
        LinearLayout ll_function = contentView.findViewById(R.id.ll_function);
        iv_mine = contentView.findViewById(R.id.iv_mine);
        tv_mine = contentView.findViewById(R.id.tv_mine);
        fl_mask = contentView.findViewById(R.id.fl_mask);
        LinearLayout ll_mine = contentView.findViewById(R.id.ll_mine);

        ll_to_do.setOnClickListener(this);
        ll_address_book.setOnClickListener(this);
        ll_function.setOnClickListener(this);
        ll_mine.setOnClickListener(this);

        // The order of this list fixes the page indices 0 to 3 that onClick, onPageSelected and
        // the voice routing in MainHandler all use.
        List<Fragment> list = new ArrayList<>();
        BacklogFragment backlogFragment = BacklogFragment.newInstance();
        AddressBookFragment addressBookFragment = AddressBookFragment.newInstance();
        MainFunctionFragment mainFunctionFragment = MainFunctionFragment.newInstance();
        MyFragment myFragment = MyFragment.newInstance();
        list.add(backlogFragment);
        list.add(addressBookFragment);
        list.add(mainFunctionFragment);
        list.add(myFragment);
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), vp_main, list);
        vp_main.setAdapter(fragmentAdapter);
        // Set before the page listener is attached, so onPageSelected does not run for the first
        // page, and the initial tab look is whatever the layout defines.
        vp_main.setCurrentItem(0);
        vp_main.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        parentLinearLayout.addView(view, params);
    }

    /**
     * 界面切换监听器
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    currentPosition = 0;
                    tv_to_do.setTextColor(colorPrimary);
                    tv_address_book.setTextColor(colorText);
                    tv_mine.setTextColor(colorText);
                    tv_function.setTextColor(colorText);
                    iv_to_do.startAnimation(animation);
                    iv_to_do.setBackgroundResource(R.drawable.ic_to_do_02);
                    iv_address_book.setBackgroundResource(R.drawable.ic_address_book_01);
                    iv_function.setBackgroundResource(R.drawable.ic_function_01);
                    iv_mine.setBackgroundResource(R.drawable.ic_mine_01);
                    break;
                case 1:
                    currentPosition = 1;
                    tv_to_do.setTextColor(colorText);
                    tv_address_book.setTextColor(colorPrimary);
                    tv_mine.setTextColor(colorText);
                    tv_function.setTextColor(colorText);
                    iv_address_book.startAnimation(animation);
                    iv_to_do.setBackgroundResource(R.drawable.ic_to_do_01);
                    iv_address_book.setBackgroundResource(R.drawable.ic_address_book_02);
                    iv_function.setBackgroundResource(R.drawable.ic_function_01);
                    iv_mine.setBackgroundResource(R.drawable.ic_mine_01);
                    break;
                case 2:
                    currentPosition = 2;
                    tv_to_do.setTextColor(colorText);
                    tv_address_book.setTextColor(colorText);
                    tv_function.setTextColor(colorPrimary);
                    tv_mine.setTextColor(colorText);
                    iv_function.startAnimation(animation);
                    iv_to_do.setBackgroundResource(R.drawable.ic_to_do_01);
                    iv_address_book.setBackgroundResource(R.drawable.ic_address_book_01);
                    iv_function.setBackgroundResource(R.drawable.ic_function_02);
                    iv_mine.setBackgroundResource(R.drawable.ic_mine_01);
                    break;
                case 3:
                    currentPosition = 3;
                    tv_to_do.setTextColor(colorText);
                    tv_address_book.setTextColor(colorText);
                    tv_function.setTextColor(colorText);
                    tv_mine.setTextColor(colorPrimary);
                    iv_mine.startAnimation(animation);
                    iv_to_do.setBackgroundResource(R.drawable.ic_to_do_01);
                    iv_address_book.setBackgroundResource(R.drawable.ic_address_book_01);
                    iv_function.setBackgroundResource(R.drawable.ic_function_01);
                    iv_mine.setBackgroundResource(R.drawable.ic_mine_02);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Static, and it holds the activity only weakly, so queued or delayed messages do not keep a
     * destroyed activity alive. Once the activity is collected, messages are dropped.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<MainActivity> weakActivity;

        /**
         * Created in onCreate on the main thread, so the implicit looper is the main looper and
         * handleMessage runs where the views may be touched.
         */
        MainHandler(MainActivity mainActivity) {
            weakActivity = new WeakReference<>(mainActivity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            MainActivity mainActivity = weakActivity.get();
            if (mainActivity == null) {
                return;
            }
            switch (msg.what) {
                case UPDATE_DOWNLOAD_PERCENT:
                    // obj is a boxed float from 0 to 100. The popup switches from the
                    // message-and-buttons state to showing only the progress circle.
                    float percent = (float) msg.obj;
                    mainActivity.cpb_percent.setProgress(percent);
                    mainActivity.tv_update_msg.setVisibility(View.GONE);
                    mainActivity.cpb_percent.setVisibility(View.VISIBLE);
                    mainActivity.ll_buttons.setVisibility(View.GONE);
                    break;
                case HIDE_DOWNLOAD_WINDOW:
                    // Dismissing also restores the window alpha. The views are put back in the
                    // message state so the popup is ready to be shown again.
                    mainActivity.pw_update.dismiss();
                    mainActivity.ll_buttons.setVisibility(View.VISIBLE);
                    mainActivity.cpb_percent.setVisibility(View.GONE);
                    mainActivity.tv_update_msg.setVisibility(View.VISIBLE);
                    break;
                case DOWNLOAD_SUCCESS:
                    try {
                        // obj is the absolute path of the saved APK. If the file is missing,
                        // nothing happens and the popup stays in progress mode.
                        File targetFile = new File(msg.obj.toString());
                        if (targetFile.exists()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri uri;
                            // From API 24 the file is shared through the app's FileProvider
                            // authority with a read grant. Older versions use a plain file URI.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(mainActivity, "com.dradera.oa.FileProvider", targetFile);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri = Uri.parse("file://" + targetFile);
                            }
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            mainActivity.startActivity(intent);
                            // The installer has already been started. The popup is then reset by
                            // queuing HIDE_DOWNLOAD_WINDOW on this handler.
                            sendEmptyMessage(HIDE_DOWNLOAD_WINDOW);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case JUMP_PAGE:
                    // The checks run in this order and the first match wins. "日程" must end the
                    // phrase, while the other keywords may appear anywhere. For example, "打开流程审批"
                    // skips the earlier branches and posts EB_JUMP_01 with payload 2.
                    String text = msg.obj.toString();
                    if (text.endsWith("日程")) {
                        mainActivity.vp_main.setCurrentItem(0);
                        // The posting delay is 0 when currentPosition already equals the target
                        // tab and 1000 ms otherwise. The integer payload tells the subscriber
                        // which entry to open; the shortcuts use -1 to -4.
                        postDelayed(() -> {
                            EventBus.getDefault().post(new EventBusBean(EventBusAction.EB_JUMP_01, -1));
                        }, currentPosition == 0 ? 0 : 1000);
                        mainActivity.speak("已为您打开日程");
                    } else if (text.contains("写邮件")) {
                        mainActivity.vp_main.setCurrentItem(0);
                        postDelayed(() -> {
                            EventBus.getDefault().post(new EventBusBean(EventBusAction.EB_JUMP_01, -2));
                        }, currentPosition == 0 ? 0 : 1000);
                        mainActivity.speak("已为您打开写邮件");
                    } else if (text.contains("启动流程")) {
                        mainActivity.vp_main.setCurrentItem(0);
                        postDelayed(() -> {
                            EventBus.getDefault().post(new EventBusBean(EventBusAction.EB_JUMP_01, -3));
                        }, currentPosition == 0 ? 0 : 1000);
                        mainActivity.speak("已为您打开启动流程");
                    } else if (text.contains("扫码")) {
                        mainActivity.vp_main.setCurrentItem(0);
                        postDelayed(() -> {
                            EventBus.getDefault().post(new EventBusBean(EventBusAction.EB_JUMP_01, -4));
                        }, currentPosition == 0 ? 0 : 1000);
                        mainActivity.speak("已为您打开扫码");
                    } else if (text.contains("待办项") || text.contains("第1个选项卡")) {
                        mainActivity.vp_main.setCurrentItem(0);
                        mainActivity.speak("已为您切换到待办项选项卡");
                    } else if (text.contains("通讯录") || text.contains("第2个选项卡")) {
                        mainActivity.vp_main.setCurrentItem(1);
                        mainActivity.speak("已为您切换到通讯录选项卡");
                    } else if (text.contains("主功能") || text.contains("第3个选项卡")) {
                        mainActivity.vp_main.setCurrentItem(2);
                        mainActivity.speak("已为您切换到主功能选项卡");
                    } else if (text.contains("我的选项卡") || text.contains("第4个选项卡")) {
                        mainActivity.vp_main.setCurrentItem(3);
                        mainActivity.speak("已为您切换到我的选项卡");
                    } else if (text.contains("通知公告")) {
                        mainActivity.vp_main.setCurrentItem(0);
                        postDelayed(() -> {
                            EventBus.getDefault().post(new EventBusBean(EventBusAction.EB_JUMP_01, 0));
                        }, currentPosition == 0 ? 0 : 1000);
                        mainActivity.speak("已为您打开通知公告");
                    } else if (text.contains("公告审批")) {
                        mainActivity.vp_main.setCurrentItem(0);
                        postDelayed(() -> {
                            EventBus.getDefault().post(new EventBusBean(EventBusAction.EB_JUMP_01, 1));
                        }, currentPosition == 0 ? 0 : 1000);
                        mainActivity.speak("已为您打开公告审批");
                    } else if (text.contains("流程审批")) {
                        mainActivity.vp_main.setCurrentItem(0);
                        postDelayed(() -> {
                            EventBus.getDefault().post(new EventBusBean(EventBusAction.EB_JUMP_01, 2));
                        }, currentPosition == 0 ? 0 : 1000);
                        mainActivity.speak("已为您打开流程审批");
                    } else if (text.contains("流程收阅")) {
                        mainActivity.vp_main.setCurrentItem(0);
                        postDelayed(() -> {
                            EventBus.getDefault().post(new EventBusBean(EventBusAction.EB_JUMP_01, 3));
                        }, currentPosition == 0 ? 0 : 1000);
                        mainActivity.speak("已为您打开流程收阅");
                    } else if (text.contains("公文审批")) {
                        mainActivity.vp_main.setCurrentItem(0);
                        postDelayed(() -> {
                            EventBus.getDefault().post(new EventBusBean(EventBusAction.EB_JUMP_01, 4));
                        }, currentPosition == 0 ? 0 : 1000);
                        mainActivity.speak("已为您打开公文审批");
                    } else if (text.contains("公文收阅")) {
                        mainActivity.vp_main.setCurrentItem(0);
                        postDelayed(() -> {
                            EventBus.getDefault().post(new EventBusBean(EventBusAction.EB_JUMP_01, 5));
                        }, currentPosition == 0 ? 0 : 1000);
                        mainActivity.speak("已为您打开公文收阅");
                    } else if (text.contains("工作计划")) {
                        mainActivity.vp_main.setCurrentItem(0);
                        postDelayed(() -> {
                            EventBus.getDefault().post(new EventBusBean(EventBusAction.EB_JUMP_01, 6));
                        }, currentPosition == 0 ? 0 : 1000);
                        mainActivity.speak("已为您打开工作计划");
                    } else if (text.contains("未读邮件")) {
                        mainActivity.vp_main.setCurrentItem(0);
                        postDelayed(() -> {
                            EventBus.getDefault().post(new EventBusBean(EventBusAction.EB_JUMP_01, 7));
                        }, currentPosition == 0 ? 0 : 1000);
                        mainActivity.speak("已为您打开未读邮件");
                    } else if (text.contains("BBS论坛")) {
                        mainActivity.vp_main.setCurrentItem(0);
                        postDelayed(() -> {
                            EventBus.getDefault().post(new EventBusBean(EventBusAction.EB_JUMP_01, 8));
                        }, currentPosition == 0 ? 0 : 1000);
                        mainActivity.speak("已为您打开BBS论坛");
                    } else if (text.contains("其他待办")) {
                        mainActivity.vp_main.setCurrentItem(0);
                        postDelayed(() -> {
                            EventBus.getDefault().post(new EventBusBean(EventBusAction.EB_JUMP_01, 9));
                        }, currentPosition == 0 ? 0 : 1000);
                        mainActivity.speak("已为您打开其他待办");
                    } else {
                        // Fallback: searches the submenus loaded by getMenuList. The first submenu
                        // whose name appears in the text switches to tab 2 and posts EB_JUMP_02
                        // with the parent menu and the submenu's index. isRight stops both loops
                        // after that first match.
                        boolean isRight = false;
                        for (MainFunctionBean mainFunctionBean : mainFunctionBeanList) {
                            List<MainFunctionBean.SubMenu> list = mainFunctionBean.getSubmenuList();
                            for (int i = 0; i < list.size(); i++) {
                                MainFunctionBean.SubMenu subMenu = list.get(i);
                                if (text.contains(subMenu.getSubmenuname())) {
                                    mainActivity.vp_main.setCurrentItem(2);
                                    FunctionBean functionBean = new FunctionBean(mainFunctionBean, i);
                                    postDelayed(() -> {
                                        EventBus.getDefault().post(new EventBusBean(EventBusAction.EB_JUMP_02, functionBean));
                                    }, currentPosition == 2 ? 0 : 1000);
                                    mainActivity.speak("已为您打开" + subMenu.getSubmenuname());
                                    isRight = true;
                                    break;
                                }
                            }
                            if (isRight) {
                                break;
                            }
                        }
                        // Reached when no keyword and no submenu name matched, including when the
                        // menu list is still empty.
                        if (!isRight) {
                            mainActivity.speak("系统查询不到该功能");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void getMenuList() {
        // Posts the stored user name, AES-decrypts the reply and reads "menuList". The value "no"
        // means there are no menus. Menus without a submenu list are skipped, because only submenu
        // names can match a voice command.
        Map<String, String> params = new HashMap<>();
        params.put("username", SharedPrefsUtil.getLoginInfo("userName"));
        OkHttpClientManager.postAsync(domain + "mobile/android_quanx", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            protected void onResponse(String response) {
                try {
                    String info = AES256Utils.decrypt(response.trim());
                    JSONObject jsonObject = JSON.parseObject(info);
                    String menuList = jsonObject.getString("menuList");
                    if (!menuList.equals("no")) {
                        List<MainFunctionBean> list = JSON.parseArray(menuList, MainFunctionBean.class);
                        for (MainFunctionBean mainFunctionBean : list) {
                            if (mainFunctionBean.getSubmenuList() != null) {
                                // Appends to the static list rather than replacing it; onCreate is
                                // where it is reset.
                                mainFunctionBeanList.add(mainFunctionBean);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                    showToast("网络异常，请检查网络后重试:0x007");
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                hideLoadingDialog();
                showToast("网络异常，请检查网络后重试:0x007");
            }
        }, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_to_do:
                vp_main.setCurrentItem(0);
                break;
            case R.id.ll_address_book:
                vp_main.setCurrentItem(1);
                break;
            case R.id.ll_function:
                vp_main.setCurrentItem(2);
                break;
            case R.id.ll_mine:
                vp_main.setCurrentItem(3);
                break;
            case R.id.btn_voice:
                // Each press initialises the speech SDK and creates a new recognizer and dialog
                // before the permission check. The permission callback then calls iFlyWork with
                // these objects.
                MethodUtil.initIFly(MyApplication.getContext());
                speechRecognizer = SpeechRecognizer.createRecognizer(this, initListener);
                recognizerDialog = new RecognizerDialog(this, initListener);
                // When the microphone permission is missing, an explanation dialog comes first.
                // Only its OK button starts the real request (code 100), and cancel simply closes
                // it.
                if (MethodUtil.notHasPermission(1)) {
                    new EasyDialog(R.layout.popup_prompt, this)
                            .setOnBindDialogListener(holder -> {
                                holder.getViewAsTextView(R.id.tv_prompt).setVisibility(View.GONE);
                                TextView tv_msg = holder.getViewAsTextView(R.id.tv_msg);
                                tv_msg.setText(MethodUtil.getClickableHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                        "云协同办公需要下列权限保障登录安全，系统将弹窗提示，建议您允许我们获取相关权限。" +
                                        "<br/><h6>录音权限</h6><br/>" +
                                        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;用于主功能区域内菜单功能快速唤醒，方便用户快速找出所需功能，" +
                                        "提高协同办公效率。拒绝权限后，将影响上述功能的使用体验。<br/>" +
                                        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用云协同办公过程中，根据具体功能所需权限，我司还将可能使用" +
                                        "其他权限，请详见我司<a href=\"https://www.oa-vendor.example:4433/mobile_index.html\">《示例云协同办公隐私政策》</a>",
                                        MainActivity.this));
                                tv_msg.setMaxHeight(Resources.getSystem().getDisplayMetrics().heightPixels / 3 * 2);
                                tv_msg.setMovementMethod(LinkMovementMethod.getInstance());

                                holder.setOnClickListener(R.id.btn_cancel, v1 -> holder.dismissDialog());
                                holder.setOnClickListener(R.id.btn_ok, v1 -> {
                                    holder.dismissDialog();
                                    AndPermission.with(MainActivity.this)
                                            .requestCode(100)
                                            .permission(Permission.MICROPHONE)
                                            .rationale(MethodUtil.getRationaleListener(MainActivity.this, 2))
                                            .callback(permissionListener)
                                            .start();
                                });
                            })
                            .setAllowDismissWhenTouchOutside(false)
                            .showDialog();
                } else {
                    iFlyWork();
                }
                break;
            case R.id.btn_refingerprint:
                // Shows the fingerprint prompt again with the callback configured in onCreate,
                // which hides the mask on success.
                builder.build();
                break;
            case R.id.btn_exit:
                finish();
                break;
            // These two ids belong to the update popup. The EasyDialog buttons with the same ids
            // have their own holder listeners and never reach this method.
            case R.id.btn_cancel:
                pw_update.dismiss();
                break;
            case R.id.btn_ok:
                // Before downloading, the same explanation flow runs for storage, with request
                // code 101 leading to downloadApk.
                if (MethodUtil.notHasPermission(2)) {
                    new EasyDialog(R.layout.popup_prompt, this)
                            .setOnBindDialogListener(holder -> {
                                holder.getViewAsTextView(R.id.tv_prompt).setVisibility(View.GONE);
                                TextView tv_msg = holder.getViewAsTextView(R.id.tv_msg);
                                tv_msg.setText(MethodUtil.getClickableHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                        "云协同办公需要下列权限保障登录安全，系统将弹窗提示，建议您允许我们获取相关权限。" +
                                        "<br/><h6>读写与存储权限</h6><br/>" +
                                        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;用于缓存您在使用云协同办公App过程中产生" +
                                        "的文本、图像、视频等内容及上传附件时读取您设备中的文件，拒绝授权后，" +
                                        "将影响上述功能的使用体验。<br/>" +
                                        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用云协同办公过程中，根据具体功能所需权限，我司还将可能使用" +
                                        "其他权限，请详见我司<a href=\"https://www.oa-vendor.example:4433/mobile_index.html\">《示例云协同办公隐私政策》</a>",
                                        MainActivity.this));
                                tv_msg.setMaxHeight(Resources.getSystem().getDisplayMetrics().heightPixels / 3 * 2);
                                tv_msg.setMovementMethod(LinkMovementMethod.getInstance());

                                holder.setOnClickListener(R.id.btn_cancel, v1 -> holder.dismissDialog());
                                holder.setOnClickListener(R.id.btn_ok, v1 -> {
                                    holder.dismissDialog();
                                    AndPermission.with(MainActivity.this)
                                            .requestCode(101)
                                            .permission(Permission.STORAGE)
                                            .rationale(MethodUtil.getRationaleListener(MainActivity.this, 6))
                                            .callback(permissionListener)
                                            .start();
                                });
                            })
                            .setAllowDismissWhenTouchOutside(false)
                            .showDialog();
                } else {
                    downloadApk();
                }
                break;
        }
    }

    /**
     * 语音助手
     */
    private void iFlyWork() {
        // Clears segments left from the previous session, so the final text holds only this
        // session's words.
        wsList.clear();
        FlowerCollector.onEvent(this, "btn_voice");
        //设置参数
        setParam();
        //显示听写对话框
        recognizerDialog.setListener(recognizerDialogListener);
        recognizerDialog.show();
        // The dialog's built-in view tagged "textlink" is blanked, its paint flags are replaced
        // with subpixel text only, and its click does nothing.
        TextView view = recognizerDialog.getWindow().getDecorView().findViewWithTag("textlink");
        view.setText("");
        view.getPaint().setFlags(Paint.SUBPIXEL_TEXT_FLAG);
        view.setOnClickListener(view1 -> {

        });
    }

    /**
     * 参数设置
     */
    public void setParam() {
        // 清空参数
        speechRecognizer.setParameter("params", null);
        // 设置听写引擎
        speechRecognizer.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        speechRecognizer.setParameter("result_type", "json");
        // Both the language and the accent are set to Mandarin.
        speechRecognizer.setParameter("language", "zh_cn");
        speechRecognizer.setParameter("accent", "zh_cn");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        speechRecognizer.setParameter("vad_bos", "4000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        speechRecognizer.setParameter("vad_eos", "2000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        speechRecognizer.setParameter("asr_ptt", "1");
        // 设置音频格式及保存路径
        speechRecognizer.setParameter("audio_format", "wav");
        // The recorded audio is written under the external storage root, replacing the same file
        // on every session.
        speechRecognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    private void downloadApk() {
        // The popup switches to progress mode before the request starts. MainHandler switches it
        // back on failure or after installation starts.
        ll_buttons.setVisibility(View.GONE);
        cpb_percent.setVisibility(View.VISIBLE);
        tv_update_msg.setVisibility(View.GONE);
        String url = baseInfoBean.getApp_refresh_address();
        Request request = new Request.Builder().url(url).build();
        // A fresh client is used per download. Its callbacks run on an OkHttp worker thread, so UI
        // changes go through handler messages.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("下载失败，请重试");
                MainActivity.this.handler.sendEmptyMessage(HIDE_DOWNLOAD_WINDOW);
            }

            @Override
            public void onResponse(Call call, @NonNull Response response) {
                InputStream is = null;
                FileOutputStream fos = null;
                byte[] buffer = new byte[2048];
                int len;
                File file;
                String tempPath = FileUtils.getApkPath();
                try {
                    is = response.body().byteStream();
                    //拿到这次下载总大小
                    long total = response.body().contentLength();
                    //内容过小视为下载链接异常，长度未知(-1)的不算
                    if (total > 20000 || total < 0) {
                        // A body of more than 20000 bytes, or of unknown length (-1), is accepted.
                        // For example, 15000 bytes is rejected with the link-error toast, while
                        // 4000000 bytes is saved under apk_name in FileUtils.getApkPath().
                        file = new File(tempPath, apk_name);
                        fos = new FileOutputStream(file);
                        float sum = 0;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            //此次数据下载了多少
                            sum += len;
                            Message message = new Message();
                            message.what = UPDATE_DOWNLOAD_PERCENT;
                            // One message per read of up to 2048 bytes. For example, 1000000 of
                            // 4000000 bytes gives 25.0. With unknown length the progress stays at
                            // 0.
                            message.obj = total > 0 ? (sum / total) * 100 : 0f;
                            MainActivity.this.handler.sendMessage(message);
                        }
                        //下载完成后将文件保存
                        fos.flush();
                        Message message = Message.obtain();
                        message.what = DOWNLOAD_SUCCESS;
                        // The handler receives the absolute path and opens the installer on the
                        // main thread.
                        message.obj = file.getAbsolutePath();
                        MainActivity.this.handler.sendMessage(message);
                    } else {
                        showToast("下载链接异常，请联系管理员");
                        MainActivity.this.handler.sendEmptyMessage(HIDE_DOWNLOAD_WINDOW);
                    }
                } catch (Exception e) {
                    // Any exception in reading or writing, including a missing body, shows this
                    // toast and resets the popup.
                    showToast("下载失败，请重试");
                    MainActivity.this.handler.sendEmptyMessage(HIDE_DOWNLOAD_WINDOW);
                } finally {
                    /** 先关闭网络 */
                    try {
                        // The streams are closed separately, so a failure closing one does not
                        // skip closing the other.
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    /** 再关闭I/O流 */
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0xF0F0:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String scanResult = data.getStringExtra("SCAN_RESULT");
                        if (!TextUtils.isEmpty(scanResult)) {
                            if (scanResult.startsWith("http")) {
                                // only the company's own server is told who scanned
                                String acc = SharedPrefsUtil.getLoginInfo("domain");
                                String intranet = SharedPrefsUtil.getLoginInfo("intranet");
                                // The isEmpty checks matter because every string starts with "".
                                // The MD5 of the user name is appended only for a non-empty stored
                                // domain or intranet prefix. For example, with prefix P,
                                // "P/page?id=1" becomes "P/page?id=1&username=<md5>", and "P/page"
                                // gets "?username=<md5>".
                                if ((!acc.isEmpty() && scanResult.startsWith(acc)) || (!intranet.isEmpty() && scanResult.startsWith(intranet))) {
                                    scanResult += (scanResult.contains("?") ? "&" : "?") + "username=" + MD5Util.toMD5(SharedPrefsUtil.getLoginInfo("userName"));
                                }
                                Intent intent = new Intent(this, BaseWebViewActivity.class);
                                intent.putExtra("url", scanResult);
                                intent.putExtra("title", "扫描结果");
                                startActivity(intent);
                            } else {
                                showPromptWindow("扫描结果", scanResult, vp_main, Gravity.CENTER);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancelClick() {
        // Both buttons of the scan prompt simply close it.
        hidePromptWindow();
    }

    @Override
    public void onOkClick() {
        hidePromptWindow();
    }

    /**
     * 语音播报
     */
    private void speak(String str) {
        // 1.创建 SpeechSynthesizer 对象, 第二个参数：本地合成时传 InitListener
        SpeechSynthesizer mTts = SpeechSynthesizer.createSynthesizer(this, null);
        // 2.合成参数设置
        mTts.setParameter("voice_name", "xiaoyan"); // 设置发音人
        mTts.setParameter("speed", "70");// 设置语速
        mTts.setParameter("volume", "80");// 设置音量，范围 0~100
        mTts.setParameter("engine_type", "cloud"); // 设置云端
        // 设置合成音频保存路径
        mTts.setParameter("tts_audio_path", "./sdcard/iflytek.pcm");
        // 3.开始合成
        mTts.startSpeaking(str, new SynthesizerListener() {
            // 会话结束回调接口，没有错误时，error为null
            @Override
            public void onCompleted(SpeechError error) {
                // error is null on normal completion, so only a failed session produces a toast.
                if (error != null) {
                    showToast(error.getPlainDescription(true));
                }
            }

            // 缓冲进度回调
            // percent为缓冲进度0~100，beginPos为缓冲音频在文本中开始位置，endPos表示缓冲音频在
            // 文本中结束位置，info为附加信息。
            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            }

            // 开始播放
            @Override
            public void onSpeakBegin() {
            }

            // 暂停播放
            @Override
            public void onSpeakPaused() {
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {
            }

            // 恢复播放回调接口
            @Override
            public void onSpeakResumed() {
            }
        });
    }
}
