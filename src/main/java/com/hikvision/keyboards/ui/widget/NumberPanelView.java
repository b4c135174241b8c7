/*
 * A numeric keypad: digit buttons build a string of up to 8 characters, shown in numberText.
 * Action buttons hand that string to a PanelClickListener or an OemClickListener, then clear it
 * and show a prompt word. panelMode chooses which button groups are visible, and modes 2 and 305
 * also set the monitor icon and the prompt shown after a monitor press. The record button keeps
 * its on/off state in the record image's selected flag, which setRecord can also set from outside.
 */
package com.hikvision.keyboards.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.keyboards.R;

public class NumberPanelView extends LinearLayout implements View.OnClickListener {

    private TextView numberText;

    /**
     * Digits typed so far; each action button hands this over and resets it to empty.
     */
    private String inputText = "";

    private LinearLayout switchLayout;

    private RelativeLayout matrixLayout;

    private ImageView monImage;

    private View colLine;

    private LinearLayout monButton;

    /**
     * Prompt shown after a monitor press; updatePanelMode sets it to MON or CAMG.
     */
    private String modeName = "MON";

    private ImageView recordImage;

    private LinearLayout oemLayout;

    /**
     * The default 2 shows the switch layout with the monitor icon.
     */
    private int panelMode = 2;

    private PanelClickListener panelClickListener;

    private OemClickListener oemClickListener;

    public NumberPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * bindViews must run before updatePanelMode, which uses the views it finds.
     */
    private void initLayout() {
        LinearLayout.inflate(getContext(), R.layout.number_panel_layout, this);
        bindViews();
        updatePanelMode();
    }

    /**
     * Each mode changes only the views it names, so earlier changes persist. After mode 1 hides
     * colLine and monButton, switching to 2 leaves them hidden, and mode 6 only shows oemLayout.
     * Values outside these cases change nothing.
     */
    private void updatePanelMode() {
        switch (panelMode) {
            case 1:
                switchLayout.setVisibility(View.VISIBLE);
                matrixLayout.setVisibility(View.GONE);
                colLine.setVisibility(View.GONE);
                monButton.setVisibility(View.GONE);
                break;
            case 3:
                switchLayout.setVisibility(View.GONE);
                matrixLayout.setVisibility(View.VISIBLE);
                break;
            case 205:
                switchLayout.setVisibility(View.GONE);
                matrixLayout.setVisibility(View.GONE);
                break;
            case 6:
                oemLayout.setVisibility(VISIBLE);
                break;
            case 2:
                switchLayout.setVisibility(View.VISIBLE);
                matrixLayout.setVisibility(View.GONE);
                monImage.setImageResource(R.drawable.panel_mon_selector);
                modeName = "MON";
                break;
            case 305:
                switchLayout.setVisibility(View.VISIBLE);
                matrixLayout.setVisibility(View.GONE);
                monImage.setImageResource(R.drawable.panel_group_selector);
                modeName = "CAMG";
                break;
        }
    }

    private void bindViews() {
        numberText = findViewById(R.id.num_panel_text);
        switchLayout = findViewById(R.id.switch_layout);
        matrixLayout = findViewById(R.id.matrix_layout);
        monImage = findViewById(R.id.num_panel_img_mon);
        colLine = findViewById(R.id.col_line_22);
        monButton = findViewById(R.id.num_panel_btn_mon);
        oemLayout = findViewById(R.id.oem_layout);
        recordImage = findViewById(R.id.num_panel_img_record);

        findViewById(R.id.num_panel_btn_0).setOnClickListener(this);
        findViewById(R.id.num_panel_btn_1).setOnClickListener(this);
        findViewById(R.id.num_panel_btn_2).setOnClickListener(this);
        findViewById(R.id.num_panel_btn_3).setOnClickListener(this);
        findViewById(R.id.num_panel_btn_4).setOnClickListener(this);
        findViewById(R.id.num_panel_btn_5).setOnClickListener(this);
        findViewById(R.id.num_panel_btn_6).setOnClickListener(this);
        findViewById(R.id.num_panel_btn_7).setOnClickListener(this);
        findViewById(R.id.num_panel_btn_8).setOnClickListener(this);
        findViewById(R.id.num_panel_btn_9).setOnClickListener(this);
        findViewById(R.id.num_panel_btn_del).setOnClickListener(this);
        findViewById(R.id.num_panel_btn_cam).setOnClickListener(this);
        findViewById(R.id.num_panel_btn_mon).setOnClickListener(this);
        findViewById(R.id.num_panel_btn_last).setOnClickListener(this);
        findViewById(R.id.num_panel_btn_next).setOnClickListener(this);
        findViewById(R.id.num_panel_btn_matrix_last).setOnClickListener(this);
        findViewById(R.id.num_panel_btn_matrix_next).setOnClickListener(this);
        findViewById(R.id.num_panel_btn_matrix_mon).setOnClickListener(this);
        findViewById(R.id.num_panel_btn_matrix_div).setOnClickListener(this);

        findViewById(R.id.num_panel_btn_del).setOnLongClickListener(longClickListener);
        findViewById(R.id.num_panel_btn_capture).setOnClickListener(this);
        findViewById(R.id.num_panel_btn_record).setOnClickListener(this);
        findViewById(R.id.num_panel_btn_group).setOnClickListener(this);
    }

