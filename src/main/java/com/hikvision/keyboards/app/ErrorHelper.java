/*
 * Turns failures into user-facing text: getErrCode pulls a numeric code out of an exception's
 * message, getErrMessage maps a code to a localized string resource or to a raw "[SWMS][code]"
 * tag, and getResultCode folds a small result code into a second numbering that depends on whether
 * a client is logged in. The usual chain is getErrCode then getErrMessage, with -1 meaning "no
 * usable code" on both sides, so an exception without a numeric message ends up as the generic
 * operate_err text. Every string lookup goes through one application Context held in a static
 * field.
 */
package com.hikvision.keyboards.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.setup.security.InputValidator;

import com.hikvision.keyboards.R;

public class ErrorHelper {

    /**
     * Set once, when the class is first loaded, to whatever CustomApplication.getInstance()
     * returns at that moment, and never reassigned; every getString call below depends on it.
     */
    private static Context appContext = CustomApplication.getInstance();

    /**
     * Returns the exception's message as an int when InputValidator accepts it as digits only, so
     * a message of "8051" yields 8051. A null or empty message, or any other text, prints the
     * stack trace and yields -1.
     */
    public static int getErrCode(Throwable e) {
        String msg = e.getMessage();
        // -1 is the shared sentinel that getErrMessage turns into the generic operate_err text.
        int code = -1;
        // TextUtils.isEmpty treats null and "" alike, so an exception created without a message
        // also lands here.
        if (TextUtils.isEmpty(msg)) {
            e.printStackTrace();
        } else {
            // Only a message that passes the digit check reaches parseInt, so text such as
            // "timeout" is reported through the stack trace instead of being parsed.
            if(InputValidator.isDigitsOnly(msg)){
                Log.i("getErrCode --> "," code: "+msg);
                code = Integer.parseInt(msg);
            }else {
                e.printStackTrace();
            }
        }
        return code;
    }

