/*
 * Gives every screen that extends it a shared set of helpers. It reads the stored login name,
 * password and server address, colours the title bar and page background from the saved theme,
 * registers with EventBus, and owns one prompt dialog and one loading dialog. Toasts and hiding
 * the loading dialog are posted to a handler that holds the activity only weakly, so they are
 * dropped once the activity is gone. While a subclass is in front, a push-notification event shows
 * a confirm dialog whose OK button opens the notification's page in a web view. onCreate must run
 * before any helper is used, since it builds the dialogs and the handler.
 */
package com.dradera.oa.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gyf.barlibrary.ImmersionBar;
import com.dradera.oa.MyApplication;
import com.dradera.oa.R;
import com.dradera.oa.entity.EventBusBean;
import com.dradera.oa.util.EventBusAction;
import com.dradera.oa.util.MethodUtil;
import com.dradera.oa.util.SharedPrefsUtil;
import com.dradera.oa.windows.LoadingDialog;
import com.dradera.oa.windows.PromptDialog;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import priv.songxusheng.easydialog.EasyDialog;

/**
 * Abstract base; onCreate registers it as the prompt dialog's button listener, and subclasses
 * supply that callback.
 */
public abstract class BaseActivity extends FragmentActivity implements PromptDialog.OnButtonClickListener
{
    public MyApplication            application;
    /**
     * Built in onCreate on the main thread, so the messages it handles run there whatever thread
     * sends them.
     */
    public  BaseHandler             handler;
    private PromptDialog            promptDialog;
    /**
     * The login values are re-read from SharedPrefsUtil in both onCreate and onResume, so
     * subclasses see changes made while this screen was paused.
     */
    protected String                userName;//用户名
    protected String                psw;//密码
    protected String                domain;//域名
    private   LoadingDialog         loadingDialog;
    /**
     * Full-width params whose height is computed once in onCreate for the prompt area.
     */
    public    LinearLayout.LayoutParams promptParams;
    /**
     * Raw pixel size of the default display, captured once in onCreate.
     */
    public int screenWidth;public int screenHeight;


    private static final int SHOW_TOAST = 0;
    private static final int HIDE_LOADING_WINDOW = 1;


    /**
     * Static and holding only a weak reference, so a queued message does not keep a finished
     * activity in memory.
     */
    private static class BaseHandler extends Handler
    {

        private WeakReference<BaseActivity> weakActivity;
        /**
         * Only the latest toast is kept, so a new toast cancels the one still on screen instead of
         * waiting behind it.
         */
        private Toast                       toast;

        BaseHandler(BaseActivity activity)
        {
            weakActivity = new WeakReference<>(activity);
        }


        private void makeToast(Context mContext, String msg)
        {
            if(toast != null)
                toast.cancel();
            toast = Toast.makeText(mContext,msg,Toast.LENGTH_LONG);
            toast.show();
        }

