package com.hikvision.keyboards.ui.settings.maintain;

/**
 * Interface of importing/exporting configuration fragment view.
 */
public interface MaintainView {

    /**
     * Show computer update confirm dialog
     *
     * @param filePath file path to be updated
     */
    void showComputerUpdateDialog(String filePath);

    /**
     * The fragment implements this by reloading the export dialog's file list.
     */
    void dismissProgress();

    void restartDevice();

}
