/*
 * Builds the main menu list, where each row shows a menu title above a grid of that menu's
 * submenus. A tap on a grid cell either opens the submenu's page in a web view, or, for attendance
 * entries, runs a permission check before opening the location page. getView binds each row and
 * installs the grid's click handler. The handler reads login details from SharedPrefsUtil to build
 * the web URL. When permissions are missing it shows an explanatory dialog, and that dialog's OK
 * button starts an AndPermission request that permissionListener answers.
 */
package com.dradera.oa.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.dradera.oa.MyApplication;
import com.dradera.oa.R;
import com.dradera.oa.activity.AttendLocationActivity;
import com.dradera.oa.activity.BaseWebViewActivity;
import com.dradera.oa.entity.MainFunctionBean;
import com.dradera.oa.util.MD5Util;
import com.dradera.oa.util.MethodUtil;
import com.dradera.oa.util.SharedPrefsUtil;

import java.util.List;

import priv.songxusheng.easydialog.EasyDialog;

public class ListViewAdapter extends BaseAdapter {
    private final List<MainFunctionBean> mainFunctionBeanList;
    private final LayoutInflater layoutInflater;
    /**
     * Dialogs and permission requests need this Activity's window, while inflation and navigation
     * go through the application context instead.
     */
    private final Activity activity;

    public ListViewAdapter(Activity activity, List<MainFunctionBean> list) {
        this.mainFunctionBeanList = list;
        this.activity = activity;
        // The inflater comes from the application context rather than the activity, so row views
        // are styled by the application theme.
        this.layoutInflater = LayoutInflater.from(MyApplication.getContext());
    }

    @Override
    public int getCount() {
        return mainFunctionBeanList.size();
    }