        @Override
        public void handleMessage(Message msg)
        {
            BaseActivity activity = weakActivity.get();
            // The activity may have been collected before the message is handled; the message is
            // then ignored.
            if(activity == null)
                return;
            switch(msg.what)
            {
                case SHOW_TOAST:
                    makeToast(activity,msg.obj.toString());
                    break;
                case HIDE_LOADING_WINDOW:
                    activity.loadingDialog.hidePopupWindow();
                    break;
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).transparentStatusBar().init();
        application = (MyApplication) getApplication();
        handler = new BaseHandler(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        promptDialog = new PromptDialog(this);
        promptDialog.setOnButtonClickListener(this);

        loadingDialog = new LoadingDialog(this);
        // Screen height minus status bar, a fixed 101 dp and navigation bar; e.g. 1920 px minus
        // 60, minus 303 if dip2px returns that, minus 0 gives 1557 px.
        int promptHeight  = screenHeight - ImmersionBar.getStatusBarHeight(this) - MethodUtil.dip2px(101.0F) - ImmersionBar.getNavigationBarHeight(this);
        promptParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,promptHeight);

        userName = SharedPrefsUtil.getLoginInfo("userName");
        psw = SharedPrefsUtil.getLoginInfo("psw");
        domain = SharedPrefsUtil.getLoginInfo(SharedPrefsUtil.isIntranet() ? "intranet" : "domain");
        // EventBus rejects registering the same subscriber twice, hence the check.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Every subclass layout must contain views with these ids, since they are recoloured on
        // each resume so a theme change made on another screen shows on return.
        FrameLayout fl_title = findViewById(R.id.fl_title);
        LinearLayout ll_bg = findViewById(R.id.ll_bg);
        // Theme values other than 0 to 3 leave both backgrounds as the layout set them.
        switch(SharedPrefsUtil.getTheme())
        {
            case 0:

                ll_bg.setBackgroundResource(R.drawable.bg_page);
                fl_title.setBackgroundResource(R.color.colorPrimary);
                break;
            case 1:
                ll_bg.setBackgroundResource(R.drawable.bg_page_mapleleaves);
                fl_title.setBackgroundResource(R.color.colorMapleLeaves);
                break;
            case 2:
                ll_bg.setBackgroundResource(R.drawable.bg_page_rays);
                fl_title.setBackgroundResource(R.color.colorRays);
                break;
            case 3:
                ll_bg.setBackgroundResource(R.drawable.bg_page_grassland);
                fl_title.setBackgroundResource(R.color.colorGrassland);
                break;
        }

        userName = SharedPrefsUtil.getLoginInfo("userName");
        psw = SharedPrefsUtil.getLoginInfo("psw");
        domain = SharedPrefsUtil.getLoginInfo(SharedPrefsUtil.isIntranet() ? "intranet" : "domain");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the status bar state set up in onCreate.
        ImmersionBar.with(this).destroy();
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Every live BaseActivity receives each event on the main thread; the RESUMED check keeps the
     * dialog to the screen in front, so it appears once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealEventBus(EventBusBean bean)
    {
        // a push notification arrived; only the screen in front asks about it
        if(bean.getAction() == EventBusAction.EB_SHOW_MSG_DIALOG && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
        {
            NotificationMessage message        = (NotificationMessage) bean.getData();
            int                 notificationId = message.notificationId;
            // The extras are parsed as a JSON object; msg becomes the dialog body, content both
            // the dialog title and the web page title, and url the path to open.
            JSONObject json = JSON.parseObject(message.notificationExtras);
            String msg = json.getString("msg");
            String content = json.getString("content");
            String url = json.getString("url");
            new EasyDialog(R.layout.popup_prompt,this).setOnBindDialogListener(holder -> {
                TextView tv_msg = holder.getViewAsTextView(R.id.tv_msg);
                holder.getViewAsTextView(R.id.tv_title).setText(content);
                tv_msg.setText(msg);
                // Caps the body at two thirds of the display height using integer division, e.g.
                // 1000 px gives 1000/3 = 333, times 2 = 666 px.
                tv_msg.setMaxHeight(Resources.getSystem().getDisplayMetrics().heightPixels/3*2);
                holder.setOnClickListener(R.id.btn_cancel, v -> holder.dismissDialog());
                holder.setOnClickListener(R.id.btn_ok, v -> {
                    holder.dismissDialog();
                    // Removes the matching system notification once the user chooses to open it.
                    JPushInterface.clearNotificationById(MyApplication.getContext(),notificationId);
                    Intent intent = new Intent(MyApplication.getContext(),BaseWebViewActivity.class);
                    intent.putExtra("title",content);
                    // The domain and url are joined with no separator added, so any slash between
                    // them must already be in one of the stored values.
                    intent.putExtra("url",domain + url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                });
            }).setAllowDismissWhenTouchOutside(false)
                    .showDialog();
        }
    }

    /**
     * 展示加载窗口
     * @param parent 放置加载窗口的布局
     */
    public void showLoadingDialog(View parent)
    {
        // Shown at once on the calling thread, unlike hiding, which is posted through the handler.
        loadingDialog.showPopupWindow(parent);
    }

    /**
     * 隐藏加载窗口
     */
    public void hideLoadingDialog()
    {
        // Posted rather than run directly, so it may be called from a worker thread and takes
        // effect after messages already queued.
        handler.sendEmptyMessage(HIDE_LOADING_WINDOW);
    }

    public void showToast(String msg)
    {
        // Null or empty text produces no toast.
        if(TextUtils.isEmpty(msg))
            return;
        Message message = new Message();
        message.what = SHOW_TOAST;
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * 设置弹窗外点击是否关闭弹窗
     * @param clickOutsideDismiss true启用 false禁用
     */
    public void setClickOutsideDismiss(boolean clickOutsideDismiss)
    {
        promptDialog.setClickOutsideDismiss(clickOutsideDismiss);
    }

    /**
     * 展示提示窗口
     * @param title 标题
     * @param msg 消息
     * @param buttonText 按钮上的消息
     * @param view 放置弹窗的布局
     * @param msgGravity 消息对齐方式：左对齐{@link Gravity#START} or 居中{@link Gravity#CENTER}
     */
    public void showPromptWindow(String title,String msg,String buttonText,View view,int msgGravity)
    {
        // Only these two exact values pass; Gravity.LEFT or combined flags throw.
        if(!(msgGravity == Gravity.CENTER || msgGravity == Gravity.START))
            throw new IllegalArgumentException("gravity is not Gravity.CENTER or Gravity.START");
        // An empty or null title leaves the shared dialog with the title it showed last.
        if(!TextUtils.isEmpty(title))
            promptDialog.setTitle(title);
        promptDialog.setMsg(msg);
        promptDialog.setMsgGravity(msgGravity);
        promptDialog.setPrompt(buttonText);
        promptDialog.showPopupWindow(view);
    }

    public void setPromptWindowNoButton()
    {
        promptDialog.setButtonsGone();
    }

    /**
     * Uses the same 0 to 3 theme numbers as onResume; any other value leaves the image unchanged.
     */
    public void setBg(ImageView iv_bg,int theme)
    {
        switch(theme)
        {
            case 0:
                iv_bg.setBackgroundResource(R.drawable.bg_top);
                break;
            case 1:
                iv_bg.setBackgroundResource(R.drawable.bg_top_mapleleaves);
                break;
            case 2:
                iv_bg.setBackgroundResource(R.drawable.bg_top_rays);
                break;
            case 3:
                iv_bg.setBackgroundResource(R.drawable.bg_top_grassland);
                break;
        }
    }

    /**
     * 提示窗口消失
     */
    public void hidePromptWindow()
    {
        promptDialog.hidePopupWindow();
    }

    protected void gotoActivity(Class<?> targetClass)
    {
        startActivity(new Intent(this,targetClass));
    }

    /**
     * Takes a View so it can serve as a layout onClick handler; the view itself is unused.
     */
    public void goBack(View view)
    {
        finish();
    }

}
