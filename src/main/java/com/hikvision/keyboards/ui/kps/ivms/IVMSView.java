/*
 * Callbacks that IVMSActivity implements so the presenter can push lists, the wall id, monitor and
 * camera labels and panel state to the screen, or send it to login.
 */
package com.hikvision.keyboards.ui.kps.ivms;

import android.hikvision.padsdk.JNIWallResource;

import app.model.win.SceneInfo;

import java.util.List;

public interface IVMSView {

    /**
     * 展示获取回来的场景列表
     **/
    void updateSceneList(List<SceneInfo> list);

    void setTvWallId(String tvWallId);

    void setPanelEnabled(boolean enabled);

    void updateCameraList(List<JNIWallResource> resources);

    void updateTvWallList(List<JNIWallResource> resources);

    void showMonCamInfo(String monId, String camId, String camText);

    // 跳转到登录界面
    void navigateToLogin();
}
