/*
 * Settings page that lets the user pick English or Chinese with a radio group and forwards the
 * choice to a LanguagePresenter. onCreateView inflates the layout, creates the presenter, finds
 * the radio group and attaches its listener. onResume then calls presenter.start, which reports
 * the current language back through showLanguage so the matching button gets checked. A checked
 * change calls switchLanguage with code 2 for Chinese or 1 for English, then sends event 3 through
 * EventDispatcher.
 */
package com.hikvision.keyboards.ui.settings.language;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import app.util.EventDispatcher;

import com.hikvision.keyboards.R;

/**
 * 语言设置
 */
public class LanguageFragment extends Fragment implements LanguageView {
    private LanguagePresenter presenter;

    /**
     * Puts the string resource id R.string.set_lan into the arguments under
     * "set_fragment_tag_key", paired with the instance it returns.
     */
    public static LanguageFragment newInstance() {
        LanguageFragment f = new LanguageFragment();
        Bundle args = new Bundle();
        args.putInt("set_fragment_tag_key", R.string.set_lan);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater
                .inflate(R.layout.fragment_set_language, container, false);
        // A new presenter is made each time the view is inflated. onCreateView runs before
        // onResume, so presenter is set by the time onResume calls start.
        presenter = new LanguagePresenterImpl(this);

        bindViews(layout);

        bindListeners();

        return layout;
    }

    private RadioGroup radioGroup;

    private void bindViews(View layout) {
        radioGroup = layout.findViewById(R.id.lang_set_radio_grp);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    private void bindListeners() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Codes passed here match showLanguage and the presenter: 1 is English, 2 is
                // Chinese.
                if (id == R.id.lang_ch) {// when ch lang changed

                    presenter.switchLanguage(2);
                } else if (id == R.id.lang_en) {// when en lang changed

                    presenter.switchLanguage(1);
                }
                // Event 3 is sent on every checked change, even when the id matches neither
                // button, such as -1 after the check is cleared.
                EventDispatcher.getInstance().send(3,
                        new Message());
            }
        });
    }

    @Override
    public void showLanguage(int lang) {
        // Any code other than 1 checks the Chinese button. RadioGroup.check fires the
        // checked-change listener when the checked button changes, so this also calls
        // switchLanguage and sends event 3.
        switch (lang) {
            case 1:
                radioGroup.check(R.id.lang_en);
                break;
            default:
                radioGroup.check(R.id.lang_ch);
                break;
        }
    }

}
