/*
 * Base fragment that reads the saved login details, builds layout params sized to the top bar, and
 * owns a loading dialog and a prompt dialog. Requests to show a toast or to show or hide either
 * dialog are wrapped in messages and sent to a handler made in onCreate, which carries them out on
 * that handler's thread. The handler holds the fragment weakly, so messages handled after the
 * fragment is gone are dropped. onCreate must run before any of these calls, because the handler
 * and dialogs are null until then. The class is abstract and does not define the prompt button
 * callbacks, so subclasses must supply them.
 */
package com.dradera.oa.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dradera.oa.R;
import com.dradera.oa.util.MethodUtil;
import com.dradera.oa.util.SharedPrefsUtil;
import com.dradera.oa.windows.LoadingDialog;
import com.dradera.oa.windows.PromptDialog;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends Fragment implements PromptDialog.OnButtonClickListener {
    /**
     * Message codes carried in Message.what and dispatched by BaseHandler.handleMessage.
     */
    private static final int SHOW_TOAST = 0;
    private static final int HIDE_LOADING_DIALOG = 1;
    private static final int SHOW_LOADING_DIALOG = 2;
    private static final int HIDE_PROMPT_DIALOG = 3;
    private static final int SHOW_PROMPT_DIALOG = 4;
    public Activity activity;
    public LinearLayout.LayoutParams topParams;
    public LoadingDialog loadingDialog;
    /**
     * Read in both onCreate and onResume; ipAddress comes from the intranet entry when
     * isIntranet() is true, otherwise from the domain entry.
     */
    protected String userName, psw, ipAddress;
    private PromptDialog promptDialog;
    private BaseHandler handler;
    private int notificationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Handler() binds to the looper of the thread running onCreate, so messages sent from any
        // thread are handled there.
        handler = new BaseHandler(this);
        // The width matches the parent; the height is the bar height.
        topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MethodUtil.getBarHeight(activity));
        loadingDialog = new LoadingDialog(activity);
        userName = SharedPrefsUtil.getLoginInfo("userName");
        psw = SharedPrefsUtil.getLoginInfo("psw");
        ipAddress = SharedPrefsUtil.getLoginInfo(SharedPrefsUtil.isIntranet() ? "intranet" : "domain");
        promptDialog = new PromptDialog(activity);
        // The fragment itself receives the prompt's button clicks.
        promptDialog.setOnButtonClickListener(this);
    }

    /**
     * Types 0 to 3 each pick one top background; any other value leaves the current background
     * unchanged.
     */
    public void setBg(ImageView imageView, int type) {
        switch (type) {
            case 0:
                imageView.setBackgroundResource(R.drawable.bg_top);
                break;

            case 1:
                imageView.setBackgroundResource(R.drawable.bg_top_mapleleaves);
                break;

            case 2:
                imageView.setBackgroundResource(R.drawable.bg_top_rays);
                break;

            case 3:
                imageView.setBackgroundResource(R.drawable.bg_top_grassland);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again so that login or network changes made while the fragment was paused are
        // picked up.
        userName = SharedPrefsUtil.getLoginInfo("userName");
        psw = SharedPrefsUtil.getLoginInfo("psw");
        ipAddress = SharedPrefsUtil.getLoginInfo(SharedPrefsUtil.isIntranet() ? "intranet" : "domain");
    }

    public void showToast(String msg) {
        // Routed through the handler so that background threads can call this method.
        Message message = new Message();
        message.what = SHOW_TOAST;
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * The view is passed on as the anchor for showPopupWindow.
     */
    public void showLoadingDialog(View view) {
        Message message = new Message();
        message.what = SHOW_LOADING_DIALOG;
        message.obj = view;
        handler.sendMessage(message);
    }

    public void hideLoadingDialog() {
        handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
    }

    /**
     * Title, text and gravity are set right away on the calling thread; only the show step is
     * posted. An empty or null title keeps the previous one.
     */
    public void showPromptWindow(String title, String msg, View view) {
        if (!TextUtils.isEmpty(title))
            promptDialog.setTitle(title);
        promptDialog.setMsg(msg);
        promptDialog.setMsgGravity(Gravity.START);
        promptDialog.setPrompt(null);
        Message message = new Message();
        message.what = SHOW_PROMPT_DIALOG;
        message.obj = view;
        handler.sendMessage(message);
    }

    /**
     * Acts at once rather than through the handler.
     */
    public void setPromptWindowNoButton() {
        promptDialog.setButtonsGone();
    }

    public void hidePromptWindow() {
        handler.sendEmptyMessage(HIDE_PROMPT_DIALOG);
    }

    private static class BaseHandler extends Handler {
        private WeakReference<BaseFragment> weakFragment;
        private Toast toast;

        BaseHandler(BaseFragment fragment) {
            weakFragment = new WeakReference<>(fragment);
        }

        private void makeToast(Context context, String msg) {
            // Cancelling the previous toast makes a new message replace it instead of waiting
            // until the old one expires.
            if (toast != null)
                toast.cancel();
            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            toast.show();
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment fragment = weakFragment.get();
            // The fragment has been garbage-collected, so the message is ignored.
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case SHOW_TOAST:
                    makeToast(fragment.activity, msg.obj.toString());
                    break;

                case HIDE_LOADING_DIALOG:
                    // The isShowing checks make repeated show or hide requests do nothing, so two
                    // show calls open only one dialog.
                    if (fragment.loadingDialog.isShowing())
                        fragment.loadingDialog.hidePopupWindow();
                    break;

                case SHOW_LOADING_DIALOG:
                    if (!fragment.loadingDialog.isShowing())
                        fragment.loadingDialog.showPopupWindow((View) msg.obj);
                    break;

                case HIDE_PROMPT_DIALOG:
                    if (fragment.promptDialog.isShowing())
                        fragment.promptDialog.hidePopupWindow();
                    break;

                case SHOW_PROMPT_DIALOG:
                    if (!fragment.promptDialog.isShowing())
                        fragment.promptDialog.showPopupWindow((View) msg.obj);
                    break;

            }
        }
    }

}
