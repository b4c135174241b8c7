/*
 * View contract for the channel screen: show loading, show resources for one window or as a list,
 * expose the current play window and report status changes.
 */
package com.hikvision.keyboards.ui.serverlive.serverfullscreen;

import android.hikvision.padsdk.JNIWallResource;

import app.preview.PlayWindow;

import java.util.List;

public interface ChanView {
    void showLoading();

    void showResourcesPage(List<JNIWallResource> resources, int winIndex);

    void showResourceList(List<JNIWallResource> resources, boolean fromRemote);

    PlayWindow getPlayWindow();

    void onStatusChanged(int status, int result);
}
