package com.hikvision.keyboards.ui.settings.language;

/**
 * Business interface between main thread and Model.
 */
public interface LanguagePresenter {

    void start();

    /**
     * Codes: 1 selects English, and any other value selects Simplified Chinese.
     */
    void switchLanguage(int lang);

}
