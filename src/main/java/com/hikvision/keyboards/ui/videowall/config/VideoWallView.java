/*
 * Callbacks through which the presenter pushes model results to the screen, implemented by the
 * configuration activity: grid contents, single-cell changes, column count and the device list for
 * the output dialog.
 */
package com.hikvision.keyboards.ui.videowall.config;

import android.hikvision.padsdk.JNIOutputCfg;

import app.model.win.SceneLayout;

import java.util.ArrayList;

interface VideoWallView {

    /**
     * 应用电视墙列数
     */
    void applyColumnCount();

    /**
     * 显示可添加的解码器及其输出
     */
    void showDevices(ArrayList<SceneLayout> devices);

    /**
     * 输出绑定成功后调用
     */
    void reloadWall();

    /**
     * 显示输出列表
     */
    void showOutputs(ArrayList<JNIOutputCfg> outputs);

    /**
     * 更新配置成功的输出
     */
    void showOutputUpdated(JNIOutputCfg outputCfg);

    /**
     * 移除了输出
     */
    void showOutputRemoved(int i);
}
