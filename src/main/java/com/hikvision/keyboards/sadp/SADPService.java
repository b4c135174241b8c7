/*
 * Hosts SadpManager: each start command creates a new SadpManager with this service as its
 * Context. Binding is not offered, since onBind returns null.
 */
package com.hikvision.keyboards.sadp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 *  专用于SADP服务
 */
public class SADPService extends Service {
    private static final String TAG = SADPService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "SADPService onCreate is run");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "SADPService onDestroy is run");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "SADPService onStartCommand is run");
        // The instance is not kept; its work runs in the constructor and in the callbacks it
        // registers.
        new SadpManager(this);
        return super.onStartCommand(intent, flags, startId);
    }
}
