/*
 * Stand-in for the EasyDialog SDK (priv.songxusheng.easydialog): shows a layout in a dialog
 * and lets the caller bind its views through a holder before it appears.
 */
package priv.songxusheng.easydialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class EasyDialog {
    /** Binds the dialog's views; runs once, just before the dialog is shown. */
    public interface OnBindDialogListener {
        void onBindDialog(EasyDialogHolder holder);
    }

    /** Gives the bind listener the dialog's views. */
    public static class EasyDialogHolder {
        private final Dialog dialog;
        private final View content;

        EasyDialogHolder(Dialog dialog, View content) {
            this.dialog = dialog;
            this.content = content;
        }

        public View getView(int id) {
            return content.findViewById(id);
        }

        public TextView getViewAsTextView(int id) {
            return (TextView) content.findViewById(id);
        }

        public void setOnClickListener(int id, View.OnClickListener listener) {
            content.findViewById(id).setOnClickListener(listener);
        }

        public void dismissDialog() {
            dialog.dismiss();
        }
    }

    private final int layoutRes;
    private final Activity activity;
    private OnBindDialogListener bindListener;
    private boolean allowDismissWhenTouchOutside = true;

    public EasyDialog(int layoutRes, Activity activity) {
        this.layoutRes = layoutRes;
        this.activity = activity;
    }

    public EasyDialog setOnBindDialogListener(OnBindDialogListener listener) {
        this.bindListener = listener;
        return this;
    }

    /** false also keeps Back from closing the dialog. */
    public EasyDialog setAllowDismissWhenTouchOutside(boolean allow) {
        this.allowDismissWhenTouchOutside = allow;
        return this;
    }

    public EasyDialog showDialog() {
        Dialog dialog = new Dialog(activity);
        View content = LayoutInflater.from(activity).inflate(layoutRes, null);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(allowDismissWhenTouchOutside);
        dialog.setCancelable(allowDismissWhenTouchOutside);
        if (bindListener != null) {
            bindListener.onBindDialog(new EasyDialogHolder(dialog, content));
        }
        dialog.show();
        return this;
    }
}
