/*
 * Shows the user's main-function menu as a list, opens the entry the user taps, and offers a
 * safe-exit prompt. Every resume posts the username to the menu endpoint, decrypts the reply, and
 * refills the list that the adapter shares. A tap comes back as an EventBus event. Attendance
 * entries pass through permission dialogs before the location activity starts; all other entries
 * open a web view through a direct-login URL.
 */
package com.dradera.oa.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.dradera.oa.MyApplication;
import com.dradera.oa.R;
import com.dradera.oa.activity.AttendLocationActivity;
import com.dradera.oa.activity.BaseWebViewActivity;
import com.dradera.oa.activity.LoginActivity;
import com.dradera.oa.adapter.ListViewAdapter;
import com.dradera.oa.entity.EventBusBean;
import com.dradera.oa.entity.FunctionBean;
import com.dradera.oa.entity.MainFunctionBean;
import com.dradera.oa.util.AES256Utils;
import com.dradera.oa.util.EventBusAction;
import com.dradera.oa.util.MD5Util;
import com.dradera.oa.util.MethodUtil;
import com.dradera.oa.util.OkHttpClientManager;
import com.dradera.oa.util.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import priv.songxusheng.easydialog.EasyDialog;

/**
 * 主要功能
 */

public class MainFunctionFragment extends BaseFragment {
    /**
     * The adapter is built over this exact instance, so refreshes must clear and refill it and
     * then notify, never assign a new list.
     */
    private List<MainFunctionBean> mainFunctionBeanList;
    private ListViewAdapter adapter;
    /**
     * Set by the most recent click event and used at once to read the chosen submenu; it is not
     * cleared afterwards.
     */
    private MainFunctionBean mainFunctionBean;
    private int position;
    /**
     * Made visible only when the server reports "no" for menuList, and hidden again on any
     * successful non-empty reply.
     */
    private LinearLayout ll_no_data;
    private ImageView iv_top;
    /**
     * Shared by all three permission requests (codes 100, 101, 102). It never reads requestCode,
     * so any grant takes the same path.
     */
    private final PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // The map setup in MethodUtil runs before the attendance activity starts. Because the
            // application context is used, FLAG_ACTIVITY_NEW_TASK is needed to start an activity
            // from it.
            MethodUtil.initBaiduMap(MyApplication.getContext());
            Intent intent = new Intent(MyApplication.getContext(), AttendLocationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getContext().startActivity(intent);
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Any denial only shows a toast, and nothing is opened.
            showToast("没有权限");
        }
    };

    public static MainFunctionFragment newInstance() {
        return new MainFunctionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_function, container, false);
        ll_no_data = (LinearLayout) view.findViewById(R.id.ll_no_data);
        TextView tv_top = (TextView) view.findViewById(R.id.tv_top);
        // topParams comes from BaseFragment and sizes the top bar the same way on every screen.
        tv_top.setLayoutParams(topParams);
        Button button = (Button) view.findViewById(R.id.btnSafeExit);
        button.setOnClickListener(v -> {
            // tv_top is only the anchor for the prompt. Confirming leads to onOkClick and
            // cancelling leads to onCancelClick.
            showPromptWindow("安全退出", "您确定要退出当前系统吗?", tv_top);
        });
        ListView lv_main_function = (ListView) view.findViewById(R.id.lv_main_function);
        mainFunctionBeanList = new ArrayList<>();
        // The activity field comes from BaseFragment and must already be set here, because the
        // adapter captures it.
        adapter = new ListViewAdapter(activity, mainFunctionBeanList);
        lv_main_function.setAdapter(adapter);
        // onCreateView can run again on the same instance when the view is rebuilt. The
        // isRegistered check stops EventBus from throwing on a double registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        iv_top = (ImageView) view.findViewById(R.id.iv_top);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a theme change made on another screen shows when the user
        // returns.
        setBg(iv_top, SharedPrefsUtil.getTheme());
        // Reloads the menu on every resume, so menu rights changed on the server appear without a
        // restart.
        getMenuList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealEvent(EventBusBean bean) {
        // Only EB_JUMP_02 is handled. Any other action falls through and does nothing.
        switch (bean.getAction()) {
            case EventBusAction.EB_JUMP_02:
                FunctionBean functionBean = (FunctionBean) bean.getData();
                mainFunctionBean = functionBean.getMainFunctionBean();
                position = functionBean.getPosition();
                // The position is an index into this group's submenu list. An index outside the
                // list throws here, before any branch runs.
                String submenuname = mainFunctionBean.getSubmenuList().get(position).getSubmenuname();
                // A plain substring test on the display name decides whether an entry counts as
                // attendance. Any name that contains either word takes the permission path instead
                // of the web view.
                if (submenuname.contains("打卡") || submenuname.contains("考勤")) {
                    // Both checks fail, so one dialog explains both permission groups and OK
                    // requests LOCATION and STORAGE together.
                    if (MethodUtil.notHasPermission(2) && MethodUtil.notHasPermission(4)) {
                        new EasyDialog(R.layout.popup_prompt, activity)
                                .setOnBindDialogListener(easyDialogHolder -> {
                                    easyDialogHolder.getViewAsTextView(R.id.tv_prompt).setVisibility(View.GONE);
                                    TextView tv_msg = easyDialogHolder.getViewAsTextView(R.id.tv_msg);
                                    // getClickableHtml turns the HTML text into a spannable. The
                                    // anchor stays tappable only with the movement method set two
                                    // lines below.
                                    tv_msg.setText(MethodUtil.getClickableHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;云协同办公需要下列权限保障登录安全，系统将弹窗提示，建议您允许我们获取相关权限。<br/><h6>读写与存储权限</h6><br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;用于缓存您在使用云协同办公App过程中产生的文本、图像、视频等内容及上传附件时读取您设备中的文件，拒绝授权后，将影响上述功能的使用体验。<br/><h6>位置权限</h6><br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;基于用户选择考勤功能时则需要用户授予定位权限，拒绝授权后，考勤数据中无位置信息，影响功能使用体验。<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用云协同办公过程中，根据具体功能所需权限，我司还将可能使用其他权限，请详见我司<a href=\"https://www.oa-portal.example:4433/mobile_index.html\">《示例云协同办公隐私政策》</a>", activity));
                                    // Integer division runs first. For example, 1920 px gives 640
                                    // and then 1280, while 2000 px gives 666 and then 1332.
                                    tv_msg.setMaxHeight(Resources.getSystem().getDisplayMetrics().heightPixels / 3 * 2);
                                    tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
                                    // Cancel only closes the dialog, and outside touches are
                                    // disabled below. The user must choose one of the two buttons.
                                    easyDialogHolder.setOnClickListener(R.id.btn_cancel, v -> easyDialogHolder.dismissDialog());
                                    easyDialogHolder.setOnClickListener(R.id.btn_ok, v -> {
                                        easyDialogHolder.dismissDialog();
                                        // The dialog is dismissed before the system request
                                        // starts, so the two prompts never stack.
                                        AndPermission.with(activity).requestCode(100)
                                                .permission(Permission.LOCATION, Permission.STORAGE)
                                                .rationale(MethodUtil.getRationaleListener(activity, 5))
                                                .callback(permissionListener)
                                                .start();
                                    });
                                })
                                .setAllowDismissWhenTouchOutside(false)
                                .showDialog();
                    } else if (MethodUtil.notHasPermission(2) && !MethodUtil.notHasPermission(4)) {
                        // Only check 2 fails, so the text omits the location section and OK
                        // requests STORAGE alone.
                        new EasyDialog(R.layout.popup_prompt, activity)
                                .setOnBindDialogListener(easyDialogHolder -> {
                                    easyDialogHolder.getViewAsTextView(R.id.tv_prompt).setVisibility(View.GONE);
                                    TextView tv_msg = easyDialogHolder.getViewAsTextView(R.id.tv_msg);
                                    tv_msg.setText(MethodUtil.getClickableHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;云协同办公需要下列权限保障登录安全，系统将弹窗提示，建议您允许我们获取相关权限。<br/><h6>读写与存储权限</h6><br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;用于缓存您在使用云协同办公App过程中产生的文本、图像、视频等内容及上传附件时读取您设备中的文件，拒绝授权后，将影响上述功能的使用体验。<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用云协同办公过程中，根据具体功能所需权限，我司还将可能使用其他权限，请详见我司<a href=\"https://www.oa-portal.example:4433/mobile_index.html\">《示例云协同办公隐私政策》</a>", activity));
                                    tv_msg.setMaxHeight(Resources.getSystem().getDisplayMetrics().heightPixels / 3 * 2);
                                    tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
                                    easyDialogHolder.setOnClickListener(R.id.btn_cancel, v -> easyDialogHolder.dismissDialog());
                                    easyDialogHolder.setOnClickListener(R.id.btn_ok, v -> {
                                        easyDialogHolder.dismissDialog();
                                        AndPermission.with(activity).requestCode(101)
                                                .permission(Permission.STORAGE)
                                                .rationale(MethodUtil.getRationaleListener(activity, 6))
                                                .callback(permissionListener)
                                                .start();
                                    });
                                })
                                .setAllowDismissWhenTouchOutside(false)
                                .showDialog();
                    } else if (!MethodUtil.notHasPermission(2) && MethodUtil.notHasPermission(4)) {
                        // Only check 4 fails, so the text omits the storage section and OK
                        // requests LOCATION alone.
                        new EasyDialog(R.layout.popup_prompt, activity)
                                .setOnBindDialogListener(easyDialogHolder -> {
                                    easyDialogHolder.getViewAsTextView(R.id.tv_prompt).setVisibility(View.GONE);
                                    TextView tv_msg = easyDialogHolder.getViewAsTextView(R.id.tv_msg);
                                    tv_msg.setText(MethodUtil.getClickableHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;云协同办公需要下列权限保障登录安全，系统将弹窗提示，建议您允许我们获取相关权限。<br/><h6>位置权限</h6><br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;基于用户选择考勤功能时则需要用户授予定位权限，拒绝授权后，考勤数据中无位置信息，影响功能使用体验。<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用云协同办公过程中，根据具体功能所需权限，我司还将可能使用其他权限，请详见我司<a href=\"https://www.oa-portal.example:4433/mobile_index.html\">《示例云协同办公隐私政策》</a>", activity));
                                    tv_msg.setMaxHeight(Resources.getSystem().getDisplayMetrics().heightPixels / 3 * 2);
                                    tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
                                    easyDialogHolder.setOnClickListener(R.id.btn_cancel, v -> easyDialogHolder.dismissDialog());
                                    easyDialogHolder.setOnClickListener(R.id.btn_ok, v -> {
                                        easyDialogHolder.dismissDialog();
                                        AndPermission.with(activity).requestCode(102)
                                                .permission(Permission.LOCATION)
                                                .rationale(MethodUtil.getRationaleListener(activity, 3))
                                                .callback(permissionListener)
                                                .start();
                                    });
                                })
                                .setAllowDismissWhenTouchOutside(false)
                                .showDialog();
                    } else {
                        // Every check passes, so the attendance screen opens directly with the
                        // same steps as permissionListener.onSucceed.
                        MethodUtil.initBaiduMap(MyApplication.getContext());
                        Intent intent = new Intent(MyApplication.getContext(), AttendLocationActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.getContext().startActivity(intent);
                    }
                } else {
                    String url;
                    // The base comes from the saved "intranet" login info when intranet mode is
                    // on, and from ipAddress otherwise. Both bases are expected to end with a
                    // slash, since "mobile/directLogin" is appended straight after.
                    if (SharedPrefsUtil.isIntranet()) {
                        // userName and psw come from BaseFragment, and the password is sent as its
                        // MD5 digest. Each "&" in the href becomes "~~", so its query stays one
                        // direct value and does not split into extra parameters. For example,
                        // "a.jsp?x=1&y=2" becomes "a.jsp?x=1~~y=2".
                        url = SharedPrefsUtil.getLoginInfo("intranet") + "mobile/directLogin?username=" + userName + "&androidtype=y" + "&password=" + MD5Util.toMD5(psw) + "&direct=" + mainFunctionBean.getSubmenuList().get(position).getHref().replace("&", "~~");
                    } else {
                        url = ipAddress + "mobile/directLogin?username=" + userName + "&androidtype=y" + "&password=" + MD5Util.toMD5(psw) + "&direct=" + mainFunctionBean.getSubmenuList().get(position).getHref().replace("&", "~~");
                    }
                    Intent intent = new Intent(MyApplication.getContext(), BaseWebViewActivity.class);
                    // The whole group and the index are passed along with the URL and title, so
                    // the web view can tell which submenu it opened.
                    intent.putExtra("mainFunctionBean", mainFunctionBean);
                    intent.putExtra("position", position);
                    intent.putExtra("url", url);
                    intent.putExtra("title", mainFunctionBean.getSubmenuList().get(position).getSubmenuname());
                    // This start uses the activity, so it joins the current task without
                    // FLAG_ACTIVITY_NEW_TASK.
                    activity.startActivity(intent);
                }
                break;
        }
    }

    /**
     * 检查是否有系统设置权限
     */
    private void hasSystemSettingPermission() {
        // Before API 23 the write-settings permission is granted at install, so the attendance
        // screen opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (MethodUtil.notHasPermission(5)) {
                new EasyDialog(R.layout.popup_prompt, activity)
                        .setOnBindDialogListener(easyDialogHolder -> {
                            easyDialogHolder.getViewAsTextView(R.id.tv_prompt).setVisibility(View.GONE);
                            TextView tv_msg = easyDialogHolder.getViewAsTextView(R.id.tv_msg);
                            tv_msg.setText(MethodUtil.getClickableHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;云协同办公需要下列权限保障登录安全，系统将弹窗提示，建议您允许我们获取相关权限。<br/><h6>允许修改系统设置权限</h6><br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;用于应用引导您进行必要的系统设置修改，如开启GPS等，拒绝授权将影响上述功能的使用体验。<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用云协同办公过程中，根据具体功能所需权限，我司还将可能使用其他权限，请详见我司<a href=\"https://www.oa-portal.example:4433/mobile_index.html\">《示例云协同办公隐私政策》</a>", activity));
                            tv_msg.setMaxHeight(Resources.getSystem().getDisplayMetrics().heightPixels / 3 * 2);
                            tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
                            easyDialogHolder.setOnClickListener(R.id.btn_cancel, v -> easyDialogHolder.dismissDialog());
                            easyDialogHolder.setOnClickListener(R.id.btn_ok, v -> {
                                easyDialogHolder.dismissDialog();
                                // Opens the system "modify system settings" page for this package
                                // alone. Nothing here checks the result, so the user has to come
                                // back and tap again.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            });
                        })
                        .setAllowDismissWhenTouchOutside(false)
                        .showDialog();
            } else {
                // The permission is already held, so the flow is the same as a permission grant.
                MethodUtil.initBaiduMap(MyApplication.getContext());
                Intent intent = new Intent(MyApplication.getContext(), AttendLocationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getContext().startActivity(intent);
            }
        } else {
            MethodUtil.initBaiduMap(MyApplication.getContext());
            Intent intent = new Intent(MyApplication.getContext(), AttendLocationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getContext().startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the guarded registration in onCreateView. It runs in onDestroy, not
        // onDestroyView, so the subscription outlives a torn-down view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 获取主功能菜单
     */
    private void getMenuList() {
        Map<String, String> params = new HashMap<>();
        // The username is read back from the saved login info rather than from the inherited
        // userName field.
        params.put("username", SharedPrefsUtil.getLoginInfo("userName"));
        // This request always goes to ipAddress, whatever the intranet setting is.
        OkHttpClientManager.postAsync(ipAddress + "mobile/android_quanx", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                // Transport failures and parse failures show the same toast text.
                showToast("网络异常，请检查网络后重试:0x009");
                hideLoadingDialog();
            }

            @Override
            protected void onResponse(String response) {
                try {
                    // The reply body is AES-encrypted. Trimming removes whitespace around the
                    // decrypted text before parsing.
                    String json = AES256Utils.decrypt(response).trim();
                    // Single quotes are turned into double quotes so the reply parses as standard
                    // JSON. This also rewrites any apostrophe inside a value.
                    JSONObject jsonObject = JSON.parseObject(json.replace("'", "\""));
                    String menuList = jsonObject.getString("menuList");
                    // If "menuList" is missing, getString returns null and this call throws. The
                    // catch below then shows the error toast and leaves the list as it was.
                    if (menuList.equals("no")) {
                        ll_no_data.setVisibility(View.VISIBLE);
                        mainFunctionBeanList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        ll_no_data.setVisibility(View.GONE);
                        mainFunctionBeanList.clear();
                        // Groups with a null submenu list are dropped, because a click event
                        // indexes straight into that list.
                        List<MainFunctionBean> list = JSON.parseArray(menuList, MainFunctionBean.class);
                        List<MainFunctionBean> withSubmenus = new ArrayList<>();
                        for (MainFunctionBean bean : list) {
                            if (bean.getSubmenuList() != null) {
                                withSubmenus.add(bean);
                            }
                        }
                        mainFunctionBeanList.addAll(withSubmenus);
                        // The list was cleared only after the "no" check passed and before
                        // parsing. If parseArray throws, the catch runs with the list already
                        // empty, and no notify follows.
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("网络异常，请检查网络后重试:0x009");
                    hideLoadingDialog();
                } finally {
                    // Runs on success and failure alike, so the loading dialog always closes even
                    // when the catch has already hidden it.
                    hideLoadingDialog();
                }
            }
        }, params);
    }

    @Override
    public void onCancelClick() {
        hidePromptWindow();
    }

    @Override
    public void onOkClick() {
        hidePromptWindow();
        // The stored credentials and the login flag are cleared before LoginActivity starts, so it
        // finds no saved session.
        SharedPrefsUtil.clearLoginInfo();
        SharedPrefsUtil.recordLoginStatus(false);
        startActivity(new Intent(activity, LoginActivity.class));
        // Finishing the host activity removes the main screen from the back stack, so Back from
        // login does not return here.
        activity.finish();
    }
}
