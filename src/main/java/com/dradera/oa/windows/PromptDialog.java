/*
 * Builds a centred, full-screen prompt from popup_prompt and lets callers set its texts, its
 * button visibility and whether outside touches dismiss it, before showing it over a parent view.
 * The buttons only call the listener and never hide the window, so the listener must call
 * hidePopupWindow when the prompt should close.
 */
package com.dradera.oa.windows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradera.oa.R;

/**
 * 提示窗口 (popup_prompt): a title, a message and Cancel / OK buttons that report to the listener.
 */
public class PromptDialog {
    private final PopupWindow popupWindow;
    private final TextView tv_title;
    private final TextView tv_msg;
    private final Button btn_cancel;
    private final Button btn_ok;
    private final CharSequence defaultPrompt;
    private OnButtonClickListener listener;

    public interface OnButtonClickListener {
        void onCancelClick();

        void onOkClick();
    }

    public PromptDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_prompt, null);
        tv_title = view.findViewById(R.id.tv_title);
        tv_msg = view.findViewById(R.id.tv_msg);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_ok = view.findViewById(R.id.btn_ok);
        // This is read before any setPrompt call, so the layout's own OK text can be restored
        // later.
        defaultPrompt = btn_ok.getText();
        // The listener is called without a null check, so setOnButtonClickListener must be called
        // before the first button press.
        btn_cancel.setOnClickListener(v -> listener.onCancelClick());
        btn_ok.setOnClickListener(v -> listener.onOkClick());
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.popupAnimStyle);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The prompt starts neither focusable nor outside-touchable, so only the buttons, through
        // the listener, close it.
        setClickOutsideDismiss(false);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setMsg(String msg) {
        tv_msg.setText(msg);
    }

    public void setMsgGravity(int gravity) {
        tv_msg.setGravity(gravity);
    }

    /**
     * The words on the OK button; null keeps the layout's own.
     */
    public void setPrompt(String prompt) {
        // An empty string falls back to the layout's text as well, not only null.
        btn_ok.setText(TextUtils.isEmpty(prompt) ? defaultPrompt : prompt);
    }

    /**
     * No method makes the buttons visible again, so the prompt then closes only through
     * hidePopupWindow or, if enabled, an outside touch.
     */
    public void setButtonsGone() {
        btn_cancel.setVisibility(View.GONE);
        btn_ok.setVisibility(View.GONE);
    }

    public void setClickOutsideDismiss(boolean clickOutsideDismiss) {
        // Both flags are switched together; true lets a touch outside or the back key dismiss the
        // popup, which relies on the background drawable set in the constructor.
        popupWindow.setOutsideTouchable(clickOutsideDismiss);
        popupWindow.setFocusable(clickOutsideDismiss);
    }

    public void showPopupWindow(View parent) {
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void hidePopupWindow() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }
}
