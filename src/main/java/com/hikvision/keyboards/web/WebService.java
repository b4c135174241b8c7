package com.hikvision.keyboards.web;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by CustomApplication once the web server runs. It registers the device SDK's web
 * callbacks through WebCallbackHost, which nothing else creates.
 */
public class WebService extends Service {

    private WebCallbackHost callbackHost;

    @Override
    public void onCreate() {
        super.onCreate();
        callbackHost = new WebCallbackHost(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
