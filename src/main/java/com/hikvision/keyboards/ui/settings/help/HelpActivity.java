/*
 * Shows a help screen with a tab list of section titles and a container that holds one inflated
 * help page at a time. initViews fills the tab adapter from getHelpTitles, initData shows page 0,
 * and each tab click replaces the container's child with the layout at the clicked position. The
 * OEM code read from AppState picks both the title variants and the layout array (helpLayouts or
 * helpLayoutsNeu), so a title's position in the list is also its index into the array.
 */
package com.hikvision.keyboards.ui.settings.help;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.adapter.StringListAdapter;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.BaseUsbActivity;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseUsbActivity {

    private ImageView backButton;
    private ListView tabList;
    private LinearLayout helpContainer;

    private StringListAdapter tabAdapter;

    /**
     * Page layouts indexed by tab position; index 7 holds help_layout_11 and indexes 8 to 10 hold
     * layouts 8 to 10, so the list position, not the number in the layout name, decides which page
     * a tab shows.
     */
    private int[] helpLayouts = {
            R.layout.help_layout_1,
            R.layout.help_layout_2,
            R.layout.help_layout_3,
            R.layout.help_layout_4,
            R.layout.help_layout_5,
            R.layout.help_layout_6,
            R.layout.help_layout_7,
            R.layout.help_layout_11,
            R.layout.help_layout_8,
            R.layout.help_layout_9,
            R.layout.help_layout_10
    };

    /**
     * Used in place of helpLayouts when the OEM code is 2. It differs only at index 0 and index
     * 8, which use the _neu variants.
     */
    private int[] helpLayoutsNeu = {
            R.layout.help_layout_1_neu,
            R.layout.help_layout_2,
            R.layout.help_layout_3,
            R.layout.help_layout_4,
            R.layout.help_layout_5,
            R.layout.help_layout_6,
            R.layout.help_layout_7,
            R.layout.help_layout_11,
            R.layout.help_layout_8_neu,
            R.layout.help_layout_9,
            R.layout.help_layout_10
    };

    /**
     * Builds the titles in tab order: eight fixed entries, one entry chosen by oemCode (2 gives
     * the set_help_vms string, any other value set_help_hikcentral), then set_help_isecure, for 10
     * in all, plus an eleventh detail entry only when oemCode is 1.
     */
    public List<String> getHelpTitles() {
        List<String> helpTitles = new ArrayList<>();
        helpTitles.add(getString(R.string.set_help_home));
        helpTitles.add(getString(R.string.set_help_net_config));
        helpTitles.add(getString(R.string.set_help_add_device));
        helpTitles.add(getString(R.string.set_help_live_view));
        helpTitles.add(getString(R.string.set_help_play_back));
        helpTitles.add(getString(R.string.set_help_video_wall));
        helpTitles.add(getString(R.string.set_help_remote_ctrl));
        helpTitles.add(getString(R.string.set_help_kps));

        // 类型 2 显示 VMS 帮助，其余显示 HikCentral 帮助
        int oemCode = AppState.getInstance().getOemCode();
        if (oemCode == 2) {
            helpTitles.add(getString(R.string.set_help_vms));
        } else {
            helpTitles.add(getString(R.string.set_help_hikcentral));
        }
        helpTitles.add(getString(R.string.set_help_isecure));
        if (oemCode == 1) {
            helpTitles.add(getString(R.string.set_help_detail));
        }
        return helpTitles;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected void initData() {
        // Clears the container first so that running initData again never stacks a second page
        // under the first.
        helpContainer.removeAllViews();
        View view;
        final int oemCode = AppState.getInstance().getOemCode();
        if (oemCode == 2) {
            // Inflating with attachToRoot false gives the page the container's layout params but
            // leaves adding it to the addView call below.
            view = LayoutInflater.from(activity)
                    .inflate(helpLayoutsNeu[0], helpContainer, false);
        } else {
            view = LayoutInflater.from(activity)
                    .inflate(helpLayouts[0], helpContainer, false);
        }

        helpContainer.addView(view);
        // Highlights tab 0 so that the selected tab matches the page just shown.
        tabAdapter.setSelectedIndex(0);
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.title_back);
        tabList = findViewById(R.id.tab_list);
        helpContainer = findViewById(R.id.help_layout);

        // The adapter is created here and its titles set once; the OEM code is read again later,
        // in initData and on each click, to choose the layouts.
        tabAdapter = new StringListAdapter(activity, R.layout.item_help_tab);
        tabList.setAdapter(tabAdapter);
        tabAdapter.setItems(getHelpTitles());
    }

    @Override
    protected void initListeners() {
        // The back arrow just closes this screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same swap as initData: the old page is removed, then the page at this position
                // is taken from the array for the current OEM code.
                helpContainer.removeAllViews();
                View helpPage;
                final int oemCode = AppState.getInstance().getOemCode();
                if (oemCode == 2) {
                    helpPage = LayoutInflater.from(activity)
                            .inflate(helpLayoutsNeu[position], helpContainer, false);
                } else {
                    helpPage = LayoutInflater.from(activity)
                            .inflate(helpLayouts[position], helpContainer, false);
                }

                helpContainer.addView(helpPage);
                // Keeps the highlighted tab in step with the page now shown in the container.
                tabAdapter.setSelectedIndex(position);
            }
        });
    }
}
