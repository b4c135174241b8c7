/*
 * Hides the on-screen keyboard for an activity, a dialog or a single view by passing the matching
 * window token to InputMethodManager.hideSoftInputFromWindow. Each method returns early on null
 * input and logs any exception instead of throwing.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.logging.AppLog;

public class SoftInputUtils {


    /**
     * hide softInput
     *
     * @param context activity context
     */
    public static void hideKeyboardForActivity(Context context) {
        if (context == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm!=null){
                // The context is cast to Activity, so a non-activity context throws
                // ClassCastException, which is only logged; each link is checked because
                // peekDecorView returns null until the decor view exists.
                if (((Activity) context).getWindow() != null
                        && ((Activity) context).getWindow().peekDecorView() != null
                        && ((Activity) context).getWindow().peekDecorView().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(((Activity) context).getWindow().peekDecorView().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            AppLog.logErrorWithTrace("SoftInputUtils", "Failed to hide keyboard", e);
        }
    }

    /**
     * hide softInput
     *
     * @param context context
     * @param view    view
     */
    public static void hideKeyboardForView(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the view's own window token, so the view must be attached to a window for a
            // token to exist.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            AppLog.logErrorWithTrace("SoftInputUtils", "Failed to hide keyboard", e);
        }
    }

    /**
     * hide softInput
     *
     * @param dialog dialog
     */
    public static void hideKeyboardForDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Checks that the dialog's window and decor view exist before taking the token, since
            // peekDecorView does not create the decor view.
            if (dialog.getWindow() != null && dialog.getWindow().peekDecorView() != null) {
                imm.hideSoftInputFromWindow(dialog.getWindow().peekDecorView().getWindowToken(), 0);
            }
        } catch (Exception e) {
            AppLog.logErrorWithTrace("SoftInputUtils", "Failed to hide keyboard", e);
        }
    }

}
