/*
 * Shows read-only stream details for a live preview: address and port, resolution, frame rate and
 * encoding. The dialog closes only through its cancel button. The constructor builds the dialog.
 * show() then displays it, swaps in the layout, looks up the text views and binds cancel, after
 * which showStreamInfo can refill the fields as often as needed. hideAddress is fixed at
 * construction and hides the whole address row.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.preview.DecodeInfo;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.AlertDialogBase;

public class DecodeInfoDialog extends AlertDialogBase {

    private boolean hideAddress;

    private LinearLayout cancelBtn;

    private TextView addrText;
    private TextView resolutionText;
    private TextView framerateText;
    private TextView encodeText;

    public DecodeInfoDialog(Context context, boolean hideAddress) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dialog = new AlertDialog.Builder(context).create();
        View view = inflater.inflate(R.layout.dlg_live_decinfo, null);
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);

        this.hideAddress = hideAddress;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void initViews() {
        Window window = dialog.getWindow();

        if (window == null) {
            return;
        }

        // showStreamInfo writes into these views, so it must not be called before show() has run.
        addrText = window.findViewById(R.id.addr_text);
        resolutionText = window.findViewById(R.id.resolution_text);
        framerateText = window.findViewById(R.id.framerate_text);
        encodeText = window.findViewById(R.id.encode_text);

        cancelBtn = window.findViewById(R.id.cancel_btn);

        // The row is hidden rather than blanked, so showStreamInfo still writes the address but it
        // is never seen.
        window.findViewById(R.id.address_layout).setVisibility(hideAddress ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns false when there is no dialog, so callers can check this before pushing new stream
     * info.
     */
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public void bindListeners() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    public void show() {
        if (dialog == null) {
            return;
        }
        dialog.show();
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setContentView(R.layout.dlg_live_decinfo);
        initViews();
        bindListeners();
    }

    public void showStreamInfo(DecodeInfo streamInfo) {
        // A null info leaves the previous values on screen.
        if (streamInfo != null) {
            addrText.setText(streamInfo.ipAddress + " : " + streamInfo.port);
            resolutionText.setText(streamInfo.resolution);
            // A rate of 0 or below gives an empty field rather than "0 fps"; a rate of 25 shows
            // "25 fps".
            framerateText.setText(streamInfo.frameRate > 0 ? (streamInfo.frameRate + " fps") : "");
            encodeText.setText(streamInfo.encodeType);
        }
    }

}
