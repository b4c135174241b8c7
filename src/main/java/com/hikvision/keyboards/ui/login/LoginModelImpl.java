/*
 * Runs each login step through AsyncRunner as a TaskCallback. Its runInBackground stores an
 * outcome in a field of the callback, and its onFinished passes that field to the ItemListener.
 * Server logins set the wall mode and storage configuration on the AppState business object, then
 * bind to the platform with a device object built from the ServerInfo. They save the entry back to
 * storage, keeping its password only after a successful bind with remembering on. The loadLocalDB
 * login instead reloads devices, users, channels, groups and the local wall from storage, then
 * matches the entered name and password hash. Results 0 and 100 count as success for server
 * logins; only 0 does for loadLocalDB.
 */
package com.hikvision.keyboards.ui.login;

import android.hikvision.padsdk.JNIDevInfo;
import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIStorageCfg;
import android.util.Log;

import app.model.ServerInfo;
import app.model.UserRecord;
import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.PrefsUtils;
import app.util.TaskCallback;
import app.wall.model.OutputChannel;
import app.wall.model.Device;
import app.wall.model.InputChannel;
import app.model.WallInfo;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.app.ModeConstants;
import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds no state of its own; every method reads and writes the shared AppState singleton and
 * storage.
 */
public class LoginModelImpl implements LoginModel {

    @Override
    public void loadDeviceInfo(final int position, final ItemListener<ServerInfo> listener) {
        AsyncRunner.execute(new TaskCallback() {
            // Handed to the listener as it is, so whatever getServer returns for position, null
            // included, reaches onResult; onFailure is never called here.
            ServerInfo ret = null;

            @Override
            public void runInBackground() {
                ret = AppState.getInstance().getStorage().getServer(position);
            }

            @Override
            public void onFinished() {
                listener.onResult(ret);
            }
        });
    }

    @Override
    public void loadLastUserKB(final ItemListener<UserRecord> listener) {
        AsyncRunner.execute(new TaskCallback() {
            UserRecord ret = null;

            @Override
            public void runInBackground() {
                UserRecord defaultDev = null;
                // The presenter writes last_user_id after each successful loadLocalDB login, so
                // this is the last user who logged in locally.
                int dev_id = PrefsUtils.getInt("last_user_id");
                CallerLog.logInfoSimple("getLoginKBInfo last user id --> " + dev_id);

                // The shared users list is cleared and refilled from storage so the search below
                // sees the stored records and not entries from an earlier load.
                AppState.getInstance().getUsers().clear();
                AppState.getInstance().getStorage().loadUsers(AppState.getInstance().getUsers());
                if (AppState.getInstance().getUsers() != null) {
                    // The loop does not break, so if several records share the saved id the last
                    // one wins; the record with id 1 is remembered as a fallback on the same pass.
                    for (UserRecord item : AppState.getInstance().getUsers()) {
                        if (item.getId() == dev_id) {
                            ret = item;
                        }
                        if (item.getId() == 1) {
                            defaultDev = item;
                        }
                    }
                }

                // Example: with stored ids 1 and 3 and a saved id of 9, nothing matches and the
                // id-1 record is returned; with no id-1 record either, the listener receives null.
                if (ret == null) {
                    CallerLog.logInfoSimple("getLoginKBInfo result == null ");
                    ret = defaultDev;
                }

            }

            @Override
            public void onFinished() {
                listener.onResult(ret);
            }
        });
    }

