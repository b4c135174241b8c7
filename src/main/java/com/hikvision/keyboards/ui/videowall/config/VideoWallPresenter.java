package com.hikvision.keyboards.ui.videowall.config;

import android.hikvision.padsdk.JNIOutputCfg;

import app.model.WallInfo;
import app.model.win.SceneLayout;
import app.model.win.WinSlot;

/**
 * 电视墙中间者
 */
public interface VideoWallPresenter {

    /**
     * 保存电视墙配置
     */
    void setWall(WallInfo info);

    /**
     * 是否有在线的设备
     */
    boolean hasVideoWallDevice();

    /**
     * 设置被选中的输出
     */
    void setSelectedOutput(JNIOutputCfg outputCfg);

    /**
     * 删除输出
     */
    void deleteOutput();

    /**
     * 添加输出
     *
     * @param device 解码器
     * @param slot   解码器的输出项
     */
    void addOutput(SceneLayout device, WinSlot slot);

    /**
     * 加载所有输出同时展示在电视墙上
     */
    void loadOutputs();

    /**
     * 加载所有可绑定的解码器输出项
     */
    void loadDevices();
}
