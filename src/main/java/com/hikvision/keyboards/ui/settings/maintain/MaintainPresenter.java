/*
 * Declares the maintenance actions the fragment triggers: two recovery levels, keyed config import
 * and export, computer update, update check and log export.
 */
package com.hikvision.keyboards.ui.settings.maintain;

import android.app.Activity;

/**
 * Business interface for maintenance operations
 */
public interface MaintainPresenter {
    void simpleRecovery();

    void completeRecovery();

    void importConfig(String key, String srcDir);

    void exportConfig(String key, String destDir);

    void updateComputer(String filePath);

    void checkUpdate();
    void exportLog(String path, Activity activity);
}