    @Override
    public void requestLoginServer(final ServerInfo item, final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = -1;

            @Override
            public void runInBackground() {
                try {
                    // Type 6 takes its own path: it sets wall mode 7 and logs in by address and
                    // parsed port without a device object. The saved entry then loses its password
                    // and remember flag whatever the result. A non-numeric port throws
                    // NumberFormatException, which the catch below turns into an error code.
                    if (item.getType() == 6) {
                        String ip = item.getAddress();
                        int port = Integer.parseInt(item.getPort());
                        AppState.getInstance().getBusiness().setWallMode(7);
                        result = AppState.getInstance().getBusiness().loginOemServer(ip, port);

                        item.setPassword("");
                        item.setRememberPassword(false);
                        AppState.getInstance().getStorage().saveServer(item);
                    } else {
                        // Every other type builds a device object from the entry and sets the wall
                        // mode that ModeConstants maps from the type.
                        JNIDevObj device = new JNIDevObj(item);
                        AppState.getInstance().getBusiness().setWallMode(ModeConstants.mapState(item.getType()));
                        CallerLog.logInfoDetailed("Login  setWallMode --> JNI Mode:" + ModeConstants.mapState(item.getType()));

                        // setStorageCfg is called only when fillStorageConfig returns 0; on any
                        // other code it is skipped.
                        JNIStorageCfg cfg = new JNIStorageCfg();
                        if (AppUtil.fillStorageConfig(cfg) == 0) {
                            AppState.getInstance().getBusiness().setStorageCfg(cfg);
                        }

                        // Only types 1 and 4 push the entry's HTTP flag before binding; the call's
                        // return value is only logged.
                        if (item.getType() == 1 || item.getType() == 4) {
                            CallerLog.logInfoDetailed("requestLoginServer setHttpFlag --> " + AppState.getInstance().getBusiness().setHttpFlag(item.getHttpFlag()));
                            CallerLog.logInfoDetailed("requestLoginServer getServerIp " + item.getAddress());
                        }

                        result = AppState.getInstance().getBusiness().bindPlatform(1, device);
                        CallerLog.logInfoDetailed("requestLoginServer result --> " + result);

                        // The password is blanked before saving unless remembering is on; the
                        // failure branch below also clears the remember flag, so a failed bind
                        // never stores a password.
                        if (!item.isRememberPassword()) {
                            item.setPassword("");
                        }
                        if (result == 0 || result == 100) {
                            AppState.getInstance().getStorage().saveServer(item);
                            // On success the entry is saved, FTP info reloaded and the device
                            // object kept in AppState for later calls; types 1 and 4 also reset
                            // their own menu tag preference to 0.
                            AppState.getInstance().loadFtpInfo(1);
                            AppState.getInstance().setDeviceObject(device);

                            if (item.getType() == 1) {
                                PrefsUtils.putInt("ismc_menu_tag", 0);
                            } else if (item.getType() == 4) {
                                PrefsUtils.putInt("hc_menu_tag", 0);
                            }
                        } else {
                            item.setPassword("");
                            item.setRememberPassword(false);
                            AppState.getInstance().getStorage().saveServer(item);
                        }

                    }

                } catch (Exception e) {
                    // Any exception is converted by ErrorHelper to a code, so onFinished routes it
                    // to onFailure unless that code is 0 or 100.
                    result = ErrorHelper.getErrCode(e);
                    CallerLog.logInfoSimple("requestLoginServer Exception result--> " + result);
                }
            }

            @Override
            public void onFinished() {
                CallerLog.logInfoDetailed("requestLoginServer onPostExecute result --> " + result);
                // Only 0 and 100 reach onResult, and the presenter tells the two apart.
                if (result == 0 || result == 100) {
                    listener.onResult(result);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }

    @Override
    public void loadLocalDB(final UserRecord kb, final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            // Set to 0 on a name and hash match and to -1 when no stored user matches.
            int result;

            @Override
            public void runInBackground() {
                // Wall mode 0 is set before loading. Every list below is loaded for the user id
                // that AppState holds at this point, and the match at the end may change that id
                // afterwards.
                AppState.getInstance().getBusiness().setWallMode(0);
                AppState.getInstance().getDevices().clear();
                AppState.getInstance().getStorage().loadDevices(AppState.getInstance().getDevices(), AppState.getInstance().getUserId());
                // Reset first so an earlier value does not carry over; it becomes true only if at
                // least one device has the JNI_TYPE_DVRDVS type code and an SDK type other than
                // JNI_CVR_SDK_TYPE.
                AppState.getInstance().setConnected(false);
                for (Device deItem : AppState.getInstance().getDevices()) {
                    if (deItem.getTypeCode() == JNIDevInfo.JNI_TYPE_DVRDVS && deItem.getSdkType() != JNIDevInfo.JNI_CVR_SDK_TYPE) {
                        AppState.getInstance().setConnected(true);
                        break;
                    }
                }

                AppState.getInstance().getUsers().clear();
                AppState.getInstance().getStorage().loadUsers(AppState.getInstance().getUsers());
                AppState.getInstance().getChannels().clear();
                AppState.getInstance().getStorage().loadInputChannels(AppState.getInstance().getChannels(), AppState.getInstance().getUserId());
                // Each input channel is linked to its device by id before sorting, and the output
                // channels below get the same treatment.
                for (InputChannel chItem : AppState.getInstance().getChannels()) {
                    chItem.setDevice(AppState.getInstance().findDeviceById(chItem.getDeviceId()));
                }
                // Sorting uses the channels' own natural ordering.
                Collections.sort(AppState.getInstance().getChannels());
                AppState.getInstance().getOutputChannels().clear();
                AppState.getInstance().getStorage().loadOutputChannels(AppState.getInstance().getOutputChannels(), AppState.getInstance().getUserId());
                for (OutputChannel ceItem : AppState.getInstance().getOutputChannels()) {
                    ceItem.setDevice(AppState.getInstance().findDeviceById(ceItem.getDeviceId()));
                }
                Collections.sort(AppState.getInstance().getOutputChannels());

                AppState.getInstance().getGroups().clear();
                AppState.getInstance().getStorage().loadGroupsWithChannels(AppState.getInstance().getUserId(), AppState.getInstance().getGroups());

                ArrayList<WallInfo> wallLists = AppState.getInstance().getChannelLists(AppState.getInstance().getUserId());
                // If stored walls exist, the one whose wallId equals the current local wall's
                // wallId is kept, else the first in the list. With none, a wall is built from the
                // user id, 1, the localized default name, 4 and 4. It is stored, given its outputs
                // and made the local wall.
                if (wallLists.size() > 0) {
                    boolean bFind = false;
                    for (WallInfo item : wallLists) {
                        if (item.wallId == AppState.getInstance().getLocalWall().wallId) {
                            AppState.getInstance().setLocalWall(item);
                            bFind = true;
                            break;
                        }
                    }
                    if (!bFind) {
                        Log.i("[APP]LoginModel", "WallInfo not find");
                        AppState.getInstance().setLocalWall(wallLists.get(0));
                    }
                } else {
                    Log.i("[APP]LoginModel", "add WallInfo");
                    String w_name = CustomApplication.getInstance().getResources().getString(R.string.video_wall_default_name);
                    WallInfo wall = new WallInfo(AppState.getInstance().getUserId(), 1, w_name, 4, 4);
                    AppState.getInstance().getStorage().insertWall(wall);
                    AppState.getInstance().getStorage().createWallOutputs(wall);
                    AppState.getInstance().setLocalWall(wall);
                }

                AppState.getInstance().loadFtpInfo(1);
                // Both name and password hash must be equal; the first match sets the AppState
                // user id and name and ends the task with result 0.
                for (UserRecord devItem : AppState.getInstance().getUsers()) {
                    if (devItem.getName().equals(kb.getName())
                            && devItem.getPasswordHash().equals(kb.getPasswordHash())) {
                        AppState.getInstance().setUserId(devItem.getId());
                        AppState.getInstance().setUserName(devItem.getName());

                        result = 0;
                        return;
                    }
                }

                // With no match the storage configuration is refreshed and both codes are logged,
                // but the result is -1 regardless.
                JNIStorageCfg cfg = new JNIStorageCfg();
                int fillCode = AppUtil.fillStorageConfig(cfg);
                int setCode = AppState.getInstance().getBusiness().setStorageCfg(cfg);
                CallerLog.logInfoLocated("loadDB getStorageCfg --> " + fillCode + ", setStorageCfg --> " + setCode);
                Log.i("[APP]LoginModel", "loadDB result --> -1");
                result = -1;
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    listener.onResult(result);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }

    @Override
    public void requestVerityImage(final boolean isFresh, final ItemListener<byte[]> listener) {
        AsyncRunner.execute(new TaskCallback() {
            // When getVerityImage throws, imgByte stays null and result holds the converted error
            // code, so the listener gets onFailure instead.
            byte[] imgByte = null;
            int result = -1;

            @Override
            public void runInBackground() {
                try {
                    // The fresh flag is passed as 1 for true and 0 for false.
                    imgByte = AppState.getInstance().getBusiness().getVerityImage(isFresh ? 1 : 0);
                    result = 0;
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    listener.onResult(imgByte);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }

    @Override
    public void requestVerityServer(final ServerInfo item, final String verifyVal, final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = -1;

            @Override
            public void runInBackground() {
                // Unlike requestLoginServer there is no type 6 branch: every type builds a device
                // object and rebinds with the entered verification value. The setup steps before
                // the try are not covered by its catch.
                JNIDevObj device = new JNIDevObj(item);

                AppState.getInstance().getBusiness().setWallMode(ModeConstants.mapState(item.getType()));
                CallerLog.logInfoSimple("Login  setWallMode --> JNI Mode:" + ModeConstants.mapState(item.getType()));
                JNIStorageCfg cfg = new JNIStorageCfg();
                if (AppUtil.fillStorageConfig(cfg) == 0) {
                    AppState.getInstance().getBusiness().setStorageCfg(cfg);
                }
                if (item.getType() == 1 || item.getType() == 4) {
                    CallerLog.logInfoSimple("setHttpFlag --> " + AppState.getInstance().getBusiness().setHttpFlag(item.getHttpFlag()));
                }
                try {
                    result = AppState.getInstance().getBusiness().rebindPlatform(1, device, verifyVal);
                    // The menu tag reset for types 1 and 4 runs before the result is checked, so
                    // it also happens when rebinding fails.
                    if (item.getType() == 1) {
                        PrefsUtils.putInt("ismc_menu_tag", 0);
                    } else if (item.getType() == 4) {
                        PrefsUtils.putInt("hc_menu_tag", 0);
                    }
                    if (!item.isRememberPassword()) {
                        item.setPassword("");
                    }
                    if (result == 0 || result == 100) {
                        AppState.getInstance().getStorage().saveServer(item);
                        AppState.getInstance().loadFtpInfo(1);
                        AppState.getInstance().setDeviceObject(device);

                    } else {

                        item.setPassword("");
                        item.setRememberPassword(false); // 输错验证码清除
                        AppState.getInstance().getStorage().saveServer(item);
                    }
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                // Same success rule as requestLoginServer: 0 and 100 go to onResult, anything else
                // to onFailure.
                if (result == 0 || result == 100) {
                    listener.onResult(result);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }
}
