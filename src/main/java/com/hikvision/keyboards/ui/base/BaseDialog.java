/*
 * Builds a centered Dialog from a layout resource and hands setup to three subclass hooks.
 * showDialog must run first: it creates contentView and dialog, so findView fails and getDialog
 * returns null until then. showDialog only prepares the dialog; it appears when showDialogWindow
 * is called.
 */
package com.hikvision.keyboards.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.util.ScreenUtils;

import com.hikvision.keyboards.R;

public abstract class BaseDialog {
    protected Activity activity;

    protected Dialog dialog;

    protected View contentView;

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public <T extends View> T findView(int id) {
        // Unchecked cast: the caller's target type decides T, so a wrong type throws
        // ClassCastException at the caller's assignment, not here.
        return (T) contentView.findViewById(id);
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Each call inflates a fresh view and replaces the previous dialog object without dismissing
     * it.
     */
    public void showDialog(Activity act, int layoutResId) {
        this.activity = act;
        contentView = LayoutInflater.from(activity).inflate(layoutResId, null);

        dialog = new Dialog(activity, R.style.MyDialogStyle);
        dialog.setContentView(contentView);
        // Touches outside do not close the dialog, but the back key still cancels it because it
        // stays cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = ScreenUtils.getScreenWidth();
            // The window fills the screen width and is 100 pixels shorter than the screen height.
            lp.height = ScreenUtils.getScreenHeight() - 100;
            window.setBackgroundDrawableResource(R.color.transparency);
        }
        // The hooks run in the order data, listeners, views, so listener setup cannot rely on work
        // done in initDialogViews.
        initDialogData();
        initDialogListeners();
        initDialogViews();
    }

    protected abstract void initDialogViews();

    protected abstract void initDialogData();

    protected abstract void initDialogListeners();

    public void showDialogWindow() {
        if (dialog != null) {
            dialog.show();
        }
    }

}
