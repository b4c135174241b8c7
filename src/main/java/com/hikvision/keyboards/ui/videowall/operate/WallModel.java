/*
 * Implements the video wall operations for the keyboard UI, running each public request as an
 * AsyncRunner task. The native call happens in runInBackground, and its result or error code is
 * kept in fields of the anonymous task. onFinished then reports that value through the
 * ItemListener's onResult or onFailure. Native access goes through the JNIBusiness held by the
 * AppState singleton, which also supplies the devices, channels, groups, walls and output records
 * read here. Private helpers run synchronously inside these tasks: they build loop and preview
 * requests, pick the first or neighbouring channel or group, and rebind devices and output
 * channels. loadWallConfig calls the rebinding helpers before it reads the wall back.
 */
package com.hikvision.keyboards.ui.videowall.operate;

import android.hikvision.padsdk.JNIBusiness;
import android.hikvision.padsdk.JNICycleInfo;
import android.hikvision.padsdk.JNIDevInfo;
import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIStorageCfg;
import android.hikvision.padsdk.JNIWallScene;
import android.hikvision.padsdk.JNIWinPosition;
import android.util.Log;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.AudioTalkManager;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.app.OperationDescriber;
import com.hikvision.keyboards.ui.base.ItemListener;
import app.model.WallInfo;
import app.model.WindowSpec;
import app.wall.model.OutputChannel;
import app.wall.model.ChannelGroup;
import app.wall.model.Device;
import app.wall.model.InputChannel;
import app.model.UserRecord;
import app.model.win.WallOutput;
import app.model.win.SceneInfo;
import app.model.win.VideoWinStruct;
import app.model.win.WinCamInfo;
import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.TaskCallback;
import app.logging.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 模块描述: 用于管理VideoWall 模块的数据
 */
public class WallModel implements VideoWallOprApi {

    /**
     * Converts each channel of the group into a JNICycleInfo carrying its device's port,
     * credentials and address, plus the channel number, login mode and type. Channels whose device
     * id is not found in AppState are skipped, and the kept entries are packed at the front of the
     * array. The array keeps the group's full length, so trailing slots stay null; the number of
     * filled entries is written to count for startGroupLoop. Example: 3 channels with the second
     * device missing give entries at 0 and 1, a null at 2, and count 2.
     */
    private JNICycleInfo[] buildCycleInfos(ChannelGroup group, AtomicInteger count) {
        JNICycleInfo[] cycleInfos = new JNICycleInfo[group.getCount()];
        Device devInfo;
        int successCount = 0;

        for (int i = 0; i < group.getCount(); i++) {
            // The device used for address and credentials comes from AppState's lookup by id,
            // while the login mode below is read from the channel's own device object.
            devInfo = AppState.getInstance().findDeviceById(group.getChannels().get(i)
                    .getDeviceId());
            if (devInfo == null) {
                Log.e("IModel", "getGroupInfo devInfo null.");
                continue;
            }
            // successCount rather than i indexes the array, so a skipped channel leaves no gap
            // between filled entries.
            cycleInfos[successCount] = new JNICycleInfo();
            cycleInfos[successCount].port = devInfo.getPort();
            cycleInfos[successCount].name = devInfo.getUserName();
            cycleInfos[successCount].pwd = devInfo.getPassword();
            cycleInfos[successCount].device = devInfo.getAddress();
            cycleInfos[successCount].chan = group.getChannels()
                    .get(i).getChanNo();

            cycleInfos[successCount].loginMode = group.getChannels()
                    .get(i).getDevice().getLoginMode();

            cycleInfos[successCount].type = group.getChannels()
                    .get(i).getChanType();
            successCount++;
        }

        count.set(successCount);
        return cycleInfos;
    }

    /**
     * Starts live preview of one input channel in pane currentIndex of window hWin. It passes the
     * channel's device in native form together with its number, type, protocol and stream type.
     * The native code is returned unchanged; callers treat 0 as success, and playChannel maps 19
     * to channel-type-specific codes.
     */
    private int startChannelPreview(int hWin, int currentIndex, InputChannel channel){
        Device devInfo = channel.getDevice();
        AppLog.logInfo("startCamDecode validateCode = ******");

        int result = AppState.getInstance().getBusiness().startWallPreview(hWin ,
                currentIndex, devInfo.toNativeDevice(), channel.getChanNo(),
                channel.getChanType(), channel.getProtocol(), channel.getStreamType());
        Log.i("IModel", "chanNo=" + channel.getChanNo() + "  chanType" + channel.getChanType());
        return result;
    }

    /**
     * Returns -1 when there are no groups, which playGroup reports as 8075.
     */
    private int getFirstGroupId(){
        ArrayList<ChannelGroup> groups = AppState.getInstance().getGroups();

        if(0 >= groups.size()){
            return -1;
        }

        // Only the first entry of AppState's group list is taken, even when it has no channels;
        // playGroup then fails with 8074 if the group it finds for that id is empty.
        return groups.get(0).getGroupId();
    }

    /**
     * Returns the id of the nearest group that has at least one channel. Up searches backwards and
     * down searches forwards, both wrapping around the list, and the search never picks the
     * current group itself. If no other group has channels, curGroupId comes back unchanged; -1 is
     * returned only when the group list is empty. Example: with counts [A:2, B:0, C:3] and
     * current C, up skips the empty B and gives A, and down wraps to A as well.
     */
    private int getNextGroup(int curGroupId, boolean up){
        int index = -1;
        ArrayList<ChannelGroup> groups = AppState.getInstance().getGroups();
        int count = groups.size();

        if(0 == count){
            return -1;
        }

        // index stays -1 when curGroupId is not in the list, and both directions below handle that
        // case.
        for(int i=0; i<count; i++){
            if(curGroupId == groups.get(i).getGroupId()){
                index = i;
                break;
            }
        }

        if(up){
            // An unknown current group starts the upward search from the end, so every group is
            // scanned once from last to first and the wrap-around loop below does nothing.
            if(0 > index){
                index = count;
            }
            for(int i=index - 1; i >= 0; i--){
                if(0 < groups.get(i).getCount()){
                    return groups.get(i).getGroupId();
                }
            }
            // The wrap-around pass stops above index, so the current group itself is never
            // revisited.
            for(int i=count-1; i > index; i--){
                if(0 < groups.get(i).getCount()){
                    return groups.get(i).getGroupId();
                }
            }
        }else{ //down
            // With index -1 this pass starts at 0 and covers the whole list, and the wrap-around
            // pass below runs zero times.
            for(int i=index+1; i<count; i++){
                if(0 < groups.get(i).getCount()){
                    return groups.get(i).getGroupId();
                }
            }

            for(int i=0; i < index; i++){
                if(0 < groups.get(i).getCount()){
                    return groups.get(i).getGroupId();
                }
            }
        }

        return curGroupId;
    }

