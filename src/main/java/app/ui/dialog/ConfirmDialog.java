/*
 * Builds a two-button AlertDialog and forwards the cancel and confirm taps to a
 * ConfirmDialogListener. The constructor inflates the layout into the dialog, while show() sets
 * the same layout as window content and only then finds the views and binds the buttons. Until
 * show() has run, the view fields are null, so setTitle and setHint do nothing. setListener must
 * be called before a button is tapped, because the click handlers call the listener directly.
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

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.AlertDialogBase;

public class ConfirmDialog extends AlertDialogBase {

    private LinearLayout cancelBtn;
    private LinearLayout confirmBtn;
    private TextView hintText, titleText;
    private ConfirmDialogListener listener;
    private Context context;

    public ConfirmDialog(Context context) {
        this.context = context;
        // The layout id is kept because show() sets it again as the window content.
        this.style = R.layout.dlg_confirm;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog = new AlertDialog.Builder(context).create();
        View contentView = inflater.inflate(this.style, null);
        dialog.setView(contentView);
        // Touches outside the dialog do not cancel it, so it closes only through the buttons'
        // listener.
        dialog.setCanceledOnTouchOutside(false);
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public void bindViews() {
        Window window = dialog.getWindow();
        // With no window the view fields stay null and the setters keep returning early.
        if (window == null) return;
        titleText = window.findViewById(R.id.confirm_title);
        hintText = window.findViewById(R.id.confirm_hint_text);
        cancelBtn = window.findViewById(R.id.cancel_btn);
        confirmBtn = window.findViewById(R.id.confirm_btn);
    }

    public void setHint(String info) {
        if (hintText == null) return;
        hintText.setText(info);
    }

    public void bindListeners() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        if (titleText == null) return;
        titleText.setText(title);
    }

    public void show() {
        if (dialog == null) return;
        dialog.show();
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The views are looked up from this content, so bindViews and bindListeners have to run
        // after it.
        window.setContentView(style);
        this.bindViews();
        this.bindListeners();
    }

    public interface ConfirmDialogListener {
        void onCancel();

        void onConfirm();
    }
}
