/*
 * Wraps a full-screen, transparent PopupWindow inflated from popup_loading. showPopupWindow starts
 * the spin animation and shows the window centred over parent; hidePopupWindow stops the animation
 * and dismisses the window.
 */
package com.dradera.oa.windows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dradera.oa.R;

/**
 * 加载窗口: a turning picture in the middle of the screen.
 */
public class LoadingDialog {
    private final PopupWindow popupWindow;
    private final ImageView imageView;
    private final Context context;

    public LoadingDialog(Context context) {
        this.context = context;
        // Inflating with no parent drops the root's layout parameters, so the PopupWindow sets the
        // size instead.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_loading, null);
        imageView = view.findViewById(R.id.imageview);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showPopupWindow(View parent) {
        // The animation is loaded and started on every show, because hidePopupWindow clears it.
        imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
        // parent only supplies the window token, so it must be attached to a window that is
        // showing.
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void hidePopupWindow() {
        imageView.clearAnimation();
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }
}
