package com.hikvision.keyboards.ui.videowall.config;

import android.hikvision.padsdk.JNIOutputCfg;

import app.model.WallInfo;
import app.model.win.SceneLayout;
import app.model.win.WinSlot;
import app.wall.model.Device;

import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.ArrayList;

/**
 * Row and column passed to bindOutput are 1-based, matching the cell numbering of loadOutputs.
 * deleteOutput reports 0 on success.
 */
interface VideoWallModel {
    /**
     * 加载解码器列表
     */
    void loadDevices(ItemListener<ArrayList<SceneLayout>> callback);

    /**
     * 加载输出列表，用于显示在电视墙列表上
     */
    void loadOutputs(ItemListener<ArrayList<JNIOutputCfg>> callback);

    /**
     * 删除输出项
     */
    void deleteOutput(JNIOutputCfg outputCfg, ItemListener<Integer> callback);

    /**
     * 绑定选定的解码器输出项
     *
     * @param row         要绑定在电视墙上的行
     * @param col         要绑定在电视墙上的列
     * @param device      解码器
     * @param slot        输出项
     * @param outputClbck 回调
     */
    void bindOutput(int row, int col, Device device, WinSlot slot, ItemListener<JNIOutputCfg> outputClbck);

    /**
     * 保存电视墙配置
     */
    void saveWall(WallInfo cfg);
}
