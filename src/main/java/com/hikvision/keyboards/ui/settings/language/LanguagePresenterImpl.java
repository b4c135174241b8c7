/*
 * Presenter that reads the device language and applies a new one. start runs detectLanguage
 * through AsyncRunner and hands the result to the view in onFinished. switchLanguage maps the code
 * to a Locale and sets it as the system locale. It starts WebAppInstaller on a new thread only
 * when the code differs from AppUtil.getLanguageCode().
 */
package com.hikvision.keyboards.ui.settings.language;

import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.TaskCallback;
import app.util.WebAppInstaller;

import java.util.Locale;

/**
 * The implementation of LanguagePresenter. A bridge between main thread and business model.
 */
public class LanguagePresenterImpl implements LanguagePresenter {
    private LanguageView view;

    public LanguagePresenterImpl(LanguageView langView) {
        view = langView;
    }

    public void start() {
        AsyncRunner.execute(new TaskCallback() {
            // The field lives in the callback, so onFinished reads the value written by
            // runInBackground. It stays 1 if detection did not assign it.
            int lang = 1;

            @Override
            public void runInBackground() {
                lang = detectLanguage();
            }

            @Override
            public void onFinished() {
                view.showLanguage(lang);
            }
        });
    }

    // Language codes: 1 is English, 2 is Chinese
    private int detectLanguage() {
        String localLangCode = Locale.getDefault().getLanguage();
        // Starts at 2, so every language other than "en" maps to Chinese. For example, "fr"
        // returns 2.
        int lang = 2;
        switch (localLangCode) {
            case "en":
                lang = 1;
                break;
            case "zh":
                lang = 2;
                break;
            default:
                break;
        }

        return lang;
    }

    public void switchLanguage(final int lang) {
        // This is compared before setSystemLocale runs, so it checks against the language in
        // effect before this call.
        boolean haveLangChanged = lang != AppUtil.getLanguageCode();
        Locale locale;
        // Only code 1 selects English. Any other value, such as 2 or 0, selects Simplified
        // Chinese.
        switch (lang) {
            case 1:
                locale = Locale.ENGLISH;
                break;
            default:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
        }
        AppUtil.setSystemLocale(locale);

        if (haveLangChanged) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WebAppInstaller.installWebApp();
                }
            }).start();
        }
    }
}
