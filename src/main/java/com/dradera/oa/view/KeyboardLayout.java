/*
 * A FrameLayout that checks the window's visible frame after every global layout and reports soft
 * keyboard changes to the listener set through setKeyboardListener.
 */
package com.dradera.oa.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Tells its listener when the soft keyboard opens or closes, judged from the visible part of the
 * window after each layout.
 */
public class KeyboardLayout extends FrameLayout {
    private KeyboardLayoutListener listener;
    private boolean isKeyboardActive;

    public interface KeyboardLayoutListener {
        void onKeyboardStateChanged(boolean isActive, int keyboardHeight);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            getWindowVisibleDisplayFrame(visible);
            int screenHeight = getRootView().getHeight();
            int keyboardHeight = screenHeight - visible.bottom;
            // Anything taller than a quarter of the screen is taken for the keyboard, not a bar.
            boolean active = keyboardHeight > screenHeight / 4;
            // Only changes are reported; isKeyboardActive starts false, so a layout with no
            // keyboard reports nothing, and changes made before a listener is set are not
            // replayed.
            if (active != isKeyboardActive) {
                isKeyboardActive = active;
                if (listener != null) {
                    listener.onKeyboardStateChanged(active, active ? keyboardHeight : 0);
                }
            }
        });
    }

    public void setKeyboardListener(KeyboardLayoutListener listener) {
        this.listener = listener;
    }
}
