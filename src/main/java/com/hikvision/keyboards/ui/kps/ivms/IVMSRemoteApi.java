/*
 * Remote wall operations. Every method except stopPlayback takes an ItemListener that receives its
 * result, so none returns a value directly. Several take a caller tag string alongside their
 * arguments. Identifier types vary: queryWinPosition and getWinPosition take string wall ids,
 * while setWindowPosition takes integer wall and screen ids.
 */
package com.hikvision.keyboards.ui.kps.ivms;

import android.hikvision.padsdk.JNIWallResource;
import android.hikvision.padsdk.JNIWinPosition;

import app.model.win.SceneInfo;

import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.List;

public interface IVMSRemoteApi {

    void stopPlayback(String callers);

    void loadWallResources(ItemListener<List<JNIWallResource>> listener);

    void queryTvWallId(String wallId, ItemListener<Integer> listener);

    void queryCameras(int parentType, String parentId, ItemListener<List<JNIWallResource>> listener);

    void createWallWindow(String callTag, String id, int type, String wallId, int encIndex, ItemListener<JNIWallResource> listener);

    void queryWinPosition(String wallId, String screenId, int winIndex, String callTag, ItemListener<JNIWinPosition> callback);

    void setWindowPosition(int wallId, int screenId, int winIndex, int flags, ItemListener<Integer> itemListener);

    void bindCamera(String callbackTag, int cameraId, ItemListener<Integer> itemListener);

    void getWinPosition(String callTag, String wallId, int windowIndex, ItemListener<JNIWinPosition> itemListener);

    void deleteWallCamera(final String callTag, final String id, int type, ItemListener<Integer> itemListener);

    void loadScenes(String callers, ItemListener<List<SceneInfo>> listener);

    void setWallDivided(boolean mode, ItemListener<Integer> listener);

}
