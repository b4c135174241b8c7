/*
 * Wraps one playback window: it inflates play_window into itself and keeps the live surface,
 * status bar, labels, state icons, add-preview button and progress bar as public fields. The show
 * and hide helpers only toggle the visibility of one of these views. The text setters build the
 * channel and group labels from an id and a name.
 */
package com.hikvision.keyboards.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.CustomApplication;

public class PlayWindowView extends RelativeLayout {
    /**
     * Public so owners can reach the child views directly. They are set once in initViews and are
     * null if the layout lacks the matching id.
     */
    public CustomSurfaceView liveSurface;
    public RelativeLayout statusBar;
    public TextView channelText;
    public TextView groupText;
    public ImageView talkIcon;
    public ImageView recordIcon;
    public ImageView cycleIcon;
    public ImageView addPreviewButton;
    public ProgressBar progressBar;

    public PlayWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(getContext(), R.layout.play_window, this);
        liveSurface = findViewById(R.id.live_surface);
        statusBar = findViewById(R.id.status_bar);
        channelText = findViewById(R.id.chan_text);
        groupText = findViewById(R.id.group_text);
        recordIcon = findViewById(R.id.record_state_icon);
        talkIcon = findViewById(R.id.talk_state_icon);
        cycleIcon = findViewById(R.id.cycle_state_icon);
        addPreviewButton = findViewById(R.id.add_preview_btn);
        progressBar = findViewById(R.id.play_win_progressbar);
    }

    public void clearGroupText() {
        groupText.setText("");
    }

    public void hideAddPreviewButton() {
        addPreviewButton.setVisibility(GONE);
    }

    public void hideCycleIcon() {
        cycleIcon.setVisibility(GONE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(GONE);
    }

    public void hideRecordIcon() {
        recordIcon.setVisibility(GONE);
    }

    public void hideStatusBar() {
        statusBar.setVisibility(GONE);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the surface keeps its place in the layout while hidden.
     */
    public void hideLiveSurface() {
        liveSurface.setVisibility(INVISIBLE);
    }

    public void hideTalkIcon() {
        talkIcon.setVisibility(GONE);
    }

    /**
     * The label is the id and name joined by an underscore, so 3 and "Lobby" give "3_Lobby".
     * showGroup only toggles the group label and leaves its text as it is.
     */
    public void showChannelInfo(int channelId, String channelName, boolean showGroup) {
        if (channelText != null) {
            channelText.setText(channelId + "_" + channelName);
            groupText.setVisibility(showGroup ? VISIBLE : GONE);
        }
    }

    public void showErrorInfo(int channelId, String channelName, boolean showGroup, boolean readDeviceFailed) {
        if (channelText != null) {
            // Same label as showChannelInfo, with the app's dev_verity_code_error string added in
            // parentheses, read through the application instance.
            channelText.setText(channelId + "_" + channelName + "(" + CustomApplication.getInstance().getString(R.string.dev_verity_code_error) + " )");
            groupText.setVisibility(showGroup ? VISIBLE : GONE);
        }
    }

    /**
     * Makes the group label visible and wraps the id and name in parentheses, so 2 and "Hall" give
     * "(2_Hall)".
     */
    public void setGroupText(int groupId, String groupName) {
        if (groupText != null) {
            groupText.setVisibility(VISIBLE);
            groupText.setText("(" + groupId + "_" + groupName + ")");
        }
    }

    /**
     * playType 1 shows only the id, as "ID: 7", and playType 2 only the name. Any other value
     * leaves the text unchanged.
     */
    public void setChannelText(int channelId, String channelName, int playType) {
        if (playType == 1) {
            channelText.setText("ID: " + channelId);
        } else if (playType == 2) {
            channelText.setText(channelName);
        }
    }

    public void showAddPreviewButton() {
        addPreviewButton.setVisibility(VISIBLE);
    }

    public void showCycleIcon() {
        cycleIcon.setVisibility(VISIBLE);
    }

    public void showProgressBar() {
        progressBar.setVisibility(VISIBLE);
    }

    public void showRecordIcon() {
        recordIcon.setVisibility(VISIBLE);
    }

    public void showStatusBar() {
        statusBar.setVisibility(VISIBLE);
    }

    public void showLiveSurface() {
        liveSurface.setVisibility(VISIBLE);
    }

    public void showTalkIcon() {
        talkIcon.setVisibility(VISIBLE);
    }
}