    /**
     * Starts the group's loop in pane currentIndex of window hWin, together with the group's start
     * index. Only the filled count from buildCycleInfos is passed, so the null trailing entries of
     * the array lie beyond that count.
     */
    private int startGroupLoop(int hWin, int currentIndex, ChannelGroup group){
        AtomicInteger loopCount = new AtomicInteger(0);
        JNICycleInfo[] cycleInfos = buildCycleInfos(group, loopCount);
        int result = AppState.getInstance().getBusiness().startWallLoopCfg(hWin, currentIndex,
                group.getStartIndex(), loopCount.get(), cycleInfos);
        return result;
    }

    /**
     * Returns the id of the first input channel in AppState's list, or -1 for an empty list, which
     * playChannel reports as 8073.
     */
    private int getFirstChannelId(){
        ArrayList<InputChannel> channels = AppState.getInstance().getChannels();

        if(0 == channels.size()){
            return -1;
        }

        return channels.get(0).getChanId();
    }

    /**
     * Returns the id of the neighbouring input channel, wrapping at both ends: up moves to the
     * previous entry and down to the next. Unlike getNextGroup, it skips nothing and returns the
     * current channel when it is the only one. An id not found in the list yields the last channel
     * for up and the first for down; -1 comes back only for an empty list. Example: ids [5, 7, 9]
     * with current 5 give 9 up and 7 down, and current 9 down gives 5.
     */
    private int getNextChannel(int curChanId, boolean up){
        int index = -1;
        ArrayList<InputChannel> channels = AppState.getInstance().getChannels();
        int count = channels.size();

        if(0 == count){
            return -1;
        }

        if(up){
            for(int i=0; i<count; i++){
                if(curChanId == channels.get(i).getChanId()){
                    if(0 == i){
                        index = count - 1;
                    }else{
                        index = i - 1;
                    }
                    break;
                }
            }

            // Reached only when curChanId was not found, since a match in the up loop always sets
            // index.
            if(0 > index){
                index = count - 1;
            }

            return channels.get(index).getChanId();
        }else{ //down
            for(int i=0; i<count; i++){
                if(curChanId == channels.get(i).getChanId()){
                    // For the last entry index stays -1, and the fallback below turns it into 0,
                    // wrapping to the first channel.
                    if(i < (count - 1)){
                        index = i + 1;
                    }
                    break;
                }
            }

            if(0 > index){
                index = 0;
            }

            return channels.get(index).getChanId();
        }
    }

    /**
     * Clears platform slots 1–8 first, so no binding from a previously loaded wall survives. It
     * then binds up to 8 qualifying devices into consecutive slots starting at 1. A device
     * qualifies when it is a DVR, matrix or decoder and has the controller flag.
     */
    private void bindAllDevices(int wallId){

        for(int i=1; i<= 8; i++) {
            AppState.getInstance().getBusiness().unbindPlatform(i);
        }

        ArrayList< Device > devInfos = AppState.getInstance().getDevices();
        Log.i("IModel", "devCnt = " + devInfos.size());
        int j = 1;
        for (int i = 0; i < devInfos.size() && j <= 8; i++) {
            if( (devInfos.get(i).getTypeCode() == JNIDevInfo.JNI_TYPE_DECODER
                     ||  devInfos.get(i).getTypeCode() == JNIDevInfo.JNI_TYPE_DVRDVS
                     ||  devInfos.get(i).getTypeCode() == JNIDevInfo.JNI_TYPE_MATRIX)
                    && (devInfos.get(i).getFlags()&JNIDevInfo.JNI_FLAG_CONTROLLER) > 0){


                if( 1 < wallId ){
                    // walls other than the first bind multWall devices only
                    if(devInfos.get(i).getMultWall() > 0){
                        JNIDevObj devObj = new JNIDevObj(devInfos.get(i));
                        // j advances only when a device is bound, so skipped devices leave
                        // no empty slot. The 8-slot limit therefore counts bound devices only.
                        int result = AppState.getInstance().getBusiness().bindPlatform(j++, devObj);
                        // The bind result is only logged; j was already incremented, so a failed
                        // bind still uses up its slot number.
                        Log.d("IModel", "devObj " + devObj.device + " bindControllerToVideoWall ret :"
                                + result);
                    }
                }else{
                    // For wallId 1 or lower, every qualifying device is bound without the multWall
                    // check.
                    JNIDevObj devObj = new JNIDevObj(devInfos.get(i));
                    int result = AppState.getInstance().getBusiness().bindPlatform(j++, devObj);
                    Log.d("IModel", "devObj " + devObj.device + " bindControllerToVideoWall ret :"
                            + result);
                }

            }
        }
    }

