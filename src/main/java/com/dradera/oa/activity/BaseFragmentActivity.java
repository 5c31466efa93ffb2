/*
 * Gives extending screens the same login values and theme colouring as the other base activity,
 * plus a prompt dialog and a loading dialog. Toasts and both showing and hiding the loading dialog
 * go through a handler created on the main thread in onCreate, so any thread may call them and
 * they run in the order sent. The handler checks whether the loading dialog is showing, so
 * repeated show or hide calls are ignored. Because it holds the activity weakly, messages arriving
 * after the activity is collected are dropped.
 */
package com.dradera.oa.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.gyf.barlibrary.ImmersionBar;
import com.dradera.oa.R;
import com.dradera.oa.util.SharedPrefsUtil;
import com.dradera.oa.windows.LoadingDialog;
import com.dradera.oa.windows.PromptDialog;

import java.lang.ref.WeakReference;

public abstract class BaseFragmentActivity extends FragmentActivity implements PromptDialog.OnButtonClickListener
{
    /**
     * Public, but direct calls on it skip the isShowing checks that showLoadingDialog and
     * hideLoadingDialog get through the handler.
     */
    public  LoadingDialog    loadingDialog;
    private BaseHandler      handler;
    private PromptDialog     promptDialog;
    public  String           userName;
    public  String           psw;
    public  String           domain;


    private static class BaseHandler extends Handler
    {
        private WeakReference<BaseFragmentActivity> weakActivity;
        private Toast                       toast;

        BaseHandler(BaseFragmentActivity activity)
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
            BaseFragmentActivity activity = weakActivity.get();
            if(activity == null)
                return;
            switch(msg.what)
            {
                case SHOW_TOAST:
                    makeToast(activity,msg.obj.toString());
                    break;
                case HIDE_LOADING_DIALOG:
                    // Hiding is skipped when nothing is on screen.
                    if(activity.loadingDialog.isShowing())
                        activity.loadingDialog.hidePopupWindow();
                    break;
                case SHOW_LOADING_DIALOG:
                    // A second show while one is visible is ignored; msg.obj carries the parent
                    // view passed to showLoadingDialog.
                    if(!activity.loadingDialog.isShowing())
                        activity.loadingDialog.showPopupWindow((View) msg.obj);
                    break;
            }

        }

    }

    /**
     * Message codes shared by the sender methods below and handleMessage.
     */
    private static final int SHOW_TOAST = 0;
    private static final int HIDE_LOADING_DIALOG = 1;
    private static final int SHOW_LOADING_DIALOG = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).transparentStatusBar().init();

        loadingDialog = new LoadingDialog(this);
        handler = new BaseHandler(this);
        promptDialog = new PromptDialog(this);
        promptDialog.setOnButtonClickListener(this);

        userName = SharedPrefsUtil.getLoginInfo("userName");
        psw = SharedPrefsUtil.getLoginInfo("psw");
        // The intranet flag picks which stored address becomes the domain.
        domain = SharedPrefsUtil.isIntranet() ? SharedPrefsUtil.getLoginInfo("intranet") : SharedPrefsUtil.getLoginInfo("domain");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-read on every resume so values changed on another screen are picked up.
        userName = SharedPrefsUtil.getLoginInfo("userName");
        psw = SharedPrefsUtil.getLoginInfo("psw");
        domain = SharedPrefsUtil.isIntranet() ? SharedPrefsUtil.getLoginInfo("intranet") : SharedPrefsUtil.getLoginInfo("domain");

        // Subclass layouts must contain both ids; theme numbers outside 0 to 3 leave the layout
        // colours unchanged.
        FrameLayout fl_title = findViewById(R.id.fl_title);
        LinearLayout ll_bg = findViewById(R.id.ll_bg);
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
    }

    /**
     * 展示提示窗口
     * @param title 标题
     * @param msg 消息
     * @param view 放置弹窗的布局
     * @param msgGravity 消息对齐方式：左对齐{@link Gravity#START} or 居中{@link Gravity#CENTER}
     */
    public void showPromptWindow(String title, String msg, View view, int msgGravity)
    {
        // Only Gravity.CENTER or Gravity.START exactly; anything else throws.
        if(!(msgGravity == Gravity.CENTER || msgGravity == Gravity.START))
            throw new IllegalArgumentException("gravity is not Gravity.CENTER or Gravity.START");
        // An empty or null title keeps the title shown last by the shared dialog.
        if(!TextUtils.isEmpty(title))
            promptDialog.setTitle(title);
        promptDialog.setMsg(msg);
        promptDialog.setMsgGravity(msgGravity);
        promptDialog.showPopupWindow(view);
    }

    public void hidePromptWindow()
    {
        promptDialog.hidePopupWindow();
    }

    /**
     * 显示toast
     * @param msg  toast显示的内容
     */
    public void showToast(String msg)
    {
        Message message = new Message();
        message.what = SHOW_TOAST;
        message.obj = msg;
        // Posted to the main-thread handler, so it can be called from a worker thread.
        handler.sendMessage(message);
    }

    /**
     * 显示加载窗口
     * @param parent 弹窗挂载的布局
     */
    public void showLoadingDialog(View parent)
    {
        Message message = new Message();
        message.what = SHOW_LOADING_DIALOG;
        message.obj = parent;
        // The dialog appears when the handler processes the message, not during this call.
        handler.sendMessage(message);
    }

    /**
     * 隐藏加载窗口
     */
    public void hideLoadingDialog()
    {
        // Queued behind any pending show, so a show followed by a hide ends hidden.
        handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
    }
}
