package com.hikvision.keyboards.ui.settings.language;

/**
 * Interface of language view.
 */
public interface LanguageView {

    /**
     * Checks English for 1 and Chinese for every other code.
     */
    void showLanguage(int lang);

}
