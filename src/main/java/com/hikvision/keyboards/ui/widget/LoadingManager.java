/*
 * Keeps at most one LoadingDialog at a time in a static field: every show call first dismisses the
 * current one, then builds a translucent, undimmed dialog for a non-finishing Activity. A shared
 * Handler carries the optional 30-second timeout, and dismiss clears every pending callback on it,
 * so a timeout from an earlier show cannot close a later dialog.
 */
package com.hikvision.keyboards.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class LoadingManager {

    private static LoadingDialog dialog;
    private static boolean enabled = true;
    private static float dialogAlpha = 0.75f;// 透明加载框
    /**
     * Created when the class loads, so it posts to the looper of the thread that first touches
     * LoadingManager.
     */
    private static Handler handler = new Handler();

    public static void dismiss(){

        handler.removeCallbacksAndMessages(null);// 回调队列中所有的消息均被移除

        if(dialog != null && dialog.isShowing()){
            try {
                if(dialog.activity != null && dialog.activity.isFinishing() == false) {
                    dialog.dismiss();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            // Dropped even when the Activity is finishing and dismiss was skipped, so the next
            // show starts fresh.
            dialog = null;
        }
    }

    public static boolean isShowing(){
        if(dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public static void showWithTimeout(Activity context) {
        // Showing must come first, because showWithMessage calls dismiss, which would remove a
        // timeout posted before it.
        showWithMessage(context, "");
        scheduleTimeout();
    }

    public static void showWithMessage(Activity context, String message) {
        if(dialog != null) {
            dismiss();
        }

        if(!enabled) {
            return;
        }

        if(context == null || context.isFinishing()) {// 跟随加载Activity的生命周期，避免WINDOWS LEAK
            return;
        }
        dialog = new LoadingDialog(context, message);
        Window window = dialog.getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.alpha = dialogAlpha;
        lp.dimAmount = 0.0f;// 去掉Dialog默认的背景灰色
        window.setAttributes(lp);

        dialog.setCancelable(true);// 可取消
        dialog.setCanceledOnTouchOutside(false);// 点击Dialog外部不消失
        dialog.show();
    }

    public static void show(Activity context) {
        showWithMessage(context, "");
    }

    private static void scheduleTimeout(){
        // 30秒后自动关闭
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("LoadingView", "超时关闭");
                dismiss();
            }
        }, 30000);
    }
}
