/*
 * Drives the login screen. onCreate restores the saved company, account and password, asks for
 * storage permission so a cached logo and background can be shown, and shows the privacy dialog
 * until it has been accepted once. A login click runs submit, which checks the three fields and
 * then chains two asynchronous posts: getBaseInfo fetches the company's settings and starts the
 * picture downloads, then userLogin posts the credentials to the server address those settings
 * name. The static account, password and inputCompanyName fields carry the submitted values from
 * submit into the callbacks, and an EB_JUMP_03 event closes the screen.
 */
package com.dradera.oa.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gyf.barlibrary.ImmersionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.dradera.oa.R;
import com.dradera.oa.common.CommonUtil;
import com.dradera.oa.entity.BaseInfoBean;
import com.dradera.oa.entity.EventBusBean;
import com.dradera.oa.util.AES256Utils;
import com.dradera.oa.util.EventBusAction;
import com.dradera.oa.util.FileUtils;
import com.dradera.oa.util.MethodUtil;
import com.dradera.oa.util.OkHttpClientManager;
import com.dradera.oa.util.SharedPrefsUtil;
import com.dradera.oa.view.KeyboardLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import priv.songxusheng.easydialog.EasyDialog;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_account;
    private EditText et_password;
    private EditText et_company_name;
    private ImageView iv_icon;
    private CheckBox cb_remember_psw;
    private CheckBox cb_remember_forever;
    private Button btn_login;
    /**
     * Set by submit and read again in the userLogin callback, which records them as the saved
     * login info.
     */
    private static String account;
    private static String inputCompanyName;
    private static String password;
    private TextView tv_company_name;
    private KeyboardLayout kl_login;
    private CheckBox cb_agree;
    private Button btn_show;
    /**
     * Rounded-corner options for the logo, used both by the permission callback and after a fresh
     * download.
     */
    private DisplayImageOptions optionsPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
        // Built before the permission request, because the permission callback displays the cached
        // logo with these options.
        optionsPic = MethodUtil
                .setOptions(R.drawable.icon_loading, R.drawable.icon_loading_error)
                .displayer(new RoundedBitmapDisplayer(MethodUtil.dip2px(20)))
                .build();
        initView();
        // The cached background and logo are shown only if write-storage access is granted; a
        // denial just shows a toast.
        AndPermission.with(this).requestCode(100).permission(Permission.STORAGE).callback(permissionListener).start();
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The fields are filled before the watchers below are attached; attaching them first would
        // let these setText calls wipe the restored account and password.
        cb_remember_psw.setChecked(SharedPrefsUtil.getLoginBooleanInfo("isRememberPsw"));
        et_company_name.setText(SharedPrefsUtil.getLoginInfo("inputCompanyName"));
        et_account.setText(SharedPrefsUtil.getLoginInfo("userName"));
        et_password.setText(SharedPrefsUtil.getLoginInfo("psw"));
        String companyName = SharedPrefsUtil.getLoginInfo("companyName");
        tv_company_name.setText(companyName);
        et_company_name.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit of the company name, even one character, empties both the account and
                // the password.
                et_account.setText("");
                et_password.setText("");
            }
        });
        et_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit of the account empties the password but keeps the company.
                et_password.setText("");
            }
        });
        // Checking remember-forever also checks remember-password; unchecking it leaves
        // remember-password as it is.
        cb_remember_forever.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cb_remember_psw.setChecked(true);
            }
        });
        // An empty shown flag means OK has never been pressed, so the dialog appears on every
        // launch until then.
        if (TextUtils.isEmpty(SharedPrefsUtil.getIsShowed())) {
            showAgreementDialog();
        }
    }

    /**
     * Loads the policy page into a web view inside a dialog that an outside touch cannot dismiss.
     * Cancel closes the dialog and ends the whole process. OK records the flag that stops onCreate
     * from showing it again. The underlined btn_show link reopens it at any time.
     */
    private void showAgreementDialog() {
        new EasyDialog(R.layout.popup_agreement,this).setOnBindDialogListener(holder -> {
            WebView webView = (WebView) holder.getView(R.id.web_view);
            webView.loadUrl("https://www.oahost.example:4433/mobile_yszc_index.html");
            holder.setOnClickListener(R.id.btn_cancel, view -> {
                holder.dismissDialog();
                System.exit(0);
            });
            holder.setOnClickListener(R.id.btn_ok, view -> {
                holder.dismissDialog();
                SharedPrefsUtil.recordIsShowed("1");
            });
        }).setAllowDismissWhenTouchOutside(false).showDialog();
    }

    /**
     * Delivered on the main thread. Only EB_JUMP_03 is handled, and it finishes this screen; every
     * other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealEvent(EventBusBean eventBusBean) {
        switch (eventBusBean.getAction()) {
            case EventBusAction.EB_JUMP_03:
                finish();
                break;
        }
    }

    /**
     * Must run before onCreate fills the fields and before the permission callback uses iv_icon
     * and kl_login.
     */
    private void initView() {
        cb_agree = findViewById(R.id.cb_agree);
        iv_icon = findViewById(R.id.iv_icon);
        et_company_name = findViewById(R.id.et_company_name);
        et_account = findViewById(R.id.et_account);
        et_password = findViewById(R.id.et_password);
        btn_show = findViewById(R.id.btn_show);
        btn_show.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        btn_show.setOnClickListener(this);
        cb_remember_psw = findViewById(R.id.cb_remember_psw);
        cb_remember_forever = findViewById(R.id.cb_remember_forever);
        btn_login = findViewById(R.id.btn_login);
        btn_login.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_company_name = findViewById(R.id.tv_company_name);
        ScrollView sv_login = findViewById(R.id.sv_login);
        kl_login = findViewById(R.id.kl_login);
        // When the soft keyboard opens, the form is scrolled to y = 400 after 100 ms, which gives
        // the resized layout time to settle first.
        kl_login.setKeyboardListener((isActive, keyboardHeight) -> {
            if (isActive) {
                sv_login.postDelayed(() -> sv_login.smoothScrollTo(0, 400), 100);
            }
        });
        btn_login.setOnClickListener(this);
        // Each input's left icon is drawn 30 dp square. setCompoundDrawables draws nothing unless
        // bounds are set, so setBounds must come first.
        int size = MethodUtil.dip2px(30);
        Drawable drawable_domain = getResources().getDrawable(R.drawable.ic_login_domain);
        drawable_domain.setBounds(0, 0, size, size);
        et_company_name.setCompoundDrawables(drawable_domain, null, null, null);
        Drawable drawable_user = getResources().getDrawable(R.drawable.ic_login_user);
        drawable_user.setBounds(0, 0, size, size);
        et_account.setCompoundDrawables(drawable_user, null, null, null);
        Drawable drawable_psw = getResources().getDrawable(R.drawable.ic_login_password);
        drawable_psw.setBounds(0, 0, size, size);
        et_password.setCompoundDrawables(drawable_psw, null, null, null);
    }

    @Override
    public void onClick(View v) {
        // Login needs the agreement box checked; without it a toast is shown and no request is
        // sent.
        if (v.getId() == R.id.btn_login) {
            if (!cb_agree.isChecked()) {
                showToast("请阅读并同意《示例协同办公隐私政策》");
                return;
            }
            try {
                submit();
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        } else if (v.getId() == R.id.btn_show) {
            showAgreementDialog();
        }
    }

    /**
     * Validates company, account and password in that order and stops at the first empty one with
     * its own toast. All three are copied into the static fields before the network chain starts.
     * The loading dialog shown here is hidden by whichever callback ends the chain.
     */
    private void submit() throws UnsupportedEncodingException {
        inputCompanyName = et_company_name.getText().toString();
        if (TextUtils.isEmpty(inputCompanyName)) {
            showToast("公司名称不能为空");
            return;
        }
        account = et_account.getText().toString();
        byte[] bytes = account.getBytes(StandardCharsets.UTF_8);
        account = new String(bytes, StandardCharsets.UTF_8);
        if (TextUtils.isEmpty(account)) {
            showToast("账号不能为空");
            return;
        }
        password = et_password.getText().toString();
        bytes = password.getBytes(StandardCharsets.UTF_8);
        password = new String(bytes, StandardCharsets.UTF_8);
        if (TextUtils.isEmpty(password)) {
            showToast("密码不能为空");
            return;
        }
        showLoadingDialog(btn_login);
        getBaseInfo(account, password);
    }

    /**
     * Posts only the typed company name to the portal lookup. The reply is AES-decrypted, and the
     * first entry of its sylist array becomes the company's settings. The method updates the shown
     * company name, saves and downloads the logo and background, then passes control to userLogin
     * with that entry's phone number. The psw parameter goes straight through to userLogin.
     */
    private void getBaseInfo(String userName, String psw) {
        Map<String, String> map = new HashMap<>();
        map.put("app_full_name_unit", inputCompanyName);
        OkHttpClientManager.postAsync("https://service.oahost.example:9092/portal/appmana/android_refurl_list", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A network failure hides the dialog and ends the chain here, with an error code
                // that tells it apart from the login step's.
                hideLoadingDialog();
                showToast("网络异常，请检查网络后重试:0x003");
            }

            @Override
            protected void onResponse(String response) {
                try {
                    // A null parse result or an empty sylist throws here or below, and the catch
                    // turns that into a toast and hides the dialog.
                    String s = AES256Utils.decrypt(response).trim();
                    JSONObject jsonObject = JSON.parseObject(s);
                    JSONArray sylist = JSON.parseArray(jsonObject.getString("sylist"));
                    BaseInfoBean baseInfoBean = JSON.parseObject((sylist.get(0).toString()), BaseInfoBean.class);
                    tv_company_name.setText(baseInfoBean.getApp_homepage_name());
                    SharedPrefsUtil.recordDownloadUrl(baseInfoBean.getApp_loginpage_pic(), baseInfoBean.getApp_homepage_icon());
                    // Type 0 is the logo and type 1 the background. Both downloads run alongside
                    // the login request and never hold it up.
                    downloadPic(baseInfoBean.getApp_homepage_icon(), 0);
                    downloadPic(baseInfoBean.getApp_loginpage_pic(), 1);
                    userLogin(baseInfoBean, userName, psw, baseInfoBean.getMobileunm());
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("数据异常，请稍后重试");
                    hideLoadingDialog();
                }
            }
        }, map);
    }

    /**
     * Shows the logo and background cached by an earlier downloadPic. A background file that fails
     * to decode is skipped, leaving the layout's own background.
     */
    private final PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (grantPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                File bg = new File(FileUtils.BG_PATH);
                if (bg.exists()) {
                    Bitmap bgBit = BitmapFactory.decodeFile(FileUtils.BG_PATH);
                    if (bgBit != null) {
                        BitmapDrawable bd = new BitmapDrawable(getResources(), bgBit);
                        kl_login.setBackground(bd);
                    }
                }
                File logo = new File(FileUtils.LOGO_PATH);
                if (logo.exists()) {
                    ImageLoader.getInstance().displayImage("file://" + FileUtils.LOGO_PATH, iv_icon, optionsPic);
                }
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            showToast("没有权限");
        }
    };

        /**
         * Downloads to a temporary login-picture path, copies the file onto the fixed logo or
         * background path chosen by type, shows it, then deletes the temporary file. A failed
         * download does nothing, so any picture cached earlier stays in use. A type other than 0
         * or 1 only deletes the download.
         */
        private void downloadPic(String url, int type) {
            OkHttpClientManager.downloadFileAsync(url, FileUtils.getLoginPicPath(), new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                }

                @Override
                protected void onResponse(String path) {
                    switch (type) {
                        case 0:
                            FileUtils.copyFile(path, FileUtils.LOGO_PATH);
                            showLogo();
                            break;
                        case 1:
                            FileUtils.copyFile(path, FileUtils.BG_PATH);
                            showBg();
                            break;
                    }
                    File file = new File(path);
                    file.delete();
                }
            });
        }

        /**
         * Reloads the logo from its fixed path after a copy. Nothing changes if the file is
         * absent.
         */
        private void showLogo() {
            File logo = new File(FileUtils.LOGO_PATH);
            if (logo.exists()) {
                ImageLoader.getInstance().displayImage("file://" + FileUtils.LOGO_PATH, iv_icon, optionsPic);
            }
        }

        /**
         * Replaces the layout background with the freshly copied background file, if it exists.
         */
        private void showBg() {
            File bg = new File(FileUtils.BG_PATH);
            if (bg.exists()) {
                Bitmap bgBit = BitmapFactory.decodeFile(FileUtils.BG_PATH);
                BitmapDrawable bd = new BitmapDrawable(getResources(), bgBit);
                kl_login.setBackground(bd);
            }
        }

        /**
         * Posts the credentials, the device's ANDROID_ID, the typed company and fixed client flags
         * to MobileLogin under the server address from the settings. The decrypted reply is sorted
         * four ways: containing success means logged in, exactly weakPwd opens the password change
         * page, exactly forbidden shows a blocked toast, and anything else shows a generic failure
         * toast. The settings are saved and the domain field is set on every reply, not only on
         * successful ones.
         */
        private void userLogin(BaseInfoBean baseInfoBean, String userName, String password, String phoneNum) {
            String mobileUUID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            String loginPath = baseInfoBean.getApp_user_acc_address() + "mobile/MobileLogin";
            final Map<String, String> map = new HashMap<>();
            map.put("username", userName);
            map.put("password", password);
            map.put("mobile_UUID", mobileUUID);
            map.put("mobile_customer", inputCompanyName);
            map.put("isapp", "y");
            map.put("type", "check");
            map.put("loginType", "chrome");
            map.put("login_enter", "login_client");
            map.put("androidtype", "y");
            OkHttpClientManager.postAsync(loginPath, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    hideLoadingDialog();
                    showToast("网络异常，请检查网络后重试:0x004");
                }

                @Override
                protected void onResponse(String response) {
                    String result = AES256Utils.decrypt(response.trim());
                    // credentials the server refused do not replace the stored ones
                    if (result.contains("success") || result.equals("weakPwd")) {
                        // Saves the static values set in submit, which equal userName and password
                        // here, together with today's date and both checkbox states.
                        SharedPrefsUtil.recordLoginInfo(inputCompanyName, account, LoginActivity.password, CommonUtil.getDate(), cb_remember_psw.isChecked(), cb_remember_forever.isChecked());
                    }
                    SharedPrefsUtil.recordBaseInfo(baseInfoBean);
                    domain = baseInfoBean.getApp_user_acc_address();
                    if (result.contains("success")) {
                        SharedPrefsUtil.recordLoginStatus(true);
                        // When app_smsverification is "1", the phone number goes to SMS
                        // verification and this screen stays open underneath. Otherwise
                        // MainActivity opens and this screen finishes.
                        if (baseInfoBean.getApp_smsverification().equals("1")) {
                            Intent intent = new Intent(LoginActivity.this, SmsVerifyActivity.class);
                            intent.putExtra("phoneNum", phoneNum);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        // Binds the push registration ID, sent as both user_id and channel_id, to
                        // the user. The reply and any failure are ignored.
                        Map<String, String> maps = new HashMap<>();
                        maps.put("username", userName);
                        maps.put("user_id", JPushInterface.getRegistrationID(LoginActivity.this));
                        maps.put("channel_id", JPushInterface.getRegistrationID(LoginActivity.this));
                        maps.put("user_islogin", "y");
                        OkHttpClientManager.postAsync(domain + "mobile/BindPushService?opttype=bind&apple_type=n", new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {

                            }

                            @Override
                            protected void onResponse(String s) {

                            }
                        }, maps);
                    } else if (result.equals("weakPwd")) {
                        showToast("密码强度较弱，请修改密码");
                        Intent intent = new Intent(LoginActivity.this, BaseWebViewActivity.class);
                        // This reads back the user name that the record step above has just saved,
                        // because a weakPwd reply also passes that step.
                        intent.putExtra("url", domain + "UpPassword/UpNew?username=" + SharedPrefsUtil.getLoginInfo("userName"));
                        intent.putExtra("title", "修改密码");
                        startActivity(intent);
                    } else if (result.equals("forbidden")) {
                        showToast("禁止登录，请联系管理员");
                    } else {
                        showToast("登录失败，请重试");
                    }
                    // Runs after every decoded reply, so the loading dialog from submit closes
                    // whatever the outcome.
                    hideLoadingDialog();
                }
            }, map);
        }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed screen no longer receives
        // events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The base class's dialog cancel and OK callbacks do nothing on this screen.
     */
    @Override
    public void onCancelClick() {

    }

    @Override
    public void onOkClick() {

    }
}
