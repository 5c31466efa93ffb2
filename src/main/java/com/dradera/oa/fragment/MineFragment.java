/*
 * Shows the signed-in user's profile and drives an in-app upgrade. onCreateView binds the views,
 * shows the local version and starts an AsyncTask that fetches profile JSON into ten text fields.
 * Each onResume asks an update service for the company's base info. When the remote version number
 * is higher than the local one, it builds the update popup and reveals the new-version row.
 * Confirming in the popup downloads the APK on an OkHttp thread, and MineHandler brings progress,
 * failure and success back to the main thread, where the archive is checked before the installer
 * starts.
 */
package com.dradera.oa.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dradera.oa.R;
import com.dradera.oa.activity.SettingActivity;
import com.dradera.oa.common.CommonUtil;
import com.dradera.oa.entity.BaseInfoBean;
import com.dradera.oa.util.AES256Utils;
import com.dradera.oa.util.FileUtils;
import com.dradera.oa.util.MethodUtil;
import com.dradera.oa.util.OkHttpClientManager;
import com.dradera.oa.util.SharedPrefsUtil;
import com.dradera.oa.view.CircleProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 个人信息
 */
public class MineFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Made visible only by getBaseInfo, and only when it finds a newer remote version.
     */
    private LinearLayout ll_new_version;
    private TextView tv_system_version;
    private ImageView iv_top;

    public static MineFragment newInstance(){
        return new MineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_mine, container, false);
        Button btn_download=view.findViewById(R.id.btn_download);
        btn_download.setOnClickListener(this);
        ll_new_version=view.findViewById(R.id.ll_new_version);

        TextView tv_top=view.findViewById(R.id.tv_top);
        tv_top.setLayoutParams(topParams);


        // Created here on the main thread, so the Handler is bound to the main looper and download
        // callbacks can post UI changes through it.
        mineHandler = new MineHandler(this);

        initView(view);
        // The version code gets a V prefix, so code 12 shows as V12.
        tv_system_version.setText("V" + CommonUtil.getVersionCode(getContext()));

        // The user name is encrypted before going into the query; the reply is parsed as plain
        // JSON in onPostExecute.
        String url = ipAddress + "mobile/getUserInfo?androidtype=y&username=" + AES256Utils.encrypt(userName);
        new MyOAInfoAsyncTask().execute(url);

        Button btnSet = (Button) view.findViewById(R.id.btnSet);
        // This listener is attached only to btnSet, so the switch always takes the btnSet case.
        btnSet.setOnClickListener(v -> {
            switch (v.getId()){
                case R.id.btnSet:
                    Intent intentSet = new Intent(activity, SettingActivity.class);
                    startActivity(intentSet);
                    break;
            }
        });
        iv_top=view.findViewById(R.id.iv_top);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from settings checks for updates again and
        // reapplies the saved theme to the top image.
        getBaseInfo();
        setBg(iv_top,SharedPrefsUtil.getTheme());
    }

    /**
     * Builds a new full-screen popup with a transparent background each time an update is found.
     * It keeps the message, progress ring and button row in fields so MineHandler can switch the
     * popup between its prompt state and its progress state. Both popup buttons are routed to
     * onClick.
     */
    private void initUpdateWindow() {
        pw_update = new PopupWindow(activity);
        pw_update.setAnimationStyle(R.style.popupAnimStyle);
        pw_update.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pw_update.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        @SuppressLint("InflateParams") View updateView = getLayoutInflater().inflate(R.layout.popup_update, null);
        pw_update.setContentView(updateView);
        pw_update.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tv_update_msg=updateView.findViewById(R.id.tv_update_msg);
        ((Button) updateView.findViewById(R.id.btn_cancel)).setOnClickListener(this);
        ((Button) updateView.findViewById(R.id.btn_ok)).setOnClickListener(this);
        ll_buttons=updateView.findViewById(R.id.ll_buttons);
        cpb_percent=updateView.findViewById(R.id.cpb_percent);
    }

    /**
     * Message codes for MineHandler: progress update, reset and hide the popup, and a finished
     * download whose obj is the file path.
     */
    public static final int UPDATE_DOWNLOAD_PERCENT=1;
    public static final int HIDE_DOWNLOAD_WINDOW=2;
    public static final int DOWNLOAD_SUCCESS=3;
    /**
     * Set by getBaseInfo from the base info; downloadApk needs both it and apk_name.
     */
    private String apkUrl;
    private String apk_name;
    private PopupWindow pw_update;
    private TextView tv_update_msg;
    private CircleProgressBar cpb_percent;
    private LinearLayout ll_buttons;

    /**
     * Posts the company name saved at login. The reply is trimmed, AES-decrypted and parsed, and
     * the first entry of its sylist array is bound to BaseInfoBean and recorded. For example, a
     * remote version of 15 against a local code of 14 opens the update path, while 14 against 14
     * does nothing. An empty sylist or a non-numeric version throws, and the catch below absorbs
     * it, so no update is shown.
     */
    private void getBaseInfo(){
        Map<String,String> params=new HashMap<>();
        params.put("app_full_name_unit",SharedPrefsUtil.getLoginInfo("inputCompanyName"));
        OkHttpClientManager.postAsync("https://update.example:9092/portal/appmana/android_refurl_list", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                hideLoadingDialog();
                showToast("网络异常，请检查网络后重试:0x000");
            }

            @Override
            protected void onResponse(String body) {
                try {
                    // The body is trimmed first, so surrounding whitespace or a trailing newline
                    // does not reach the decryptor.
                    String appInfo= AES256Utils.decrypt(body.trim());
                    JSONObject jb=JSON.parseObject(appInfo);
                    JSONArray ja=JSON.parseArray(jb.getString("sylist"));
                    // Only the first entry is used; any others are ignored.
                    BaseInfoBean baseInfoBean=JSON.parseObject(ja.get(0).toString(),BaseInfoBean.class);
                    SharedPrefsUtil.recordBaseInfo(baseInfoBean);
                    apkUrl=baseInfoBean.getApp_refresh_address();
                    String version=baseInfoBean.getApp_version();
                    // A null or empty version skips the update check, but the base info has
                    // already been recorded above.
                    if (version!=null&&!version.equals("")){
                        int appVersion=Integer.parseInt(version);
                        if (appVersion>MethodUtil.getLocalVersionCode()){
                            initUpdateWindow();
                            tv_update_msg.setText("系统有更新了，点击「确定」按钮升级");
                            ll_new_version.setVisibility(View.VISIBLE);
                            // The file name is the last path segment, so an address ending in
                            // /files/oa.apk gives oa.apk.
                            String[] urlParts=baseInfoBean.getApp_refresh_address().split("/");
                            apk_name=urlParts[urlParts.length-1];
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    // Hides the loading dialog whether parsing succeeded or failed.
                    hideLoadingDialog();
                }
            }
        },params);
    }

    /**
     * Uses a fresh OkHttpClient. Its callbacks run off the main thread, so every popup change is
     * sent as a message to mineHandler, not done directly.
     */
    private void downloadApk() {
        Request request = new Request.Builder().url(apkUrl).build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("下载失败，请重试");
                mineHandler.sendEmptyMessage(HIDE_DOWNLOAD_WINDOW);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                String savePath = FileUtils.getApkPath();
                try {
                    is = response.body().byteStream();
                    // contentLength is -1 when the server sends no length.
                    float total = (float) response.body().contentLength();
                    // Responses this small are treated as a failed download; an unknown length (-1)
                    // is not
                    if (total>10000 || total<0){
                        // The canonical parent of the target must equal the canonical save
                        // directory. A name such as ../x.apk resolves outside it and throws, and
                        // the catch below turns that into the failure path.
                        File file = new File(savePath, apk_name);
                        File parent = file.getCanonicalFile().getParentFile();
                        if (parent == null || !parent.equals(new File(savePath).getCanonicalFile())) {
                            throw new IOException("invalid apk name");
                        }
                        fos = new FileOutputStream(file);
                        float sum = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            Message message=new Message();
                            message.what=UPDATE_DOWNLOAD_PERCENT;
                            // Percent of bytes written: 500000 of 2000000 gives 25.0. With an
                            // unknown length every chunk reports 0. The value is boxed as a Float,
                            // which the handler unboxes.
                            message.obj=total>0 ? sum/total*100 : 0f;
                            mineHandler.sendMessage(message);
                        }
                        fos.flush();

                        Message message = Message.obtain();
                        message.what = DOWNLOAD_SUCCESS;
                        // The absolute path is sent so the handler can verify and install exactly
                        // this file.
                        message.obj = file.getAbsolutePath();
                        mineHandler.sendMessage(message);
                    }else {
                        showToast("下载失败，请重试");
                        mineHandler.sendEmptyMessage(HIDE_DOWNLOAD_WINDOW);
                    }
                } catch (Exception e) {
                    showToast("下载失败，请重试");
                    mineHandler.sendEmptyMessage(HIDE_DOWNLOAD_WINDOW);
                }finally {
                    // Each stream is closed in its own try, so a failure closing one still lets
                    // the other close.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private MineHandler mineHandler;

    @SuppressWarnings("deprecation")
    private static boolean isSameAppAndSigner(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Holds the fragment weakly so queued download messages do not keep a destroyed fragment
     * alive. It runs every popup change on the thread it was created on.
     */
    private static class MineHandler extends Handler{

        private WeakReference<MineFragment> weakFragment;

        MineHandler(MineFragment fragment){
            weakFragment=new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MineFragment fragment=weakFragment.get();
            // Once the fragment is collected, any remaining messages are dropped.
            if (fragment == null) {
                return;
            }
            switch (msg.what){
                case UPDATE_DOWNLOAD_PERCENT:
                    // downloadApk always sends a Float here.
                    float percent= (float) msg.obj;
                    fragment.cpb_percent.setProgress(percent);
                    fragment.tv_update_msg.setVisibility(View.GONE);
                    fragment.cpb_percent.setVisibility(View.VISIBLE);
                    fragment.ll_buttons.setVisibility(View.GONE);
                    break;
                case HIDE_DOWNLOAD_WINDOW:
                    // Dismisses the popup and restores its prompt state, so the next time it opens
                    // it shows the message and buttons again.
                    fragment.pw_update.dismiss();
                    fragment.ll_buttons.setVisibility(View.VISIBLE);
                    fragment.cpb_percent.setVisibility(View.GONE);
                    fragment.tv_update_msg.setVisibility(View.VISIBLE);
                    break;
                case DOWNLOAD_SUCCESS:
                    try {
                        String apkPath=msg.obj.toString();
                        File appFile = new File(apkPath);
                        // If the file is missing nothing happens, and the popup stays in its
                        // progress state.
                        if (appFile.exists()) {
                            // An archive from another package or signer is deleted and never
                            // offered to the installer.
                            if (!isSameAppAndSigner(fragment.activity, apkPath)) {
                                appFile.delete();
                                fragment.showToast("下载失败，请重试");
                                sendEmptyMessage(HIDE_DOWNLOAD_WINDOW);
                                break;
                            }
                            Intent installIntent = new Intent(Intent.ACTION_VIEW);
                            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri fileUri;
                            // From Android N on, file URIs cannot be passed to other apps, so a
                            // FileProvider content URI with a read grant is used. The authority
                            // must match the provider declared for the app.
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                                fileUri=FileProvider.getUriForFile(fragment.activity,"com.dradera.oa.FileProvider",appFile);
                                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }else {
                                fileUri=Uri.parse("file://"+appFile.toString());
                            }
                            installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                            fragment.startActivity(installIntent);
                            // Resets and hides the popup once the installer has been launched.
                            sendEmptyMessage(HIDE_DOWNLOAD_WINDOW);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }


    private TextView mTxtOASystemName;
    private TextView mTxtSoftDeveloper;
    private TextView mTxtSoftProvider;
    private TextView mTxtLoginID;
    private TextView mTxtUserName;
    private TextView mTxtDepartment;
    private TextView mTxtPhoneNum;
    private TextView mTxtEmail;
    private TextView mTxtQQ;
    private TextView mTxtRemark;

    /**
     * Fetches the profile on a background thread and returns null on any error. onPostExecute runs
     * on the main thread, so it can write the text views.
     */
    private class MyOAInfoAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = OkHttpClientManager.httpGet(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(String result) {

            try {
                // A failed or empty fetch shows a toast; the finally block below still hides the
                // loading dialog.
                if (result == null || result.equals("")){
                    showToast("数据获取失败，请重试");
                    return;
                }
                JSONObject jsonData = JSON.parseObject(result);
                JSONArray ja_resultInfo = jsonData.getJSONArray("userinfo");
                // Every entry writes to the same views, so with several entries the last one is
                // what stays on screen.
                for (int i = 0; i < ja_resultInfo.size(); i++) {
                    JSONObject jsonObject = ja_resultInfo.getJSONObject(i);

                    String OASystemName = jsonObject.getString("oa_system_name");
                    // String.valueOf turns a missing value into "null", so both an absent key and
                    // the literal text null show as empty.
                    mTxtOASystemName.setText("null".equals(String.valueOf(OASystemName).trim()) ? "" : OASystemName);

                    String softDeveloper = jsonObject.getString("soft_developer");
                    mTxtSoftDeveloper.setText("null".equals(String.valueOf(softDeveloper).trim()) ? "" : softDeveloper);

                    String softProvider = jsonObject.getString("soft_provider");
                    mTxtSoftProvider.setText("null".equals(String.valueOf(softProvider).trim()) ? "" : softProvider);

                    String loginID = jsonObject.getString("login_id");
                    mTxtLoginID.setText("null".equals(String.valueOf(loginID).trim()) ? "" : loginID);

                    String userName = jsonObject.getString("user_name");
                    mTxtUserName.setText("null".equals(String.valueOf(userName).trim()) ? "" : userName);

                    String department = jsonObject.getString("department");
                    mTxtDepartment.setText("null".equals(String.valueOf(department).trim()) ? "" : department);

                    String userPhoneNum = jsonObject.getString("phone_number");
                    mTxtPhoneNum.setText("null".equals(String.valueOf(userPhoneNum).trim()) ? "" : userPhoneNum);

                    String userEmail = jsonObject.getString("email");
                    mTxtEmail.setText("null".equals(String.valueOf(userEmail).trim()) ? "" : userEmail);

                    String userQQNum = jsonObject.getString("qq");
                    mTxtQQ.setText("null".equals(String.valueOf(userQQNum).trim()) ? "" : userQQNum);

                    String remarkMessage = jsonObject.getString("remark");
                    mTxtRemark.setText("null".equals(String.valueOf(remarkMessage).trim()) ? "" : remarkMessage);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }finally {
                hideLoadingDialog();
            }
        }
    }

    /**
     * Must run before the version is set and before the profile task finishes, because both write
     * to these fields.
     */
    private void initView(View view){
        mTxtOASystemName = (TextView) view.findViewById(R.id.txt_oa_systemName);
        mTxtSoftDeveloper = (TextView) view.findViewById(R.id.txt_softDeveloper);
        mTxtSoftProvider = (TextView) view.findViewById(R.id.txt_soft_provider);
        mTxtLoginID = (TextView) view.findViewById(R.id.txt_loginID);
        mTxtUserName = (TextView) view.findViewById(R.id.txt_userName);
        mTxtDepartment = (TextView) view.findViewById(R.id.txt_department);
        mTxtPhoneNum = (TextView) view.findViewById(R.id.txt_userPhoneNum);
        mTxtEmail = (TextView) view.findViewById(R.id.txt_userEmail);
        mTxtQQ = (TextView) view.findViewById(R.id.txt_userQQNum);
        mTxtRemark = (TextView) view.findViewById(R.id.txt_remarkMessage);
        tv_system_version = (TextView) view.findViewById(R.id.tv_system_version);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_download:
                // The popup is built only by initUpdateWindow, which runs when getBaseInfo finds a
                // newer version.
                pw_update.showAtLocation(v, Gravity.CENTER, 0, 0);
                break;
            case R.id.btn_ok:
                // The popup stays open so it can switch to showing download progress.
                downloadApk();
                break;
            case R.id.btn_cancel:
                pw_update.dismiss();
                break;
        }
    }

    /**
     * Prompt-window buttons cause no action in this fragment.
     */
    @Override
    public void onOkClick() {

    }

    @Override
    public void onCancelClick() {

    }

}