    /**
     * Maps a code to display text. Codes without a case, including gaps such as 19, 28 and 40,
     * fall through to default and get the same operate_err string as -1. Example:
     * getErrMessage(8051) returns the select_window_first resource text in the current locale.
     */
    public static String getErrMessage(int code) {

        // Handled before the switch, although the default branch would return the same string.
        if (code == -1) {
            return appContext.getString(R.string.operate_err);
        }

        switch (code) {
            case 1:
                return appContext.getString(R.string.err_jni_connect_fail);
            case 2:
                return appContext.getString(R.string.err_jni_password_error);
            case 3:
                return appContext.getString(R.string.err_jni_no_support);
            case 4:
                return appContext.getString(R.string.err_jni_err_data);
            case 5:
                return appContext.getString(R.string.err_jni_win_out_range);
            case 6:
                return appContext.getString(R.string.err_jni_out_range);
            case 7:
                return appContext.getString(R.string.err_jni_win);
            case 8:
                return appContext.getString(R.string.err_jni_output_chan);
            case 9:
                return appContext.getString(R.string.err_jni_win_status);
            case 10:
                return appContext.getString(R.string.err_jni_preview_fail);
            case 11:
                return appContext.getString(R.string.no_promise);
            case 12:
                return appContext.getString(R.string.err_jni_max_win_overlap);
            case 13:
                return appContext.getString(R.string.err_jni_operation_fail);
            case 14:
                return appContext.getString(R.string.hint_no_record_file);
            case 15:
                return appContext.getString(R.string.hint_not_enough_udisk_space);
            case 16:
                return appContext.getString(R.string.hint_write_file_fail);
            case 17:
                return appContext.getString(R.string.play_back_ftp_connect_fail);
            case 18:
                return appContext.getString(R.string.err_jni_err_close_win);
            case 20:
                return appContext.getString(R.string.splice_input_is_used);
            case 21:
                return appContext.getString(R.string.hint_dec_ability_overflow);
            case 22:
                return appContext.getString(R.string.hint_cross_win_split);
            case 23:
                return appContext.getString(R.string.led_split_not_support);
            case 24:
                return appContext.getString(R.string.ypbpr_sdi_split_not_support);
            case 25:
                return appContext.getString(R.string.cam_no_exist);
            case 26:
                return appContext.getString(R.string.err_jni_no_mon_id);
            case 27:
                return appContext.getString(R.string.err_jni_connect_plat);
            case 29:
                return appContext.getString(R.string.need_client_login);
            case 30:
                return appContext.getString(R.string.err_jni_user_lock);
            case 31:
                return appContext.getString(R.string.err_jni_verity_wrong);
            case 32:
                return appContext.getString(R.string.err_jni_verity_over_time);
            case 33:
                return appContext.getString(R.string.err_jni_no_user);
            case 34:
                return appContext.getString(R.string.err_jni_psd_verity);
            case 35:
                return appContext.getString(R.string.err_jni_not_support_cascade);
            case 36:
                return appContext.getString(R.string.err_jni_not_support_not_normal);
            case 37:
                return appContext.getString(R.string.err_jni_no_support_cycle_time);
            case 38:
                return appContext.getString(R.string.splice_input_multi_not_support);
            case 39:
                return appContext.getString(R.string.err_jni_no_support_remote_joy_ctrl);
            case 41:
                return appContext.getString(R.string.err_jni_ip_locked_already);
            case 42:
                return appContext.getString(R.string.err_no_record_cfg);
            case 43:
                return appContext.getString(R.string.err_no_camera);
            case 44:
                return appContext.getString(R.string.err_jni_pre_operate_not_allow);
            // Negative codes are matched as well; -3 has its own message while every other
            // negative value except -1 reaches default.
            case -3:
                return appContext.getString(R.string.stop_play_first);
            case 1016:
                return appContext.getString(R.string.use_https_login);
            case 1015:
                return appContext.getString(R.string.use_http_login);
            case 101:
                return appContext.getString(R.string.err_jni_do_not_stop_playback_via_clients);
            case 102:
                return appContext.getString(R.string.err_jni_do_not_support_storage_playback);
            case 8001:
                return appContext.getString(R.string.u_disk_no_find);
            case 8004:
                return appContext.getString(R.string.record_fail);
            case 8006:
                return appContext.getString(R.string.set_config_import_db_invalid);
            case 8007:
                return appContext.getString(R.string.set_config_export_db_fail);
            case 8051:
                return appContext.getString(R.string.select_window_first);
            case 8068:
                return appContext.getString(R.string.hint_not_support_audio_type);
            case 8070:
                return appContext.getString(R.string.select_window_output_first);
            case 8071:
                return appContext.getString(R.string.input_chan_invalid);
            case 8072:
                return appContext.getString(R.string.group_index_invalid);
            case 8073:
                return appContext.getString(R.string.input_chan_empty);
            case 8074:
                return appContext.getString(R.string.group_chan_empty);
            case 8075:
                return appContext.getString(R.string.group_empty);
            case 8076:
                return appContext.getString(R.string.local_input_chan_not_support);
            case 8077:
                return appContext.getString(R.string.splice_input_chan_not_support);
            case 8078:
                return appContext.getString(R.string.virtual_input_chan_not_support);
            case 8079:
                return appContext.getString(R.string.set_about_update_file_not_found);
            case 8080:
                return appContext.getString(R.string.set_about_update_file_invalid);
            case 8081:
                return appContext.getString(R.string.storage_no_find);
            case 8082:
                return appContext.getString(R.string.hint_normal_chan_support);
            case 8083:
                return appContext.getString(R.string.multi_win_not_support_splice_input);
            case 8089:
                return appContext.getString(R.string.dlp_resources_empty);
            case 8090:
                return appContext.getString(R.string.scene_list_empty);

            // codes shown as raw device error numbers
            case 3001:
            case 3004:
            case 3005:
            case 3006:
            case 3007:
            case 3200:
            case 3201:
            case 3260:
            case 3261:
            case 3401:
            case 3601:
            case 3603:
            case 4001:
            case 4401:
            case 4402:
            case 4403:
            case 4405:
            case 4406:
            case 4420:
            case 4421:
            case 4422:
            case 4423:
            case 4424:
            case 4426:
            case 4429:
            case 4430:
            case 4431:
            case 4432:
            case 4601:
            case 4608:
            case 4641:
            case 4642:
            case 4643:
            case 4644:
            case 4654:
            case 4655:
            case 4656:
            case 4657:
            case 5001:
            case 5002:
            case 5003:
            case 5004:
            case 5005:
            case 5010:
            case 6001:
            case 6002:
            case 6005:
            case 6006:
            case 6008:
            case 6010:
            case 9401:
            case 9402:
            case 9403:
            case 9404:
            case 9405:
            case 9406:
            case 9407:
            case 9503:
            case 9601:
            case 9602:
            case 9603:
            case 9802:
                // These codes are not localized; the number itself is embedded in the text, so
                // 4401 becomes "[SWMS][4401]".
                return "[SWMS][" + code + "]";

            // Any code not listed above, positive or negative, ends here.
            default:
                return appContext.getString(R.string.operate_err);
        }
    }


    /**
     * Translates rc into a second code set: 0 stays 0, 1 becomes 203, 2 becomes 202 and 11 becomes
     * 211. Any other rc gives 204 when isClientLogged is true and -1 otherwise, so
     * getResultCode(5, false) returns -1 while getResultCode(5, true) returns 204.
     */
    public static int getResultCode(int rc, boolean isClientLogged) {

        // Stays -1 only when rc matches none of the listed values and isClientLogged is false.
        int ret = -1;
        if (rc == 0) {
            ret = 0;
        } else if (rc == 1) {
            ret = 203;
        } else if (rc == 2) {
            ret = 202;
        } else if (rc == 11) {
            ret = 211;
        } else {
            if (isClientLogged) {
                ret = 204;
            }
        }

        return ret;

    }

}
