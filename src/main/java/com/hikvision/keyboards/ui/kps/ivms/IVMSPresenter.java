/*
 * Contract the IVMS screen uses to drive the wall. Only getTvWallList and getTvWallId return
 * values; every other method returns void, so any result must reach the screen by some other
 * route.
 */
package com.hikvision.keyboards.ui.kps.ivms;

import android.hikvision.padsdk.JNIWallResource;

import app.model.WindowSpec;

import java.util.List;

/**
 * 大屏调阅界面的业务逻辑接口
 */
public interface IVMSPresenter {

    void resetState();

    void selectScene(String sceneId);

    /**
     * 重新加载资源列表
     */
    void refreshWallStatus();

    void setWindowMode(int mode);

    /**
     * 获取当前监控列表
     */
    List<JNIWallResource> getTvWallList();

    /**
     * 获取当前墙id
     */
    String getTvWallId();

    void setSearchKeyword(String keyword);

    void openTvWall(String wallId);

    void openCamera(int type, String id);

    /**
     * The screen passes 1 for the next window and 0 for the previous one.
     */
    void navigateWindow(int direction);

    void moveWindow(int direction, int start, int active);

    void selectCamera(String camLabel);

    void sendCommand(WindowSpec spec);

    void exitSession(boolean isLogout);

    void sendPanelInput(String input);

    void applyDivideMode(int flag);

}