    /**
     * Clears every output cell of the wall, rows 1..row and columns 1..col, and then rebinds the
     * output channels recorded for the current user on that wall. The rebinding happens only for
     * wallID 1 or lower, so higher walls are left with all cells unbound.
     */
    private void bindOutChannels(int wallID, int row, int col) {

        // Records are looked up by the current user id and wall id before any unbinding; a null
        // list is handled by the loop condition below.
        List<WallOutput> recordList= AppState.getInstance().getRecords(AppState.getInstance().getUserId(), wallID);
        for(int j=1; j<= row; j++) {
            for (int k = 1; k <= col; k++) {
                AppState.getInstance().getBusiness().unbindOutChan(wallID, j, k);
            }
        }

        if(1 < wallID){
            return;
        }

        for(int i=0; recordList != null && i< recordList.size(); i++){
            // Only records with a positive output id carry an alarm entry to bind. Records whose entry
            // is no longer found are skipped.
            if(0 < recordList.get(i).getOutputId()){
                OutputChannel entry = AppState.getInstance().findOutputChannelById(recordList.get(i).getOutputId());
                if(null == entry){
                    continue;
                }
                Device device = entry.getDevice();
                JNIDevObj devObj = new JNIDevObj(device);

                // The entry's type is passed to the native bind as its mode.
                int mode = entry.getType();

                // The record's row and column, each plus one, are passed as the 1-based row and
                // column of the output cell.
                int result = AppState.getInstance().getBusiness().bindOutChan(wallID,
                        recordList.get(i).getRow() + 1, recordList.get(i).getColumn() + 1,
                        devObj, entry.getChanNo(), mode, entry.getDevice().getName(), entry.getChanName());
                // Only logged; a failed bind does not stop the remaining records from being bound.
                Log.d("IModel", "bindOutChan ret:" + result);
            }
        }
    }

    /**
     * Reads the split modes that window hWin supports and returns them as a list. A null array
     * from the native call fails with -1, while an empty array succeeds with an empty list.
     */
    @Override
    public void getWindowMultModes(final int hWin, final ItemListener<List<Integer>> callback){
        AsyncRunner.execute(new TaskCallback() {
            // Fields of the task carry values from runInBackground to onFinished, since the
            // callback is only called in onFinished.
            int errCode = 0;
            List<Integer> result = new ArrayList<>();
            @Override
            public void runInBackground() {
                try {
                    int[] windowMultiMode = AppState.getInstance().getBusiness().getWindowMultMode(hWin);
                    Log.v("windowMultiMode -->", Arrays.toString(windowMultiMode));
                    if (windowMultiMode != null){
                        for(int i : windowMultiMode){
                            result.add(Integer.valueOf(i));
                        }
                    }else{
                        errCode = -1;
                    }
                }catch (Exception e){
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(errCode == 0){
                    callback.onResult(result);
                }else {
                    callback.onFailure(errCode);
                }
            }
        });
    }

    /**
     * Stops recording with argument 2, the same value startRecord passes. The native code, or the
     * ErrorHelper code on an exception, chooses between onResult(0) and onFailure.
     */
    @Override
    public void stopRecord(final ItemListener<Integer> callback){
        AsyncRunner.execute(new TaskCallback() {
            int errCode;
            @Override
            public void runInBackground() {
                try {
                    errCode = AppState.getInstance().getBusiness().stopRecord(2);
                } catch (Exception e) {
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(errCode == 0) {
                    callback.onResult(errCode);
                }else {
                    callback.onFailure(errCode);
                }
            }
        });
    }

    /**
     * Clears the operate device by passing null, with hWin as the second argument. No callback is
     * given, and the native result is dropped.
     */
    @Override
    public void resetOperateDevice(final int hWin){
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                AppState.getInstance().getBusiness().setOperateDevice(null, hWin);
            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Sends PTZ command ptzCmd for channelId, with both trailing arguments 0. The raw native code
     * alone picks the callback: 0 gives onResult, anything else gives onFailure.
     */
    @Override
    public void ctrlPtz(final int channelId, final int ptzCmd, final ItemListener< Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int result;
            @Override
            public void runInBackground() {
                result = AppState.getInstance().getBusiness().ctrlDevicePtz(channelId, ptzCmd, 0, 0);
                CallerLog.logInfoLocated("ctrlDevicePtz result --> " + result);
            }

            @Override
            public void onFinished() {
                if(result == 0) {
                    callback.onResult(result);
                }else {
                    callback.onFailure(result);
                }
            }
        });
    }

    /**
     * Destroys wall window hWin; 0 gives onResult(0), and any other native or exception-mapped
     * code goes to onFailure.
     */
    @Override
    public void destroyWin(final int hWin, final ItemListener<Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int errCode = 0;
            @Override
            public void runInBackground() {
                try {
                    errCode = AppState.getInstance().getBusiness().destroyWallWin(hWin);
                    Log.v("destroyWin --> ", " hWin: " + hWin + " ret: " + errCode);
                }catch (Exception e){
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(errCode == 0){
                    callback.onResult(errCode);
                }else {
                    callback.onFailure(errCode);
                }
            }
        });
    }