    @Override
    public MainFunctionBean getItem(int i) {
        return mainFunctionBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids change if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when no recycled row is offered, and its looked-up children are
        // cached in a ViewHolder tag, so findViewById runs once per row view.
        if (view == null) {
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.item_lv_menu, parent, false);
            holder.txtView = (TextView) view.findViewById(R.id.tv_lst);
            holder.gridView = (GridView) view.findViewById(R.id.gv_noscroll);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final MainFunctionBean mainFunctionBean = getItem(i);
        // 每一项都有顶部TextView
        // 每一项的主内容是GridView
        holder.txtView.setText(mainFunctionBean.getMenuname());
        // gridView 初始化数据
        if (holder.gridView != null) {
            // With a null submenu list the grid gets no adapter, so it has no cells and its click
            // handler can never fire.
            List<MainFunctionBean.SubMenu> subMenuList = mainFunctionBean.getSubmenuList();
            // 如果该主菜单item，的子菜单数据不为空，则传入此主菜单包含的子菜单数组
            if (subMenuList != null) {
                // A fresh GridViewAdapter is built on every bind; the grid does not reuse the
                // adapter from the row's previous content.
                GridViewAdapter gridViewAdapter = new GridViewAdapter(subMenuList);
                holder.gridView.setAdapter(gridViewAdapter);
            } else {
                // a recycled row keeps no cells of the menu it showed before
                holder.gridView.setAdapter(null);
            }
            // gridView 点击事件
            holder.gridView.setOnItemClickListener((parent1, view1, position, id) -> {
                // The listener is replaced on every bind, so a recycled row acts on the bean
                // captured for this position; position indexes that bean's submenu list, which is
                // read again at click time.
                String submenuname = mainFunctionBean.getSubmenuList().get(position).getSubmenuname();
                // Submenus whose name contains neither of the two attendance marker words are
                // opened as web pages; any other submenu goes through the permission branches
                // below.
                if (!submenuname.contains("打卡") && !submenuname.contains("考勤")) {
                    // The intranet or public address stored at login is chosen by the current
                    // network flag; the path below is appended to it directly.
                    String serverAddress = SharedPrefsUtil.isIntranet() ? SharedPrefsUtil.getLoginInfo("intranet") : SharedPrefsUtil.getLoginInfo("domain");
                    // The submenu href is embedded as one query value, so its ampersands become
                    // "~~" and cannot split the outer query; for example, "a?x=1&y=2" is sent as
                    // "a?x=1~~y=2".
                    String url = serverAddress + "mobile/directLogin?username=" + SharedPrefsUtil.getLoginInfo("userName") +
                            "&androidtype=y&password=" + MD5Util.toMD5(SharedPrefsUtil.getLoginInfo("psw")) +
                            "&direct=" + mainFunctionBean.getSubmenuList().get(position).getHref().replace("&", "~~");
                    // BaseWebViewActivity receives the whole bean, the tapped position, the built
                    // URL and the submenu name as its title.
                    Intent intent = new Intent(MyApplication.getContext(), BaseWebViewActivity.class);
                    intent.putExtra("mainFunctionBean", mainFunctionBean);
                    intent.putExtra("position", position);
                    intent.putExtra("url", url);
                    intent.putExtra("title", mainFunctionBean.getSubmenuList().get(position).getSubmenuname());
                    // Starting an activity from the application context, rather than from an
                    // Activity, requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getContext().startActivity(intent);
                } else {
                    // Each of the two checks yields four combinations: a dialog for each missing
                    // combination, and a direct start of the attendance page when neither is
                    // missing.
                    boolean noStoragePermission = MethodUtil.notHasPermission(2);
                    boolean noLocationPermission = MethodUtil.notHasPermission(4);
                    // Both checks missing: the dialog explains both permissions, and OK requests
                    // LOCATION and STORAGE together.
                    if (noStoragePermission && noLocationPermission) { // 弹出框告诉用户云协同办公需要的权限，点击确定后，启动授权窗口
                        // The dialog cannot be dismissed by an outside touch, so only its cancel
                        // or OK button closes it.
                        new EasyDialog(R.layout.popup_prompt, activity).setOnBindDialogListener(holder1 -> {
                            holder1.getViewAsTextView(R.id.tv_prompt).setVisibility(View.GONE);
                            TextView textView = holder1.getViewAsTextView(R.id.tv_msg);
                            textView.setText(MethodUtil.getClickableHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;云协同办公需要下列权限保障登录安全，系统将弹窗提示，建议您允许我们获取相关权限。"
                                    + "<br/><h6>读写与存储权限</h6><br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;用于缓存您在使用云协同办公App过程中产生的文本、图像、视频等内容及上传附件时读取您设备中的文件，拒绝授权后，将影响上述功能的使用体验。"
                                    + "<br/><h6>位置权限</h6><br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;基于用户选择考勤功能时则需要用户授予定位权限，拒绝授权后，考勤数据中无位置信息，影响功能使用体验。"
                                    + "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用云协同办公过程中，根据具体功能所需权限，我司还将可能使用其他权限，请详见我司<a href=\"https://www.oa-portal.example:4433/mobile_index.html\">《示例云协同办公隐私政策》</a>", activity));
                            // The message is capped at two thirds of the screen height using
                            // integer division first; for example, 1920 px gives 1920 / 3 * 2 =
                            // 1280, and 1000 px gives 333 * 2 = 666.
                            textView.setMaxHeight((Resources.getSystem().getDisplayMetrics().heightPixels) / 3 * 2);
                            // LinkMovementMethod is what makes the anchor in the HTML message
                            // respond to taps.
                            textView.setMovementMethod(LinkMovementMethod.getInstance());
                            holder1.setOnClickListener(R.id.btn_cancel, v -> holder1.dismissDialog());
                            // The dialog is dismissed before the system permission prompt appears,
                            // so the two do not stack.
                            holder1.setOnClickListener(R.id.btn_ok, v -> {
                                holder1.dismissDialog();
                                // The result goes to permissionListener, which starts the
                                // attendance page on success or shows a toast on failure; the
                                // request code is not inspected there.
                                AndPermission.with(activity)
                                        .requestCode(100)
                                        .permission(Permission.LOCATION, Permission.STORAGE)
                                        .rationale(MethodUtil.getRationaleListener(activity, 5))
                                        .callback(permissionListener)
                                        .start();
                            });
                        }).setAllowDismissWhenTouchOutside(false).showDialog();
                    } else if (noStoragePermission && !noLocationPermission) { // 只有存储权限被拒绝，继续弹出提示框，点击确认后，启动授权
                        // Only the first check missing: the same dialog without the location
                        // paragraph, and OK requests STORAGE alone.
                        new EasyDialog(R.layout.popup_prompt, activity).setOnBindDialogListener(holder1 -> {
                            holder1.getViewAsTextView(R.id.tv_prompt).setVisibility(View.GONE);
                            TextView textView = holder1.getViewAsTextView(R.id.tv_msg);

                            textView.setText(MethodUtil.getClickableHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;云协同办公需要下列权限保障登录安全，系统将弹窗提示，建议您允许我们获取相关权限。"
                                    + "<br/><h6>读写与存储权限</h6><br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;用于缓存您在使用云协同办公App过程中产生的文本、图像、视频等内容及上传附件时读取您设备中的文件，拒绝授权后，将影响上述功能的使用体验。"
                                    + "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用云协同办公过程中，根据具体功能所需权限，我司还将可能使用其他权限，请详见我司<a href=\"https://www.oa-portal.example:4433/mobile_index.html\">《示例云协同办公隐私政策》</a>", activity));
                            textView.setMaxHeight((Resources.getSystem().getDisplayMetrics().heightPixels) / 3 * 2);
                            textView.setMovementMethod(LinkMovementMethod.getInstance());
                            holder1.setOnClickListener(R.id.btn_cancel, v -> holder1.dismissDialog());
                            holder1.setOnClickListener(R.id.btn_ok, v -> {
                                holder1.dismissDialog();
                                AndPermission.with(activity)
                                        .requestCode(100)
                                        .permission(Permission.STORAGE)
                                        .rationale(MethodUtil.getRationaleListener(activity, 6))
                                        .callback(permissionListener)
                                        .start();
                            });
                        }).setAllowDismissWhenTouchOutside(false).showDialog();
                    } else if (!noStoragePermission && noLocationPermission) { // 只有位置权限被拒绝，继续弹出提示框，点击确认后，启动授权
                        // Only the second check missing: the dialog keeps only the location
                        // paragraph, and OK requests LOCATION alone.
                        new EasyDialog(R.layout.popup_prompt, activity).setOnBindDialogListener(holder1 -> {
                            holder1.getViewAsTextView(R.id.tv_prompt).setVisibility(View.GONE);
                            TextView textView = holder1.getViewAsTextView(R.id.tv_msg);

                            textView.setText(MethodUtil.getClickableHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;云协同办公需要下列权限保障登录安全，系统将弹窗提示，建议您允许我们获取相关权限。"
                                    + "<br/><h6>位置权限</h6><br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;基于用户选择考勤功能时则需要用户授予定位权限，拒绝授权后，考勤数据中无位置信息，影响功能使用体验。"
                                    + "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用云协同办公过程中，根据具体功能所需权限，我司还将可能使用其他权限，请详见我司<a href=\"https://www.oa-portal.example:4433/mobile_index.html\">《示例云协同办公隐私政策》</a>", activity));
                            textView.setMaxHeight((Resources.getSystem().getDisplayMetrics().heightPixels) / 3 * 2);
                            textView.setMovementMethod(LinkMovementMethod.getInstance());
                            holder1.setOnClickListener(R.id.btn_cancel, v -> holder1.dismissDialog());
                            holder1.setOnClickListener(R.id.btn_ok, v -> {
                                holder1.dismissDialog();
                                AndPermission.with(activity)
                                        .requestCode(100)
                                        .permission(Permission.LOCATION)
                                        .rationale(MethodUtil.getRationaleListener(activity, 3))
                                        .callback(permissionListener)
                                        .start();
                            });
                        }).setAllowDismissWhenTouchOutside(false).showDialog();
                    } else {
                        // Nothing missing: the map SDK is initialised before
                        // AttendLocationActivity is started, the same order that
                        // permissionListener uses after a grant.
                        MethodUtil.initBaiduMap(MyApplication.getContext());
                        Intent intent = new Intent(MyApplication.getContext(), AttendLocationActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.getContext().startActivity(intent);
                    }
                }
            });
        }
        return view;
    }

    /**
     * 权限申请结果回调，授权成功后进入考勤定位页面
     */
    private final PermissionListener permissionListener = new PermissionListener() {
        // Called after a successful request from any of the three dialogs; it repeats the
        // no-permission-missing path, map init first and then the attendance page.
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            MethodUtil.initBaiduMap(MyApplication.getContext());
            Intent intent = new Intent(MyApplication.getContext(), AttendLocationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getContext().startActivity(intent);
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Any denial only shows a toast; the attendance page is not opened, and the user must
            // tap again to retry.
            Toast.makeText(activity, "没有权限", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 必要的系统修改权限判断
     * 构建版本大于等于M时，系统配置权限申请也就是必须的系统权限需要用户手动点击跳转完成配置
     */
    private void hasSystemSettingPermission() {
        // Below Android M the write-settings permission is granted at install, so the attendance
        // page opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the check fails, the dialog's OK sends the user to the system screen; the
            // attendance page is not opened on that path, so the user returns and taps again.
            if (MethodUtil.notHasPermission(5)) {
                new EasyDialog(R.layout.popup_prompt, activity).setOnBindDialogListener(holder -> {
                    holder.getViewAsTextView(R.id.tv_prompt).setVisibility(View.GONE);
                    TextView tv = holder.getViewAsTextView(R.id.tv_msg);
                    tv.setText(MethodUtil.getClickableHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;云协同办公需要下列权限保障登录安全，系统将弹窗提示，建议您允许我们获取相关权限。"
                            + "<br/><h6>允许修改系统设置权限</h6><br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;用于应用引导您进行必要的系统设置修改，如开启GPS等，拒绝授权将影响上述功能的使用体验。"
                            + "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用云协同办公过程中，根据具体功能所需权限，我司还将可能使用其他权限，请详见我司<a href=\"https://www.oa-portal.example:4433/mobile_index.html\">《示例云协同办公隐私政策》</a>", activity));
                    tv.setMaxHeight((Resources.getSystem().getDisplayMetrics().heightPixels) / 3 * 2);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.setOnClickListener(R.id.btn_cancel, v -> holder.dismissDialog());
                    holder.setOnClickListener(R.id.btn_ok, v -> {
                        holder.dismissDialog();
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI makes the system settings screen open straight on this
                        // app's entry instead of the full app list.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    });
                }).setAllowDismissWhenTouchOutside(false).showDialog();
            } else {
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

    /**
     * Caches a row's title view and grid so recycled rows skip findViewById; the grid may be null,
     * which getView checks.
     */
    private static class ViewHolder {
        TextView txtView;   //显示的内容
        GridView gridView;  //单元格
    }
}
