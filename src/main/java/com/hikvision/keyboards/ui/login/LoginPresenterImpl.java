/*
 * Connects the login screen to LoginModelImpl: each method starts a model call and turns the
 * listener result into view updates, toasts and dismissal of the loading indicator. Server login,
 * verification login and image fetch first check the network and stop early with a warning when it
 * is down. A success code of 0 reports the entry's type to the view, while 100 reports 102
 * instead. Failure codes decide, through setErrorState, whether the view enables verification
 * input, and a successful local login saves the user id and writes an operation log entry.
 */
package com.hikvision.keyboards.ui.login;

import app.model.ServerInfo;
import app.model.UserRecord;
import app.util.CallerLog;
import app.util.NetUtils;
import app.util.PrefsUtils;

import android.hikvision.padsdk.JNICommonDef;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.app.OperationDescriber;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

public class LoginPresenterImpl implements LoginPresenter {
    /**
     * The view is held for the presenter's lifetime; the model is always a new LoginModelImpl made
     * in the constructor.
     */
    private LoginView view;
    private LoginModel model;

    public LoginPresenterImpl(LoginView view) {
        this.view = view;
        this.model = new LoginModelImpl();
    }

    @Override
    public void loginByType(int type) {
        // Type 5 loads the last logged-in user record for showKBInfo; any other value is used as
        // the storage position of a server entry. Neither onFailure acts, and the model never
        // calls it for these two requests.
        if (type == 5) {
            model.loadLastUserKB(new ItemListener<UserRecord>() {
                @Override
                public void onResult(UserRecord item) {
                    view.showKBInfo(item);
                }

                @Override
                public void onFailure(int errCode) {

                }
            });
        } else {
            model.loadDeviceInfo(type, new ItemListener<ServerInfo>() {
                @Override
                public void onResult(ServerInfo item) {
                    view.showDevice(item);

                }

                @Override
                public void onFailure(int errCode) {

                }
            });
        }
    }

    @Override
    public void loginServer(final ServerInfo item) {
        // The indicator is dismissed here because no model callback will run to dismiss it.
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        model.requestLoginServer(item, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer ret) {
                LoadingManager.dismiss();
                // The model passes only 0 or 100 to onResult; 0 reports the server's own type and
                // 100 reports 102.
                if (ret == 0) {
                    view.onLoginResult(item.getType());
                } else if (ret == 100) {
                    view.onLoginResult(102);
                }
            }

            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                CallerLog.logInfoSimple("loginServer onFail code --> " + errCode);

                // Only the verify-login and password-verify codes enable verification input; the
                // first-login code and every unlisted code disable it.
                if (errCode == JNICommonDef.JNI_ERR_FIRST_LOGIN) {
                    view.setErrorState(false);
                    ToastUtils.showStyledResource(
                            R.string.need_client_login, 18, 2);
                } else if(errCode==JNICommonDef.JNI_ERR_VERITY_LOGIN) {
                    view.setErrorState(true);
                    ToastUtils.showFailResource(R.string.err_jni_verity);
                }
                else if(errCode==JNICommonDef.JNI_ERR_PWD_VERITY) {
                    view.setErrorState(true);
                    ToastUtils.showFailResource(R.string.err_jni_psd_verity);
                }
                else {//信息都清空了，认证码不用填
                    view.setErrorState(false);
                    ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
                }


            }
        });
    }

    @Override
    public void loginVerify(final ServerInfo item, String verifyVal) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        model.requestVerityServer(item, verifyVal, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer ret) {
                LoadingManager.dismiss();
                if (ret == 0) {
                    view.onLoginResult(item.getType());
                } else if (ret == 100) {
                    view.onLoginResult(102);
                }
            }

            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                CallerLog.logInfoDetailed("loginVerityServer--code==" + errCode);
                // Codes 30 and 33 show their own messages and disable verification. Every other
                // code keeps verification enabled, shows ErrorHelper's message and returns before
                // the shared setErrorState(false).
                if (errCode == 30) {
                    ToastUtils.showFailResource(R.string.err_jni_user_lock);

                } else if (errCode == 33) {
                    ToastUtils.showFailResource(R.string.err_jni_no_user);

                } else {
                    view.setErrorState(true);
                    ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
                    return;
                }
                view.setErrorState(false);
            }
        });
    }

    @Override
    public void fetchVerityImage(boolean fresh) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        CallerLog.logInfoDetailed("getVerityImg isFresh --> " + fresh);

        model.requestVerityImage(fresh, new ItemListener<byte[]>() {
            @Override
            public void onResult(byte[] item) {
                // The image is shown before the indicator is dismissed.
                view.showVerityImage(item);
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errCode) {
                CallerLog.logInfoSimple("getVerityImg onFail code --> " + errCode);
                LoadingManager.dismiss();
                // Only codes 30 and 33 show a message and disable verification; any other failure
                // is logged and leaves the view as it was.
                if (errCode == 30) {
                    ToastUtils.showFailResource(R.string.err_jni_user_lock);

                } else if (errCode == 33) {
                    ToastUtils.showFailResource(R.string.err_jni_no_user);
                } else {
                    return;
                }
                view.setErrorState(false);
            }
        });
    }

    @Override
    public void loginKB(UserRecord kb) {
        model.loadLocalDB(kb, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer ret) {

                // The saved id is read before it is overwritten below, so a change of user is
                // detected. Example: saved 3 and current 5 resets kb_menu_tag, clears the live
                // view, then stores 5.
                int lastUserID = PrefsUtils.getInt("last_user_id");
                int currentUserID = AppState.getInstance().getUserId();
                if (lastUserID != currentUserID) {
                    PrefsUtils.putInt("kb_menu_tag", 0);
                    AppState.getInstance().setLiveView(null);
                }
                CallerLog.logInfoSimple("loginKB currentUserID --> " + currentUserID);
                PrefsUtils.putInt("last_user_id", currentUserID);
                // The log entry is written only when the current id maps to a stored user.
                UserRecord playbackState = AppState.getInstance().findUserById(currentUserID);

                if (playbackState != null) {
                    AppState.getInstance().getBusiness().writeLog(3, 80, playbackState.getName(),
                            OperationDescriber.describeOperation(5, ""));
                }

                LoadingManager.dismiss();
                view.onLoginComplete();

            }

            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                // Every failure, including a name or password hash mismatch, shows the same
                // generic login error.
                ToastUtils.showFailResource(R.string.login_err);
            }
        });
    }


}