    /**
     * Moves and resizes window hWin to x, y, w, h in a single native call; the values pass through
     * unchanged and are also logged.
     */
    @Override
    public void moveWin(final int hWin, final int x, final int y,
                  final int w, final int h, final ItemListener<Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int errCode = 0;
            @Override
            public void runInBackground() {
                try {
                    errCode = AppState.getInstance().getBusiness().changeWallWin(hWin, x, y, w, h);
                    Log.v("moveWin ---> ", " hWin = " + hWin + " ret = " + errCode + " x = " + x +
                            " y = " + y + " w = " + w + " h = " + h);
                }catch (Exception e){
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(errCode == 0){
                    callback.onResult(errCode);
                }else {
                    callback.onFailure(errCode);
                }
            }
        });
    }

    /**
     * Passes the spec's row, rowSpan, colSpan and flags fields, in that order, as the four
     * arguments of ctrlDevicePtz, and reports the code the same way ctrlPtz does.
     */
    @Override
    public void ctrlPtzBySpec(final WindowSpec spec, final ItemListener<Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int errCode ;
            @Override
            public void runInBackground() {
                JNIBusiness business = AppState.getInstance().getBusiness();
                errCode = business.ctrlDevicePtz(spec.row,
                        spec.rowSpan, spec.colSpan, spec.flags);
                CallerLog.logInfoLocated("result -- > " + errCode);

            }

            @Override
            public void onFinished() {
                if(errCode == 0) {
                    callback.onResult(errCode);
                }else {
                    callback.onFailure(errCode);
                }
            }
        });
    }

    /**
     * Enlarges a pane of window win: index -1 selects the window's current pane, and any other
     * value is passed as the pane index. Success calls onResult(null) rather than returning an
     * updated window.
     */
    @Override
    public void enlargeWin(final VideoWinStruct win,final int index ,final ItemListener< VideoWinStruct> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int errCode;
            @Override
            public void runInBackground() {
                if(-1 == index){
                    errCode = AppState.getInstance().getBusiness().windowEnlarge(win.winId, win.currentIndex);
                }else{
                    errCode = AppState.getInstance().getBusiness().windowEnlarge(win.winId, index);
                }
            }

            @Override
            public void onFinished() {
                if(errCode == 0) {
                    callback.onResult(null);
                }else {
                    callback.onFailure(errCode);
                }
            }
        });
    }

    /**
     * Saves scene sceneId with command 4, on window win when it is given, otherwise on the output
     * cell at cfg's row and column of the local wall. switchScene makes the same two calls with
     * command 3. cfg is dereferenced only in the output-cell branch, so it may be null whenever
     * win is not.
     */
    @Override
    public void saveScene(final int sceneId, final VideoWinStruct win,
                  final JNIOutputCfg cfg, final ItemListener<Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int errCode = 0;
            @Override
            public void runInBackground() {
                String LogText = "";
                try {
                    WallInfo wallInfo = AppState.getInstance().getLocalWall();
                    if (win != null) {
                        // Window scenes are addressed by handle alone; the local wall read above
                        // is used only in the else branch.
                        errCode = AppState.getInstance().getBusiness().ctrlWindowScene(win.winId, sceneId, 4);
                        LogText = "hWin:" + win.winId + " sceneId:" + sceneId + " cmd:3";
                    } else {
                        errCode = AppState.getInstance().getBusiness().ctrlOutChanScene(wallInfo.wallId, cfg.row, cfg.col, sceneId, 4);
                        LogText = " wallId:" + wallInfo.wallId + " cmd:3" + " sceneId:" + sceneId + " row:" + cfg.row + " col:" + cfg.col;
                    }
                    Log.v("saveScene --> ", LogText);
                }catch (Exception e){
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(errCode == 0) {
                    callback.onResult(errCode);
                }else {
                    callback.onFailure(errCode);
                }
            }
        });
    }

    /**
     * Stops any current talk, waits 3000 ms on the background thread, then starts talk with a
     * device object built from info. The stopTalk result is ignored; an interrupted sleep or any
     * other exception goes through ErrorHelper.
     */
    @Override
    public void startTalk(final JNICycleInfo info, final ItemListener<Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int errCode ;
            @Override
            public void runInBackground() {
                JNIDevObj chnInfo = new JNIDevObj(info);
                try {
                    AudioTalkManager.getInstance().stopTalk();
                    Thread.sleep(3000);
                    errCode = AudioTalkManager.getInstance().startTalk(chnInfo);
                }catch (Exception e){
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(errCode == 0) {
                    callback.onResult(errCode);
                }else {
                    callback.onFailure(errCode);
                }
            }
        });
    }

    /**
     * Raises the window, then hands the current pane's device to setOperateDevice, or clears the
     * target when the pane has no device. Exceptions are swallowed and there is no callback.
     * setOperateDevice runs as a separate background task.
     */
    @Override
    public void setWinTop(final VideoWinStruct win) {
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                try {
                    AppState.getInstance().getBusiness().windowSetTop(win.winId);
                    if (win.getCurrentCam().devInfo != null) {
                        // The pane is read as cams[currentIndex - 1], treating currentIndex as
                        // 1-based. Mode 1 and the pane's channel go to setOperateDevice, which
                        // forwards only the device and the channel.
                        JNIDevObj devObj = new JNIDevObj(win.cams[win.currentIndex - 1].devInfo);
                        setOperateDevice(devObj, 1, win.getCurrentCam().devInfo.chan);
                    } else {
                        setOperateDevice(null, 0, 0);
                    }
                }catch (Exception e){
                    ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Loads the local wall. It sets the wall's size, rebinds its output channels and then its
     * controller devices, and returns a map. The map holds the per-cell output configs under
     * "output" and the native window positions under "win". getAllWallCfg and getAllWallWin are
     * called only after setWallSize and both binding steps.
     */
    @Override
    public void loadWallConfig(final ItemListener<Map<String, Object>> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int errCode = 0;
            Map<String, Object> result = new HashMap<>();

            @Override
            public void runInBackground() {
                try {
                    WallInfo wall = AppState.getInstance().getLocalWall();

                    // One config per cell, in row-major order. Every cell starts with a default
                    // config with mode 5, and cells the native side does not report keep that
                    // default.
                    JNIOutputCfg [] cfgs = new JNIOutputCfg[wall.row * wall.col];

                    for(int i=0; i< cfgs.length; i++){
                        cfgs[i] = new JNIOutputCfg();
                        cfgs[i].mode = 5;
                    }

                    AppState.getInstance().getBusiness().setWallSize(wall.wallId, wall.row, wall.col);

                    bindOutChannels(wall.wallId, wall.row, wall.col);

                    bindAllDevices(wall.wallId);

                    JNIOutputCfg[] wallCfgs= AppState.getInstance().getBusiness().getAllWallCfg(wall.wallId);

                    // A null native list leaves every cell at its default config.
                    if(wallCfgs != null){
                        for (JNIOutputCfg jniOutputCfg : wallCfgs) {
                            // Native configs carry a 1-based row and column, which are turned into
                            // a row-major index. Example: on a 4x4 wall, row 2 col 3 lands at
                            // (2-1)*4+3-1 = 6.
                            cfgs[(jniOutputCfg.row - 1) * wall.col + jniOutputCfg.col - 1] = jniOutputCfg;
                        }
                    }

                    JNIWinPosition[] winCfgs = AppState.getInstance().getBusiness().getAllWallWin(wall.wallId);
                    Log.v("mWinCfgs --> ", Arrays.toString(winCfgs));
                    result.put("output", cfgs);
                    // winCfgs is stored exactly as returned and may be null.
                    result.put("win", winCfgs);
                }catch (Exception e){
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(errCode == 0) {
                    callback.onResult(result);
                }else {
                    callback.onFailure(errCode);
                }
            }
        });
    }

    /**
     * Lists the scenes of window win, or, when win is null, of the output cell at cfg's row and
     * column on the local wall. The scene whose index matches the current scene reported by the
     * native side is marked enabled. A null or empty scene list succeeds with an empty result, and
     * the current scene is queried only when scenes exist.
     */
    @Override
    public void getWindowScenes(final VideoWinStruct win, final JNIOutputCfg cfg, final ItemListener<ArrayList<SceneInfo>> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int errCode = 0;
            ArrayList<SceneInfo> result = new ArrayList<>();
            @Override
            public void runInBackground() {
                String LogText = "";
                JNIWallScene [] sceneList = null;
                try {
                    WallInfo wallInfo = AppState.getInstance().getLocalWall();
                    if (win != null) {
                        sceneList = AppState.getInstance().getBusiness().getWindowScenes(win.winId);
                        LogText = "hWin = " + win.winId + " sceneList = " + Arrays.toString(sceneList);
                    } else {
                        sceneList = AppState.getInstance().getBusiness().getOutChanScenes(wallInfo.wallId, cfg.row, cfg.col);
                        LogText = "wall = "+ wallInfo.wallId + " row = " + cfg.row + " col = " + cfg.col
                                + " sceneList = " + Arrays.toString(sceneList);
                    }

                    Log.v("getWindowScenes --> ", LogText);
                    if (sceneList != null && 0 < sceneList.length) {
                        int activeScene = -1;

                        if(win != null){
                            activeScene = AppState.getInstance().getBusiness().getWinCurrScene(win.winId);
                        }else{
                            activeScene = AppState.getInstance().getBusiness().getOutChanCurrScene(wallInfo.wallId, cfg.row, cfg.col);
                        }
                        for(JNIWallScene item : sceneList){
                            SceneInfo info = new SceneInfo();
                            info.sceneIdx = item.sceneIdx;
                            info.sceneName = item.sceneName;
                            // Only the scene whose index equals activeScene is enabled; if none
                            // matches, all entries stay disabled.
                            info.enabled = activeScene == item.sceneIdx;
                            result.add(info);
                        }
                    }
                }catch (Exception e){
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(errCode == 0) {
                    callback.onResult(result);
                }else {
                    callback.onFailure(errCode);
                }
            }
        });
    }

    /**
     * Stops talk through AudioTalkManager; a code of 0 gives onResult(0), any other code gives
     * onFailure.
     */
    @Override
    public void stopTalk(final ItemListener<Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int errCode ;
            @Override
            public void runInBackground() {
                try {
                    errCode = AudioTalkManager.getInstance().stopTalk();
                }catch (Exception e){
                    errCode = ErrorHelper.getErrCode(e);
                }

            }

            @Override
            public void onFinished() {
                if (errCode == 0) {
                    callback.onResult(errCode);
                } else {
                    callback.onFailure(errCode);
                }
            }
        });
    }

    /**
     * Fills a storage config, applies it, then starts recording with argument 2, the value
     * stopRecord also uses.
     */
    @Override
    public void startRecord(final JNICycleInfo info, final ItemListener<Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int errCode;
            @Override
            public void runInBackground() {
                try {
                    JNIDevObj vDevInfo = new JNIDevObj(info);
                    int chanNo = info.chan;
                    JNIStorageCfg nativeCfg = new JNIStorageCfg();
                    errCode = AppUtil.fillStorageConfig(nativeCfg);
                    // If filling the storage config failed, the fill error is returned and neither
                    // the config is applied nor recording started. vDevInfo and chanNo are only
                    // logged.
                    if (errCode != 0) {
                        return;
                    }
                    // The return value of setStorageCfg is not checked; only startRecord's code
                    // decides the callback.
                    AppState.getInstance().getBusiness().setStorageCfg(nativeCfg);
                    Log.v("capture -- > ", "devObj: "+vDevInfo +" chanNo: " + chanNo + " storageCfg: " + nativeCfg);
                    errCode = AppState.getInstance().getBusiness().startRecord(2);
                    Log.v("capture -- > ", "result: " + errCode);
                } catch (Exception e) {
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (errCode == 0) {
                    callback.onResult(errCode);
                } else {
                    callback.onFailure(errCode);
                }
            }
        });
    }

    @Override
    public void setOperateDevice(final JNIDevObj dev, final int mode, final int chan) {
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                Log.v("setPtzMode --> ", "mode:" + mode + " chan:" + chan + " dev: " + String.valueOf(dev));
                AppState.getInstance().getBusiness().setOperateDevice(dev, chan);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Takes a picture with the same storage-config steps as startRecord, then calls
     * saveDevPicture, whose code is reported. vDevInfo and chanNo are built but not passed to any
     * native call here.
     */
    @Override
    public void capturePicture(final JNICycleInfo info, final ItemListener<Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int errCode;
            @Override
            public void runInBackground() {
                try {
                    JNIDevObj vDevInfo = new JNIDevObj(info);
                    int chanNo = info.chan;
                    JNIStorageCfg nativeCfg = new JNIStorageCfg();
                    errCode = AppUtil.fillStorageConfig(nativeCfg);

                    if (errCode == 0) {
                        // setStorageCfg's result is only logged; saveDevPicture runs whatever it
                        // returned.
                        int result = AppState.getInstance().getBusiness().setStorageCfg(nativeCfg);
                        CallerLog.logInfoSimple("getStorageCfg --> " + errCode + ", setCfgResult --> " +result);
                        errCode = AppState.getInstance().getBusiness().saveDevPicture();
                    }
                    else if(errCode != 8081) {
                        errCode = -1;
                    }

                }catch (Exception e){
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (errCode == 0) {
                    callback.onResult(errCode);
                } else {
                    callback.onFailure(errCode);
                }
            }
        });
    }

    /**
     * Adds wallInfo through the wall manager unless a wall with the same wallId is already in the
     * current user's list. A duplicate id is ignored and the existing entry is not updated; there
     * is no callback.
     */
    @Override
    public void addWallInfo(final WallInfo wallInfo) {
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                // The current user id is the key for the stored wall list, as in loadWallList.
                int mode = AppState.getInstance().getUserId();
                boolean isRepeat = false;
                List<WallInfo> infoList = AppState.getInstance().getChannelLists(mode);
                for(WallInfo listItem:infoList){
                    if( listItem.wallId == wallInfo.wallId){
                        isRepeat = true;
                        break;
                    }
                }
                if(!isRepeat) {
                    AppState.getInstance().getWallManager().addWall(wallInfo);
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Starts a channel group loop, either in the current pane of an existing window when cfg is
     * null or in a new window created on output cell cfg. groupId -1 picks the first group, and 0
     * stops the pane's loop and clears the operate device. An unknown group fails with 8072 and an
     * empty one with 8074. Otherwise an operation log entry is written for the current user before
     * the loop starts.
     */
    @Override
    public void playGroup(final int groupId, final VideoWinStruct win, final JNIOutputCfg cfg, final ItemListener<VideoWinStruct> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int errCode;//0
            // flag marks the cfg path; success records that the new window was created, so
            // onFinished can deliver it even when the loop failed.
            boolean flag = false;
            boolean success = false;
            // Stays a fresh empty struct on every path that does not fill it, such as the 8072 and
            // 8074 failures.
            VideoWinStruct winStruct = new VideoWinStruct();
            @Override
            public void runInBackground() {
                // -1 picks the first group and fails with 8075 when there is none.
                int group = groupId;
                if(-1 == groupId){
                    group = getFirstGroupId();
                    if(0 > group){
                        errCode = 8075;
                        return;
                    }
                }
                // Group 0 means stop. On success the copy's current pane type is reset to 0 and
                // the operate device is cleared; win itself is not modified.
                if(0 == group){
                    errCode = AppState.getInstance().getBusiness().stopWallLoopCfg(win.winId, win.currentIndex);
                    if(errCode == 0){
                        winStruct = win.copy();
                        winStruct.getCurrentCam().type = 0;
                        setOperateDevice(null, 0, 0);
                    }
                    return;
                }
                // The group is looked up under the current user id together with its group id.
                ChannelGroup preset = AppState.getInstance().findGroupByKey(
                        AppState.getInstance().getUserId(), group);
                if (preset == null) {
                    errCode = 8072;
                    return;
                }
                // A group with no channels fails with 8074 without touching the window.
                if( 0 < preset.getCount()) {
                    // When the current user record is missing, the log entry is skipped and the
                    // loop still starts.
                    UserRecord playDev = AppState.getInstance().findUserById( AppState.getInstance().getUserId());
                    if (playDev != null) {
                        String operation = OperationDescriber.describeOperation(
                                22,String.valueOf(group));
                        AppState.getInstance().getBusiness().writeLog(
                                3, 180,
                                playDev.getName(), operation);
                    }
                    if(cfg == null) {
                        // Existing window: the loop runs in the window's current pane, and on
                        // success the copy's pane gets type 2 and the group id.
                        errCode = startGroupLoop(win.winId, win.currentIndex, preset);
                        if(errCode == 0){
                            winStruct = win.copy();
                            winStruct.getCurrentCam().type = 2;
                            winStruct.getCurrentCam().id = group;
                        }
                        return;
                    }else{
                        flag = true;
                    }



                    try {
                        WallInfo wallInfo = AppState.getInstance().getLocalWall();
                        // A new window is created at the cell's row and column, and the loop then
                        // runs in its pane 1.
                        int hWin = AppState.getInstance().getBusiness().
                                createWallWin(wallInfo.wallId, cfg.row, cfg.col);
                        // success is set before the loop starts, so the created window is returned
                        // even if startGroupLoop fails.
                        success = true;
                        errCode = startGroupLoop(hWin, 1, preset);
                        JNIWinPosition winPosition = AppState.getInstance().getBusiness().getSingleWin(hWin);

                            winStruct.winId = hWin;
                            winStruct.currentIndex = 1;
                            if (winPosition != null) {
                                winStruct.winType = winPosition.winType;
                            }
                            winStruct.mult = 1;
                            winStruct.dummyJ = 1;
                            winStruct.movable = cfg.movable;
                            winStruct.selected = false;
                            // The rectangle is derived from the cell at 1920 per step in both
                            // directions; for example row 2, col 3 gives x = 3840 and y = 1920,
                            // with w = h = 1920.
                            winStruct.x = (cfg.col - 1) * 1920;
                            winStruct.y = (cfg.row - 1) * 1920;
                            winStruct.w = 1920;
                            winStruct.h = 1920;
                            // cams[0] is pane 1 of the new window; it gets type 2 and the group id
                            // on success, or type 0 on failure.
                            if (errCode == 0) {
                                winStruct.cams[0].id = preset.getGroupId();
                                winStruct.cams[0].type = 2;
                            } else {
                                winStruct.cams[0].type = 0;
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The exception is mapped to an error code.
                        errCode = ErrorHelper.getErrCode(e);
                    }
                }else{
                    errCode = 8074;
                }

            }

            @Override
            public void onFinished() {
                // On the cfg path the two callbacks are independent. A created window with a
                // failed loop gives onResult with the window, then onFailure with the code. An
                // exception before the window exists gives only onFailure.
                if(flag){
                    if(success) {
                        callback.onResult(winStruct);
                    }
                    if(errCode != 0){
                        callback.onFailure(errCode);
                    }
                }else{
                    if(errCode == 0) {
                        callback.onResult(winStruct);
                    }else if(errCode != 0){
                        callback.onFailure(errCode);
                    }
                }
            }
        });
    }

    /**
     * Plays an input channel in one of three targets: a new window on output cell cfg, a local
     * window (winType 2) using the window's own device, or the current pane of an existing wall
     * window. chanId -1 picks the first channel, failing with 8073 if there is none, and 0 stops
     * the pane's preview. Failed lookups give 8071.
     */
    @Override
    public void playChannel(final int chanId, final VideoWinStruct win, final JNIOutputCfg cfg, final ItemListener<VideoWinStruct> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int errCode;//0
            // toWall and success play the same roles as flag and success in playGroup.
            boolean toWall = false;
            boolean success = false;
            VideoWinStruct winStruct = new VideoWinStruct();

            @Override
            public void runInBackground() {
                try {
                    int channelId = chanId;
                    if (-1 == chanId) {
                        channelId = getFirstChannelId();
                        if (0 > channelId) {
                            errCode = 8073;
                            return;
                        }
                    }
                    // Stop path: on success the copy's current pane gets type 0, and its device
                    // info, if present, also gets type 0.
                    if (0 == channelId) {
                        errCode = AppState.getInstance().getBusiness().stopWallPreview(win.winId, win.currentIndex);
                        if (errCode == 0) {
                            winStruct = win.copy();
                            winStruct.getCurrentCam().type = 0;
                            if( winStruct.getCurrentCam() != null
                            && winStruct.getCurrentCam().devInfo != null){
                                winStruct.getCurrentCam().devInfo.type = 0;
                            }

                        }
                        return;
                    }

                    if (cfg != null) {
                        // Only cells whose mode is 1 accept a new window; any other mode fails
                        // with -1 before anything is created.
                        if (cfg.mode != 1) {
                            errCode = -1;
                            return;
                        }
                        InputChannel channel = AppState.getInstance().findChannelById(channelId);
                        if (channel == null) {
                            errCode = 8071;
                            return;
                        }
                        toWall = true;
                        WallInfo wallInfo = AppState.getInstance().getLocalWall();
                        int hWin = AppState.getInstance().getBusiness().
                                createWallWin(wallInfo.wallId, cfg.row, cfg.col);
                        // success is set before preview starts, so the new window is returned even
                        // when startChannelPreview fails.
                        success = true;
                        errCode = startChannelPreview(hWin, 1, channel);
                        JNIWinPosition position = AppState.getInstance().getBusiness().getSingleWin(hWin);
                        if (position != null) {
                            Log.v("getSingleWin --> ", position.toString());
                        }
                        winStruct.winId = hWin;
                        if (position != null) {
                            winStruct.winType = position.winType;
                        }
                        winStruct.currentIndex = 1;
                        winStruct.selected = false;
                        winStruct.mult = 1;
                        winStruct.dummyJ = 1;
                        winStruct.movable = cfg.movable;

                        // Same cell-to-rectangle rule as playGroup: 1920 per row or column step.
                        winStruct.x = (cfg.col - 1) * 1920;
                        winStruct.y = (cfg.row - 1) * 1920;
                        winStruct.w = 1920;
                        winStruct.h = 1920;
                        if (errCode == 0) {
                            winStruct.cams[0].devInfo = new JNICycleInfo(channel);
                            winStruct.cams[0].id = channel.getChanId();
                            winStruct.cams[0].type = 1;
                            // isOnvif is true when the channel's device uses login mode 1.
                            winStruct.cams[0].isOnvif= (channel.getDevice().getLoginMode() ==1);
                        } else {
                            winStruct.cams[0].type = 0;
                            // Example: a result of 19 on a type 4 channel is reported as 8078, on
                            // type 5 as 8077, and on any other type as 8076.
                            if (errCode == 19) {
                                switch (channel.getChanType()) {
                                    case 4:
                                        errCode = 8078;
                                        break;
                                    case 5:
                                        errCode = 8077;
                                        break;
                                    default:
                                        errCode = 8076;
                                        break;
                                }
                            }
                        }

                        return;
                    }

                    // Local windows check the id with findCameraById, then play on the device the
                    // window already has, passing channelId as the channel and 0 for type,
                    // protocol and stream.
                    if (win.winType == 2) {//local window
                        if (AppState.getInstance().findCameraById(channelId) == null) {
                            errCode = 8071;
                            return;
                        }

                        JNIDevObj devObj = AppState.getInstance().getBusiness().getWinDevice(win.winId);

                        errCode = AppState.getInstance().getBusiness().startWallPreview(win.winId, win.currentIndex,
                                devObj, channelId, 0, 0, 0);
                        Log.i("IModel", "local chanNo=" + channelId);

                        if (errCode == 0) {
                            winStruct = win.copy();
                            winStruct.getCurrentCam().type = 1;
                            winStruct.getCurrentCam().id = channelId;
                            // When getWinDevice returns null, the copied pane keeps its previous
                            // devInfo, whose chan is then set below.
                            if (devObj != null) {
                                winStruct.getCurrentCam().devInfo = new JNICycleInfo(devObj);
                            }
                            winStruct.getCurrentCam().devInfo.chan = channelId;
                        }
                        return;
                    }


                    InputChannel channel = AppState.getInstance().findChannelById(channelId);
                    if (channel == null) {
                        errCode = 8071;
                        return;
                    }
                    // On an existing window, a type 5 channel is refused with 8083 when the window
                    // is split into more than one pane.
                    if (channel.getChanType() == 5
                            && win.mult > 1) {
                        errCode = 8083;
                        return;
                    }

                    // Plays in the window's current pane; on success only the copy is updated,
                    // with type 1, the channel id, the login flag and fresh device info.
                    errCode = startChannelPreview(win.winId, win.currentIndex, channel);
                    if (errCode == 0) {
                        winStruct = win.copy();
                        winStruct.getCurrentCam().type = 1;
                        winStruct.getCurrentCam().id = channelId;
                        winStruct.getCurrentCam().isOnvif = ( channel.getDevice().getLoginMode() ==1);
                        winStruct.getCurrentCam().devInfo = new JNICycleInfo(channel);
                    } else {
                        if (errCode == 19) {
                            switch (channel.getChanType()) {
                                case 4:
                                    errCode = 8078;
                                    break;
                                case 5:
                                    errCode = 8077;
                                    break;
                                default:
                                    errCode = 8076;
                                    break;
                            }
                        }
                    }
                }catch (Exception e){
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                // Same callback rules as playGroup: a created window is always delivered, followed
                // by onFailure whenever errCode is nonzero.
                if (toWall) {
                    if (success) {
                        callback.onResult(winStruct);
                    }
                    if(errCode != 0){
                        callback.onFailure(errCode);
                    }
                } else {
                    if(errCode == 0) {
                        callback.onResult(winStruct);
                    }else {
                        callback.onFailure(errCode);
                    }
                }
            }
        });
    }

    /**
     * Moves the current pane to the neighbouring channel or group in the direction given by up. A
     * pane whose type is not 2 is treated as a channel pane and gets the next channel from
     * getNextChannel. A type 2 pane gets the next non-empty group from getNextGroup, whose loop is
     * then started. No exception is caught here, and a code of 19 is passed through unmapped.
     */
    @Override
    public void switchPrevNext(final VideoWinStruct win, final Boolean up, final ItemListener<VideoWinStruct> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int errCode;//0
            VideoWinStruct winStruct = new VideoWinStruct();

            @Override
            public void runInBackground() {
                WinCamInfo[] cams = win.cams;
                if(cams[win.currentIndex - 1].type != 2){
                    // The current pane is cams[currentIndex - 1], and its id holds the channel or
                    // group id set by the play methods.
                    int channelId = getNextChannel(cams[win.currentIndex - 1].id, up);
                    // getNextChannel returns -1 only for an empty channel list, which is reported
                    // as 8071.
                    if(-1 == channelId){
                        errCode = 8071;
                        return;
                    }
                    InputChannel channel = AppState.getInstance().findChannelById(channelId);
                    if (channel == null) {
                        errCode = 8071;
                        return;
                    }
                    errCode = startChannelPreview(win.winId, win.currentIndex,channel);
                    if(errCode == 0) {
                        winStruct = win.copy();
                        winStruct.cams[win.currentIndex - 1].type = 1;
                        winStruct.cams[win.currentIndex - 1].id = channelId;
                        winStruct.cams[win.currentIndex - 1].isOnvif = (channel.getDevice().getLoginMode() ==1);
                        winStruct.cams[win.currentIndex - 1].devInfo = new JNICycleInfo(channel);
                    }
                }else{
                    // When no other group has channels, getNextGroup returns the current id, and
                    // the same group's loop is started again.
                    int groupId = getNextGroup(cams[win.currentIndex - 1].id, up);
                    if(-1 == groupId){
                        errCode = 8072;
                        return;
                    }
                    // The group is looked up with 1 as the first key.
                    ChannelGroup preset = AppState.getInstance().findGroupByKey(
                            1, groupId);
                    if(preset != null) {
                        errCode = startGroupLoop(win.winId, win.currentIndex, preset);
                    } else {
                        errCode = 8072;
                    }

                    // On success only the copy's pane is updated to type 2 with the new group id;
                    // win itself is unchanged.
                    if(errCode == 0) {
                        winStruct = win.copy();
                        winStruct.cams[win.currentIndex - 1].type = 2;
                        winStruct.cams[win.currentIndex - 1].id = groupId;
                    }
                }
            }

            @Override
            public void onFinished() {
                if (errCode != 0) {
                    callback.onFailure(errCode);
                } else {
                    callback.onResult(winStruct);
                }
            }
        });
    }

    /**
     * Sets window hWin to split mode mode, then reads the window back and builds a new
     * VideoWinStruct from the native position, with 5 as the second argument. A setWindowMult
     * failure does not stop the read-back. If getSingleWin returns null, onResult(null) is still
     * called when setWindowMult returned 0.
     */
    @Override
    public void divideWin(final int hWin, final int mode, final ItemListener<VideoWinStruct> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int errCode;
            VideoWinStruct result;
            @Override
            public void runInBackground() {
                try {
                    errCode = AppState.getInstance().getBusiness().setWindowMult(hWin, mode);
                    Log.v("divideWin --> ", "hWin:" + hWin + " mode:" + mode + " ret:" + errCode);
                    JNIWinPosition singleWin = AppState.getInstance().getBusiness().getSingleWin(hWin);
                    if (singleWin != null) {
                        result = new VideoWinStruct(singleWin, 5);
                        Log.v("getSingleWin --> ", singleWin.toString());
                    }
                }catch (Exception e){
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(errCode == 0) {
                    callback.onResult(result);
                }else {
                    callback.onFailure(errCode);
                }
            }
        });
    }

    /**
     * Builds the list of 32 walls for the current user. Each wall starts with the default name and
     * 4 and 4 as its size, and stored walls overwrite row, col and name at position wallId - 1.
     * Example: a stored wall 3 of 2 by 6 replaces the entry at index 2. Stored wallIds are used
     * directly as indices, so they must lie in 1..32.
     */
    @Override
    public void loadWallList(final ItemListener<List<WallInfo>> callback) {
        AsyncRunner.execute(new TaskCallback() {
            List<WallInfo> infoList = new ArrayList<>();

            @Override
            public void runInBackground() {
                int mode = AppState.getInstance().getUserId();
                List<WallInfo> dbInfos = AppState.getInstance().getChannelLists(mode);
                for(int i=1; i<=32 ;i++){
                    String name = CustomApplication.getInstance().getResources()
                            .getString(R.string.video_wall_default_name);
                    WallInfo info = new WallInfo(mode,i,name,4,4);
                    infoList.add(info);
                }
                for(WallInfo item:dbInfos){
                    WallInfo info = infoList.get(item.wallId - 1);
                    info.row = item.row;
                    info.col = item.col;
                    info.name = item.name;
                }
            }

            @Override
            public void onFinished() {
                // There is no failure path; the callback always receives the list of 32 entries.
                callback.onResult(infoList);
            }
        });
    }

    /**
     * Switches to scene sceneId with command 3, on window win when it is given, otherwise on the
     * output cell at cfg's row and column of the local wall. Reporting matches saveScene.
     */
    @Override
    public void switchScene(final int sceneId, final VideoWinStruct win,
                  final JNIOutputCfg cfg, final ItemListener<Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int errCode = 0;//0

            @Override
            public void runInBackground() {
                try {
                    String LogText = "";
                    WallInfo wallInfo = AppState.getInstance().getLocalWall();
                    if (win != null) {
                        errCode = AppState.getInstance().getBusiness().ctrlWindowScene(win.winId, sceneId, 3);
                        LogText = "hWin:" + win.winId + " sceneId:" + sceneId + " cmd:3";
                    } else {
                        errCode = AppState.getInstance().getBusiness().ctrlOutChanScene(wallInfo.wallId, cfg.row, cfg.col, sceneId, 3);
                        LogText = " wallId:" + wallInfo.wallId + " cmd:3" + " sceneId:" + sceneId + " row:" + cfg.row + " col:" + cfg.col;
                    }
                    Log.v("switchScene --> ", LogText);
                }catch (Exception e){
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (errCode == 0) {
                    callback.onResult(errCode);
                } else {
                    callback.onFailure(errCode);
                }
            }
        });
    }

}
