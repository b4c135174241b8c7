/*
 * Defines what the wall screen can ask of its presenter. These are remote operations on the
 * current wall and selection, plus a few local setters and getters. Only getWallResources and
 * getTvWallId return values. The outcome of each remote operation reaches the screen later,
 * through HikCentralView callbacks.
 */
package com.hikvision.keyboards.ui.kps.hikcentral;

import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIWallResource;

import app.model.WindowSpec;
import app.model.win.VideoWinStruct;

import java.util.List;

/**
 * Wall-level commands depend on a wall id set by loadLayout, which refreshRootData calls. Until
 * then they warn and return.
 */
public interface HikCentralPresenterApi {
    /**
     * 发送命令
     * @param windowSpec 命令信息
     */
    void sendCommand(WindowSpec windowSpec);

    /**
     * 发送带参数的命令
     *
     * @param cmd     具体命令
     */
    void sendParamCommand(final int cmd, int num, int toValue);

    /**
     * 设置输出配置，并重置选中窗口
     */
    void setOutputConfig(JNIOutputCfg cfg);

    /**
     * 保存窗口配置
     */
    void saveWindowConfig(int index);

    /**
     * 切换场景
     */
    void switchScene(int index);

    /**
     * 关闭窗口
     */
    void closeWindow(int index);

    /**
     * 划窗
     */
    void divideWindow(int splitMode);

    /**
     * 移动窗口
     */
    void moveWindow(int direction, int winIndex,int rowOrCol,int lParam,int wParam);

    /**
     *  切换前后画面
     * @param isNext
     */
    void switchNextPrev(Boolean isNext);

    /**
     * 加载布局
     *
     */
    void loadLayout();

    /**
     * 加载场景
     */
    void loadWindows();

    /**
     * 根节点资源列表
     */
    List<JNIWallResource> getWallResources();

    /**
     * 设置选中窗口，并清除选中输出
     *
     * @param win
     */
    void setSelectedWindow(VideoWinStruct win);

    /**
     * 重置为0
     */
    void resetPosition();

    /**
     * 获取电视墙id
     */
    String getTvWallId();

    /**
     * 加载资源列表
     */
    void loadWallResources(String wallType);


    /**
     * 获取对应的级联数据
     */
    void loadWallResourcesByType(int tvWallId,String type);

    /**
     * 切换摄像头
     * @param camInfo
     */
    void switchCamera(String camInfo);

    /**
     * 开窗
     */
    void openWindow();

    /**
     * 刷新根节点数据
     */
    void refreshRootData(int param);
}
