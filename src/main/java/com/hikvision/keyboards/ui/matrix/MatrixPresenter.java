/*
 * The screen actions a matrix presenter must handle: monitor, camera, window and layout selection,
 * page switching and logout.
 */
package com.hikvision.keyboards.ui.matrix;

interface MatrixPresenter {

    void selectCam(String value);

    void setSubWin(int winIndex, String camText);


    void selectMon(String value);

    void setMultiMon(String value);


    void logout(boolean isCleanPsd);

    void switchWallPage(int cmd);
}