    /**
     * After 12345678, further digit presses are ignored.
     */
    private void appendDigit(int digit) {
        if (inputText.length() >= 8)
            return;
        inputText = inputText + digit;
        numberText.setText(inputText);
    }

    public void setPanelMode(int mode) {
        this.panelMode = mode;
        updatePanelMode();
    }

    /**
     * Action buttons call their listener with no null check, so the matching listener must be set
     * before those buttons can be pressed.
     */
    @Override
    public void onClick(View v) {
        String text = "CAM";
        switch (v.getId()) {
            case R.id.num_panel_btn_0:
                appendDigit(0);
                break;
            case R.id.num_panel_btn_1:
                appendDigit(1);
                break;
            case R.id.num_panel_btn_2:
                appendDigit(2);
                break;
            case R.id.num_panel_btn_3:
                appendDigit(3);
                break;
            case R.id.num_panel_btn_4:
                appendDigit(4);
                break;
            case R.id.num_panel_btn_5:
                appendDigit(5);
                break;
            case R.id.num_panel_btn_6:
                appendDigit(6);
                break;
            case R.id.num_panel_btn_7:
                appendDigit(7);
                break;
            case R.id.num_panel_btn_8:
                appendDigit(8);
                break;
            case R.id.num_panel_btn_9:
                appendDigit(9);
                break;
            // An empty input is left as it is.
            case R.id.num_panel_btn_del:
                if (inputText.length() > 0) {
                    inputText = inputText.substring(0, inputText.length() - 1);
                    numberText.setText(inputText);
                }
                break;
            // Sends the digits, which may be empty, then clears them and shows CAM in place of the
            // number.
            case R.id.num_panel_btn_cam:
                panelClickListener.onCamSelected(inputText);
                inputText = "";
                numberText.setText(text);
                break;

            // Both monitor buttons share this handler and afterwards show modeName, either MON or
            // CAMG.
            case R.id.num_panel_btn_matrix_mon:
            case R.id.num_panel_btn_mon:
                panelClickListener.onMonSelected(inputText);
                inputText = "";
                numberText.setText(modeName);
                break;

            case R.id.num_panel_btn_next:
            case R.id.num_panel_btn_matrix_next:
                panelClickListener.onNext();
                break;

            case R.id.num_panel_btn_last:
            case R.id.num_panel_btn_matrix_last:
                panelClickListener.onLast();
                break;

            // Sends the digits as the mode argument and shows MULT.
            case R.id.num_panel_btn_matrix_div:
                panelClickListener.onMatrixMult(inputText);
                inputText = "";
                numberText.setText("MULT");
                break;

            case R.id.num_panel_btn_capture:
                oemClickListener.onCapture();
                break;
            // The image's selected flag is the record state: each press reports the opposite value
            // and then flips the flag.
            case R.id.num_panel_btn_record:
                if (!recordImage.isSelected()) {
                    oemClickListener.onRecord(true);
                    recordImage.setSelected(true);
                } else {
                    oemClickListener.onRecord(false);
                    recordImage.setSelected(false);
                }
                break;
            // Like the CAM button, but the digits go to the OEM listener.
            case R.id.num_panel_btn_group:
                oemClickListener.onGroup(inputText);
                inputText = "";
                numberText.setText(text);
                break;
        }
    }

    /**
     * Clears the whole input; returning true consumes the long press so it does not also fire a
     * click.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            inputText = "";
            numberText.setText(inputText);
            return true;
        }
    };

    public void setOemClickListener(OemClickListener oemClickListener) {
        this.oemClickListener = oemClickListener;
    }

    public void setPanelClickListener(PanelClickListener panelClickListener) {
        this.panelClickListener = panelClickListener;
    }

    /**
     * Changes the shown record state without calling onRecord.
     */
    public void setRecord(boolean isRecord) {
        recordImage.setSelected(isRecord);
    }

    /**
     * Receives the capture, record and group button presses.
     */
    public interface OemClickListener {
        void onCapture();

        void onRecord(boolean isRecord);

        void onGroup(String text);
    }

    /**
     * String arguments are the raw typed digits and may be empty.
     */
    public interface PanelClickListener {
        void onCamSelected(String cam);

        void onMonSelected(String mon);

        void onNext();

        void onLast();

        void onMatrixMult(String mode);
    }
}
