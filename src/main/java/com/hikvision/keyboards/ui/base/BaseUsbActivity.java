/*
 * Base activity that runs a fixed setup in onCreate and reacts to USB storage being mounted or
 * removed. onCreate calls beforeLayout, sets the layout from getLayoutId, caches activity, then
 * runs initViews, initListeners and initData, and builds the media filter last. The receiver is
 * registered in onResume and unregistered in onPause, so only the foreground activity handles
 * these broadcasts. Subclasses react through the onUDiskMounted and onUDiskRemoved hooks, and the
 * saved path under u_disk_path is the shared record of the mounted disk.
 */
package com.hikvision.keyboards.ui.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hikvision.padsdk.JNIStorageCfg;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.asr.AsrManager;
import app.util.AppUtil;
import app.util.CallerLog;
import app.util.PrefsUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.widget.ToastUtils;

public abstract class BaseUsbActivity extends Activity {

    protected Activity activity;

    private IntentFilter mediaFilter;

    /**
     * The mount branch stores the path, then fills a storage config and passes it to
     * setStorageCfg, logging both results. This happens even when the broadcast carries no path.
     */
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "android.intent.action.MEDIA_MOUNTED")) {
                ToastUtils.showSuccessResource(R.string.u_disk_mount);
                String path = intent.getDataString();
                if (!TextUtils.isEmpty(path)) {
                    Log.d("U disk Receiver -->",
                            intent.getAction() + ": path == " + path);
                    PrefsUtils.putString("u_disk_path", path.substring(7));
                    Log.d("save Path-->",intent.getAction() + ": save path == " + path.substring(7));
                    // onUDiskMounted is called only when a non-empty path was saved.
                    onUDiskMounted();
                }
                JNIStorageCfg cfg = new JNIStorageCfg();
                CallerLog.logInfoSimple(" getStorageCfg --> " + AppUtil.fillStorageConfig(cfg) +
                        ", setStorageCfg --> " + AppState.getInstance().getBusiness().setStorageCfg(cfg));
            }
            // Any of these three actions clears the saved path, stops ASR data saving and calls
            // setVoiceSaveEnabled(false).
            if (intent.getAction().equals("android.intent.action.MEDIA_UNMOUNTED")
                    || intent.getAction().equals("android.intent.action.MEDIA_EJECT")
                    || intent.getAction().equals("android.intent.action.MEDIA_REMOVED")) {
                ToastUtils.showSuccessResource(R.string.u_disk_un_mount);
                PrefsUtils.putString("u_disk_path", "");
                Log.d("U disk Receiver -->",
                        intent.getAction() + ": path has clean ");
                onUDiskRemoved();
                AsrManager.getInstance().stopSaveASRData();
                AppState.getInstance().setVoiceSaveEnabled(false);
            }

        }
    };

    private void buildMediaFilter() {
        mediaFilter = new IntentFilter();
        mediaFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        mediaFilter.addAction("android.intent.action.MEDIA_EJECT");
        mediaFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        mediaFilter.addAction("android.intent.action.MEDIA_REMOVED");
        // Media broadcasts carry a file URI as their data. A filter with no data scheme matches
        // only intents without data, so without this line these broadcasts would not match.
        mediaFilter.addDataScheme("file");
    }

    protected void onUDiskMounted() {
    }

    protected void onUDiskRemoved() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beforeLayout();
        setContentView(getLayoutId());

        activity = this;

        initViews();
        initListeners();
        initData();
        // Built at the end of onCreate, which runs before the first onResume, so mediaFilter is
        // set when the receiver is registered.
        buildMediaFilter();

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering in onPause balances the registration in onResume, so each visible period
        // registers the receiver exactly once.
        unregisterReceiver(mediaReceiver);
    }


    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mediaReceiver, mediaFilter);
    }


    protected void beforeLayout() {

    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract void initData();
}
